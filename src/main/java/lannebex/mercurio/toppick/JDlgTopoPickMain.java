/*
 * Runs an Android screen that walks a surveyor through a set of selected points and reads
 * measurements from a surveying instrument through native wrapper calls. onCreate takes the
 * selection handle from the intent or the saved state and derives the geometry flags from it. It
 * then lays out the point navigation bar, a CAD graph fragment and one page fragment, and starts
 * InitTask, which calls initOperations off the UI thread. Each processed epoch goes through
 * applyMeasurementResult or onMeasureFailed into recordMeasurement, which writes into the native
 * calcPtPicc object that the pages and the graph then redraw from. stopContinuous and
 * startContinuous share wasContinuous so that a pause can be undone later, and onExit releases
 * every native object that onCreate allocated.
 */
package lannebex.mercurio.toppick;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.libcommonbase.JPickConfirmManager;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.libcommonbase.PointPickFlow;
import lannebex.mercurio.libcommonbase.TickListener;
import lannebex.mercurio.main.ICadInterface;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.topbase.JDlgPrismHeight;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JDlgTopoPickMain
extends MeasureActivity
implements TickListener, ICadInterface 
{
	
	/**
	 * Delivers the close request as a queued message, so closeWithResult runs after the caller's
	 * current handler work has returned rather than inside it. The activity is held only through
	 * the weak reference that setActivity stores.
	 */
	static class ActivityHandler extends Handler {
		private WeakReference<JDlgTopoPickMain> activityRef = null;
		public ActivityHandler(){
		}
		public void setActivity(WeakReference<JDlgTopoPickMain> ref){
			activityRef = ref;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			// Only code 100, sent by requestClose, triggers any action; every other code goes
			// straight to super.
			case 100:
				// close request posted by requestClose()
				if (activityRef != null){
					activityRef.get().closeWithResult();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Handle returned by RegMySelf for this activity's hash code. searchCad passes it to the
	 * native point-finding command, and onExit unregisters it and sets it to 0 so that
	 * unregistering happens at most once.
	 */
	private long regHandle;
	/**
	 * Set together with angleOk by setAngleDistOk, from the instrument checks in initDistMode.
	 */
	private boolean distOk;
	/**
	 * autoClick shows one of these two icons on the auto button to mirror continuousMode when the
	 * instrument cannot output continuous angles and distances.
	 */
	private Drawable autoCheckedIcon;
	private Drawable autoUncheckedIcon;
	private LinearLayout navBar;
	private Button firstCmdBtn;
	private Button secondCmdBtn;
	private Button thirdCmdBtn;
	private Button prismHeightBtn;
	private ImageButton prevBtn;
	private ImageButton nearBtn;
	private ImageButton nextBtn;
	private ImageButton settingsBtn;
	private ImageButton autoBtn;
	private TextView pointNameText;
	private SoundPlayer soundPlayer;
	private boolean angleOk;
	private ActivityHandler activityHandler = null;
	
	/**
	 * Opens the prism height screen under request 306; that branch of onActivityResult rereads the
	 * pole height into both calculation objects and refreshes the page.
	 */
	ThrottledClickListener prismHeightClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		Intent appoIntent = new Intent(JDlgTopoPickMain.this, JDlgPrismHeight.class);
		JDlgTopoPickMain.this.startActivityForResult(appoIntent, 306);
	}
};

	/**
	 * Opens the pick dialog for the current point; the dialog's result can remove the point or
	 * switch continuous mode back on.
	 */
	ThrottledClickListener pickMenuClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		JDlgTopoPickMain.this.openPickMenu();
	}
};

	ThrottledClickListener measureClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		JDlgTopoPickMain.this.doMeasure();
	}
};

	
	ThrottledClickListener closeClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		JDlgTopoPickMain.this.onCloseClick();
	}
};

	/**
	 * prevPoint does not clamp the index; this button is enabled only while currentEgn > 0, which
	 * updatePointLabel enforces.
	 */
	ThrottledClickListener prevClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		JDlgTopoPickMain.this.prevPoint();
		JDlgTopoPickMain.this.updatePointLabel();
	}
};

	
	/**
	 * Selects the point whose horizontal offset from the current reading is smallest. It has no
	 * effect unless the selection holds at least two points.
	 */
	ThrottledClickListener nearClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		JDlgTopoPickMain.this.selectNearestPoint();
		JDlgTopoPickMain.this.updatePointLabel();
	}
};

	/**
	 * nextPoint does not clamp either; updatePointLabel disables this button on the last index.
	 */
	ThrottledClickListener nextClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		JDlgTopoPickMain.this.nextPoint();
		JDlgTopoPickMain.this.updatePointLabel();
	}
};

	/**
	 * Sets the graph fragment's lastEgn to 0 before opening the options. openSettingsOptions then
	 * pauses continuous reading, and the 302 result branch restarts it.
	 */
	ThrottledClickListener settingsClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View v) {
		if (JDlgTopoPickMain.this.graphFragment != null) {
			JDlgTopoPickMain.this.graphFragment.lastEgn = 0L;
		}
		JDlgTopoPickMain.this.openSettingsOptions();
	}
};

	/**
	 * Takes one of two paths depending on the instrument. One that outputs continuous angles and
	 * distances hands the whole session to JDlgTopoPickAuto under request 305, and that screen
	 * returns the updated selection. Any other instrument toggles local continuous mode in place.
	 */
	ThrottledClickListener autoClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop)){
			// The automatic screen is refused, with a toast, until the application reports the
			// compass as ready.
			if (!((BaseApplication)JDlgTopoPickMain.this.getApplication()).isCompassReady()){
				CustomToast.makeToastPlain(JDlgTopoPickMain.this, R.string.checkavailfunc_sensorAr, Toast.LENGTH_LONG).show();
				return;
			}
			// Entering the robot page stopped continuous reading and cleared the busy option. They
			// are restored here before leaving, and the 305 result reverses this again when the
			// page is still 4.
			if(JDlgTopoPickMain.this.currPage == 4){
				JDlgTopoPickMain.this.startContinuous();
				JDlgTopoPickMain.this.setMeasuringBusy(true);
			}
			Intent lIntent = new Intent(JDlgTopoPickMain.this, JDlgTopoPickAuto.class);
			lIntent.putExtra("pPtDaSelezAr", JDlgTopoPickMain.this.selectionHandle);
			lIntent.putExtra("pCalcPtPicc", JDlgTopoPickMain.this.calcPtPicc);
			lIntent.putExtra("iCurrEgn", JDlgTopoPickMain.this.currentEgn);
			lIntent.putExtra("pOption", JDlgTopoPickMain.this.option);
			lIntent.putExtra("pSta", JDlgTopoPickMain.this.targetSta);
			lIntent.putExtra("bPickPoints",JDlgTopoPickMain.this.isPickPoints);
			JDlgTopoPickMain.this.startActivityForResult(lIntent, 305);
		}
		else {
			 JDlgTopoPickMain.this.setContinuousMode(!JDlgTopoPickMain.this.isContinuousMode() ? true : false);
			 JDlgTopoPickMain.this.autoBtn.setImageDrawable(JDlgTopoPickMain.this.isContinuousMode() ? JDlgTopoPickMain.this.autoCheckedIcon : JDlgTopoPickMain.this.autoUncheckedIcon);
			// DoSwitchContinuousModeTo is attempted only when the instrument can output continuous
			// angles. If it cannot, or the switch fails, a single measurement is taken instead.
			if ( !NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pStrumTop)
				 || !NativeLibGmw6cmsa.CEStrumentiTop_DoSwitchContinuousModeTo(pStrumTop, JDlgTopoPickMain.this.isContinuousMode())){
			 	JDlgTopoPickMain.this.doMeasure();
			}
		}
	}
};

	/**
	 * Tapping the point name turns a motorized local instrument toward the current point;
	 * sendModalRotate returns at once for any other instrument.
	 */
	ThrottledClickListener pointClick = new ThrottledClickListener() {
	@Override
	public void onThrottledClick(View view) {
		 JDlgTopoPickMain.this.sendModalRotate();
	}
};

	/**
	 * The initial value -2 differs from every page id, including -1 for the CAD-only view, so the
	 * first showPage call never takes the same-page early return.
	 */
	private int currPage = -2;
	/**
	 * Null while the CAD-only page (-1) is shown; many callers check this before calling refresh.
	 */
	private TopoPickBaseFragment pageFragment = null;
	private TopoPickCadFragment graphFragment = null;
	/**
	 * Native selection array that all point navigation reads. The 305 result can replace it, and
	 * when it becomes empty the screen closes.
	 */
	protected long selectionHandle;
	private long pickAcquisPt;
	/**
	 * Equals selectionHandle when the selection lies on a line, polyline, arc, plane or profile,
	 * and stays 0 otherwise. The CalcLinePiccBase calls use it only under those same flags.
	 */
	protected long pickPointHandle;
	protected long targetSta;
    /**
     * Starts as the selection count in onCreate, is incremented by each onTick and is passed to
     * createTopPickPoint.
     */
    private int selPointCount;
    /**
     * Index into the selection, not a handle. removePoint sets it to -1 once the selection is
     * empty, and refreshPoint does nothing while it is negative.
     */
    protected int currentEgn;
    protected boolean isPickPoints;
    protected boolean isOnLine;
    protected boolean isOnPolyLine;
    protected boolean isOnArc;
    protected boolean isOnPlane;
    protected boolean isOnPrfl;
    /**
     * Horizontal angle of the last full measurement, compared against later angle-only readings.
     * It starts at 1.7E+200, the same value onMeasureFailed records.
     */
    private double lastMisAngOriz;
    /**
     * Set true by each full measurement. It turns false once an angle-only reading drifts by
     * tollTrasv or more from lastMisAngOriz, and stays false until the next full measurement.
     */
    private boolean diffAngToll;
    private BlinkingThread blinkThread;
    protected PickOptions option;
    /**
     * Native calculation object created in onCreate on a fresh start, kept across recreation
     * through its saved handle, and deleted in onExit.
     */
    protected long calcPtPicc;
    private long opzAcquisPt;
    /**
     * Set by doMeasure and cleared by the first distance result, which also plays the data-arrived
     * sound, so the sound plays only once per request.
     */
    private boolean acqPending;
    private boolean continuousMode;
    /**
     * Records whether continuous reading was active when stopContinuous ran. startContinuous
     * resumes only when this is true.
     */
    private boolean wasContinuous;
    /**
     * While true, onEpochProcessed returns right after super and ignores the epoch.
     */
    private boolean acqPendingFlag;
    /**
     * Makes requestClose one-shot, so repeated close paths post only one close message.
     */
    private boolean closeRequested;
    private InitTask initTask;

	public boolean isContinuousMode()
    {
        return continuousMode;
    }

    public void setContinuousMode(boolean continuous)
    {
        continuousMode = continuous;
    }

    public void setAngleDistOk(boolean angle, boolean dist)
    {
        angleOk = angle;
        distOk = dist;
    }

    public PickOptions getOptions()
    {
        return option;
    }

    public long getCalcPtPicc()
    {
        return calcPtPicc;
    }

    /**
     * Returns 0 for any index outside the selection, such as -1 after the last point is removed or
     * an index past the end after the selection shrinks.
     */
    public long getCurrentEgnHandle()
    {
        int selezArSize = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle);
        if(currentEgn >= 0 && currentEgn < selezArSize)
            return NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectionHandle, currentEgn);
        else
            return 0L;
    }

    /**
     * Runs before onCreate. setTopoMeasActive(true) here is undone by setTopoMeasActive(false) in
     * closeWithResult. initTask is created once per instance, and onCreate runs it once.
     */
    public JDlgTopoPickMain()
    {
        currPage = -2;
        pageFragment = null;
        graphFragment = null;
        selectionHandle = 0L;
        pickAcquisPt = 0L;
        pickPointHandle = 0L;
        targetSta = 0L;
        selPointCount = 0;
        currentEgn = 0;
        isPickPoints = false;
        isOnLine = false;
        isOnPolyLine = false;
        isOnArc = false;
        isOnPlane = false;
        isOnPrfl = false;
        lastMisAngOriz = 1.7E+200D;
        diffAngToll = false;
        blinkThread = null;
        continuousMode = false;
        wasContinuous = false;
        acqPendingFlag = false;
        closeRequested = false;
        initTask = null;
        setTopoMeasActive(true);
        setContinuousMode(false);
        setDistMode(false);
        option = new PickOptions();
        calcPtPicc = 0L;
        opzAcquisPt = 0L;
        acqPending = false;
        continuousMode = false;
        wasContinuous = false;
        acqPendingFlag = false;
        closeRequested = false;
        initTask = new InitTask();
    }

    /**
     * Order matters here. Handles and flags must be ready before the views, fragments and InitTask
     * use them, and showPage must run before buildPageList so that setPages receives the page
     * actually shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        int pageId = -1;
        Intent intent = null;
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        soundPlayer = new SoundPlayer();
        // Registration uses the hash code of this instance, and the returned handle ties native
        // callbacks to it until onExit.
        regHandle = RegMySelf(hashCode());
        // On recreation the native objects are reached through their saved handles. Only on a
        // fresh start are calcPtPicc and opzAcquisPt allocated.
        if(savedInstanceState != null)
        {
            pageId = savedInstanceState.getInt("CurrPage");
            targetSta = savedInstanceState.getLong("TargetSta");
            pickAcquisPt = savedInstanceState.getLong("PickAcquisPt");
            currentEgn = savedInstanceState.getInt("CurrentEgn");
            lastMisAngOriz = savedInstanceState.getDouble("LastMisAngOriz");
            diffAngToll = savedInstanceState.getBoolean("DiffAngToll");
            calcPtPicc = savedInstanceState.getLong("CalcPtPicc");
            opzAcquisPt = savedInstanceState.getLong("PickOpzAcqPt");
            selectionHandle = savedInstanceState.getLong("pPtDaSelezAr");
        } else
        {
            intent = getIntent();
            targetSta = intent.getExtras().getLong("TargetSta");
            pickAcquisPt = intent.getExtras().getLong("PickAcquisPt");
            calcPtPicc = NativeLibGmw4uclc.CalcPtPicc_New();
            opzAcquisPt = NativeLibGmw3dtsa.OpzAcquisPt_New(false);
            selectionHandle = intent.getExtras().getLong("pPtDaSelezAr");
        }
        selPointCount = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle);
        isOnLine = NativeLibGmw4uclc.CPtSelezAr_IsOnLine(selectionHandle);
        isOnPolyLine = NativeLibGmw4uclc.CPtSelezAr_IsOnPolyLine(selectionHandle);
        isOnArc = NativeLibGmw4uclc.CPtSelezAr_IsOnArc(selectionHandle);
        isOnPlane = NativeLibGmw4uclc.CPtSelezAr_IsOnPlane(selectionHandle);
        isOnPrfl = NativeLibGmw4uclc.CPtSelezAr_IsOnPrfl(selectionHandle);
        // Plain point picking applies only when the selection lies on none of the five geometry
        // kinds. Otherwise the selection handle also serves as pickPointHandle.
        isPickPoints = !isOnLine && !isOnPolyLine && !isOnArc && !isOnPlane && !isOnPrfl;
        if(!isPickPoints)
            pickPointHandle = selectionHandle;
        // Must run before any measurement request, because doMeasure and resendGetMeasure read the
        // distance mode it sets.
        initDistMode();
        setContentView(R.layout.ltp_activity_mercurio_picktopomainframe);
        prismHeightBtn = (Button)findViewById(R.id.topopickmain_btnPrismHeight);
        firstCmdBtn = (Button)findViewById(R.id.topopickmain_btnfirst);
        secondCmdBtn = (Button)findViewById(R.id.topopickmain_btnsecond);
        thirdCmdBtn = (Button)findViewById(R.id.topopickmain_btnthird);
        navBar = (LinearLayout)findViewById(R.id.topopickmain_layNavBar);
        prevBtn = (ImageButton)findViewById(R.id.topopickmain_btnPrev);
        pointNameText = (TextView)findViewById(R.id.topopickmain_txtPoint);
        nearBtn = (ImageButton)findViewById(R.id.topopickmain_btnNear);
        nextBtn = (ImageButton)findViewById(R.id.topopickmain_btnNext);
        settingsBtn = (ImageButton)findViewById(R.id.topopickmain_btnSettings);
        autoBtn = (ImageButton)findViewById(R.id.topopickmain_btnAuto);
        autoCheckedIcon = getResources().getDrawable(R.drawable.ltp_autochecked);
        autoUncheckedIcon = getResources().getDrawable(R.drawable.ltp_autounchecked);
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        // The go-to icon on the point name needs a local motorized instrument. buildPageList
        // instead shows the robot page for motorized or remote instruments.
        boolean hasMotor = NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(pStrumTop) && !NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(pStrumTop);
        Drawable pointbtnIcon = hasMotor ? getResources().getDrawable(R.drawable.ltp_gotopnt) : null;
        pointNameText.setCompoundDrawablesWithIntrinsicBounds(pointbtnIcon, null, null, null);
        // Instruments with continuous angle and distance output get a different auto icon,
        // matching the branch of autoClick that opens the automatic screen.
        if(NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop))
            autoBtn.setImageResource(R.drawable.lgp_gpsar);
        prismHeightBtn.setOnClickListener(prismHeightClick);
        firstCmdBtn.setOnClickListener(pickMenuClick);
        secondCmdBtn.setOnClickListener(measureClick);
        thirdCmdBtn.setOnClickListener(closeClick);
        prevBtn.setOnClickListener(prevClick);
        nearBtn.setOnClickListener(nearClick);
        nextBtn.setOnClickListener(nextClick);
        settingsBtn.setOnClickListener(settingsClick);
        autoBtn.setOnClickListener(autoClick);
        pointNameText.setOnClickListener(pointClick);
        // The graph fragment is added once into its own container. Page fragments go into a
        // separate container and are swapped by showPage.
        graphFragment = new TopoPickCadFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.topopickmain_fraggrafview, graphFragment);
        transaction.commit();
        pageFragment = null;
        // Shows the progress dialog and runs initOperations on a background thread. The task can
        // execute only once.
        initTask.execute(new Void[0]);
        onPrismChanged();
        setTitle((new StringBuilder()).append(getResources().getString(R.string.picktopomain_basetitle)).append(NativeLibGmw3dtlc.Sta_GetNome(targetSta)).toString());
        // A fresh start opens the page last written to the ini by showPage, while recreation keeps
        // the saved page. Any page that this instrument or selection cannot show falls back to
        // page 0.
        if(savedInstanceState == null)
            pageId = NativeLibGdk1io.GetIntValueFromIni("PageSelector", "TopoStartPage", 0);
        if(!isPageAvailable(pageId))
            pageId = 0;
        showPage(pageId);
        buildPageList();
        buildCommandBar();
        refreshPoint();
    }

   @Override
    protected void onPageSelected(int pageId)
    {
        super.onPageSelected(pageId);
        showPage(pageId);
    }

    /**
     * Picks one of three setups. An instrument that cannot take a measurement-type request gets
     * distance mode with both flags false. One that outputs continuous angles, or angles and
     * distances, gets distance mode with only distOk true. Any other instrument gets angle mode
     * with both flags true.
     */
    protected void initDistMode()
    {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if(!NativeLibGmw6cmsa.CEStrumentiTop_TypeMeasureCanBeRequest(pStrumTop))
        {
        	this.setAngleDistOk(false, false);
            setDistMode(true);
        } else
        if(NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pStrumTop) || NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop))
        {
        	this.setAngleDistOk(false, true);
             setDistMode(true);
        } else
        {
          this.setAngleDistOk(true, true);
            setDistMode(false);
        }
    }

    /**
     * Only native handles and scalar state are saved. The geometry flags and isPickPoints are
     * recomputed from the restored selection in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("CurrPage", currPage);
        outState.putLong("TargetSta", targetSta);
        outState.putLong("PickAcquisPt", pickAcquisPt);
        outState.putInt("CurrentEgn", currentEgn);
        outState.putDouble("LastMisAngOriz", lastMisAngOriz);
        outState.putBoolean("DiffAngToll", diffAngToll);
        outState.putLong("CalcPtPicc", calcPtPicc);
        outState.putLong("PickOpzAcqPt", opzAcquisPt);
        outState.putLong("pPtDaSelezAr", selectionHandle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Tears down in order: native registration, the instrument's continuous mode, the blink
     * thread, dialog operations and sound. The options are then written to the ini before option
     * is set to null, and finally the native objects are deleted and their handles zeroed.
     */
    @Override
    protected void onExit()
    {
        if(regHandle != 0L)
            UnregMySelf(regHandle);
        regHandle = 0L;
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if(pStrumTop != 0L)
            NativeLibGmw6cmsa.CEStrumentiTop_SendStopContinuosMode(pStrumTop);
        if(blinkThread != null)
        {
            blinkThread.stopBlinking();
            blinkThread = null;
        }
        stopOperations();
        if(soundPlayer != null)
            soundPlayer.release();
        setContinuousMode(false);
        option.saveToIni();
        option=null;
        if(opzAcquisPt != 0L)
        {
            NativeLibGmw3dtsa.OpzAcquisPt_Delete(opzAcquisPt);
            opzAcquisPt = 0L;
        }
        if(calcPtPicc != 0L)
        {
            NativeLibGmw4uclc.CalcPtPicc_Delete(calcPtPicc);
            calcPtPicc = 0L;
        }
        super.onExit();
    }

   /**
    * No bounds check here; refreshPoint skips negative indexes, and getCurrentEgnHandle guards the
    * upper end.
    */
   public void setCurrentEgn(int index)
    {
        currentEgn = index;
        refreshPoint();
    }

    /**
     * Asks the native layer to find the station's target. Work is refused while the instrument's
     * third function is in state 2, and when the station coordinates or azimuth are not valid
     * values.
     */
    @Override
    protected void searchCad()
    {
        double vertAngle = 100;
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if(NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(pStrumTop) == 2)
        {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double coordX = NativeLibGmw3dtlc.Sta_GetCoordX(this.targetSta);
        double coordY = NativeLibGmw3dtlc.Sta_GetCoordY(this.targetSta);
        double ang = NativeLibGmw3dtlc.Sta_GetAnCoAz(this.targetSta);
        if(NativeLibMercurio.isWithinLimit(coordX) && NativeLibMercurio.isWithinLimit(coordY) && NativeLibMercurio.isWithinLimit(ang))
        {
            // The vertical angle is the fixed default 100 unless the profile's motor rotation type
            // is 1 and the current epoch's longitude field holds a valid value.
            if(NativeLibGmw2scom.UserProfile_GetMotorTpStRot(NativeLibGmw8flce.GetUserProf()) == 1 && NativeLibMercurio.isWithinLimit(m_oEpochData.longitude)) {
				vertAngle = this.m_oEpochData.longitude;
			}
			else {
				vertAngle = 100;
			}
            NativeLibGmw9obld.ObjBuildSetPntToFind_CreateAndExecute(NativeLibGmw8flce.GetMeridDati(), this.targetSta, vertAngle, this.regHandle);
        } else
        {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
            soundPlayer.playAcqError();
        }
    }

    /**
     * Computes a point from the acquisition point and turns the instrument toward it. If CalcPnt
     * reports failure, nothing is sent and no message is shown.
     */
    @Override
    protected void searchGps()
    {
        double vertAngle = 100;
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if(NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(pStrumTop) == 2)
        {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double coordX = NativeLibGmw3dtlc.Sta_GetCoordX(targetSta);
        double coordY = NativeLibGmw3dtlc.Sta_GetCoordY(targetSta);
        double ang = NativeLibGmw3dtlc.Sta_GetAnCoAz(targetSta);
        if(NativeLibMercurio.isWithinLimit(coordX) && NativeLibMercurio.isWithinLimit(coordY) && NativeLibMercurio.isWithinLimit(ang))
        {
            if(NativeLibGmw2scom.UserProfile_GetMotorTpStRot(NativeLibGmw8flce.GetUserProf()) == 1 && NativeLibMercurio.isWithinLimit(m_oEpochData.longitude)) {
				vertAngle = this.m_oEpochData.longitude;
			}
			else {
				vertAngle = 100;
			}
            long pCalcPntToMove = NativeLibGmw9obbp.CCalcPntToMove_New(NativeLibGmw8flce.GetMeridDati(), this.pickAcquisPt);
            double p_adPntToFind[] = new double[2];
            if(NativeLibGmw9obbp.CCalcPntToMove_CalcPnt(pCalcPntToMove, p_adPntToFind))
            {
                double foundX = p_adPntToFind[0];
                double foundY = p_adPntToFind[1];
                // The horizontal angle is the bearing from the station to the computed point minus
                // the station's azimuth, wrapped by LimiteAng0_400.
                runThirdFunction(NativeLibGdk0lang.LimiteAng0_400(NativeLibGdk0lang.AngoloDaAsseRifer(foundX - NativeLibGmw3dtlc.Sta_GetCoordX(targetSta), foundY - NativeLibGmw3dtlc.Sta_GetCoordY(targetSta)) - NativeLibGmw3dtlc.Sta_GetAnCoAz(targetSta)), vertAngle);
            }
        } else
        {
        	soundPlayer.playAcqError();
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the instrument back to the last point stored for the current station, using the index
     * size - 1 of that station's point array.
     */
    @Override
    protected void searchLastPoint()
    {
        long handle = NativeLibGmw8flce.GetStrumentiTop();
        if(NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(handle) == 2)
        {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double coordX, coordY, ang;
        coordX = NativeLibGmw3dtlc.Sta_GetCoordX(targetSta);
        coordY = NativeLibGmw3dtlc.Sta_GetCoordY(targetSta);
        ang = NativeLibGmw3dtlc.Sta_GetAnCoAz(targetSta);
        if(NativeLibMercurio.isWithinLimit(coordX) && NativeLibMercurio.isWithinLimit(coordY) && NativeLibMercurio.isWithinLimit(ang))
        {
            long p_lctHandle = NativeLibGmw8flce.GetLibCmp();
            long p_egnCurrStazione = NativeLibGmw3dtlc.LibCmp_GetCurrSta(p_lctHandle);
            long p_pun = NativeLibGmw3dtlc.LibCmp_GetPunAt(p_lctHandle, p_egnCurrStazione, NativeLibGmw3dtlc.LibCmp_GetPunArSize(p_lctHandle, p_egnCurrStazione) - 1);
            double oriz = NativeLibGmw3dtlc.Pun_GetAngOriz(p_pun);
            double vert = NativeLibGmw3dtlc.Pun_GetAngVert(p_pun);
            if(!NativeLibMercurio.isWithinLimit(oriz) || !NativeLibMercurio.isWithinLimit(vert))
                CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
            else
                runThirdFunction(oriz, vert);
        } else
        {
        	soundPlayer.playAcqError();
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only validates the station here. The chosen point arrives in onActivityResult under request
     * 307.
     */
    @Override
    protected void searchFromPoint()
    {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if(NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(pStrumTop) == 2)
        {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double coordX = NativeLibGmw3dtlc.Sta_GetCoordX(targetSta);
        double coordY = NativeLibGmw3dtlc.Sta_GetCoordY(targetSta);
        double ang = NativeLibGmw3dtlc.Sta_GetAnCoAz(targetSta);
        if(NativeLibMercurio.isWithinLimit(coordX) && NativeLibMercurio.isWithinLimit(coordY) && NativeLibMercurio.isWithinLimit(ang))
        {
            openPunTree(true);
        } else
        {
        	soundPlayer.playAcqError();
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
        }
    }

    public void onDlgCommandSearch(double oriz, double vert)
    {
        runThirdFunction(oriz, vert);
    }

    public void setAcqPending(boolean b)
    {
        acqPendingFlag = b;
    }

    public boolean isAcqPending()
    {
        return acqPendingFlag;
    }

    /**
     * Each epoch drives the measurement results. It is skipped after super while acqPendingFlag is
     * set, and in software continuous mode it also requests the next reading.
     */
    @Override
    public void onEpochProcessed()
    {
        super.onEpochProcessed();
        if(acqPendingFlag)
            return;
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        int result = 0;
        // Flags 0 is a completed reading and passes its status (measure type) on to the check. Flags
        // 2, 6, 7 and 8 count as failures. Every other value applies nothing.
        if(this.m_oEpochData.flags == 0)
        {
        	result = this.m_oEpochData.status;
        	this.applyMeasurementResult();
        } else if(this.m_oEpochData.flags == 2 || this.m_oEpochData.flags == 6 || this.m_oEpochData.flags == 8 || this.m_oEpochData.flags == 7)
        {
            onMeasureFailed();
        }
        // For flags 9 and 10 the instrument's post-measurement check is skipped. For all others
        // it gets result, which stays 0 unless the reading succeeded.
        if(this.m_oEpochData.flags != 9 && this.m_oEpochData.flags != 10)
            NativeLibGmw6cmsa.CEStrumentiTop_DoCheckStatusAfterMeas(pStrumTop, result);
        // Instruments without continuous output of their own are kept reading in continuous mode
        // by asking for another measurement after every epoch.
        if(isContinuousMode())
        {
	        if (!NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pStrumTop) && !NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop))
	            resendGetMeasure();
        }
    }

	/**
	 * Only statuses 1 and 2 are applied, and status 1 also counts as a distance reading. The
	 * epoch's altitude, longitude, latitude and timestamp fields go, in that order, to the
	 * misAngOriz, dist3d, misDist and tipo parameters of recordMeasurement.
	 */
	public void applyMeasurementResult(){
		boolean isDist = this.m_oEpochData.status == 1;
		if (this.m_oEpochData.status == 1 || this.m_oEpochData.status == 2){
			recordMeasurement(this.m_oEpochData.altitude, this.m_oEpochData.longitude, this.m_oEpochData.latitude, this.m_oEpochData.timestamp);
			if (isDist) {
				if (this.acqPending) {
					this.acqPending = false;
		            soundPlayer.playDataArrived();
				}
			}
			if (this.pageFragment != null) {
				this.pageFragment.refresh();
			}
            if (this.graphFragment != null) {
                if (this.graphFragment.isCadStarted() && this.graphFragment.isVisible()) {
                    this.graphFragment.updateCalcDrawing();
                }
            }
        }
	}
	
    /**
     * Records 1.7E+200 in every measured field with type 0, so the page and the graph redraw from
     * that value rather than from the previous reading.
     */
    @Override
    public void onMeasureFailed()
    {
        super.onMeasureFailed();
        recordMeasurement(1.7E+200D, 1.7E+200D, 1.7E+200D, 0L);
		if (this.pageFragment != null) {
			this.pageFragment.refresh();
		}
		if (this.graphFragment != null) {
            if (this.graphFragment.isCadStarted() && this.graphFragment.isVisible()) {
                this.graphFragment.updateCalcDrawing();
            }
        }
    }

    /**
     * When an acquisition point exists and the current satellite data has valid coordinates, the
     * new data is attached to it and checked again with the acquisition options.
     */
    @Override
    protected void onForeground()
    {
        super.onForeground();
        if(pickAcquisPt != 0L)
            if(NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(m_hSatData))
            {
                NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat(pickAcquisPt, m_hSatData);
                NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett(pickAcquisPt, opzAcquisPt, (0L), false);
            }
    }

    /**
     * Despite its name, this method runs the action for each command id built in buildCommandBar.
     * It returns false only for command 0, and any unknown id just returns true. Commands 0 and 1
     * rebuild the bar because its icons follow the instrument's function states.
     */
    @Override
    protected boolean isCommandEnabled(int commandId)
    {
        super.isCommandEnabled(commandId);
        boolean withCodes = false;
        switch(commandId)
        {
        case 0:
            runFirstFunction();
            buildCommandBar();
            return false;
        case 1: 
            runSecondFunction();
            buildCommandBar();
            break;
        case 2: 
            openMotorOptions();
            break;
        case 3: 
            openExtraOptions();
            break;
        case 4: 
            if(NativeLibGmw8flce.SalvaFileFCE(NativeLibGmw8flce.GetNomeFileFCE(), true))
                CustomToast.makeInfoToast(this, R.string.toastMsgFileSaved, Toast.LENGTH_LONG).show();
            else
                CustomToast.makeErrorToast(this, R.string.toastMsgFileNotSaved, Toast.LENGTH_LONG).show();
            break;
        case 5: 
            if (graphFragment != null) {
            	graphFragment.openCadView(this); 
            }
            break;
        case 6: 
            if (graphFragment != null) {
            	graphFragment.openLayersDialog(this);
            }
            break;
        case 7: 
            if (graphFragment != null) {
            	graphFragment.openDrawingsDialog(this); 
            }
            break;
        // Commands 8 and 9 open the same entity display dialog; only 9 turns on withCodes.
        case 8: 
        case 9: 
            if (graphFragment != null) {
                if (commandId == 9){
                	withCodes = true;
                }
            	graphFragment.openEgnDisplayDialog(this, withCodes); 
            }
            break;
        case 10:
            if (graphFragment != null) {
            	graphFragment.openPointDistDialog(this); 
            }
            break;
        default:
        	break;
        }
        return true;
    }

    /**
     * The list is built in a fixed order: polar, tangential, altimetric and coordinate pages, then
     * the near page for continuous angle and distance instruments. After that comes at most one
     * geometry page, taken in the order line, polyline, profile, arc, plane, then the robot page,
     * and finally the CAD-only page -1. Pages 9 and 12 are never listed.
     */
    private void buildPageList()
    {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        boolean infoA = NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop);
        boolean hasMotor = NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(pStrumTop) || NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(pStrumTop);
        ArrayList<ActionBarActivity.PageItem> pageItems = new ArrayList<ActionBarActivity.PageItem>();
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagepolar), 0, R.drawable.ltp_topopagepolar));
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagetang), 2, R.drawable.ltp_topopagetang));
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagealtim), 1, R.drawable.ltp_topopagealtim));
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagecoord), 3, R.drawable.lgm_gpspagedati));
        if(infoA)
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagenear), 10, R.drawable.lgp_gpspagecentro));
        if(isOnLine)
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pageline), 5, R.drawable.ltp_topopageline));
        else
        if(isOnPolyLine)
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagepolyline), 11, R.drawable.ltp_topopageline));
        else
        if(isOnPrfl)
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pageroad), 6, R.drawable.lgm_gpspagestrada));
        else
        if(isOnArc)
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagearc), 7, R.drawable.ltp_topopagearc));
        else
        if(isOnPlane)
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pageplane), 8, R.drawable.ltp_topopageplane));
        if(hasMotor)
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.picktopomain_pagerobot), 4, R.drawable.ltm_topopagerobot));
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.acqgpsmain_pagecad), -1, R.drawable.mer_menucad_mini));
        setPages(pageItems, currPage);
    }

    private void buildCommandBar()
    {
        ArrayList<ActionBarActivity.CommandItem> commandItems = new ArrayList<ActionBarActivity.CommandItem>();
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        int iconRes = 0;
        if(NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(pStrumTop))
        {
            // First function states 1 to 4 each map to one laser icon. State 0 or an unknown state
            // leaves iconRes at 0, so no laser command is added.
            int firstFunction = NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(pStrumTop);
            switch(firstFunction)
            {
            case 0:
                iconRes = 0;
                break;

            case 1:
                iconRes = R.drawable.lbs_topo1stcmdstat0;
                break;

            case 2:
                iconRes = R.drawable.lbs_topo1stcmdstat1;
                break;

            case 3:
                iconRes = R.drawable.lbs_topo1stcmdstat2;
                break;

            case 4:
                iconRes = R.drawable.lbs_topo1stcmdstat3;
                break;

            default:
                iconRes = 0;
                break;
            }
        }
        if(iconRes != 0)
            commandItems.add(new ActionBarActivity.CommandItem(0, R.string.barcommand_laser, iconRes));
        if(NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(pStrumTop))
        {
            int secondFunction = NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(pStrumTop);
            int nameRes = 0;
            int secondIconRes = R.drawable.lbs_topo2ndcmdstat2;
            // States 2 and 3 share one label and icon, and state 1 uses the collimation label.
            // State 0 adds no second command.
            if(secondFunction == 2)
            {
                nameRes = R.string.barcommand_topo2ndcmd;
            } else
            if(secondFunction == 3)
            {
                nameRes = R.string.barcommand_topo2ndcmd;
            } else
            if(secondFunction == 1)
            {
                nameRes = R.string.barcommand_collima;
                secondIconRes = R.drawable.lbs_topo2ndcmdstat0;
            } else
            {
                secondIconRes = 0;
            }
            if(secondFunction != 0) {
				commandItems.add(new ActionBarActivity.CommandItem(1, nameRes, secondIconRes));
			}
        }
        commandItems.add(new ActionBarActivity.CommandItem(2, R.string.barcommand_optgen, R.drawable.ste_topotbarsettings));
        commandItems.add(new ActionBarActivity.CommandItem(3, R.string.barcommand_optgenextra, R.drawable.mer_optgen));
        commandItems.add(new ActionBarActivity.CommandItem(4, R.string.barcommand_filesave, R.drawable.mer_filesave));
        commandItems.add(new ActionBarActivity.CommandItem(5, R.string.barcommand_menucad, R.drawable.ste_menucad_mini));
        commandItems.add(new ActionBarActivity.CommandItem(6, R.string.barcommand_optlay, R.drawable.mer_optlay));
        commandItems.add(new ActionBarActivity.CommandItem(7, R.string.barcommand_optdraw, R.drawable.mer_optdraw));
        commandItems.add(new ActionBarActivity.CommandItem(8, R.string.barcommand_optpttop, R.drawable.mer_optpttop));
        commandItems.add(new ActionBarActivity.CommandItem(9, R.string.barcommand_optcodes, R.drawable.mer_optpttop));
        commandItems.add(new ActionBarActivity.CommandItem(10, R.string.barcommand_optpntdist, R.drawable.mer_optpntdist));
        setCommands(commandItems);
    }

    public long getSelectionHandle()
    {
        return selectionHandle;
    }

    /**
     * Returns the width of the page container. The CAD-only page gets 0 so the graph fills the
     * row, and page 12 gets -1, the value of MATCH_PARENT. Every other page gets half the screen
     * width minus 50, for example 1080 / 2 - 50 = 490 pixels.
     */
    private int computePageWidth()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point appoPoint = new Point();
        display.getSize(appoPoint);
        if(currPage == -1)
            return 0;
        if(currPage == 12)
            return -1;
        else
            return appoPoint.x / 2 - 50;
    }

    /**
     * The page fragment redraws values in the new mode, and the measure button state is rechecked.
     */
    @Override
    public void applyDistMode(boolean distMode)
    {
        super.applyDistMode(distMode);
        if(pageFragment != null)
            pageFragment.refresh();
        updateButtonStates();
    }

    /**
     * Swaps the page fragment and reconciles continuous reading with the robot page. Leaving page
     * 4 resumes continuous reading and sets the busy option, while entering page 4 clears the busy
     * option and stops it.
     */
    public void showPage(int page)
    {
        if(page == this.currPage){
        	return;
        }
        
        if(this.currPage == 4) {
            setMeasuringBusy(true);
			startContinuous();
        }
		if(page == 4) {
			setMeasuringBusy(false);
			stopContinuous();
		}
		// The outgoing fragment is notified before it is replaced.
		if (this.pageFragment != null) {
            this.pageFragment.onDataChanged();
        }
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
        switch (page) {
		case -1:
			if (this.pageFragment != null) {
				transaction.remove(this.pageFragment);
			}
			this.pageFragment = null;
			break;
		case 0:
			this.pageFragment = new PolarPickFragment();
			break;
		case 1:
			this.pageFragment = new TopoPickAltimFragment();
			break;
		case 2:
			this.pageFragment = new PickTangFragment();
			break;
		case 3:
			this.pageFragment = new TopoPickCoordFragment();
			break;
		case 4:
			this.pageFragment = new PickRobotFragment();
			break;
		case 5:
			this.pageFragment = new PickLineFragment();
			break;
		case 6:
			this.pageFragment = new PickRoadFragment();
			break;
		case 7:
			this.pageFragment = new TopoPickArcFragment();
			break;
		case 8:
			this.pageFragment = new PickPlaneFragment();
			break;
		case 9:
			this.pageFragment = new PickPageEmptyFragment();
			break;
		case 10:
			this.pageFragment = new PickNearFragment();
			break;
		case 11:
			this.pageFragment = new PolylinePickFragment();
			break;
		case 12:
			this.pageFragment = new PickOptionsFragmentPlaceholder();
			break;
		// An unknown id keeps the previous fragment, but currPage still takes the new id.
		default:
			break;
		}
		this.currPage = page;
		updatePageTitle(this.currPage);
		int appoVisibility = View.VISIBLE;
		if (this.currPage == 12) {
			appoVisibility = View.INVISIBLE;
		}
		this.navBar.setVisibility(appoVisibility);
		this.prevBtn.setVisibility(appoVisibility);
		this.pointNameText.setVisibility(appoVisibility);
		this.nearBtn.setVisibility(appoVisibility);
		this.nextBtn.setVisibility(appoVisibility);
		this.settingsBtn.setVisibility(appoVisibility);
		this.autoBtn.setVisibility(appoVisibility);
		
		LinearLayout v = (LinearLayout) this.findViewById(R.id.topopickmain_layPage);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.computePageWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		
		if (this.pageFragment != null) {
			transaction.replace(R.id.topopickmain_layPage, this.pageFragment);
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
		// Runs the transaction at once, so the new fragment is attached before refresh below draws
		// into it.
		manager.executePendingTransactions();
		if (this.pageFragment != null) {
			this.pageFragment.refresh();
		}
		if (this.graphFragment != null) {
            if (this.graphFragment.isVisible()) {
                this.graphFragment.updateCalcDrawing();
            }
        }
		// Stores the page so the next fresh start of the screen opens it again.
		NativeLibGdk1io.WriteIntValueInIni("PageSelector", "TopoStartPage", page);
		updateButtonStates();		
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The Back key is consumed here without calling super, so the screen closes only through
        // requestClose.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        	return false;
        else
        return super.onKeyDown(keyCode, event);
    }

    void openPickMenu()
    {
        showPickDialog();
    }

    /**
     * acqPending is set before the request, so the distance result that follows plays the arrival
     * sound. No request is sent while the instrument handle is 0.
     */
    void doMeasure()
    {
        acqPending = true;
        if(pageFragment != null)
            pageFragment.onUnitsChanged();
		long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		if (pStrumTop != 0) {
			NativeLibGmw6cmsa.CEStrumentiTop_DoMeasureOnStation(pStrumTop, isDistMode());
		}
    }

    void onCloseClick()
    {
        requestClose();
    }

    /**
     * Turns a local motorized instrument to the current point, pausing continuous reading around
     * the command. startContinuous resumes reading only if it had been active.
     */
    protected void sendModalRotate()
    {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        long pUserProf = NativeLibGmw8flce.GetUserProf();
        if(!NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(pStrumTop) || NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(pStrumTop))
            return;
        stopContinuous();
        // The pole height is refreshed first, because the rotation angles read below come from
        // calcPtPicc.
        NativeLibGmw4uclc.CalcPtPicc_SetAltPrisma(calcPtPicc, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
        double rot1 = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizRot(calcPtPicc);
        double rot2 = 100;
        // Rotation type 0 takes the vertical angle from the calculation. Type 1 takes the epoch's
        // longitude field when the last status was 1 or 2 and the value is valid. Any other case
        // keeps 100.
        switch(NativeLibGmw2scom.UserProfile_GetMotorTpStRot(pUserProf))
        {
        case 0: 
            rot2 = NativeLibGmw4uclc.CalcPtPicc_GetAngVertRot(calcPtPicc);
            break;

        case 1: 
            if((m_oEpochData.status == 1 || m_oEpochData.status == 2) && NativeLibMercurio.isWithinLimit(m_oEpochData.longitude))
                rot2 = m_oEpochData.longitude;
            break;
        default:
        	break;
        }
        NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotate(pStrumTop, rot1, rot2);
        startContinuous();
    }

    /**
     * Later calls are ignored. The close itself happens when the handler processes message 100.
     */
    protected void requestClose()
    {
        if(closeRequested)
            return;
        closeRequested = true;
		activityHandler = new ActivityHandler();
		activityHandler.setActivity(new WeakReference<JDlgTopoPickMain>(this));
		Message message = new Message();
		message.what = 100;
		activityHandler.sendMessage(message);
    }

    /**
     * Always reports RESULT_CANCELED, and returns the current selection and acquisition point
     * handles for the caller to read.
     */
    protected void closeWithResult()
    {
        setTopoMeasActive(false);
        Intent intent = new Intent();
        intent.putExtra("pPtDaSelezAr", selectionHandle);
        intent.putExtra("PickAcquisPt", pickAcquisPt);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Recomputes the reference data for the current point and redraws everything that depends on
     * it. Nothing happens while currentEgn is negative.
     */
    protected void refreshPoint()
    {
        if(currentEgn < 0)
            return;
        PointPickFlow.calcPickReference(option, selectionHandle, calcPtPicc, pickPointHandle, currentEgn, targetSta, isOnLine, isOnPolyLine, isOnArc, isOnPlane, isOnPrfl);
        if(pageFragment != null)
            pageFragment.refresh();
        if(graphFragment != null && graphFragment.isVisible())
            graphFragment.updateCalcDrawing();
        updatePointLabel();
    }

    /**
     * Called on the InitTask background thread. The blink thread starts only once, acquisition
     * style 0 and method 100 are set only when both acquisition handles exist, and then the
     * instrument is told to start its dialog operations.
     */
    protected void initOperations()
    {
        if(blinkThread == null)
        {
            blinkThread = new BlinkingThread();
            blinkThread.start();
        }
        if(pickAcquisPt != 0L && opzAcquisPt != 0L)
        {
            NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtStyle(opzAcquisPt, 0);
            NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtMethod(opzAcquisPt, 100);
        }
        NativeLibGmw6cmsa.CEStrumentiTop_DoStartOperationsOnDlg(NativeLibGmw8flce.GetStrumentiTop(), true);
    }

    protected void stopOperations()
    {
        NativeLibGmw6cmsa.CEStrumentiTop_DoStopOperationsOnDlg(NativeLibGmw8flce.GetStrumentiTop());
    }

    /**
     * Called on the UI thread every 500 ms by the blink thread; it is skipped while the activity
     * is finishing.
     */
    public void tickBlink()
    {
        if(pageFragment != null && !isFinishing())
            pageFragment.updateArrows();
    }

    /**
     * Has two branches. An angle-only branch runs for instruments with continuous angle output
     * when misDist is above the limit and both angles are valid. It stores just the horizontal
     * angle and may clear diffAngToll. Every other reading is stored in full, into calcPtPicc and
     * into the geometry calculation when there is one.
     */
    protected void recordMeasurement(double misAngOriz, double dist3d, double misDist, long tipo)
    {
        if(NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(NativeLibGmw8flce.GetStrumentiTop()) && NativeLibMercurio.isAboveLimit(misDist) && NativeLibMercurio.isWithinLimit(misAngOriz) && NativeLibMercurio.isWithinLimit(lastMisAngOriz))
        {
            // Example with tollTrasv 0.5 and lastMisAngOriz 120.0: a reading of 120.3 differs by
            // 0.3 and keeps the flag true, and a reading of 121.0 differs by 1.0 and clears it.
            // Once the flag is false this test no longer runs.
            if(diffAngToll && NativeLibMercurio.isWithinLimit(misAngOriz))
                diffAngToll = Math.abs(lastMisAngOriz - misAngOriz) < Math.abs(option.tollTrasv);
            NativeLibGmw4uclc.CalcPtPicc_SetAngOrMisurato(calcPtPicc, misAngOriz);
        } else
        {
            double prismH = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
            NativeLibGmw4uclc.CalcPtPicc_SetValMisPtMisurato(calcPtPicc, prismH, misDist, dist3d, misAngOriz, tipo);
            if(isOnLine || isOnPolyLine || isOnArc || isOnPlane || isOnPrfl)
                NativeLibGmw4uclc.CalcLinePiccBase_SetValMisPtMisurato(pickPointHandle, prismH, misDist, dist3d, misAngOriz, tipo);
            diffAngToll = true;
            lastMisAngOriz = misAngOriz;
        }
    }

    /**
     * Continuous mode is switched off before the pick flow starts, and its result code decides
     * what happens next.
     */
    protected void showPickDialog()
    {
   	 setContinuousMode(false);
        int resValue = PointPickFlow.createTopPickPoint(this, this, option, selectionHandle, calcPtPicc, currentEgn, targetSta, selPointCount, soundPlayer);
        onPickDialogResult(resValue);
    }

    /**
     * Result 1 removes the current point from the selection, and result 2 switches continuous mode
     * back on; any other code changes nothing.
     */
    private void onPickDialogResult(int result)
    {
        switch(result)
        {
        case 1: 
            removePoint();
            break;

        case 2: 
        	setContinuousMode(true);
            break;

        default:
            break;
        }
    }

    /**
     * Plain point selections always drop the current point. Geometry selections drop it only when
     * the horizontal offset is within three times tollDist; with tollDist 0.02 the limit is 0.06,
     * so 0.05 drops it and 0.08 keeps it.
     */
    private void removePoint()
    {
        boolean removedPoint = Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(calcPtPicc)) <= option.tollDist * 3D;
        if(isPickPoints || removedPoint)
        {
            NativeLibGmw4uclc.CPtSelezAr_SetPtPiccAtSelez(selectionHandle, currentEgn);
            NativeLibGmw4uclc.CPtSelezAr_TogliePtAt(selectionHandle, currentEgn);
        }
        // An empty selection closes the screen. Otherwise the index is clamped; with three points
        // at index 2, removing one leaves two points and the index becomes 1.
        int size = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle);
        if(size == 0) {
        	currentEgn = -1;
			requestClose();
			return;
        }
        else {
			if (currentEgn > (size-1)){
				currentEgn = size-1;
			}
			refreshPoint();
		}
    }
    
    /**
     * The options object travels as an extra and is replaced by the returned copy only on
     * RESULT_OK.
     */
    protected void openExtraOptions()
    {
        Intent intent = new Intent(this, JDlgTopExtraPickOptions.class);
        intent.putExtra("pOption", option);
        startActivityForResult(intent, 302);
    }

    /**
     * Chooses the profile page from the topography model: page 34 for models 3009 and 3010, page
     * 32 for the listed models, and no screen for any other model. Both use request 304, whose
     * result resumes robot motion.
     */
    protected void openProfileSettings()
    {
        Intent intent;
        switch(NativeLibGmw2scom.UserProfile_GetTopogModel(NativeLibGmw8flce.GetUserProf()))
        {
        default:
            break;

        case 3009: 
        case 3010: 
            intent = new Intent(this, JDlgUserProfileSinglePage.class);
            intent.putExtra("nProfilePage", 34);
            startActivityForResult(intent, 304);
            break;

        case 111101: 
        case 111106: 
        case 111109: 
        case 111113: 
        case 111118: 
        case 111122: 
        case 111124: 
        case 111125: 
        case 111126: 
        case 111128: 
        case 111131: 
        case 116102: 
        case 116104: 
        case 116112: 
        case 116116: 
        case 116119: 
        case 116122: 
        case 121051: 
        case 121052: 
        case 121104: 
        case 121110: 
        case 121117: 
        case 121121: 
        case 121127: 
        case 121130: 
        case 126101: 
        case 126111: 
        case 126115: 
        case 126118: 
        case 126121: 
        case 131050: 
        case 131102: 
        case 131103: 
        case 131105: 
        case 131107: 
        case 131108: 
        case 131111: 
        case 131112:
        case 131119: 
        case 131120: 
        case 131123: 
        case 131129: 
        case 131132: 
        case 131133: 
        case 136105: 
        case 136113: 
        case 136114: 
        case 136117: 
        case 136120: 
        case 136123: 
        case 136124:
        	intent = new Intent(this, JDlgUserProfileSinglePage.class);
            intent.putExtra("nProfilePage", 32);
            startActivityForResult(intent, 304);
            break;
        }
    }

    /**
     * Request 307 (from point) sends the chosen point to runThirdFunction, while 303 hands its
     * angles to the robot page.
     */
    protected void openPunTree(boolean fromPoint)
    {
        Intent intent = new Intent(this,JDlgSelPunTree.class);
        startActivityForResult(intent, fromPoint ? 307 : 303);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(requestCode == JPickConfirmManager.ACTIVITY_REQ_PICKPOINT)
        {
            long tmpEgn = intent.getLongExtra("pPunTop", 0L);
            long tmpData = intent.getLongExtra("pCodeTmpData", 0L);
            // A cancelled pick point result deletes the temporary entity and returns at once.
            if(resultCode == 0)
            {
                NativeLibGmw2dtgn.FChangeGisTable(tmpEgn, "");
                NativeLibGmw2dtgn.Egn_Delete(tmpEgn);
                return;
            } else
            if(resultCode == -1)
            {
                int result = PointPickFlow.copyTopPickPoint(this, this, option, selectionHandle, currentEgn, targetSta, soundPlayer, tmpEgn, tmpData);
                onPickDialogResult(result);
            }
            if(tmpData != 0L)
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(tmpData);
        } else
        if(requestCode == JPickConfirmManager.ACTIVITY_REQ_EXTRANOTES)
        {
            long p_lctHandle = NativeLibGmw8flce.GetLibCmp();
            long resPntEgn = intent.getLongExtra("resPntEgn", 0L);
            NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(p_lctHandle, true);
            NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(p_lctHandle, resPntEgn);
            removePoint();
        } else
        if(requestCode == 302)
        {
            // New options also reset the pole height and the two zoom limits, jumpZoom and three
            // times jumpZoom, for example 5 and 15. Refreshing and resuming run for every result,
            // because openSettingsOptions paused continuous reading.
            if(resultCode == Activity.RESULT_OK)
            {
                option = (PickOptions)intent.getParcelableExtra("pOption");
                NativeLibGmw4uclc.CalcPtPicc_SetAltPrisma(calcPtPicc, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
                if(isOnLine || isOnPolyLine || isOnArc || isOnPlane || isOnPrfl)
                    NativeLibGmw4uclc.CalcLinePiccBase_SetAltPrisma(pickPointHandle, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
                NativeLibGmw4uclc.CalcPtPicc_SetLimitZoomArea1(calcPtPicc, option.jumpZoom);
                NativeLibGmw4uclc.CalcPtPicc_SetLimitZoomArea2(calcPtPicc, option.jumpZoom * 3D);
                onPrismChanged();
            }
            refreshPoint();
            startContinuous();
        } else
        if(intent != null && (requestCode == 303 || requestCode == 307))
        {
            if(resultCode == Activity.RESULT_OK)
            {
                long pEgnSel = intent.getLongExtra("pEgnSel", 0L);
                long pLctHandle = NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
                if(pLctHandle != 0L && pEgnSel != 0L)
                    if(requestCode == 303)
                    {
                        double horiz = NativeLibGmw3dtlc.Sta_GetPntHorizAng(pLctHandle, pEgnSel);
                        double vert = NativeLibGmw3dtlc.Sta_GetPntVertAng(pLctHandle, pEgnSel, 0.0D);
                        if(NativeLibMercurio.isWithinLimit(horiz) && NativeLibMercurio.isWithinLimit(vert))
                        {
                           // The cast requires the page fragment to be a PickRobotFragment.
                           if(pageFragment != null)
                            ((PickRobotFragment)pageFragment).setAngles(horiz, vert);
                        } else
                        {
                            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
                        }
                    } else
                    if(requestCode == 307)
                        if(NativeLibGmw2dtgn.Egn_GetEgnType(pEgnSel) == NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue)
                        {
                            double angOriz = NativeLibGmw3dtlc.Pun_GetAngOriz(pEgnSel);
                            double angVert = NativeLibGmw3dtlc.Pun_GetAngVert(pEgnSel);
                            if(!NativeLibMercurio.isWithinLimit(angOriz) || !NativeLibMercurio.isWithinLimit(angVert))
                                CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
                            else
                            if(pageFragment != null)
                                runThirdFunction(angOriz, angVert);
                        } else
                        {
                            double misAngVert = 100;
                            if(NativeLibGmw2scom.UserProfile_GetMotorTpStRot(NativeLibGmw8flce.GetUserProf()) == 1 && NativeLibMercurio.isWithinLimit(m_oEpochData.longitude))
								misAngVert = m_oEpochData.longitude;
                            double coordX = NativeLibGmw2dtgn.Egn_GetCoordX(pEgnSel);
                            double coordY = NativeLibGmw2dtgn.Egn_GetCoordY(pEgnSel);
                            if(!NativeLibMercurio.isWithinLimit(coordX) || !NativeLibMercurio.isWithinLimit(coordY))
                            {
                                CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
                            } else
                            {
                                // Same bearing rule as searchGps: the bearing from the station to
                                // the entity minus the station azimuth, wrapped by LimiteAng0_400.
                                double misAngOriz = NativeLibGdk0lang.AngoloDaAsseRifer(coordX - NativeLibGmw3dtlc.Sta_GetCoordX(targetSta), coordY - NativeLibGmw3dtlc.Sta_GetCoordY(targetSta));
                                misAngOriz = NativeLibGdk0lang.LimiteAng0_400(misAngOriz - NativeLibGmw3dtlc.Sta_GetAnCoAz(targetSta));
                                if(pageFragment != null)
                                    runThirdFunction(misAngOriz, misAngVert);
                            }
                        }
            }
        } else
        if(requestCode == 304)
        {
        	if (pageFragment != null) {
        		((PickRobotFragment)pageFragment).resumeMotion();
            }
        }
        else if (requestCode == 305) {
        	if (currPage == 4) {
                setMeasuringBusy(false);
				stopContinuous();
            }
				selectionHandle = intent.getExtras().getLong("pPtDaSelezAr");
				if (NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle) == 0) {
					requestClose();
					return;
				}
				else {
					if (pageFragment != null) {
						pageFragment.refresh();
					}
					if ((graphFragment != null) && graphFragment.isVisible()) {
						graphFragment.updateCalcDrawing();
					}
					updatePointLabel();
				}
        }
        else if (requestCode == 306) {
			onPrismChanged();
			NativeLibGmw4uclc.CalcPtPicc_SetAltPrisma(calcPtPicc, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
			if (isOnLine || isOnPolyLine || isOnArc || isOnPlane || isOnPrfl) {
                NativeLibGmw4uclc.CalcLinePiccBase_SetAltPrisma(pickPointHandle, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
            }
			// The page refresh is delayed by 100 ms instead of running inside the result callback.
			final Handler appoHandler = new Handler();
			appoHandler.postDelayed(new Runnable(){
			   @Override
				public void run(){
				if (pageFragment != null) {
		            pageFragment.refresh();
		        }
				}
			}, 100);
        }
        // super runs last, after every branch that did not return early.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Instruments without continuous output of their own use software continuous mode. Clearing
     * the flag stops onEpochProcessed from requesting again. Other instruments report their own
     * state into wasContinuous and are told to stop.
     */
    @Override
    public boolean stopContinuous()
    {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if(!NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pStrumTop) && !NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop))
        {
            wasContinuous = isContinuousMode();
            setContinuousMode(false);
            return false;
        } else
        {
            wasContinuous = NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(pStrumTop);
            return NativeLibGmw6cmsa.CEStrumentiTop_DoStopContinuousMode(pStrumTop);
        }
    }

    /**
     * Resumes only what stopContinuous paused. An angle-continuous instrument first tries
     * switching to the current mode and otherwise starts fresh. An angle and distance instrument
     * just starts. Software mode sets the flag and requests the next reading.
     */
    @Override
    public boolean startContinuous()
    {
        if(!wasContinuous)
            return false;
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if(NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pStrumTop))
        {
            if(NativeLibGmw6cmsa.CEStrumentiTop_DoSwitchContinuousModeTo(pStrumTop, isContinuousMode()))
				 return true;
            else
            return NativeLibGmw6cmsa.CEStrumentiTop_DoStartContinuousMode(pStrumTop);
        }
        if(NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop))
            return NativeLibGmw6cmsa.CEStrumentiTop_DoStartContinuousMode(pStrumTop);
        setContinuousMode(true);
        resendGetMeasure();
        return false;
    }

    @Override
    public void setMeasuringBusy(boolean busy)
    {
        // Forwards the busy flag to the instrument's continuous-mode option; showPage sets it
        // false on entering the robot page and true on leaving it.
        NativeLibGmw6cmsa.CEStrumentiTop_SetOptionContinuousMode(NativeLibGmw8flce.GetStrumentiTop(), busy);
    }

    /**
     * Waits 200 ms on the calling thread before requesting the next distance or angle reading, as
     * the current distance mode decides.
     */
    void resendGetMeasure()
    {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

       if(isDistMode())
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(pStrumTop);
        else
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(pStrumTop);
    }

    protected void openSettingsOptions()
    {
        stopContinuous();
        openExtraOptions();
    }

    /**
     * No upper clamp here; the next button is disabled on the last index.
     */
    protected void nextPoint()
    {
        currentEgn++;
        refreshPoint();
    }

    protected void prevPoint()
    {
        currentEgn--;
        refreshPoint();
    }

    /**
     * Tries each selected point as the reference and keeps the index with the smallest absolute
     * horizontal offset. On a tie the earlier index wins because the test is strict. The loop
     * leaves the last point's reference in calcPtPicc, so refreshPoint recomputes it for the
     * chosen index.
     */
    protected void selectNearestPoint()
    {
        int appoCount = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle);
        if(calcPtPicc == 0L || appoCount <= 1)
            return;
        double lastDist = 1.7E+200D;       
        for(int i = 0; i < appoCount; i++)
        {
            long appoEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectionHandle, i);
            long plctLandmarkHandle = NativeLibGmw8flce.GetLibCmp();
            NativeLibGmw4uclc.CalcPtPicc_SetValRiferim(calcPtPicc, plctLandmarkHandle, targetSta, appoEgn);
            if(isOnLine || isOnPolyLine || isOnArc || isOnPlane || isOnPrfl)
                NativeLibGmw4uclc.CalcLinePiccBase_SetValLCRiferim(pickPointHandle, plctLandmarkHandle, targetSta, appoEgn);
            double distOriz = Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(calcPtPicc));
            if(distOriz < lastDist)
            {
                currentEgn = i;
                lastDist = distOriz;
            }
        }

        refreshPoint();
    }

    /**
     * The robot page disables both command buttons. On other pages picking is always enabled, and
     * measuring depends on whether the instrument can be asked for data.
     */
    protected void updateButtonStates()
    {
        if(currPage == 4)
        {
            firstCmdBtn.setEnabled(false);
            secondCmdBtn.setEnabled(false);
            return;
        }
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        firstCmdBtn.setEnabled(true);
        secondCmdBtn.setEnabled(NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pStrumTop));
    }

    /**
     * With three points, index 0 disables only prev, index 2 disables only next, and a single
     * point disables near as well.
     */
    protected synchronized void updatePointLabel()
    {
        if(currentEgn >= 0)
        {
            long appoEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectionHandle, currentEgn);
            pointNameText.setText(NativeLibGmw2dtgn.Egn_GetNome(appoEgn));
        } else
        {
            pointNameText.setText("");
        }
        prevBtn.setEnabled(currentEgn > 0);
        nextBtn.setEnabled(currentEgn < NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle)-1);
        nearBtn.setEnabled(NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectionHandle) > 1);
    }

   public boolean isAngDiffTolerance()
    {
        return diffAngToll;
    }

    /**
     * Ids not listed, such as 0 to 3, 9 and -1, are always available. Page 12 follows the polyline
     * flag.
     */
    private boolean isPageAvailable(int pageId)
    {
        long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        boolean appoFlag = true;
        switch(pageId)
        {
        case 4:
            appoFlag =  !NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(pStrumTop) && !NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(pStrumTop) ? false : true;
            break;

        case 5:
            appoFlag = isOnLine;
            break;

        case 11:
        case 12:
            appoFlag = isOnPolyLine;
            break;

        case 7:
            appoFlag = isOnArc;
            break;

        case 8:
            appoFlag = isOnPlane;
            break;

        case 6:
            appoFlag = isOnPrfl;
            break;

        case 10:
            appoFlag = NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumTop);
            break;
        default:
        	break;
        }
        return appoFlag;
    }

    @Override
    public void onPrismChanged()
    {
        // Shows the current pole height as a medium-size distance string on the prism button.
        String heightText = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
        prismHeightBtn.setText(heightText);
    }

    /**
     * Counts ticks into selPointCount, which the pick flow receives.
     */
    @Override
    public void onTick()
    {
        selPointCount++;
    }

    public void refreshGraphView()
    {
        // postInvalidate is used so the redraw can be requested from any thread.
        if(graphFragment != null && graphFragment.isVisible())
            graphFragment.surface.postInvalidate();
    }
    
    @Override
    public void showToast(final String text) {
		// Posted to the UI thread so the toast can be requested from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeErrorTextToast(JDlgTopoPickMain.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Calls tickBlink on the UI thread every 500 ms until interrupted. An interrupt during the
	 * sleep ends the loop at once, and one that arrives between sleeps makes the next sleep throw.
	 */
	private class BlinkingThread extends Thread
    {

        @Override
        public void run()
        {
            Thread.currentThread().setName("TopoBlinkingThread");
            this.setName("BlinkingThread");
            for(; ; )
            {
                try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// stopBlinking ends the loop.
					return;
				}
                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                       tickBlink();
                    }
                });
            }
        }

        public void stopBlinking()
        {
            interrupt();
        }}

    /**
     * Raw AsyncTask whose overrides delegate to typed helpers. The progress dialog opens on the UI
     * thread before initOperations runs in the background, and it is dismissed after the result or
     * after cancellation.
     */
    public class InitTask extends AsyncTask
    {
        protected void onInitProgress(Integer values[]) {
        }
        private CancelableProgressDialog progressDialog = null;

        protected Boolean doInitInBackground(Void params[])
        {
            Thread.currentThread().setName("InitializeOperationsTask");
            initOperations();
            return Boolean.valueOf(true);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = new CancelableProgressDialog(JDlgTopoPickMain.this);
            progressDialog.setTitle(R.string.Pick_DlgTitle);
            progressDialog.setMessage(getResources().getString(R.string.GenMsgWait));
            progressDialog.show();
        }

        protected void onInitDone(Boolean result)
        {
            progressDialog.dismiss();
            // The action bar is refreshed only after the instrument has started its dialog
            // operations.
            refreshActionBar();
        }

        @Override
        protected void onCancelled()
        {
            progressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object params[])
        {
            return doInitInBackground((Void[])params);
        }

        @Override
        protected void onProgressUpdate(Object values[])
        {
            onInitProgress((Integer[])values);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onInitDone((Boolean)result);
        }

        public InitTask()
        {
 
        }
    }


	/**
	 * Returns the handle kept in regHandle; UnregMySelf releases it in onExit.
	 */
	public native long RegMySelf(int hash);

	public native void UnregMySelf(long handle);
}
