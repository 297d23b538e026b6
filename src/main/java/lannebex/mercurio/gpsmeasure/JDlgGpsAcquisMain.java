/*
 * Runs the GPS point-acquisition screen: it creates a native acquisition object (acquisBase) and
 * an options object (acqPtOptions), feeds each satellite epoch into them in onEpochEnd, and turns
 * button presses, voice commands and toolbar commands into native calls. The action taken is
 * chosen by the method code read from the options, grouped as 100–104, 200–204 and 300–302. The
 * flags stopAndGoActive, traietActive and calcolActive record which group's run is in progress,
 * and refreshButtons, isPageEnabled and isCommandEnabled all read them. Several steps are
 * deferred: handlers only set flags such as startStopAndGoPP, endStopAndGoPP or endPtSingolo, and
 * handleStateTransitions acts on them at the next epoch. Dialogs are started with numbered request
 * codes whose answers onActivityResult applies; native handles live from onCreate to onExit, and
 * the flags survive recreation through the saved Bundle.
 */
package lannebex.mercurio.gpsmeasure;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.gpsbase.JDlgConnGsmGR3;
import lannebex.mercurio.gpsbase.JDlgConnTelefono;
import lannebex.mercurio.gpsbase.JDlgGpsPtLimits;
import lannebex.mercurio.gpsbase.JDlgModifyDataPunGps;
import lannebex.mercurio.gpsbase.JDlgSmartInsertPoint;
import lannebex.mercurio.gpsbase.JDlgStartStopGprs;
import lannebex.mercurio.gpsbase.JDlgStartStopLongLink;
import lannebex.mercurio.gpsbase.JDlgStartStopNtrip;
import lannebex.mercurio.libcommonbase.JDlgExtraPointNotationMain;
import lannebex.mercurio.libcommonbase.JViewBubbleHandler;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.main.ICadInterface;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity owns both native handles and every acquisition flag. The flag fields are private,
 * so only this class changes them, and each change here is paired with updateStateBar or
 * refreshButtons so that the visible page and the buttons follow the state.
 */
public class JDlgGpsAcquisMain extends MeasureActivity implements ICadInterface
{

	//region variables
	//Buttons
	private Button altAntennaButton;
	/**
	 * Three main buttons whose icon, text and enabled state refreshButtons sets from the method
	 * code; their handlers stay fixed: primary goes to onStartPressed, secondary to
	 * onSecondaryPressed, tertiary to onExitPressed.
	 */
	Button primaryButton;
	Button secondaryButton;
	Button tertiaryButton;

	/**
	 * Opens the user profile on page 14 with bAntennaBase false; request code 15052 makes
	 * onActivityResult refresh the antenna height label when the profile screen returns.
	 */
	ThrottledClickListener altAntennaListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			Intent iUserProfile = new Intent(JDlgGpsAcquisMain.this, JDlgUserProfileSinglePage.class);
			iUserProfile.putExtra("nProfilePage", 14);
			iUserProfile.putExtra("bAntennaBase", false);

			JDlgGpsAcquisMain.this.startActivityForResult(iUserProfile, 15052);
		}
	};

	ThrottledClickListener startListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			JDlgGpsAcquisMain.this.onStartPressed();
		}
	};

	/**
	 * The voice commands built in initCommands call these same three handlers, so buttons and
	 * speech share one behaviour.
	 */
	ThrottledClickListener measureListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			JDlgGpsAcquisMain.this.onSecondaryPressed();
		}
	};

	ThrottledClickListener exitListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			JDlgGpsAcquisMain.this.onExitPressed();
		}
	};

	//Data
	private long originalPoint = 0;
	/**
	 * Read from the NomePoint extra, with null turned into an empty string, then replaced from the
	 * saved Bundle on recreation and saved again under the same key.
	 */
	public String pointName = "";

	//UI
	private EgnCodeFragment currentPage;     // Current code/meas page
	/**
	 * Taken from the layout in onCreate. The 15045 and 15047 result handlers, finishTriangle and
	 * afterTriangle call it without a null check, so those paths need the fragment present;
	 * isCadAutoMode and getCadViewHandle check for null.
	 */
	private JGpsAcqPageCad  pageCad;         // CAD page
	private JViewBubbleHandler bubbleHandler; // Level bubble view
	/**
	 * -1 is the CAD tab with no fragment shown, 0 shows GpsPointDataFragment, 1 shows
	 * AcqGpsMeasureFragment.
	 */
	private int                currentPageIndex = -1;
	/**
	 * 0 on a fresh start; otherwise the CurrPage value saved by onSaveInstanceState, which may be
	 * -1.
	 */
	private int                initialPageIndex = -1;

	//gps stuff
	private long acqPtOptions = 0;
	/**
	 * acqPtOptions and acquisBase are native handles created in onCreate and released in onExit;
	 * nearly every native call in this class takes one or both.
	 */
	private long acquisBase = 0;
	/**
	 * True when LibProfile_IsEmpty reports the profile library as not empty; set in initAcqOptions
	 * and carried through the saved Bundle.
	 */
	private boolean singleProfileExist = false;
	/**
	 * Also passed to OpzAcquisPt_New and to the acquisition-type dialog as bOriMode; isOriMode
	 * returns it.
	 */
	private boolean onePointMode = false; // only one point is acquired, then exit

	/**
	 * Set by startMeasure and startStopAndGo and cleared on cancel or completion. While true, page
	 * 1 is disabled, the toolbar options are blocked, and the primary button of the 101–104 and
	 * 300–302 groups is disabled.
	 */
	private boolean stopAndGoActive = false;           // Punto Stop&Go attivo?
	private boolean traietActive;                    // Traiettoria attiva?
	private boolean calcolActive;                    // Calcolo attivo?
	/**
	 * Toggled by finishMeasure for 102–104 and by finishTriangle while a run is active; it picks
	 * the pause or resume label on the tertiary button.
	 */
	private boolean stopAndGoSuspended = false;                   // Stop&Go in pausa
	/**
	 * Guards the occupation calls: startOccupation and startRecordingFile return false while it is
	 * true; stopOccupation, cancelOccupation and stopRecording return false while it is false.
	 */
	private boolean puntoOccupato;                   // Punto occupato?
	/**
	 * Set by startMeasure or startStopAndGo. handleStateTransitions consumes it at the next epoch,
	 * starting occupation or recording, and then sets resumeStopAndGo so that AcquisPtEx_Resume
	 * runs one epoch later.
	 */
	private boolean startStopAndGoPP;                // Occupazione start Stop&Go in corso
	private boolean resumeStopAndGo;
	/**
	 * Set only by finishMeasure for method 101; at the next epoch occupation or recording is
	 * stopped and the point is stored.
	 */
	private boolean endStopAndGoPP;                   // Occupazione fine Stop&Go in corso
	/**
	 * Set by startMeasure for method 100; the next epoch's handleStateTransitions stores the point
	 * without touching occupation.
	 */
	private boolean endPtSingolo;                    // Fine misura punto singolo
	/**
	 * Set when one-point mode stores its point; finishMeasure then keeps exitResult true.
	 */
	private boolean ptSingoloMisurato;               // Misurato punto singolo?
	/**
	 * Starts true. finishMeasure sets it false in one-point mode while no point has been measured,
	 * and finishTriangle sets it false in one-point mode; either way the activity result becomes
	 * RESULT_CANCELED.
	 */
	private boolean exitResult;
	/**
	 * 50 at construction and after each cancel. finishTriangle and afterTriangle set 51, 52 or 53
	 * before handing work to the CAD page, and refreshButtons makes the home control clickable
	 * only while the value is 50.
	 */
	private int specialAction;

	/**
	 * Defaults to true and is saved and restored under the CoordIsGR key.
	 */
	public boolean coordIsGR;

	/**
	 * When true, onEpochEnd returns before any native call; onEpochEndOnlyPos ignores it.
	 */
	private boolean updatesPaused;
	/**
	 * Set just before finish() on the exit paths, so isExitRequested reports a closing activity;
	 * nothing here sets it back to false.
	 */
	private boolean exitRequested;

	private SoundPlayer soundFeedback;

	/**
	 * Value returned by RegMySelf in onCreate; onExit passes it to UnregMySelf and then zeroes it.
	 */
	private long regHandle;
	//endregion

	public native long RegMySelf(int hDlg);

	public native void UnregMySelf(long pMySelf);
	/**
	 * Field defaults before onCreate; onCreate may replace most of them with the values from the
	 * saved Bundle.
	 */
	public JDlgGpsAcquisMain()
	{
		stopAndGoSuspended =false;
		traietActive = false;
		calcolActive = false;
		puntoOccupato = false;
		startStopAndGoPP = false;
		resumeStopAndGo = false;
		endStopAndGoPP = false;
		endPtSingolo = false;
		ptSingoloMisurato = false;
		exitResult = true;
		onePointMode = false;
		specialAction = 50;
		coordIsGR = true;
		updatesPaused = false;
		exitRequested = false;
	}

	public SoundPlayer getSoundPlayer()
	{return soundFeedback;}

	// region opzioni acquisizione
	void initAcqOptions()
	{
		// Must run after OpzAcquisPt_New and AcquisPtEx_New, because every call here uses those
		// handles. The default point is created in the last group of the GPS library (index size −
		// 1) and handed to the options; onExit releases it with PunGps_SubReference.
		long pLibGsm = NativeLibGmw8flce.GetLibGps();
		long pGis = NativeLibGmw8flce.GetLibGis();
		long pProfilo = NativeLibGmw8flce.GetUserProf();
		long pLibProfilo = NativeLibGmw8flce.GetLibProfile();

		// opzioni
		long pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGsm, NativeLibGmw3dtgp.LibGps_GetGrpArSize(pLibGsm) - 1);
		long pPunDefault = NativeLibGmw3dtgp.PunGps_New(0, false, pGrp, 0);
		NativeLibGmw3dtsa.OpzAcquisPt_SetPointPData(this.acqPtOptions, pPunDefault);
		NativeLibGmw3dtsa.OpzAcquisPt_CheckThemeIsEntPun(this.acqPtOptions, pGis);
		NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtStyleGis(this.acqPtOptions, -1);

		// profilo unico?
		this.singleProfileExist = !NativeLibGmw3dtpf.LibProfile_IsEmpty(pLibProfilo);

		// aggiusta il nome del punto
		NativeLibGmw5ucsa.AcquisPtEx_GetValidPunGpsName(this.acquisBase, this.acqPtOptions);

		// accessorio gps?
		if (NativeLibGmw2scom.UserProfile_GetGPSMode(pProfilo) == 1) {
			// With GPS mode 1, method 100 is replaced by 101 and the style is set to 0; other
			// method codes keep their value.
			if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 100)
				NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtMethod(this.acqPtOptions, 101);
			NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtStyle(this.acqPtOptions, 0);
		}

		// Leaves the native acquisition suspended, so nothing is stored until a start action calls
		// AcquisPtEx_Resume.
		this.suspendAcquisition();
	}
	// endregion opzioni acquisizione

	//region Inherited Functions
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);
		this.soundFeedback = new SoundPlayer();

		// RegMySelf receives the activity's hash code and returns the handle that UnregMySelf
		// later takes.
		this.regHandle = RegMySelf(hashCode());

		this.setContentView(R.layout.lgm_activity_mercurio_acqgpsmainframe);

		// The results of findViewById are used without checks, so the layout must contain the four
		// buttons and the bubble view.
		this.altAntennaButton = (Button)this.findViewById(R.id.gpsacqmain_btnAltAnt);
		this.primaryButton=(Button)this.findViewById(R.id.gpsacqmain_btnfirst);
		this.secondaryButton=(Button)this.findViewById(R.id.gpsacqmain_btnsecond);
		this.tertiaryButton=(Button)this.findViewById(R.id.gpsacqmain_btnthird);
		this.bubbleHandler=(JViewBubbleHandler)this.findViewById(R.id.gpsacqmain_viewBubbleHandler);

		this.altAntennaButton.setOnClickListener(this.altAntennaListener);
		this.primaryButton.setOnClickListener(this.startListener);
		this.secondaryButton.setOnClickListener(this.measureListener);
		this.tertiaryButton.setOnClickListener(this.exitListener);

		// The CAD page comes from the layout, not from switchPage. isCadAutoMode and
		// getCadViewHandle fall back to false and 0 when it is missing.
		this.pageCad=(JGpsAcqPageCad)getFragmentManager().findFragmentById(R.id.gpsacqmain_fraggrafview);
		this.currentPage=null;


// collect params
		Intent ikn = this.getIntent();
		// When an extra is absent the defaults apply: original point 0, empty name, one-point mode
		// off.
		if (ikn != null) {
			this.originalPoint = ikn.getLongExtra("PuntoOri", 0);
			this.pointName = ikn.getStringExtra("NomePoint");
			if (this.pointName == null)
				this.pointName = "";
			this.onePointMode = ikn.getBooleanExtra("IsOnePnt", false);
		}

		// OpzAcquisPt_New receives the intent's onePointMode. A restored Bundle can later replace
		// the field, but not the value already given to the native options.
		this.acqPtOptions = NativeLibGmw3dtsa.OpzAcquisPt_New(this.onePointMode);
		this.acquisBase = NativeLibGmw5ucsa.AcquisPtEx_New();
		this.initAcqOptions();

// init values eventually saved in bPars from previous exec of this dlg
// or use values passed with i
		if (savedInstanceState != null)
		{       // from previous run

			// Restored after initAcqOptions, so the saved singleProfileExist replaces the value
			// initAcqOptions has just computed.
			this.pointName = savedInstanceState.getString("NomePoint");
			this.onePointMode = savedInstanceState.getBoolean("IsOnePnt");

			initialPageIndex = savedInstanceState.getInt("CurrPage");
			specialAction = savedInstanceState.getInt("SpecialAction");

			singleProfileExist = savedInstanceState.getBoolean("SingleProfileExist");

			stopAndGoActive = savedInstanceState.getBoolean("StopAndGoActive");
			traietActive = savedInstanceState.getBoolean("TraietActive");
			calcolActive = savedInstanceState.getBoolean("CalcolActive");

			stopAndGoSuspended = savedInstanceState.getBoolean("StopAndGoSospeso");
			puntoOccupato = savedInstanceState.getBoolean("PuntoOccupato");

			startStopAndGoPP = savedInstanceState.getBoolean("StartStopAndGoPP");
			resumeStopAndGo = savedInstanceState.getBoolean("ResumeStopAndGo");
			endStopAndGoPP = savedInstanceState.getBoolean("EndStopAndGoPP");
			endPtSingolo = savedInstanceState.getBoolean("EndPtSingolo");
			ptSingoloMisurato = savedInstanceState.getBoolean("PtSingoloMisurato");
			exitResult = savedInstanceState.getBoolean("ExitResult");

			coordIsGR = savedInstanceState.getBoolean("CoordIsGR");
		}
		else
		{
			//no state saved -use default
			initialPageIndex = 0;
		}
		// A long info toast warns when the options report an active offset.
		if(NativeLibGmw3dtsa.OpzAcquisPt_GetOffsetAtti(this.acqPtOptions))
			CustomToast.makeInfoToast(this, R.string.ToastMsgWarningOffsetActive, Toast
					.LENGTH_LONG).show();

		// Reads the rover antenna height from the profile and shows it on the antenna button,
		// formatted as a medium-size distance.
		this.updateAntennaHeightLabel();
		// switchPage must come before setupPageTabs, because setPageTabs is given currentPageIndex
		// and switchPage is what sets it.
		// No page is shown yet, so switchPage also runs for the CAD tab (-1).
		this.currentPageIndex = Integer.MIN_VALUE;
		switchPage(this.initialPageIndex);
		this.setupPageTabs();
		// setupToolbar reads the GPS profile, so the visible commands reflect the profile as it is
		// at creation and at each later lockControls call.
		this.setupToolbar();
	}

	//Lifecycle관리
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Every key here must match the one read back in onCreate; CurrPage stores
		// currentPageIndex, which may be -1 for the CAD tab.
		savedInstanceState.putString("NomePoint", this.pointName);
		savedInstanceState.putBoolean("IsOnePnt", this.onePointMode);

		savedInstanceState.putInt("CurrPage", this.currentPageIndex);
		savedInstanceState.putInt("SpecialAction", this.specialAction);

		savedInstanceState.putBoolean("SingleProfileExist", this.singleProfileExist);

		savedInstanceState.putBoolean("StopAndGoActive", this.stopAndGoActive);
		savedInstanceState.putBoolean("TraietActive", this.traietActive);
		savedInstanceState.putBoolean("CalcolActive", this.calcolActive);

		savedInstanceState.putBoolean("StopAndGoSospeso", this.stopAndGoSuspended);
		savedInstanceState.putBoolean("PuntoOccupato", this.puntoOccupato);

		savedInstanceState.putBoolean("StartStopAndGoPP", this.startStopAndGoPP);
		savedInstanceState.putBoolean("ResumeStopAndGo", this.resumeStopAndGo);
		savedInstanceState.putBoolean("EndStopAndGoPP", this.endStopAndGoPP);
		savedInstanceState.putBoolean("EndPtSingolo", this.endPtSingolo);
		savedInstanceState.putBoolean("PtSingoloMisurato", this.ptSingoloMisurato);
		savedInstanceState.putBoolean("ExitResult", this.exitResult);

		savedInstanceState.putBoolean("CoordIsGR", this.coordIsGR);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Release order: the native registration, then the sound player, then the point held by the
	 * options (PunGps_SubReference pairs with PunGps_New in initAcqOptions), the options
	 * themselves, and finally the acquisition object. regHandle and acqPtOptions are zeroed after
	 * release, so their blocks are skipped on a later call.
	 */
	@Override
	protected void onExit()
	{
		//region 감지객체정리
		if (this.regHandle != 0)
			this.UnregMySelf(this.regHandle);
		this.regHandle = 0;

		if (this.soundFeedback != null)
			this.soundFeedback.release();
		//endregion

		if (this.acqPtOptions != 0)
		{
			// clean up point
		 	NativeLibGmw3dtgp.PunGps_SubReference(NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(this.acqPtOptions));
			NativeLibGmw3dtsa.OpzAcquisPt_SetInIni(this.acqPtOptions);

			NativeLibGmw3dtsa.OpzAcquisPt_Delete(this.acqPtOptions);
			this.acqPtOptions = 0;
		}

		if (this.acquisBase != 0)
			NativeLibGmw5ucsa.AcquisPtEx_Delete(this.acquisBase);

		super.onExit();
	}
	//endregion

	//region Command
	/**
	 * A voice command in this screen's form: execute and isEnabled take the recogniser's
	 * arguments (unused here) and answer whether the command was consumed.
	 */
	abstract class Command extends VoiceCommand
	{
		Command(int labelId, int keywordId)
		{
			super(labelId, keywordId);
		}

		protected abstract boolean execute(Object o, String[] strings);

		protected abstract boolean isEnabled(Object o);

		/**
		 * The no-argument forms pass null to the abstract forms, so the command bodies in this
		 * class never receive recogniser arguments.
		 */
		@Override
		public void execute()
		{
			execute(null, null);
		}

		@Override
		public boolean isEnabled()
		{
			return isEnabled(null);
		}
	}

	/**
	 * Routing of the voice commands: meas, event, vert, canc, resume and pause call
	 * onSecondaryPressed; start and pnt call onStartPressed; end, calc and conf call
	 * onExitPressed; exit calls finish. Each command is distinguished only by its isEnabled gate.
	 */
	@Override
	protected void initCommands()
	{
		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_meas_name,
				R.string.speechcommand_gpsacquismain_meas_key)
		{

			@Override
			protected boolean execute(Object o, String[] strings)
			{
				// A disabled command still returns true, so the command counts as consumed even
				// though nothing ran.
				if(!this.isEnabled(null))
					return true;
				onSecondaryPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return stopAndGoActive && !calcolActive;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_start_name,
				R.string.speechcommand_gpsacquismain_start_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onStartPressed();
				return true;

			}

			@Override
			protected boolean isEnabled(Object o)
			{
				// start is offered only when no run of any group is active. The pnt command below
				// drops the traietActive condition, so it also reaches onStartPressed during a
				// trajectory, where startSinglePoint opens the smart insert dialog.
				return !(stopAndGoActive || calcolActive || traietActive);
			}

		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_pnt_name,
				R.string.speechcommand_gpsacquismain_pnt_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onStartPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				    return !(stopAndGoActive || calcolActive);
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_event_name,
				R.string.speechcommand_gpsacquismain_event_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onSecondaryPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return traietActive;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_vert_name,
				R.string.speechcommand_gpsacquismain_vert_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onSecondaryPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return calcolActive;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_canc_name,
				R.string.speechcommand_gpsacquismain_canc_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onSecondaryPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return true;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_exit_name,
				R.string.speechcommand_gpsacquismain_exit_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				// exit calls finish directly, so unlike onExitPressed it sets no activity result
				// and does not call isReady on the page.
				finish();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return true;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_end_name,
				R.string.speechcommand_gpsacquismain_end_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onExitPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return true;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_resume_name,
				R.string.speechcommand_gpsacquismain_resume_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onSecondaryPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return true;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_pause_name,
				R.string.speechcommand_gpsacquismain_pause_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onSecondaryPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return stopAndGoActive;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_calc_name,
				R.string.speechcommand_gpsacquismain_calc_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				// calc and conf share onExitPressed with end; they differ only in their gates,
				// stopAndGoActive and calcolActive.
				onExitPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return stopAndGoActive;
			}
		});

		this.addCommand(new Command(R.string.speechcommand_gpsacquismain_conf_name,
				R.string.speechcommand_gpsacquismain_conf_key)
		{
			@Override
			protected boolean execute(Object o, String[] strings)
			{
				if(!this.isEnabled(null))
					return true;
				onExitPressed();
				return true;
			}

			@Override
			protected boolean isEnabled(Object o)
			{
				return calcolActive;
			}
		});
	}
	//endregion

	//region Page 관리
	@Override
	protected void onPageSelected(int index)
	{
		// Tab ids from setupPageTabs (0, 1 and -1) arrive here and go straight to switchPage.
		super.onPageSelected(index);
		this.switchPage(index);
	}

	@Override
	protected boolean isCommandEnabled(int command)
	{
		// Runs the toolbar command with the id that setupToolbar assigned and returns true on
		// every path; the superclass result is ignored.
		super.isCommandEnabled(command);

		// options are allowed only while no acquisition is running
		boolean bEnabled = !this.stopAndGoActive && !this.calcolActive && !this.traietActive;
		// Options are blocked while any run is active. During a pending calculation they are
		// allowed again only if no stop-and-go run is active and AcquisPtEx_GetPtTriaCreati is 0
		// or less. Example: calcolActive true, stopAndGoActive false and 0 created points gives
		// enabled; 1 created point gives blocked.
		if (this.calcolActive)
			bEnabled = !this.stopAndGoActive && NativeLibGmw5ucsa.AcquisPtEx_GetPtTriaCreati(this.acquisBase) <= 0;

		switch (command)
		{
			// A blocked case 0 shows an info toast and leaves through break, while the other
			// guarded cases show an error toast and return; every path ends with true.
			case 0:
				if (!bEnabled)
				{
					CustomToast.makeInfoToast(this, R.string.ToastMsgNoOpzDuringAcq, Toast.LENGTH_LONG).show();
					break;
				}
				this.openExtraOptions();
				break;

			case 1:
			{
				if (!bEnabled)
				{
					CustomToast.makeErrorToast(this, R.string.acqgpsmain_disactivated, Toast.LENGTH_LONG).show();
					return true;
				}
				// Uses the same profile test as bShowGsm in setupToolbar, so the command acts only
				// under the profile that shows its button. The RTK input device type picks the
				// dialog, and each dialog's request code (15049, 15050, 15051, 15054) makes
				// onActivityResult call CEStrumentiGps_SetRtkReset with false.
				long pProfilo = NativeLibGmw8flce.GetUserProf();
				if (NativeLibGmw2scom.UserProfile_GetGPSMode(pProfilo) != 1
						&& NativeLibGmw2scom.UserProfile_GetGPSTypeRic(pProfilo) == 1)
				{
					NativeLibGmw2scom.eExtDeviceType deviceType = NativeLibGmw2scom.eExtDeviceType.ValtoEnum(
							NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(pProfilo));
					switch (deviceType)
					{
						case eDispGprsCel:
						case eDispGprsPalm:
						{
							Intent iNtrip = new Intent(this, JDlgStartStopNtrip.class);
							iNtrip.putExtra("bShowSingol", true);
							this.startActivityForResult(iNtrip, 15049);
							break;
						}
						case eDispGprsGsmRicI:
						case eDispGprsGsmRicE:
						{
							Intent iGprs = new Intent(this, JDlgStartStopGprs.class);
							iGprs.putExtra("bShowSingol", true);
							this.startActivityForResult(iGprs, 15050);
							break;
						}
						case eDispGsmRicInt:
						case eDispGsmRicExt:
						{
							int iModel = NativeLibGmw2scom.UserProfile_GetGPSModel(pProfilo);
							// For the model numbers listed here JDlgConnGsmGR3 opens; for any
							// other model JDlgConnTelefono opens. Both use request 15051.
							if (iModel != 9 && iModel != 10 && iModel != 24 && iModel != 25 && iModel != 22 && iModel != 23
									&& iModel != 26 && iModel != 1004 && iModel != 31 && iModel != 1005 && iModel != 32
									&& iModel != 1008 && iModel != 1001 && iModel != 1002 && iModel != 28
									&& iModel != 1003 && iModel != 29)
							{
								this.startActivityForResult(new Intent(this, JDlgConnTelefono.class), 15051);
								break;
							}
							this.startActivityForResult(new Intent(this, JDlgConnGsmGR3.class), 15051);
							break;
						}
						case eDispLongLink:
							this.startActivityForResult(new Intent(this, JDlgStartStopLongLink.class), 15054);
							break;
						default:
							break;
					}
				}
				break;
			}

			case 2:
				if (!bEnabled)
				{
					CustomToast.makeErrorToast(this, R.string.acqgpsmain_disactivated, Toast.LENGTH_LONG).show();
					return true;
				}
				// Even when allowed, case 2 only shows the disabled-function toast.
				CustomToast.makeErrorToast(this, R.string.GenFuncDisabled, Toast.LENGTH_LONG).show();
				break;

			case 3:
				// Saves to the current FCE file name and reports the outcome with an info or error
				// toast. This case is not gated by bEnabled, so saving also works during a run.
				if (NativeLibGmw8flce.SalvaFileFCE(NativeLibGmw8flce.GetNomeFileFCE(), true))
				{
					CustomToast.makeInfoToast(this, R.string.toastMsgFileSaved, Toast.LENGTH_LONG).show();
					break;
				}
				CustomToast.makeErrorToast(this, R.string.toastMsgFileNotSaved, Toast.LENGTH_LONG).show();
				break;

			case 4:
				if (!bEnabled)
				{
					CustomToast.makeErrorToast(this, R.string.acqgpsmain_disactivated, Toast.LENGTH_LONG).show();
					return true;
				}
				// Cases 4 to 9 forward to the CAD page and do nothing when it is absent; cases 7
				// and 8 share one dialog, with command == 8 as its flag.
				if (this.pageCad != null)
					this.pageCad.openCadView(this);
				break;

			case 5:
				if (!bEnabled)
				{
					CustomToast.makeErrorToast(this, R.string.acqgpsmain_disactivated, Toast.LENGTH_LONG).show();
					return true;
				}
				if (this.pageCad != null)
					this.pageCad.openLayersDialog(this);
				break;

			case 6:
				if (!bEnabled)
				{
					CustomToast.makeErrorToast(this, R.string.acqgpsmain_disactivated, Toast.LENGTH_LONG).show();
					return true;
				}
				if (this.pageCad != null)
					this.pageCad.openDrawingsDialog(this);
				break;

			case 7:
			case 8:
				if (!bEnabled)
				{
					CustomToast.makeErrorToast(this, R.string.acqgpsmain_disactivated, Toast.LENGTH_LONG).show();
					return true;
				}
				if (this.pageCad != null)
					this.pageCad.openEgnDisplayDialog(this, command == 8);
				break;

			case 9:
				if (!bEnabled)
				{
					CustomToast.makeErrorToast(this, R.string.acqgpsmain_disactivated, Toast.LENGTH_LONG).show();
					return true;
				}
				if (this.pageCad != null)
					this.pageCad.openPointDistDialog(this);
				break;

			default:
				break;
		}
		return true;
	}

	/**
	 * setupToolbar runs again after setUiEnabled so that the rebuilt command bar picks up the
	 * new enabled state.
	 */
	public void lockControls(boolean locked)
	{
		this.altAntennaButton.setEnabled(!locked);
		this.bubbleHandler.setClickable(!locked);
		this.setUiEnabled(!locked);
		this.setupToolbar();
	}

	/**
	 * Tab ids are the page indexes switchPage accepts: 0 for the point data fragment, 1 for the
	 * measure fragment, and -1 for the CAD view with no fragment.
	 */
	private void setupPageTabs()
	{
		ArrayList<ActionBarActivity.PageItem> pages = new ArrayList<>();
		pages.add(new ActionBarActivity.PageItem(this.getResources().getString(R.string.acqgpsmain_pagedati), 0,
				R.drawable.lgm_gpspagedati));
		pages.add(new ActionBarActivity.PageItem(this.getResources().getString(R.string.acqgpsmain_pageedit), 1,
				R.drawable.lgm_gpspagemeas));
		pages.add(new ActionBarActivity.PageItem(this.getResources().getString(R.string.acqgpsmain_pagecad), -1,
				R.drawable.mer_menucad_mini));
		this.setPages(pages, this.currentPageIndex);
	}

	private void setupToolbar()
	{
		// Command ids must match the cases in isCommandEnabled. Id 2 is listed only when GPS mode
		// is not 0, and id 1 only under case 1's profile test. Example: GPS mode 0 with receiver
		// type 1 shows id 1 and hides id 2; GPS mode 1 shows id 2 and hides id 1.
		long pProfilo = NativeLibGmw8flce.GetUserProf();
		boolean bShowRecord = NativeLibGmw2scom.UserProfile_GetGPSMode(pProfilo) != 0;
		boolean bShowGsm = NativeLibGmw2scom.UserProfile_GetGPSMode(pProfilo) != 1
				&& NativeLibGmw2scom.UserProfile_GetGPSTypeRic(pProfilo) == 1;

		ArrayList<ActionBarActivity.CommandItem> commands = new ArrayList<>();
		commands.add(new ActionBarActivity.CommandItem(0, R.string.barcommand_optgen, R.drawable.mer_optgen));
		if (bShowRecord)
			commands.add(new ActionBarActivity.CommandItem(2, R.string.barcommand_gpsoptrecord, R.drawable.ste_gpsoptrecord));
		if (bShowGsm)
			commands.add(new ActionBarActivity.CommandItem(1, R.string.barcommand_gpsoptgsm, R.drawable.ste_gpsoptgsm));
		commands.add(new ActionBarActivity.CommandItem(3, R.string.barcommand_filesave, R.drawable.mer_filesave));
		commands.add(new ActionBarActivity.CommandItem(4, R.string.barcommand_menucad, R.drawable.ste_menucad_mini));
		commands.add(new ActionBarActivity.CommandItem(5, R.string.barcommand_optlay, R.drawable.mer_optlay));
		commands.add(new ActionBarActivity.CommandItem(6, R.string.barcommand_optdraw, R.drawable.mer_optdraw));
		commands.add(new ActionBarActivity.CommandItem(7, R.string.barcommand_optpttop, R.drawable.mer_optpttop));
		commands.add(new ActionBarActivity.CommandItem(8, R.string.barcommand_optcodes, R.drawable.mer_optpttop));
		commands.add(new ActionBarActivity.CommandItem(9, R.string.barcommand_optpntdist, R.drawable.mer_optpntdist));
		this.setCommands(commands);
	}

	@Override
	protected boolean isPageEnabled(int page)
	{
		// Only page 1 can be disabled, and only while a run of any group is active; updateStateBar
		// moves the view off page 1 when such a run starts.
		boolean result=true;
		switch(page)
		{
			case 1:
				return !(this.calcolActive || this.stopAndGoActive || this.traietActive);
		}
		return result;
	}
	//endregion

	//region Interface Implementations
	public void setUpdatesPaused(boolean pause)
	{
		this.updatesPaused=pause;
	}

	public boolean isUpdatesPaused()
	{return this.updatesPaused;}

	public boolean isExitRequested()
	{return this.exitRequested;}
	//endregion

	//region UI관련 함수
	@Override
	public void onEpochEnd()
	{	super.onEpochEnd();
		//region get parameters

		if (this.updatesPaused)
			return;

		// Each call passes m_hSatData to the native acquisition, checks whether a point was
		// completed, and then applies the pending state changes. Nothing runs while updates are
		// paused.
		boolean modAutoOp = this.isCadAutoMode();
		// Without a CAD page these values are false and 0, and that is what
		// AcquisPtEx_VerificaSatDett receives.
		long h = this.getCadViewHandle();

		long pAcquisPt=this.getAcquisBase();
		long pOpzAcquisPt=this.getAcqPtOptions();

		//endregion
		boolean bTrovatoPt = false;
		boolean bExit = false;

		// The epoch's m_hSatData is handed over first; VerificaSatDett then uses the options, the
		// CAD handle and the auto-mode flag to report whether a point is complete.
		NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat(pAcquisPt, this.m_hSatData);
		bTrovatoPt = NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett(pAcquisPt, pOpzAcquisPt, h, modAutoOp);
		boolean trovatoPunto=false;
		if (bTrovatoPt)
		{
			if (this.isTraietActive())
				this.getSoundPlayer().playAcqPoint();

			// finishAcquisitionStep stores the point for 102–104 and 300–302, and returns true
			// only when a 301 or 302 sequence reaches its line count. That result is held until
			// the page updates below have run.
			trovatoPunto = this.finishAcquisitionStep();

			// In one-point mode a completed point closes the activity, unless
			// OpzAcquisPt_IsAcqPtStileCalcol is true.
			if (this.isOriMode())
			{
				if (!NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStileCalcol(pOpzAcquisPt))
					bExit = true;
			}
		}

		// Pending flags set by the buttons are handled after the completion check, so a start
		// press takes effect at the first epoch after it.
		this.handleStateTransitions();

		if(this.bubbleHandler!=null)
			this.bubbleHandler.updateBubble(this.m_hSatData, NativeLibGmw5ucsa.AcquisBase_GetBubblePitchDist(pAcquisPt), NativeLibGmw5ucsa.AcquisBase_GetBubbleRollDist(pAcquisPt));

		if (this.currentPage != null)
		{
			this.currentPage.onDataChanged(this.m_hSatData);
		}

		// A positive sound type from the native object plays the limit-error sound on every epoch
		// for which it stays positive.
		if (NativeLibGmw5ucsa.AcquisPtEx_GetTipoSound(pAcquisPt) > 0)
			this.getSoundPlayer().playLimitError();

		// Runs after the page refresh: clearPendingPoint reloads the point data page, and
		// afterTriangle hands a 301 or 302 sequence to the CAD page.
		if (trovatoPunto)
		{
			this.clearPendingPoint();
			this.afterTriangle();
		}
		// An exit request wins over drawing: the result is RESULT_OK and the cross mark is
		// skipped.
		if (bExit)
		{
			this.exitRequested = true;
			setResult(RESULT_OK, null);
			finish();
		}

		else
		{
			if(this.pageCad!=null)
				this.pageCad.drawCrossMark();

		}
	}

	@Override
	public void onEpochEndOnlyPos()
	{
		// Position-only epochs update the page and the cross mark but make no acquisition call,
		// and they ignore updatesPaused.
		super.onEpochEndOnlyPos();
		if (this.currentPage != null)
			this.currentPage.onUpdate(this.m_hSatData);

		if(this.pageCad!=null)
			this.pageCad.drawCrossMark();
	}

	private int computePageWidth()
	{
		// The CAD tab gets width 0, which collapses the page area; page 1 gets the full screen
		// width; page 0 gets three sevenths, using integer division. Example: 1080 px gives 1080 /
		// 7 = 154, then 154 × 3 = 462.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		if (this.currentPageIndex == -1)
			return 0;
		else if (this.currentPageIndex == 1)
			return size.x;
		else
			return size.x / 7 * 3;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns false without reaching the superclass, so the default back handling does
		// not start here; leaving goes through the exit button or the voice commands.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	//endregion


	//region Dialog Opening
	public void openModifyPoint(long pItemData, long pCloudItem, boolean bThis)
	{
		// Native pointers travel as long extras, so the dialog must run in the same process.
		// Request 15044 refreshes the table adapter or reloads the point data on return.
		Intent iModifyDataPunGps = new Intent(this, JDlgModifyDataPunGps.class);

		iModifyDataPunGps.putExtra("pItemData", pItemData);
		iModifyDataPunGps.putExtra("pCloudItem", pCloudItem);
		iModifyDataPunGps.putExtra("bTmpPoint", bThis);
		iModifyDataPunGps.putExtra("pCodeTmpData", NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData_Ptr(this.acqPtOptions));

		this.startActivityForResult(iModifyDataPunGps, 15044);
	}

	//region 제어판버튼 관련 함수들
	public void openAcqLimits()
	{
		//limiti acquisizione
		Intent iLimitiAcq = new Intent(this, JDlgGpsPtLimits.class);

		// onActivityResult has no branch for request 15042, so only the superclass receives this
		// dialog's answer.
		iLimitiAcq.putExtra("IsInPickMode", false);
		iLimitiAcq.putExtra("AcquisBase", this.acquisBase);
		iLimitiAcq.putExtra("pOpzioni", this.acqPtOptions);

		this.startActivityForResult(iLimitiAcq,15042);

	}

	public void openExtraOptions()
	{
		// launch extra options dialog
		Intent iExtraOpz = new Intent(this, JDlgGpsExtraOptions.class);

		// On RESULT_OK for 15041 the page view is cleared and the buttons are redrawn, because
		// refreshButtons reads the method code from the options this dialog received.
		iExtraOpz.putExtra("AcquisPtOptions", this.acqPtOptions);
		this.startActivityForResult(iExtraOpz,15041);
	}

	public void openAcqSelType()
	{
		// launch dialog to choose acquisition mode
		Intent iAcqSelType = new Intent(this, JDlgGpsAcqSelType.class);

		// Shares the 15041 handling: a RESULT_OK answer clears the page view and redraws the
		// buttons.
		iAcqSelType.putExtra("pAcquisPtOpz", this.acqPtOptions);
		iAcqSelType.putExtra("pAcquisPt", this.acquisBase);
		iAcqSelType.putExtra("bOriMode", this.onePointMode);
		this.startActivityForResult(iAcqSelType, 15053);
	}

	public void openPregeoPoint()
	{
		// bInput is false here; the 15047 handler resets the CAD acquisition whenever the returned
		// Intent does not carry bInput true.
		Intent iAcqPtPre = new Intent(this, JDlgGpsAcqPtPregeo.class);

		iAcqPtPre.putExtra("bMorePoint", false);
		iAcqPtPre.putExtra("bInput", false);

		this.startActivityForResult(iAcqPtPre,15047);
	}


	//endregion

	@Override
	public void onActivityResult(int code, int ris, Intent i)
	{
		// Request codes are tested in separate if statements with distinct values, so each code
		// reaches at most one block; super.onActivityResult runs last for every code.
		long pAcquisPt=this.acquisBase;
		long acqPtOptions=this.getAcqPtOptions();
		if ((code == 15041 || code == 15053) && ris == RESULT_OK)
		{
			if (this.currentPage != null)
				this.currentPage.clearView();
			this.refreshButtons();
		}

		if (code == 15044)    // edit point
		{
			// The refresh depends on the exact fragment class: the measure page notifies its table
			// adapter, the point data page reloads its data, and a null page or any other class
			// does nothing.
			if (this.currentPage == null)
				{
					// nop
				}
				// update page
				else if (this.currentPage.getClass() == AcqGpsMeasureFragment.class)
					((BaseDataSource) ((AcqGpsMeasureFragment) this.currentPage).table.getAdapter()).notifyDataChanged();
				else if (this.currentPage.getClass() == GpsPointDataFragment.class)
				((GpsPointDataFragment) this.currentPage).loadPointData();
			
		}

		// Creazione/conferma punti di calcolo
		if (code == 15045)
		{

			// Result codes: 100 adds the horizontal, vertical and compass values and sets
			// calcolActive; 103 removes the last point; 101 adds the horizontal, vertical and
			// dDistSq values, then finishLine(true); 104 calls finishLine(false); 102 adds only
			// the vertical value, then finishTwoLines(true); 105 calls finishTwoLines(false).
			// Values a result does not supply are passed as 1.7E200, the same value used as each
			// getDoubleExtra default.
			double dHor = 1.7E200, dVer = 1.7E200;

			if (ris == 100)    // conferma punti triangolati
			{

				dHor = i.getDoubleExtra("dDist", 1.7E200);
				dVer = i.getDoubleExtra("dDisl", 1.7E200);

				double dMis = i.getDoubleExtra("dCompassAngle", 1.7E200);

				NativeLibGmw5ucsa.AcquisPtEx_AggiungeDistTriang(pAcquisPt, 0, dHor, dVer, dMis, 1.7E200);

				this.calcolActive = true;
				this.updateStateBar();
			}
			else if (ris == 103)
				NativeLibGmw5ucsa.AcquisPtEx_EliminaUltimoPt(pAcquisPt);

			if (ris == 101)
			{

				dHor = i.getDoubleExtra("dDist", 1.7E200);
				dVer = i.getDoubleExtra("dDisl", 1.7E200);
				double d2Dvert = i.getDoubleExtra("dDistSq", 1.7E200);
				NativeLibGmw5ucsa.AcquisPtEx_AggiungeDistTriang(pAcquisPt, 0, dHor, dVer, 1.7E200, d2Dvert);

				this.pageCad.finishLine(true);
			}
			else if (ris == 104)
				this.pageCad.finishLine(false);

			if (ris == 102)
			{

				dVer = i.getDoubleExtra("dDisl", 1.7E200);

				NativeLibGmw5ucsa.AcquisPtEx_AggiungeDistTriang(pAcquisPt, 0, 1.7E200, dVer, 1.7E200, 1.7E200);

				this.pageCad.finishTwoLines(true);
			}
			else if (ris == 105)
				this.pageCad.finishTwoLines(false);

			this.refreshButtons();
		}

		// inserimento punto
		if (code == 15046)
		{
			// The code-data vector that openSmartInsertPoint created with TEgnCodeTmpDataVec_New
			// is deleted here when the dialog returns it; the page then reloads its codes.
			if (i != null)
			{
				// pulisci il cache dei codici
				long pCodeTmpData = i.getLongExtra("pCodeTmpData", 0);
				if (pCodeTmpData != 0)
					NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(pCodeTmpData);

				if (this.currentPage != null)
					this.currentPage.loadCodes();
			}

			// Result 0: the pending point's note, description, sketch name and code are cleared,
			// along with the photo names at indexes 1 to 5 and the GIS table, and the options are
			// marked as holding no data.
			if (ris == 0) // se il punto e' stato annullato
			{

				long pEgn = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(acqPtOptions);

				NativeLibGmw2dtgn.Egn_SetNote(pEgn, "");
				NativeLibGmw2dtgn.Egn_SetTerScri(pEgn, "");
				NativeLibGmw2dtgn.Egn_SetNomeSchizzo(pEgn, "");

				NativeLibGmw2dtgn.Egn_SetCode(pEgn, -1, true);    // reset codice

				for (int k = 1; k < 6; ++k)
					NativeLibGmw2dtgn.Egn_SetNomeFoto(pEgn, k, "");

				// azzera il tema
				NativeLibGmw2dtgn.FChangeGisTable(pEgn, "");

				NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(acqPtOptions, false);

			}

			// messaggio di riprendere acquisizione
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// openSmartInsertPoint suspended the acquisition, and it resumes only when the user
			// confirms this non-cancelable alert, whatever the dialog's result was.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					// resume acquisizione
					NativeLibGmw5ucsa.AcquisPtEx_Resume(JDlgGpsAcquisMain.this.acquisBase);
				}
			});
			alertDialogBuilder.setMessage(R.string.AlertMsgResumeAcq);
			alertDialogBuilder.create().show();
		}

		// punti di riga 5 (Pregeo)
		if (code == 15047)
		{
			// bManualInput is read from the returned Intent, and a null Intent counts as false,
			// which resets the CAD acquisition.
			boolean bManualInput = (i != null) && i.getBooleanExtra("bInput", false);

			if (!bManualInput)
				this.pageCad.resetAcquisition();

			// On RESULT_OK the native call receives the inverse of bMorePoint; any other result
			// calls finishLine(false) instead.
			if (ris == RESULT_OK)
			{
				double sDist = i.getDoubleExtra("sDist", 0);
				double sSquadro = i.getDoubleExtra("sSquadro", 0);
				String sNomeCts = i.getStringExtra("sNome");
				boolean bMorePoint = i.getBooleanExtra("bMorePoint", false);

				long h = this.getCadViewHandle();
				NativeLibGmw5ucsa.AcquisPtEx_CalcAcqRiga5DaLine(pAcquisPt, sDist, sSquadro, sNomeCts, !bMorePoint, h);
			}
			else
				this.pageCad.finishLine(false);

			this.refreshButtons();
		}

		if (code == 15049 || code == 15050 || code == 15051 || code == 15054)
		{
			// Applies to every connection dialog opened by toolbar command 1.
			long pGps = NativeLibGmw8flce.GetStrumentiGps();
			NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(pGps, false);
		}

		if (code == 15052)    // altezza antenna accessorio GPS modificata
			this.updateAntennaHeightLabel();

		if (code == 20000)
		{
			if (this.currentPage != null)
				this.currentPage.refreshNote();
		}

		super.onActivityResult(code, ris, i);
	}
	//endregion

	//region Page Logic
	public void clearPendingPoint()
	{
		// Only the point data page reacts; on the measure page or the CAD tab the call does
		// nothing.
		if (this.currentPage == null)
			;
		else if (this.currentPage.getClass() == GpsPointDataFragment.class)
			((GpsPointDataFragment) this.currentPage).loadPointData();
	}

	public void switchPage(int page)
	{
		// isReady is called on the outgoing page before it is replaced or removed.
		if (page != currentPageIndex)
		{
			if (this.currentPage != null)
			{
				this.currentPage.isReady();
			}

			// The test uses the old index: leaving page 1 shows the bubble, entering page 1 hides
			// it, and moves between 0 and -1 leave it unchanged.
			if (this.currentPageIndex == 1) {
				this.bubbleHandler.setVisibility(View.VISIBLE);
			} else if (page == 1){
				this.bubbleHandler.setVisibility(View.INVISIBLE);
			}

			FragmentManager manager=this.getFragmentManager();
			FragmentTransaction transaction=manager.beginTransaction();

			// Pages 0 and 1 get a new fragment on every switch; -1 removes the current fragment
			// and leaves currentPage null, which the rest of the class treats as the CAD tab.
			switch(page)
			{
				case -1:
					if (this.currentPage != null)
						transaction.remove(this.currentPage);
					this.currentPage = null;
					break;
				case 0:
					this.currentPage = new GpsPointDataFragment();
					break;
				case 1:
					this.currentPage = new AcqGpsMeasureFragment();
					break;
			}
			this.currentPageIndex = page;
			this.updatePageTitle(this.currentPageIndex);
			this.refreshButtons();

			// Change Layout Params
			LinearLayout layPage = (LinearLayout) this.findViewById(R.id.gpsacqmain_layPage);
			// computePageWidth reads the index that was just updated, so the width matches the new
			// page.
			RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(this.computePageWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
			layPage.setLayoutParams(pars);

			if (this.currentPage != null)
			{
				transaction.replace(R.id.gpsacqmain_layPage,this.currentPage);
			}

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();

			// executePendingTransactions applies the change at once, so callers such as onCreate
			// and updateStateBar see the new fragment attached when switchPage returns.
			manager.executePendingTransactions();
		}
	}
	//endregion

	//region public functions
	public boolean isCadAutoMode()
	{
		return (this.pageCad != null)?this.pageCad.isAutoMode():false;
	}

	public long getCadViewHandle()
	{
		return (this.pageCad != null)?this.pageCad.getCadViewHandle():0;
	}

	public long getAcquisBase()
	{
		return this.acquisBase;
	}

	public long getAcqPtOptions()
	{
		return this.acqPtOptions;
	}

	public boolean isOriMode()
	{
		return this.onePointMode;
	}

	public boolean isStopAndGoActive()
	{
		return this.stopAndGoActive;
	}

	public boolean isTraietActive()
	{
		return this.traietActive;
	}

	public boolean isCalcolActive()
	{
		return this.calcolActive;
	}

	public int getSpecialAction()
	{
		return this.specialAction;
	}

	/**
	 * Also calls updateStateBar, which leaves page 1 when the flag turns true while that page is
	 * shown.
	 */
	void setCalcolActive(boolean active)
	{
		this.calcolActive=active;
		this.updateStateBar();
	}

	/**
	 * A null button is skipped; the icon is placed on the left of the text.
	 */
	public void setButtonIconAndText(Button button,int resId,int TxtId) {
		if(button!= null) {
				button.setCompoundDrawablesWithIntrinsicBounds(resId,0,0,0);
				button.setText(TxtId);
			}
		}

	/**
	 * Sets the three buttons from the method code and the run flags, then narrows the primary and
	 * secondary enabled states in a final step. A method code with no case changes neither labels
	 * nor states before that step.
	 */
	public void refreshButtons()
	{
		switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
		{
			//region Single Point / Stop&Go
			case 100:
				// For method 100 the secondary button is always disabled, and onSecondaryPressed
				// has no action for it either.
				this.setButtonIconAndText(this.primaryButton,R.drawable.lcb_selpickmisgps,R.string.acqgpsmain_misure);
				this.setButtonIconAndText(this.secondaryButton,R.drawable.lgm_gpsbotvertice,R.string.acqgpsmain_vertex);
				this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotexit,R.string.acqgpsmain_exit);

				this.primaryButton.setEnabled(true);
				this.secondaryButton.setEnabled(false);
				this.tertiaryButton.setEnabled(true);
				break;

			case 101:
			case 102:
			case 103:
			case 104:
				this.setButtonIconAndText(this.primaryButton,R.drawable.lgm_gpsbotstart,R.string.acqgpsmain_start);
				this.setButtonIconAndText(this.secondaryButton,R.drawable.lgm_gpsbotcancel,R.string.acqgpsmain_cancel);
				// Tertiary label during a run: 101 offers end, the other codes offer pause or
				// resume depending on stopAndGoSuspended. This matches finishMeasure, which
				// requests the end for 101 and toggles pause for 102–104.
				if (this.stopAndGoActive)
				{
					if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 101)
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lcad_currentlay,R.string.acqgpsmain_end);
					else
						if (this.stopAndGoSuspended)
							this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotrestart,R.string.acqgpsmain_resume);
					else
							this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotpause,R.string.acqgpsmain_pause);
				}
				else
					this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotexit,R.string.acqgpsmain_exit);

				this.primaryButton.setEnabled(!(this.stopAndGoActive));
				this.secondaryButton.setEnabled(this.stopAndGoActive);
				this.tertiaryButton.setEnabled(true);
				break;
			//endregion

			//region Traiettoria
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
				// While a trajectory runs, primary becomes the single-point action
				// (startSinglePoint opens the smart insert dialog) and tertiary ends the run; the
				// event button is enabled only then.
				if (this.traietActive)
				{
					this.setButtonIconAndText(this.primaryButton,R.drawable.lgm_gpsbotpoint,R.string.acqgpsmain_singlept);
					this.setButtonIconAndText(this.tertiaryButton,R.drawable.lcad_currentlay,R.string.acqgpsmain_end);
				}
				else
				{
					this.setButtonIconAndText(this.primaryButton,R.drawable.lgm_gpsbotstart,R.string.acqgpsmain_start);
					this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotexit,R.string.acqgpsmain_exit);
				}
				this.setButtonIconAndText(this.secondaryButton,R.drawable.lgm_gpsbotevent,R.string.acqgpsmain_event);

				this.primaryButton.setEnabled(true);
				this.secondaryButton.setEnabled(this.traietActive);
				this.tertiaryButton.setEnabled(true);
				break;
			//endregion

			//region Calcolati
			case 300:
				this.setButtonIconAndText(this.primaryButton,R.drawable.lgm_gpsbotstart,R.string.acqgpsmain_start);
				this.setButtonIconAndText(this.secondaryButton,R.drawable.lgm_gpsbotcancel,R.string.acqgpsmain_cancel);
				if (this.stopAndGoActive)
				{
					if (this.stopAndGoSuspended)
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotrestart,R.string.acqgpsmain_resume);
					else
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotpause,R.string.acqgpsmain_pause);

					this.primaryButton.setEnabled(false);
					this.secondaryButton.setEnabled(true);
					this.tertiaryButton.setEnabled(true);
				}

				else {
					// Idle 300: start needs no created triangle point. Calculate appears once any
					// point exists and is enabled only with more than one point and none created.
					// Example: 2 points and 0 created enables start, cancel and calculate; 1 point
					// shows calculate but leaves it disabled.
					int pts_creati = NativeLibGmw5ucsa.AcquisPtEx_GetPtTriaCreati(this.acquisBase);
					int nupk_pt= NativeLibGmw5ucsa.AcquisPtEx_GetNuPtTria(this.acquisBase);
					this.primaryButton.setEnabled(pts_creati == 0);
					this.secondaryButton.setEnabled(nupk_pt > 0);
					if(nupk_pt>0)
					{
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotcalcola,R.string.acqgpsmain_calc);
						this.tertiaryButton.setEnabled(pts_creati == 0 && nupk_pt > 1);
					}
					else {
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotexit,R.string.acqgpsmain_exit);
						this.tertiaryButton.setEnabled(true);
					}
				}
				break;
			case 301:
				this.setButtonIconAndText(this.primaryButton,R.drawable.lgm_gpsbotstart,R.string.acqgpsmain_start);
				this.setButtonIconAndText(this.secondaryButton,R.drawable.lgm_gpsbotcancel,R.string.acqgpsmain_cancel);
				if (this.stopAndGoActive)
				{
					if (this.stopAndGoSuspended)
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotrestart,R.string.acqgpsmain_resume);
					else
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotpause,R.string.acqgpsmain_pause);

					this.primaryButton.setEnabled(false);
					this.secondaryButton.setEnabled(true);
					this.tertiaryButton.setEnabled(true);
				}
				else
				{
					// Idle 301 works toward exactly 2 line points. With 1 point, start and cancel
					// are enabled and calculate is disabled. With 2, start is disabled and the
					// tertiary is enabled, labelled confirm once the line is created and
					// calcolActive is true.
					boolean linea_creata = NativeLibGmw5ucsa.AcquisPtEx_IsPtLineCreati(this.acquisBase);
					int nupk_ln = NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(this.acquisBase);
					this.primaryButton.setEnabled(nupk_ln < 2);
					this.secondaryButton.setEnabled(nupk_ln > 0);
					if(nupk_ln>0)
					{
						if (linea_creata && this.calcolActive)
							this.setButtonIconAndText(this.tertiaryButton,R.drawable.lcad_currentlay,R.string.acqgpsmain_confirm);
						else
							this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotcalcola,R.string.acqgpsmain_calc);
						this.tertiaryButton.setEnabled(nupk_ln == 2);
					}
					else {
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotexit,R.string.acqgpsmain_exit);
						this.tertiaryButton.setEnabled(true);
					}
				}
				break;
			case 302:
				this.setButtonIconAndText(this.primaryButton,R.drawable.lgm_gpsbotstart,R.string.acqgpsmain_start);
				this.setButtonIconAndText(this.secondaryButton,R.drawable.lgm_gpsbotcancel,R.string.acqgpsmain_cancel);
				if (this.stopAndGoActive)
				{
					if (this.stopAndGoSuspended)
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotrestart,R.string.acqgpsmain_resume);
					else
						this.setButtonIconAndText(this.tertiaryButton,R.drawable.lgm_gpsbotpause,R.string.acqgpsmain_pause);

					this.primaryButton.setEnabled(false);
					this.secondaryButton.setEnabled(true);
					this.tertiaryButton.setEnabled(true);
				}
				else
				{
					// Same scheme as 301 but with 4 points, and the confirm label needs only the
					// created-line flag, not calcolActive.
					boolean linea_creata = NativeLibGmw5ucsa.AcquisPtEx_IsPtLineCreati(this.acquisBase);
					int nupk_ln = NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(this.acquisBase);
					this.primaryButton.setEnabled(nupk_ln < 4);
					this.secondaryButton.setEnabled(nupk_ln > 0);
					if (nupk_ln > 0) {
						if (linea_creata)
							this.setButtonIconAndText(this.tertiaryButton, R.drawable.lcad_currentlay, R.string.acqgpsmain_confirm);
						else
							this.setButtonIconAndText(this.tertiaryButton, R.drawable.lgm_gpsbotcalcola, R.string.acqgpsmain_calc);
						this.tertiaryButton.setEnabled(nupk_ln == 4);
					}
					else {
						this.setButtonIconAndText(this.tertiaryButton, R.drawable.lgm_gpsbotexit, R.string.acqgpsmain_exit);
						this.tertiaryButton.setEnabled(true);
					}
				}
				break;
			//endregion
			default:
				break;
		}
		this.setHomeClickable((this.specialAction==50));
		// The final step only disables: a shown page must report canSave, and with no page the
		// buttons stay enabled only on the CAD tab (-1). Buttons disabled above are never
		// re-enabled here.
		if(this.primaryButton.isEnabled())
			this.primaryButton.setEnabled((this.currentPage!=null)?this.currentPage.canSave():(this.currentPageIndex==-1));
		if(this.secondaryButton.isEnabled())
			this.secondaryButton.setEnabled((this.currentPage!=null)?this.currentPage.canSave():(this.currentPageIndex==-1));
	}

	public String getMethodLabel()
	{
		// Method codes without a case give an empty string.
		String result = "";

		switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
		{

			case 100:
				result = this.getResources().getString(R.string.acqgpsseltype_singsingmis);
				break;
			case 101:
				result = this.getResources().getString(R.string.acqgpsseltype_singmedselz);
				break;
			case 102:
				result = this.getResources().getString(R.string.acqgpsseltype_singmedaepo);
				break;
			case 103:
				result = this.getResources().getString(R.string.acqgpsseltype_singmedasec);
				break;
			case 104:
				result = this.getResources().getString(R.string.acqgpsseltype_singmedamin);
				break;

			case 200:
				result = this.getResources().getString(R.string.acqgpsseltype_traiintepoc);
				break;
			case 201:
				result = this.getResources().getString(R.string.acqgpsseltype_traiinttsec);
				break;
			case 202:
				result = this.getResources().getString(R.string.acqgpsseltype_traiinttmin);
				break;
			case 203:
				result = this.getResources().getString(R.string.acqgpsseltype_traiintdi2d);
				break;
			case 204:
				result = this.getResources().getString(R.string.acqgpsseltype_traiintdi3d);
				break;

			case 300:
				result = this.getResources().getString(R.string.acqgpsseltype_calcpttrian);
				break;
			case 301:
				result = this.getResources().getString(R.string.acqgpsseltype_calcall2pun);
				break;
			case 302:
				result = this.getResources().getString(R.string.acqgpsseltype_calcint2all);
				break;
		}

		return result;
	}

	public void setSpecialAction(int action)
	{ this.specialAction=action;}

	/**
	 * Started without a request code, so onActivityResult never sees this dialog.
	 */
	public void openScarti(long pPun)
	{
		Intent iScarti = new Intent(this, JDlgGpsAcqPtScarti.class);
		iScarti.putExtra("pPun", pPun);
		this.startActivity(iScarti);
	}

	public void setStartEnabled(boolean enabled)
	{
		// Ignored while any run is active; a later refreshButtons can overwrite the value it sets.
		if (!this.isStopAndGoActive() && !this.isTraietActive() && !this.isCalcolActive())
			this.primaryButton.setEnabled(enabled);
	}
	//endregion

	//region PrivateFuncs
	//region UI 및 타이머 콜백관련함수
	public void handleStateTransitions()
	{
		// Called once per epoch from onEpochEnd. The start block runs only outside GPS mode 0 or
		// with the PstPro style; resume is tested before start, so occupation starts in one epoch
		// and AcquisPtEx_Resume runs in the next. Example: start with method 102 in GPS mode 1
		// sets startStopAndGoPP; epoch one calls startOccupation and sets resumeStopAndGo; epoch
		// two resumes.
		long pGrpInfoVett = NativeLibGmw8flce.GetUserProf();

		// modo manuale?
		boolean bModalitaManuale = (NativeLibGmw2scom.UserProfile_GetGPSMode(pGrpInfoVett) == 0);
		boolean bModalitaManualePstPro = NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePstPro(this.acqPtOptions);

		// occupa punto e riprendi acquisizione
		if (bModalitaManuale == false || bModalitaManualePstPro == true)
		{
			if (this.resumeStopAndGo)
			{
				this.resumeStopAndGo = false;
				NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);
			}
			if (this.startStopAndGoPP)
			{
				this.startStopAndGoPP = false;

				if (bModalitaManualePstPro)
					this.startRecordingFile();
				else
					this.startOccupation();

				this.resumeStopAndGo = true;
			}
		}
		// disoccupa punto
		if (this.endStopAndGoPP || this.endPtSingolo)
		{
			// endPtSingolo wins: a single point is stored without stopping occupation. Otherwise
			// occupation is stopped outside GPS mode 0, or recording is stopped in mode 0 with
			// PstPro. Both paths then clear stopAndGoActive, store the point and reset the
			// counters.
			if (!this.endPtSingolo)
			{
				this.endStopAndGoPP = false;
				if (!bModalitaManuale)
					this.stopOccupation();
				else
				{
					if (bModalitaManualePstPro)
						this.stopRecording();
				}
			}
			else
				this.endPtSingolo = false;

			this.stopAndGoActive = false;
			this.updateStateBar();
			this.acquireAndStore(false);
			this.suspendAndReset();
		}
	}

	/**
	 * bIsPunEvent is true only from measureNow. The event flag, the name increment and the
	 * identifier reset are set before AcquisisciDett; on failure only the error sound plays and
	 * nothing else changes.
	 */
	public void acquireAndStore(boolean bIsPunEvent)
	{
		// acquisisci il dettaglio
		NativeLibGmw3dtsa.OpzAcquisPt_SetIsPunEvent(this.acqPtOptions, bIsPunEvent);
		NativeLibGmw3dtsa.OpzAcquisPt_SetIncremenPt(this.acqPtOptions, true);    // .. e incrementa il
		// nome (se possibile)
		NativeLibGmw3dtsa.OpzAcquisPt_SetIdentDescr(this.acqPtOptions, -1);

		if (NativeLibGmw5ucsa.AcquisPtEx_AcquisisciDett(this.acquisBase, this.acqPtOptions) == false)
			this.soundFeedback.playAcqError();
		else
		{
			this.clearPendingPoint();
			this.soundFeedback.playAcqPoint();

			// leggi il vertice acquisito
			long pLibGps = NativeLibGmw8flce.GetLibGps();
			long pLibGis = NativeLibGmw8flce.GetLibGis();
			long pPun = NativeLibGmw3dtgp.LibGps_GetLastPun(pLibGps);
			long pPuntoEVert = NativeLibGmw3dtgp.PunGps_GetEntVert(pPun);

			// assegna automaticamente il tema
			String sNomeTema = NativeLibGmw3dtsa.OpzAcquisPt_GetThemeName(this.acqPtOptions);
			// A theme counts as assigned when the options name one or the stored point has an
			// EntVert, and the vertex's theme name takes precedence over the options' name.
			// Trajectory style skips the notation dialog here.
			boolean bAssegnatoTema = (sNomeTema.isEmpty() == false || pPuntoEVert != 0);

			if ((bAssegnatoTema) && !NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStileTraiet(this.acqPtOptions))
			{
				// open the point data dialog
				String sThemeName = (pPuntoEVert != 0L) ? NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(pLibGis,pPuntoEVert) : sNomeTema;
				openNotation(pPun, NativeLibGmw3dtgp.PunGps_CloudItem(pPun), sThemeName, 7, false);
				NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(pLibGps, pPun);
			}

			if (this.currentPage != null)
			{
				this.currentPage.refreshNote();
				this.currentPage.clearView();
			}

			this.refreshButtons();

			// tecnica FOTOGR: apri il dialogo di triangolazione
			if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStileFoto(this.acqPtOptions))
			{
				// Foto style opens the triangulation dialog, whose answer arrives as request
				// 15045.
				this.openTriangleDialog();
			}

			// tecnica CALCOL o PREGEO
			if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStileCalcol(this.acqPtOptions) || NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(this.acqPtOptions))
			{
				// Methods 1000000 and 300 open the triangulation dialog; every other method enters
				// the calculation state and registers a line point with AcquisPtEx_AggiungePtLine.
				if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) != 1000000
						&& NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) != 300)
				{
					this.calcolActive = true;
					this.updateStateBar();

					// aggiungi un riferimento del punto di linea
					long pAcquisPt=this.getAcquisBase();
					NativeLibGmw5ucsa.AcquisPtEx_AggiungePtLine(pAcquisPt);
				}
				else
					this.openTriangleDialog();
			}

			// oripunto
			if (this.onePointMode && !NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStileCalcol(this.acqPtOptions))
			{
				// One-point mode without Calcol style exits right after the point is stored, and
				// marks it measured so that finishMeasure keeps RESULT_OK; onExitPressed picks the
				// finishing path by method code.
				if (this.currentPage != null)
					this.currentPage.isReady();

				this.ptSingoloMisurato = true;
				this.onExitPressed();
			}
		}
	}
	//endregion

	private void updateAntennaHeightLabel()
	{
		// Called at creation and when the profile dialog returns with request 15052.
		double dAntHeight = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(NativeLibGmw8flce.GetUserProf());
		String s = NativeLibGdk0lang.MeasUnitUtils_DistToString(dAntHeight, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
		this.altAntennaButton.setText(s);
	}
	//endregion

	//region Acquisition Logic & Transitions
	void suspendAndReset()
	{
		// Suspends the native acquisition, resets its counters for the next point and redraws the
		// buttons; it follows a stored point or the end of a run.
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
		NativeLibGmw5ucsa.AcquisPtEx_AzzeraContatori(this.acquisBase, this.acqPtOptions);
		this.refreshButtons();
	}

	boolean startOccupation()
	{
		// Returns false without a toast when a point is already occupied or the library refuses a
		// new point; the toast appears only when a native call fails. The non-short-circuit &=
		// means StartOccupationPt is still called after SetAntennaType fails. Returns true only
		// when both calls succeed.
		long pLibGps = NativeLibGmw8flce.GetLibGps();
		if (this.puntoOccupato || NativeLibGmw3dtgp.LibGps_IsPossibleInsPt(pLibGps) == false)
			return false;
		boolean res = false;
		boolean bFalliti = false;

		long pProtGps = NativeLibGmw5ucsa.AcquisPtEx_GetProtocolGps(this.acquisBase);

		// imposta tipo antenna
		boolean bRes = NativeLibGmw4cmsa.CEStrumentiGps_SetAntennaType(pProtGps, NativeLibGmw8flce.GetUserProf());

		String sNomePun = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions);
		String sCodice = NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(this.acqPtOptions);
		bRes &= NativeLibGmw4cmsa.CEStrumentiGps_StartOccupationPt(pProtGps, sNomePun, sCodice);

		if (!bRes)
			bFalliti = true;
		else
		// set flag
			this.puntoOccupato = true;

		if (bFalliti)
		{
			CustomToast.makeErrorToast(this,R.string.ToastMsgOccupPPErr,Toast.LENGTH_LONG).show();
		}
		else
			res = this.puntoOccupato;

		return res;
	}

	boolean stopOccupation()
	{
		boolean res = false;
		boolean bFalliti = false;

		// Returns true only after a successful stop; a failure keeps puntoOccupato true and shows
		// a toast.
		if (!this.puntoOccupato)
			return false;

		long pProtGps = NativeLibGmw5ucsa.AcquisPtEx_GetProtocolGps(this.acquisBase);
		String sNomePun = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions);
		boolean bRes = NativeLibGmw4cmsa.CEStrumentiGps_StopOccupationPt(pProtGps, sNomePun);

		if (bRes)
			this.puntoOccupato = false;
		else
			bFalliti = true;

		if (bFalliti)
		{

			CustomToast.makeErrorToast(this,R.string.ToastMsgDisoccupPPErr,Toast.LENGTH_LONG).show();
		}
		else
			res = !this.puntoOccupato;

		return res;
	}

	boolean cancelOccupation()
	{
		boolean res = false;
		boolean bFalliti = false;

		// Same pattern as stopOccupation, but it calls CancelOccupationPt and shows its own error
		// toast.
		if (this.puntoOccupato == false)
			return false;

		long pProtGps = NativeLibGmw5ucsa.AcquisPtEx_GetProtocolGps(this.acquisBase);
		String sNomePun = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions);
		boolean bRes = NativeLibGmw4cmsa.CEStrumentiGps_CancelOccupationPt(pProtGps, sNomePun);

		if (bRes)
			this.puntoOccupato = false;
		else
			bFalliti = true;

		if (bFalliti)
		{
			CustomToast.makeErrorToast(this,R.string.ToastMsgCancelOccupPPErr,Toast.LENGTH_LONG).show();
		}
		else
			res = !this.puntoOccupato;

		return res;
	}

	boolean startRecordingFile()
	{
		// Blocks the calling thread for one second after StopMessages and for 100 ms after the
		// start, with a progress dialog shown in between. The .tps file goes in a folder named
		// after the FCE file without its extension, so the FCE name must contain a dot.
		long pLibGps = NativeLibGmw8flce.GetLibGps();
		long pGrpInfoVett = NativeLibGmw8flce.GetUserProf();
		if (this.puntoOccupato || NativeLibGmw3dtgp.LibGps_IsPossibleInsPt(pLibGps) == false)
			return false;

		boolean res = false;
		boolean bFalliti = false;

		// init recording
		long pProtGps = NativeLibGmw5ucsa.AcquisPtEx_GetProtocolGps(this.acquisBase);

// update status
		CancelableProgressDialog progress=new CancelableProgressDialog(this);
	progress.setTitle(this.getResources().getString(R.string.GpsAcq_DlgTitle));
	progress.setMessage(this.getResources().getString(R.string.ToastStatusInitRecPPFile));
	progress.show();

		NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(pProtGps);
		NativeLibMercurio.Sleep(1000);

// set pstpro file name
		String sFceFile = NativeLibGmw8flce.GetNomeFileFCE();
		String sNomePun = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions);
		char k = 'A';

// get path ...
		int iDot = sFceFile.lastIndexOf('.');
		String sPath = sFceFile.substring(0, iDot);

		NativeLibGdk0lang.CheckSeDirExist(sPath);

// find a file name not yet used, appending a letter to the point name
		String sTpsFN;
		// Candidate names for a point named P1: P1.tps, then P1A.tps, P1B.tps and so on. The loop
		// stops at the first free name or after the candidate ending in Y has been checked, and
		// sTpsFN keeps the last path tried.
		do
		{
			sTpsFN = sPath + "/" + sNomePun + ".tps";

			if (NativeLibGdk0lang.FEsisteIlFile(sTpsFN) == false)
				break;

			sNomePun = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions) + k;
			k++;
		}
		while (k <= 'Z');

		boolean bRes = NativeLibGmw4cmsa.CEStrumentiGps_StartRecStGoOnComputer(pProtGps, sTpsFN);

		// imposta tipo antenna
		bRes &= NativeLibGmw4cmsa.CEStrumentiGps_SetAntennaType(pProtGps, pGrpInfoVett);

		// The occupation uses the options' point name, not the lettered name chosen for the file.
		bRes &= NativeLibGmw4cmsa.CEStrumentiGps_StartOccupationPt(pProtGps,
				NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions),
				NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(this.acqPtOptions));

		if (!bRes)
			bFalliti = true;
		else
		// set flag
			this.puntoOccupato = true;

		if (bFalliti)
		{
			CustomToast.makeErrorToast(this,R.string.ToastMsgOccupPPErr,Toast.LENGTH_LONG).show();
		}
		else
			res = this.puntoOccupato;

		NativeLibMercurio.Sleep(100);
		// SendMessageEmNor runs after either outcome.
		NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(pProtGps);

		progress.dismiss();

		return res;
	}

	boolean stopRecording()
	{
		boolean bFalliti = false;

		// Returns the inverse of puntoOccupato, so a failed stop returns false; SendMessageEmNor
		// runs after either outcome.
		if (!this.puntoOccupato)
			return false;

		long pProtGps = NativeLibGmw5ucsa.AcquisPtEx_GetProtocolGps(this.acquisBase);
		boolean bRes = NativeLibGmw4cmsa.CEStrumentiGps_StopRecStGoOnComputer(pProtGps);

		if (bRes)
			this.puntoOccupato = false;
		else
			bFalliti = true;

		if (bFalliti)
		{
			CustomToast.makeErrorToast(this,R.string.ToastMsgStopRecPPErr,Toast.LENGTH_LONG).show();
		}

		NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(pProtGps);

		return !this.puntoOccupato;
	}

	boolean finishAcquisitionStep()
	{
		// Called from onEpochEnd when VerificaSatDett reports a complete point. Methods 100, 101
		// and 200–204 take no action here and return false.
		long pProfilo = NativeLibGmw8flce.GetUserProf();
		long pAcquisPt=this.getAcquisBase();
		boolean bEnd=false;

		switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
		{
			case 102:
			case 103:
			case 104:
				// modalita stazione
				if (NativeLibGmw2scom.UserProfile_GetGPSMode(pProfilo) != 0)
				{
					this.stopOccupation();
				}
				else
				{
					// In GPS mode 0 only the PstPro style has a recording to stop.
					if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePstPro(this.acqPtOptions))
						this.stopRecording();
				}
				this.stopAndGoActive = false;
				this.updateStateBar();

				NativeLibGmw3dtsa.OpzAcquisPt_SetIdentDescr(this.acqPtOptions, -1);
				// The point is stored with AcquisisciDett. On success the run is suspended and its
				// counters reset, and saveTmpPoint may open the notation dialog.
				boolean bTrovatoPt = NativeLibGmw5ucsa.AcquisPtEx_AcquisisciDett(pAcquisPt, this.acqPtOptions);
				if (bTrovatoPt)
				{
					this.soundFeedback.playAcqPoint();
					this.clearPendingPoint();
					this.suspendAndReset();
					this.saveTmpPoint();
				}
				break;

//region Calcolati - pt
			case 300:
			case 301:
			case 302:

				boolean bFoto = (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 300);

				// modalita' stazione - disoccupa il punto
				if (NativeLibGmw2scom.UserProfile_GetGPSMode(pProfilo) != 0)
				{
					this.stopOccupation();
				}
				this.stopAndGoActive = false;
				this.updateStateBar();

				NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);

				// In one-point mode each stored point gets a counter suffix, taken from the
				// triangle count for 300 and from the line count otherwise. Example: name P12 with
				// 3 line points becomes P12_c3; after the store the last three characters are cut,
				// giving P12 again.
				if (this.onePointMode)
				{
					String sSaveNamePt = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions);

					//get counter
					int iCounter = (bFoto) ? NativeLibGmw5ucsa.AcquisPtEx_GetNuPtTria(pAcquisPt) : NativeLibGmw5ucsa
							.AcquisPtEx_GetNuPtLine(pAcquisPt);

					//update name
					String sSaveNamePt_ = String.format(Locale.US, "%s_c%d", sSaveNamePt, iCounter);
					NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(this.acqPtOptions, sSaveNamePt_);
				}
				
				// acquisici
				this.acquireAndStore(false);
				
				// restore the name without the counter suffix
				if (this.onePointMode)
				{
					String sSaveNamePt = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(this.acqPtOptions);
					sSaveNamePt = sSaveNamePt.substring(0, sSaveNamePt.length() - 3);
					NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(this.acqPtOptions, sSaveNamePt);
				}
				
				this.suspendAndReset();
				
				// Only 301 and 302 can end the sequence, 301 at 2 line points and 302 at 4; method
				// 300 always returns false.
				if (bFoto==false)
				{
					boolean bEndTria_=(NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions)==301);
					
					if (bEndTria_==true)
						bEndTria_=(NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(pAcquisPt)==2);
					
					if ((NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions)==302))
					{
						if ((NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(pAcquisPt)==4))
							bEnd=true;
					}
					else
						bEnd=bEndTria_;
				}
			
			break;
			//endregion
		}
		
		return bEnd;
	}

	
	void cancelCalcPoint()
	{
		// Pregeo style stops right after ResetSelezCalcPnt and keeps calcolActive. Otherwise the
		// created-line flag is cleared, the acquisition suspended and the calculation state left,
		// and one-point mode then closes with RESULT_OK.
		long pAcquisPt=this.acquisBase;
		
		NativeLibGmw5ucsa.AcquisPtEx_ResetSelezCalcPnt();
		
		if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(this.acqPtOptions))
			return;
		
		NativeLibGmw5ucsa.AcquisPtEx_SetPtLineCreati(pAcquisPt,false);		
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);
		
		this.calcolActive = false;
		this.updateStateBar();
		this.refreshButtons();
		
		if (this.onePointMode) // oripunto
		{
			this.exitRequested = true;
			
			if (this.currentPage != null)
				this.currentPage.isReady();
			
			this.setResult(RESULT_OK, null);
			this.finish();
		}
	}
	
	/**
	 * Uses the same theme rule as acquireAndStore but without the trajectory-style check; with no
	 * theme name and no vertex nothing is opened or saved.
	 */
	void saveTmpPoint()
	{
		// dettaglio
		NativeLibGmw3dtsa.OpzAcquisPt_SetIdentDescr(this.acqPtOptions, -1);
		// leggi il vertice acquisito
		long plibGps = NativeLibGmw8flce.GetLibGps();
		long pPun = NativeLibGmw3dtgp.LibGps_GetLastPun(plibGps);
		long pGis = NativeLibGmw8flce.GetLibGis();

		long pPuntoEVert = NativeLibGmw3dtgp.PunGps_GetEntVert(pPun);
		
		// assegna automaticamente il tema
		String sNomeTema = NativeLibGmw3dtsa.OpzAcquisPt_GetThemeName(this.acqPtOptions);
		boolean bAssegnatoTema = (sNomeTema.isEmpty()==false || pPuntoEVert!=0);
		
		if (bAssegnatoTema)
		{
			String sThemeName = (pPuntoEVert!=0)?NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(pGis, pPuntoEVert) : sNomeTema;
			openNotation(pPun, NativeLibGmw3dtgp.PunGps_CloudItem(pPun), sThemeName, 7, false);
			
			NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(plibGps, pPun);
			
			if (this.currentPage != null)
				this.currentPage.refreshNote();
		}
	}
	
	
	
	void completeTwoLines()
	{
		// On failure the error toast is shown, but the calculation state is still cleared and the
		// buttons refreshed; the point is saved and the Pregeo dialog opened only on success.
		NativeLibGmw5ucsa.AcquisPtEx_ResetSelezCalcPnt();
		
		boolean bTrovatoTriangolo_=NativeLibGmw5ucsa.AcquisPtEx_CompletaAcq2Linee(this.acquisBase,this.acqPtOptions);
		
		if (!bTrovatoTriangolo_==true)
		{
			CustomToast.makeErrorToast(this,R.string.ToastMsgTriangErr01,Toast.LENGTH_LONG).show();
		}
		
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
		
		if (bTrovatoTriangolo_==true)
		{
			this.saveTmpPoint();
		}
		
		this.calcolActive = false;
		this.updateStateBar();
				
		// Pregeo style opens the Pregeo dialog; its answer reaches the 15047 handler.
		if (bTrovatoTriangolo_==true)
		{
		
			if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(this.acqPtOptions))
			{
				Intent iAcqPtPre = new Intent(this, JDlgGpsAcqPtPregeo.class);

				iAcqPtPre.putExtra("bMorePoint", false);
				iAcqPtPre.putExtra("bInput", false);

				this.startActivityForResult(iAcqPtPre,15047);
			}
		}		
		
		this.refreshButtons();
		
		if (this.onePointMode) //oripunto
		{
			this.exitRequested = true;
			
			if (this.currentPage != null)
				this.currentPage.isReady();
			
			this.setResult(RESULT_OK, null);
			this.finish();
		}
	}
	//endregion

	//region Button Action Callbacks
	void onStartPressed()
	{
		// With a page shown, a commitNewCode result of true cancels the start, and during a
		// trajectory commitNewCode is not called at all. Otherwise the page gets isReady and the
		// method group picks the start action.
		if (this.currentPage != null)
			if (this.traietActive || !this.currentPage.commitNewCode())
				this.currentPage.isReady();
			else return;
		switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
		{
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
				this.startMeasure();
				break;

			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
				this.startSinglePoint();
				break;

			case 300:
			case 301:
			case 302:
				this.startStopAndGo();
				break;
		}
		this.refreshButtons();
		if (this.currentPage != null)
			this.currentPage.refreshNote();
	}

void startStopAndGo()
{
	// A press while a run is active does nothing. Outside GPS mode 0 the occupation waits for the
	// next epoch through startStopAndGoPP; in mode 0 the acquisition resumes at once.
	if (this.stopAndGoActive == false)
	{
		this.stopAndGoActive = true;
		this.updateStateBar();
		
		// modalita' stazione - occupa il punto
		if (NativeLibGmw2scom.UserProfile_GetGPSMode(NativeLibGmw8flce.GetUserProf()) != 0)
			this.startStopAndGoPP = true;
		else
			NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);
	}
}

void startMeasure()
{
	// Three paths: method 100 resumes and sets endPtSingolo so that the next epoch stores a single
	// point; GPS mode 0 without PstPro resumes at once; every other case leaves occupation or
	// recording to the next epoch.
	if (this.stopAndGoActive == false)
	{
		this.stopAndGoActive = true;
		this.updateStateBar();
		
		// ptsingolo
		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 100)
		{
			this.endPtSingolo = true;
		
			NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);				
		}
		else if (NativeLibGmw2scom.UserProfile_GetGPSMode(NativeLibGmw8flce.GetUserProf()) == 0 && !NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePstPro(this.acqPtOptions)) 
		{
			NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);
		}
		else
		{
			this.startStopAndGoPP = true;
		}
	}
}

void openSmartInsertPoint()
{
	// Suspends the acquisition before the dialog opens; the 15046 handler frees the new code-data
	// vector and resumes once its alert is confirmed. pAcquisPick is sent as 0.
	NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
	
// open smart insert point dialog
	Intent iSmartInsertPt = new Intent(this, JDlgSmartInsertPoint.class);
	
	long pPunGps=NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(this.acqPtOptions);
	long pCloudItem=NativeLibGmw3dtgp.PunGps_CloudItem(pPunGps);
	
	iSmartInsertPt.putExtra("pPunGps",pPunGps);
	iSmartInsertPt.putExtra("pPunGpsCloudItem",pCloudItem);
	iSmartInsertPt.putExtra("pAcquisPick", 0);
	iSmartInsertPt.putExtra("pAcquisPt", this.acquisBase);
	iSmartInsertPt.putExtra("pOpzAcquisPt", this.acqPtOptions);

	iSmartInsertPt.putExtra("pCodeTmpData", NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New());
	
	this.startActivityForResult(iSmartInsertPt,15046);
}

void startSinglePoint()
{
	// The first press starts the trajectory and stores its first detail; later presses during the
	// trajectory open the smart insert dialog instead.
	if (this.traietActive)
	{
		openSmartInsertPoint();	
		
	}
// punto singolo in modalita' di acquisizione traiettoria
	else
	{
		this.traietActive = true;
		this.updateStateBar();
		
		// resume acquisizione
		NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);
		
		// acquisisci dettaglio
		boolean bRet = false;
		NativeLibGmw3dtsa.OpzAcquisPt_SetIdentDescr(this.acqPtOptions, -1);
		long plibGps = NativeLibGmw8flce.GetLibGps();
		long pGis = NativeLibGmw8flce.GetLibGis();
		
		bRet = NativeLibGmw5ucsa.AcquisPtEx_AcquisisciDett(this.acquisBase, this.acqPtOptions);
		
		if (bRet==false)
		{
			this.soundFeedback.playAcqError();
			this.clearPendingPoint();		
		}
		else
		{
			//acquisisci dati
			this.soundFeedback.playAcqPoint();			
			long pPun = NativeLibGmw3dtgp.LibGps_GetLastPun(plibGps);			
			long pPuntoEVert = NativeLibGmw3dtgp.PunGps_GetEntVert(pPun);
			String sNomeTema = NativeLibGmw3dtsa.OpzAcquisPt_GetThemeName(this.acqPtOptions);
			
			
			boolean bAssegnatoTema=(sNomeTema.isEmpty()==false || pPuntoEVert!=0);
			
			if (bAssegnatoTema)
			{
				// The acquisition is suspended for the notation launch and resumed right after
				// startActivityForResult returns, so it runs again before the dialog answers.
				this.suspendAcquisition();
				
				// open the point data dialog
				String sThemeName=(pPuntoEVert!=0)?NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(pGis, pPuntoEVert):sNomeTema;
				this.openNotation(pPun, NativeLibGmw3dtgp.PunGps_CloudItem(pPun), sThemeName, 7, false);
				
				NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(plibGps, pPun);
				
				// resume acquisizione
				NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);
			}
		}
		
		// the last point is a vertex: mark the code of the following points
		long pPun1 = NativeLibGmw3dtgp.LibGps_GetLastPun(plibGps);
		// Reads the library's last point after the store attempt; when that point has an EntVert,
		// _Tr is appended to the options' code. Example: code C1 becomes C1_Tr.
		if ((pPun1!=0) && (NativeLibGmw3dtgp.PunGps_GetEntVert(pPun1)!=0L))
		{
			String sNmPt=NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(this.acqPtOptions).concat("_Tr");
			NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(this.acqPtOptions, sNmPt);
			NativeLibGmw3dtsa.OpzAcquisPt_SetIdentDescr(this.acqPtOptions, -1);
		}
	}
}

void onSecondaryPressed()
{
	// One button with a meaning per group: cancel a 101–104 run, store an event point in 200–204,
	// or cancel the 300–302 acquisition; method 100 does nothing.
	switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
	{
		case 100:
			// nop
			break;

		case 101:
		case 102:
		case 103:
		case 104:
			this.cancelMeasure();
			break;

		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
			// punto evento
			this.measureNow();
			break;

	case 300:
	case 301:
	case 302:
		// annulla rilevamento
		this.cancelAcquisition();
		break;
	}

	this.refreshButtons();

	if (this.currentPage != null)
		this.currentPage.refreshNote();
}

void cancelAcquisition()
{
	// Three cases. An active run is stopped, its counters reset and, outside GPS mode 0, the
	// occupation cancelled. An idle 300 with created triangle points sends a stop to the CAD
	// engine. Otherwise the current work is cancelled per method and the calculation state
	// cleared; the else below belongs to the inner Pregeo test, so methods other than 301 skip
	// both line calls.
	if (this.stopAndGoActive)
	{
		this.stopAndGoActive = false;
		this.stopAndGoSuspended = false;
		this.updateStateBar();
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
		NativeLibGmw5ucsa.AcquisPtEx_AzzeraContatori(this.acquisBase, this.acqPtOptions);

		// ps: disoccupa il punto
		if (NativeLibGmw2scom.UserProfile_GetGPSMode(NativeLibGmw8flce.GetUserProf()) != 0)
			this.cancelOccupation();
	}
	else if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 300 && NativeLibGmw5ucsa.AcquisPtEx_GetPtTriaCreati(this.acquisBase) > 0)
	{
		// se l'oggetto punto e' creato, inviamo il comando CANCEL
		long pEngAcCad = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_StopExecuteCommand(pEngAcCad);
	}
	else
	{
		// altri tipi di acquisizione
		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 301)
			if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(this.acqPtOptions))
				NativeLibGmw5ucsa.AcquisPtEx_AnnullaAcqRiga5DaLine(this.acquisBase);
			else
			{
				// annulla l'ultima traversa
				NativeLibGmw5ucsa.AcquisPtEx_AnnullaAcq1Linea(this.acquisBase, this.acqPtOptions);
			}

		this.calcolActive = false;
		this.updateStateBar();

		// tutte le triangolazioni fatte
		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 300)
			NativeLibGmw5ucsa.AcquisPtEx_AnnullaAcqTriang(this.acquisBase, this.acqPtOptions);

		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 302)
			NativeLibGmw5ucsa.AcquisPtEx_AnnullaAcq2Linee(this.acquisBase, this.acqPtOptions);

		NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
	}

	// riporta questo campo come all'inizio
	this.specialAction = 50;
}

void cancelMeasure()
{
	// Method 101 keeps stopAndGoSuspended as it was, while the other codes clear it. Outside an
	// active run only specialAction is reset.
	if (this.stopAndGoActive)
	{
		this.stopAndGoActive = false;
		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) != 101)
			this.stopAndGoSuspended = false;
		this.updateStateBar();
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
		NativeLibGmw5ucsa.AcquisPtEx_AzzeraContatori(this.acquisBase, this.acqPtOptions);

		// modalita stazione - disoccupa il punto
		if (NativeLibGmw2scom.UserProfile_GetGPSMode(NativeLibGmw8flce.GetUserProf()) != 0)
			this.cancelOccupation();
		else
		{
			if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePstPro(this.acqPtOptions))
				this.stopRecording();
		}
	}

	// riporta questo campo come all'inizio
	this.specialAction = 50;
}

void measureNow()
{
	this.acquireAndStore(true);
}

/**
 * Returns early when a calculation is ready (300 with more than one triangle point, 301 with 2
 * line points, 302 with 4) and commitNewCode returns true; commitNewCode is called only in those
 * cases.
 */
void onExitPressed()
{
	// calculation pending: leave only if the page data are valid
	if (this.currentPage != null
			&& (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 300 && NativeLibGmw5ucsa.AcquisPtEx_GetNuPtTria(this.acquisBase) > 1
			|| NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 301 && NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(this.acquisBase) == 2
			|| NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 302 && NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(this.acquisBase) == 4)
			&& this.currentPage.commitNewCode())
		return;

	switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
	{
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
			this.finishMeasure();
			break;

		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
			this.finishSinglePoint();
			break;

		case 300:
		case 301:
		case 302:
			this.finishTriangle();
			break;
		// Method codes outside the three groups close with RESULT_OK.
		default:
			this.exitRequested = true;
			this.setResult(RESULT_OK, null);
			this.finish();
			break;
	}

	this.refreshButtons();
	if (this.currentPage != null)
		this.currentPage.refreshNote();
}

void finishTriangle()
{
	// During a run the tertiary button toggles pause. When idle, a ready calculation is handed on
	// with a specialAction value: 300 sets 51 and calls calcTriangle; 301 calls cancelCalcPoint,
	// sets 52 and calls acquirePoint(true); 302 sets 53, then calls completeTwoLines if the line
	// is created or acquireTriangle if not. Any other case closes the activity.
	if (this.stopAndGoActive)
	{
		this.stopAndGoSuspended = !this.stopAndGoSuspended;
		if (this.stopAndGoSuspended)
			NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
		else
			NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);
	}
	else

	{
		boolean bExit = true;
		
		// fine acquisizione
		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 300 && NativeLibGmw5ucsa.AcquisPtEx_GetNuPtTria(this.acquisBase) > 1)
		{
			if (this.currentPage != null)
				this.currentPage.isReady();
			this.specialAction = 51;
			this.pageCad.calcTriangle();
			bExit = false;
		}
		

		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 301 && NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(this.acquisBase) == 2)
		{
			// cancelCalcPoint leaves the calculation state first; in one-point mode it finishes
			// the activity before acquirePoint runs.
			this.cancelCalcPoint();
			this.specialAction = 52;
			this.pageCad.acquirePoint(true);
			bExit = false;
		}

		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 302 && NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(this.acquisBase) == 4)
		{
			this.specialAction = 53;
			if (NativeLibGmw5ucsa.AcquisPtEx_IsPtLineCreati(this.acquisBase))
			{
				this.completeTwoLines();
				// completeTwoLines finishes its work before returning, so specialAction goes back
				// to 50 at once.
				this.specialAction = 50;
			}
			else
				this.pageCad.acquireTriangle();
			bExit = false;
		}
		// altrimenti esci
		if (bExit)
		{
			this.exitRequested = true;
			// One-point mode leaving here returns RESULT_CANCELED; exitRequested is set before the
			// result.
			if (this.onePointMode) // oripunto
				this.exitResult = false;
			if (this.currentPage != null)
				this.currentPage.isReady();

			this.setResult(((this.exitResult) ? RESULT_OK : RESULT_CANCELED), null);
			this.finish();
		}
	}
}

void finishMeasure()
{
	boolean bExit = true;
	// Only an active 101–104 run stays open: 101 requests the end for the next epoch, and 102–104
	// toggle pause and resume. Example: an active 103 run that is not suspended calls Suspend and
	// sets stopAndGoSuspended to true. Method 100 or an idle run closes the activity.
	if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) != 100 && this.stopAndGoActive)
	{
		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions) == 101)
		{
			this.stopAndGoActive = false;
			this.endStopAndGoPP = true;

			this.updateStateBar();
		}

		else
		{
			if (this.stopAndGoSuspended)
				NativeLibGmw5ucsa.AcquisPtEx_Resume(this.acquisBase);

			else
				NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);

			this.stopAndGoSuspended = !this.stopAndGoSuspended;
		}

		bExit = false;

	}
	// altrimenti esci
	if (bExit)
	{
		// In one-point mode the result is RESULT_CANCELED until a point has been measured; once
		// exitResult is false it stays false.
		if (this.onePointMode && this.ptSingoloMisurato == false) // oripunto
			this.exitResult = false;

		if (this.currentPage != null)
			this.currentPage.isReady();

		this.setResult(((this.exitResult) ? RESULT_OK : RESULT_CANCELED), null);
		this.finish();
	}
}

void finishSinglePoint()
{
	// While a trajectory runs, the tertiary button ends it with a suspend and a counter reset, and
	// the screen stays open; when idle it closes with RESULT_OK.
	if (this.traietActive)
	{
		this.traietActive = false;
		this.updateStateBar();
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
		NativeLibGmw5ucsa.AcquisPtEx_AzzeraContatori(this.acquisBase, this.acqPtOptions);
	}
	else
	{
		this.exitRequested = true;

		if (this.currentPage != null)
			this.currentPage.isReady();

		this.setResult(RESULT_OK, null);
		this.finish();
	}
}
//endregion

void suspendAcquisition()
{
	NativeLibGmw5ucsa.AcquisPtEx_Suspend(this.acquisBase);
}

void afterTriangle()
{
	// Called from onEpochEnd after finishAcquisitionStep completes a 301 or 302 sequence; it hands
	// the next step to the CAD page with specialAction 52 or 53. Other methods only refresh the
	// buttons.
	switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
	{
		case 301:
			this.specialAction = 52;
			this.pageCad.acquirePoint(false);
			break;

		case 302:
			this.specialAction = 53;
			this.pageCad.acquireTriangle();
			break;
	}
	this.refreshButtons();
}

//region Dialogs
void openTriangleDialog()
{
	// The answer returns as request 15045, whose result code selects the native update in
	// onActivityResult.
	Intent iMisPunti = new Intent(this, JDlgGpsAcqPtTriang.class);

	iMisPunti.putExtra("pOpzAcquisPt", this.acqPtOptions);
	this.startActivityForResult(iMisPunti,15045);
}

boolean openPregeoDialog(boolean bIfMore)
{
	// Sends bInput true, unlike openPregeoPoint and completeTwoLines. Methods outside 300–302 open
	// nothing, and every path returns false.
	switch (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(this.acqPtOptions))
	{
		case 300:
		case 301:
		case 302:
			Intent iPregeo = new Intent(this, JDlgGpsAcqPtPregeo.class);

			iPregeo.putExtra("bMorePoint", bIfMore);
			iPregeo.putExtra("bInput", true);
			iPregeo.putExtra("sAlli1", NativeLibGmw5ucsa.AcquisPtEx_GetNomiAll1PerLine(this.acquisBase));
			iPregeo.putExtra("sAlli2", NativeLibGmw5ucsa.AcquisPtEx_GetNomiAll2PerLine(this.acquisBase));
			iPregeo.putExtra("sNome", NativeLibGmw3dtct.Cts_GetNextNomeRiga5(NativeLibGmw8flce.GetCCts()));

			this.startActivityForResult(iPregeo,15047);
			break;
	}
	return false;    // mai
}

public void updateStateBar()
{
	// Only changes the page: with any run active and page 1 shown, it switches to page 0, in line
	// with isPageEnabled.
	boolean bStopAndGo = (this.calcolActive || this.stopAndGoActive || this.traietActive);

	if ((this.currentPageIndex == 1) && bStopAndGo)
		this.switchPage(0);

}

public void openNotation(long pNoteEgn, long pNoteCloudItem, String sThemeName, int iStartPage, boolean bEdit)
{
	// Request 20000 makes onActivityResult refresh the page's note.
	Intent iExtraPointNotationMain = new Intent(this, JDlgExtraPointNotationMain.class);

	iExtraPointNotationMain.putExtra("pNoteEgn", pNoteEgn);
	iExtraPointNotationMain.putExtra("pNoteCloudItem", pNoteCloudItem);
	iExtraPointNotationMain.putExtra("nStartPage", iStartPage);
	iExtraPointNotationMain.putExtra("sThemeName", sThemeName);

	this.startActivityForResult(iExtraPointNotationMain,20000);
}

//endregion

//region Utility Functions
@Override
public void showToast(final String msg)
{
	// Posts to the UI thread, so it may be called from any thread.
	this.runOnUiThread(new Runnable()
	{
		@Override
		public void run()
		{
			CustomToast.makeInfoTextToast(JDlgGpsAcquisMain.this, msg, Toast.LENGTH_LONG).show();
		}
	});
}
//endregion
}
