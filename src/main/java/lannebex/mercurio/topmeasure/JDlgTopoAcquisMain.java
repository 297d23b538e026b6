/*
 * Runs a total station acquisition session around one working note point (punNoteHandle).
 * Instrument epochs fill that note through onEpochProcessed and storeMeasure, and savePoint copies
 * it into a new library point, also acquiring a GPS point through the acquisition handle when
 * asked. onCreate reads the station, target and mode from the intent or the saved bundle and
 * creates the two option objects; on a fresh start it runs initMeasureMode and then
 * InitOperationsTask, whose background step starts the instrument operations. The buttons and
 * speech commands lead into onMeasureClicked, doMeasure and onExitClicked, and switchPage swaps
 * the page fragment while the CAD fragment stays. The PFC and layer dialogs are chained by request
 * codes in onActivityResult, whose branches end in afterPfc to restart the operations that
 * buildPfcPoint stopped.
 */
package lannebex.mercurio.topmeasure;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.JDlgExtraPointNotationMain;
import lannebex.mercurio.libcommonbase.JDlgSelPunMain;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.libcommonbase.JViewBubbleHandler;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.main.ICadInterface;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.topbase.JDlgModifyDataPunTop;
import lannebex.mercurio.topbase.JDlgPrismHeight;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.File;
import java.util.ArrayList;

/**
 * Main frame of the Topo Acquisition operations.
 */
public class JDlgTopoAcquisMain extends MeasureActivity implements ICadInterface {

    /**
     * Asynchronous initialization tasks.
     */
    public class InitOperationsTask extends AsyncTask {
        /**
         * Progress dialog
         */
        private CancelableProgressDialog progressDialog = null;

        /**
         * Runs on the background thread. The array is the empty Void array that onCreate passes to
         * execute, so the cast to Void[] succeeds; runInitOperations does not read it.
         */
        @Override
        protected Boolean doInBackground(Object[] arguments) {
          return runInitOperations((Void[]) arguments);
        };

        @Override
        protected void onPostExecute(Object result) {
          // Runs on the UI thread after the background step. The value is the Boolean returned by
          // runInitOperations, which is always true.
          onInitDone((Boolean) result);
        };

        @Override
        protected void onPreExecute() {
          // Runs on the UI thread before doInBackground, so the wait dialog is on screen while
          // initOperations talks to the instrument. The dialog is kept in a field so that both
          // onInitDone and onCancelled can dismiss it.
          progressDialog = new CancelableProgressDialog(JDlgTopoAcquisMain.this);
          progressDialog.setTitle(R.string.TopoAcq_DlgTitle);
          progressDialog.setMessage(getResources().getString(R.string.GenMsgWait));
          progressDialog.show();
        };

        @Override
        protected void onProgressUpdate(Object[] values) {
          // Forwards progress values to onInitProgress, whose body is empty, so a progress update
          // changes nothing on screen.
          onInitProgress((Integer[]) values);
        };

        protected Boolean runInitOperations(Void... params) {
          // Naming the worker thread makes it recognisable in thread dumps and logs while the
          // initialization runs.
          Thread.currentThread().setName("InitializeOperationsTask");
          // initOperations may turn the instrument towards the target and then starts the
          // instrument operations; the returned value does not depend on what those native calls
          // report.
          initOperations();
          return true;
        }

        protected void onInitProgress(Integer... progress) {
        }

        protected void onInitDone(Boolean result) {
          // The wait dialog is dismissed first, then refreshActionBar runs now that initialization
          // has finished.
          progressDialog.dismiss();
          refreshActionBar();
        }

        @Override
        protected void onCancelled() {
          // A cancelled task does not reach onPostExecute, so the dialog is dismissed here as
          // well; otherwise it would stay on screen.
          progressDialog.dismiss();
          super.onCancelled();
        }
    }

    /**
     * Exit button; onCreate binds it to listenerThird.
     */
    Button btnThird;

    /**
     * Bubble view; switchPage makes it visible when leaving page 1 and invisible when entering
     * page 1.
     */
    private JViewBubbleHandler bubbleHandler;

    /**
     * Created in onCreate and released in onExit; plays the arrival, saved-point and error sounds
     * used throughout the class.
     */
    private SoundPlayer soundPlayer;

    /**
     * Handle returned by the native RegMySelf in onCreate. searchCad passes it to
     * ObjBuildSetPntToFind_CreateAndExecute, and onExit hands it to UnregMySelf and then sets it
     * to 0 so the unregistration happens once.
     */
    protected long selfHandle;

    /**
     * The current page fragment.
     */
    private TopoAcquisBaseFragment currentPage;
    
    /**
     * CAD fragment looked up by id in onCreate. Unlike currentPage it is never replaced by
     * switchPage, so marker refreshes and the CAD bar commands always reach this one instance;
     * most uses check it for null first.
     */
    private JTopoAcqPageCad cadPage;

    /**
     * Shows the current prism height, or the rover antenna height while the GPS page 3 is shown;
     * onPrismChanged and updateAntennaHeightLabel write its text.
     */
    private Button btnPrismHeight;

    /**
     * Confirm button; updateButtons chooses its label and enabled state.
     */
    Button btnFirst;

    /**
     * Measure or pause button; its label, icon and enabled state come from updateButtons.
     */
    Button btnSecond;
    
    /**
     * Function executed when clicking on the <>Prism height</> button.
     */
    ThrottledClickListener listenerPrismHeight = new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        // On the GPS page the button shows the antenna height
        if (currPage == 3) {
          // Opens profile page 14. The result comes back with request code 16079, and
          // onActivityResult then calls updateAntennaHeightLabel to show the new value on this
          // button.
          Intent intent = new Intent(JDlgTopoAcquisMain.this, JDlgUserProfileSinglePage.class);
          intent.putExtra("nProfilePage", 14);
          intent.putExtra("bAntennaBase", false);
          startActivityForResult(intent, 16079);
        } else {
          // Every other page edits the prism height; on return with request code 16078
          // onActivityResult calls onPrismChanged to update the button text.
          Intent intent = new Intent(JDlgTopoAcquisMain.this, JDlgPrismHeight.class);
          startActivityForResult(intent, 16078);
        }
      };
    };

    /**
     * Listener executed when clicking on the <>first operation</> button.
     */
    ThrottledClickListener listenerFirst = new ThrottledClickListener() {
        // Goes to onMeasureClicked, the same method the confirm speech command calls.
        @Override
        public void onThrottledClick(View v) {
            onMeasureClicked();
        };
    };

    /**
     * Function executed when clicking on the <>Measure</> button.
     */
    ThrottledClickListener listenerSecond = new ThrottledClickListener() {
        // Goes to doMeasure; the measure speech command calls it too, but only when the instrument
        // reports that data can be requested.
        @Override
        public void onThrottledClick(View v) {
            doMeasure();
        };
    };

    /**
     * Function executed when clicking on the <>Exit</> button.
     */
    ThrottledClickListener listenerThird = new ThrottledClickListener() {
        // Goes to onExitClicked, which ignores every press after the first.
        @Override
        public void onThrottledClick(View v) {
            onExitClicked();
        };
    };

    /**
     * Id of the page on screen: -1 is the CAD page, then 0, 1, 3 (GPS), 4 (robot) and 5. The start
     * value -2 matches no page, so the first switchPage call from onCreate is never skipped by its
     * equality check.
     */
    private int currPage = -2;
    /**
     * Page that onCreate shows: 0 on a fresh start, the saved value after recreation.
     */
    private int startPage = -2;
    /**
     * Target entity from the intent. In orientation modes it supplies the note name, the
     * coordinates for rotateToTarget and the codes; it is also handed back in the result intent.
     */
    private long egnHandle = 0L;
    /**
     * Station the points are measured from; used for the title, new notes, the search angles and
     * the points added to the library.
     */
    private long stationHandle = 0L;
    /**
     * Working note point that epochs fill. createPoint replaces it after each save, and onExit
     * deletes it together with its sketch and pictures; 0 means no note exists.
     */
    private long punNoteHandle = 0L;
    /**
     * GPS point acquisition from the intent; 0 when none was given, in which case onEpochEnd skips
     * the satellite update.
     */
    private long acquisPtHandle = 0L;
    /**
     * Measure mode from the intent. 0 is the plain survey; 1 and higher count as orientation
     * modes, where one saved point finishes the activity; mode 2 also turns both memory flags on
     * in initMeasureMode.
     */
    private int measMode = 0;
    /**
     * Copied into code 2 by fillPointCodes; when false, the target coordinates decide codes 0 and
     * 1.
     */
    private boolean isStation = false;
    /**
     * Together with a measMode of 1 or more, this makes initOperations turn the instrument towards
     * the target.
     */
    private boolean redirect = false;
    /**
     * Makes savePoint also acquire a GPS point when confirming on a page other than the GPS page.
     */
    private boolean punGpsToMem = false;
    /**
     * Makes savePoint also add a total station point when confirming on the GPS page.
     */
    private boolean punTsToMem = false;
    /**
     * Kept across recreation through the saved bundle.
     */
    private boolean autoMeasure = false;
    /**
     * Set together with measVisible by setMeasFlags from the instrument capabilities in
     * initMeasureMode, and carried through the saved bundle.
     */
    private boolean measCanChange = false;
    private boolean measVisible = false;
    /**
     * Set when the user confirms before the measure is complete. storeMeasure saves the point once
     * the values are complete, and cancelPendingConfirm drops the pending confirm with an error.
     */
    private boolean toConfirm = false;
    /**
     * Set just before a measure request. storeMeasure clears it and plays the arrival sound on the
     * first status-1 epoch, so status-2 epochs leave it set and make no sound.
     */
    private boolean measurePending = false;
    /**
     * Tracking or searching state captured by buildPfcPoint(true); afterPfc with pGrid true reads
     * it to make the instrument search the prism again.
     */
    private boolean trackingOrSearching = false;
    /**
     * Set by the first onExitClicked call, so later presses and exit speech commands return at
     * once; isSearching reports it.
     */
    private boolean searchStarted = false;
    /**
     * CAD theme for new points. It starts from the ini value, is cleared by initMeasureMode when
     * the theme is unknown or of another type, can be replaced from a saved point's vertex, and is
     * written back in stopAndFinish.
     */
    private String themeName;
    /**
     * Description carried from one note to the next by createPoint, so consecutive points keep the
     * same description until the user changes it.
     */
    private String defDescription;
    /**
     * Options for total station points. savePoint adds their temporary codes to new points and
     * openModifyPoint passes them on; onExit deletes them without storing them.
     */
    private long opzAcquisPtTs;
    /**
     * Options for GPS points. They receive the proposed name from createPoint and drive the
     * AcquisPtEx acquisition; onExit stores them in the ini file before deleting them.
     */
    private long opzAcquisPtGps;
    /**
     * Gates the status check sent after each epoch in onEpochProcessed; storeMeasure sets it false
     * when a confirmed save happens in an orientation mode.
     */
    private boolean restartContinuous;
    /**
     * Whether the instrument was in continuous mode when stopContinuous ran; startContinuous
     * restarts only when it was.
     */
    private boolean continuousMode;
    /**
     * When true, onEpochProcessed returns right after the base class handling, so no measure is
     * stored and the note is not reset.
     */
    private boolean suspended;
    /**
     * Operations state used on instruments with continuous angle and distance output: doMeasure
     * toggles it and updateButtons picks the measure or pause label from it.
     */
    private boolean operationActive;
    /**
     * One task per activity; onCreate executes it only on a fresh start, and an AsyncTask instance
     * can be executed only once.
     */
    private InitOperationsTask initTask;

    /**
     * Topo acquisition operations.
     */
    public JDlgTopoAcquisMain() {
        // Base class flags are set at construction, before onCreate runs; setResultAndFinish
        // clears the topo flag again when the activity ends. The fields below get starting values
        // that onCreate partly overrides from the bundle or the intent.
        setTopoMeasActive(true);
        setDistMode(false);
        themeName = "";
        defDescription = "";
        opzAcquisPtTs = 0L;
        opzAcquisPtGps = 0L;
        restartContinuous = true;
        continuousMode = false;
        suspended = false;
        operationActive = false;
        // The task is created here but started only by the fresh-start branch of onCreate.
        initTask = new InitOperationsTask();
    }
    
    /**
     * Returns the current station handle.
     *
     * @return The current station handle.
     */
    public long getStationHandle() {
      return stationHandle;
    }
    
    /**
     * Returns the current data from the instrument.
     * 
     * @return The current data from the instrument.
     */
    public IJClientReceiver.EpochData getEpochData() {
      // Returns the base class epoch object itself, not a copy, so callers see the values that
      // storeMeasure and applyStoredMeasure write into it.
      return m_oEpochData;
    }
    
    /**
     * Returns the note being edited.
     * 
     * @return The handle of the note being edited.
     */    
    public long getPunNoteHandle() {
      // Callers should read the handle again after a save, because createPoint replaces it with a
      // new note.
      return punNoteHandle;
    }
    
    /**
     * Returns the CAD theme currently in use.
     * 
     * @return The CAD theme currently in use.
     */
    public String getThemeName() {
      return themeName;
    }
    
    /**
     * Sets the CAD theme to use for new data acquisition.
     * 
     * @param name The CAD theme to use for new data acquisition.
     */
    public void setThemeName(String name) {
      // stopAndFinish writes the value to the ini file, and initMeasureMode reads it back at the
      // next start.
      themeName = name;
    }

    /**
     * Returns the measure mode.
     * 
     * @return The measure mode; 0 is the plain topo survey.
     */
    public int getMeasMode() {
      return measMode;
    }

    /** New codes may be added to the library only in the plain topo survey. */
    public boolean isNewCodeAllowed() {
      return measMode == 0;
    }

    /**
     * Returns whether the user wants to save new points in the GPS memory.
     * 
     * @return {@code true} if the user wants to save new points in the GPS memory, 
     *         {@code false} otherwise.
     */
    public boolean isPunGpsToMem() {
      return punGpsToMem;
    }
    
    /**
     * Set whether the user wants to save new points in the GPS memory.
     * 
     * @param enable Whether the user wants to save new points in the GPS memory.
     */
    public void setPunGpsToMem(boolean enable) {
      // savePoint reads the flag to decide whether a GPS point is acquired; onExit stores it in
      // the ini file only for a GPS and topo profile.
      punGpsToMem = enable;
    }
    
    /**
     * Returns whether the user wants to save new points in the Totalstation memory.
     * 
     * @return {@code true} if the user wants to save new points in the Totalstation memory, 
     *         {@code false} otherwise.
     */
    public boolean isPunTsToMem() {
      return punTsToMem;
    }
    
    /**
     * Set whether the user wants to save new points in the Totalstation memory.
     * 
     * @param enable Whether the user wants to save new points in the Totalstation memory.
     */
    public void setPunTsToMem(boolean enable) {
      // savePoint reads the flag on the GPS page to decide whether a total station point is added
      // as well.
      punTsToMem = enable;
    }
    
    /**
     * Returns the handle of the point acquisition in use.
     * 
     * @return The handle of the point acquisition in use.
     */
    public long getAcquisPt() {
      // 0 when the intent carried no acquisition; the same handle goes back in the result intent
      // under the key it came with.
      return acquisPtHandle;
    }
    
    /**
     * Returns the handle of the OpzAcquisPt that collects all options related to the new Totalstation point.
     *  
     * @return The handle of the OpzAcquisPt that collects all options related to the new Totalstation point.
     */
    public long getOpzAcquisPtTs() {
      return opzAcquisPtTs;
    }
    
    /**
     * Returns the handle of the OpzAcquisPt that collects all options related to the new GPS point.
     *  
     * @return The handle of the OpzAcquisPt collecting all options related to a new GPS point. 
     */
    public long getOpzAcquisPtGps() {
      return opzAcquisPtGps;
    }

    /**
     * Initialize the flags about the measure.
     */
    protected void initMeasureMode() {
        // The capability checks run in order and the first one that holds decides. For example, an
        // instrument that accepts a measure type request and can output continuous angles, but not
        // angles with distance, gets both flags true and distance mode forced on.
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        if (!NativeLibGmw6cmsa.CEStrumentiTop_TypeMeasureCanBeRequest(pCTopo)) {
            // Instruments that do not accept a measure type request get both flags false and work
            // in distance mode.
            setMeasFlags(false, false);
            setDistMode(true);
        }
        else if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pCTopo)) {
            setMeasFlags(false, true);
            setDistMode(true);
        }
        else if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pCTopo)) {
            setMeasFlags(true, true);
            setDistMode(true);
        }
        else {
            setMeasFlags(true, true);
            // Only instruments without any of these capabilities restore the distance mode from
            // the ini file, default true; onExit writes the mode back under the same key.
            setDistMode(NativeLibGdk1io.GetBoolValueFromIni("TsMisOption", "bIsMeasDistMode", true));
        }
        themeName = NativeLibGdk1io.GetStringValueFromIni("GIS", "LastThemeUsed", "");
        // Mode 2 stores both kinds of points whatever the profile. In other modes only a GPS and
        // topo profile reads its last choice from the ini file; every other profile gets both
        // flags false.
        if (measMode == 2) {
            punGpsToMem = true;
            punTsToMem = true;
        }
        else if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(NativeLibGmw8flce.GetUserProf())) {
            punGpsToMem = NativeLibGdk1io.GetBoolValueFromIni("TsMisOption", "bIsMemPunGps", false);
            punTsToMem = NativeLibGdk1io.GetBoolValueFromIni("TsMisOption", "bIsMemPunTs", false);
        }
        else {
            punGpsToMem = false;
            punTsToMem = false;
        }
        // The restored theme is kept only when the library finds it and its entity type is 0 or 1;
        // a missing theme (lookup returns 0) or any other type empties themeName.
        long pLibGis = NativeLibGmw8flce.GetLibGis();
        long pThemeFound = NativeLibGmw2dtgis.LibGis_FindTheme(pLibGis, themeName);
        if (pThemeFound == 0L)
            themeName = "";
        else {
            int iType = NativeLibGmw2dtgis.LibGis_GetEntType(pLibGis, pThemeFound, true);
            if (iType != 1 && iType != 0)
                themeName = "";
        }
        // createPoint reads measMode, stationHandle and egnHandle, so initMeasureMode must run
        // after onCreate has read them from the intent.
        createPoint();
    }
    
    /**
     * Registers the speech commands.
     */
    @Override
    protected void initCommands() {
      // Three speech commands mirror the three buttons: confirm and measure act only while the
      // instrument reports that data can be requested, exit always runs.
      addCommand(new TopoAcquisConfirmCommand(this, R.string.speechcommand_topoacquis_conf_name, R.string.speechcommand_topoacquis_conf_key) {
          @Override
          public void execute() {
            if (NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(
                NativeLibGmw8flce.GetStrumentiTop()))
              onMeasureClicked();
          }
      });
      addCommand(new TopoAcquisMeasureCommand(this, R.string.speechcommand_topoacquis_meas_name, R.string.speechcommand_topoacquis_meas_key) {
          @Override
          public void execute() {
            if (NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(
                NativeLibGmw8flce.GetStrumentiTop()))
              doMeasure();
          }
      });
      addCommand(new TopoAcquisExitCommand(this, R.string.speechcommand_topoacquis_exit_name, R.string.speechcommand_topoacquis_exit_key) {
          @Override
          public void execute() {
            onExitClicked();
          }
      });
    }

    /**
     * Command executed when a page tab is selected.
     * @param pageId The identifier of the page tab it has been
     *            selected.
     */
    @Override
    protected void onPageSelected(int pageId) {
        // The base class handles the tab first; switchPage then does nothing when the chosen tab
        // is already shown.
        super.onPageSelected(pageId);
        switchPage(pageId);
    }

    /**
     * Function executed when Activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        soundPlayer = new SoundPlayer();
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.ltm_activity_mercurio_acqtopomainframe);

        btnPrismHeight  = (Button) findViewById(R.id.topoacqmain_btnPrismHeight);
        btnFirst  = (Button) findViewById(R.id.topoacqmain_btnfirst);
        btnSecond = (Button) findViewById(R.id.topoacqmain_btnsecond);
        btnThird  = (Button) findViewById(R.id.topoacqmain_btnthird);
        
        btnPrismHeight.setOnClickListener(listenerPrismHeight);
        btnFirst.setOnClickListener(listenerFirst);
        btnSecond.setOnClickListener(listenerSecond);
        btnThird.setOnClickListener(listenerThird);

        bubbleHandler = (JViewBubbleHandler)findViewById(R.id.topoacqmain_viewBubbleHandler);
        // The CAD fragment is found rather than created and lives for the activity's life.
        // currentPage starts null, so the first switchPage has no old page to check or remove.
        cadPage = (JTopoAcqPageCad) getFragmentManager().findFragmentById (R.id.topoacqmain_fraggrafview);
        currentPage = null;

        /* Remember to unregister myself from the library before going away */
        selfHandle = RegMySelf(hashCode());
        
        // Restore the state if necessary
        if (savedInstanceState != null) {
            // The handles are restored only as numbers: nothing here recreates the native objects,
            // and neither initMeasureMode nor the init task runs again, so this path depends on
            // those objects still being alive in the process.
            currPage  = savedInstanceState.getInt("nCurrPage");
            stationHandle = savedInstanceState.getLong("pStation");
            measMode = savedInstanceState.getInt("nMeasMode");
            egnHandle = savedInstanceState.getLong("pEgn");
            acquisPtHandle = savedInstanceState.getLong("pAcquisPt");
            isStation = savedInstanceState.getBoolean("bIsSta");
            redirect = savedInstanceState.getBoolean("bRedirect");
            opzAcquisPtTs = savedInstanceState.getLong("pOpzAcquisPtTs");
            opzAcquisPtGps = savedInstanceState.getLong("pOpzAcquisPtGps");
            startPage = savedInstanceState.getInt("nStartPage");
            punNoteHandle = savedInstanceState.getLong("pPunNote");
            punGpsToMem = savedInstanceState.getBoolean("bIsPunGpsToMem");
            punTsToMem = savedInstanceState.getBoolean("bIsPunTsToMem");
            autoMeasure = savedInstanceState.getBoolean("bAutoMeas");
            measCanChange = savedInstanceState.getBoolean("bMeasCanChange");
            measVisible = savedInstanceState.getBoolean("bMeasVisible");
            toConfirm = savedInstanceState.getBoolean("bIsToConfirm");
            themeName = savedInstanceState.getString("sThemeName");
            defDescription = savedInstanceState.getString("sDefDescription");
            restartContinuous = savedInstanceState.getBoolean("bRestartContinuosMode");
        } else {
            // On a fresh start the station, mode, target and acquisition come from the intent,
            // each defaulting to 0 or false when the extra is absent.
            startPage = 0;
            Intent intent = getIntent();
            stationHandle = intent.getLongExtra("argStation", 0L);
            measMode = intent.getIntExtra("argMeasMode", 0);
            egnHandle = intent.getLongExtra("argEgn", 0L);
            acquisPtHandle = intent.getLongExtra("argAcquisPt", 0L);
            isStation = intent.getBooleanExtra("argIsSta", false);
            redirect = intent.getBooleanExtra("argRedirect", false);
            
            /* Creating here the two temporary OpzAcquisPt: one for operations on Totalstation
             * points and another for operations on GPS points.
             * They are deleted at the end of the operations. 
             */
            opzAcquisPtTs = NativeLibGmw3dtsa.OpzAcquisPt_New(false);
            // Both option objects are owned by this activity until onExit deletes them.
            opzAcquisPtGps = NativeLibGmw3dtsa.OpzAcquisPt_New(false);

            // Must follow the intent reads above (see initMeasureMode). The task then starts the
            // operations in the background while its wait dialog is shown.
            initMeasureMode();
            // Passes an empty Void array; doInBackground casts the argument array back to Void[].
            initTask.execute(new Void[0]);
        }
        // The title is the base text followed by the station name.
        setTitle(getResources().getString(R.string.acqtopomain_basetitle) + NativeLibGmw3dtlc.Sta_GetNome(stationHandle));
        // switchPage runs before buildPageList so that setPages receives the page id switchPage
        // has just stored in currPage.
        switchPage(startPage);
        buildPageList();
        buildBarCommands();
    }
    
    /**
     * Function executed when application status is saved before being destroyed.
     *
     * @param bundle Extra data to save.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Every key written here is read back in onCreate under the same name, so a new persistent
        // field needs both sides. operationActive, continuousMode, suspended, measurePending,
        // trackingOrSearching and searchStarted are not saved and restart at their defaults.
        bundle.putInt("nCurrPage", currPage);
        bundle.putLong("pStation", stationHandle);
        bundle.putInt("nMeasMode", measMode);
        bundle.putLong("pEgn", egnHandle);
        bundle.putLong("pAcquisPt", acquisPtHandle);
        bundle.putBoolean("bIsSta", isStation);
        bundle.putBoolean("bRedirect", redirect);
        bundle.putLong("pOpzAcquisPtTs", opzAcquisPtTs);
        bundle.putLong("pOpzAcquisPtGps", opzAcquisPtGps);
        bundle.putInt("nStartPage", startPage);
        bundle.putLong("pPunNote", punNoteHandle);
        bundle.putBoolean("bIsPunGpsToMem", punGpsToMem);
        bundle.putBoolean("bIsPunTsToMem", punTsToMem);
        bundle.putBoolean("bAutoMeas", autoMeasure);
        bundle.putBoolean("bMeasCanChange", measCanChange);
        bundle.putBoolean("bMeasVisible", measVisible);
        bundle.putBoolean("bIsToConfirm", toConfirm);
        bundle.putString("sThemeName", themeName);
        bundle.putString("sDefDescription", defDescription);
        bundle.putBoolean("bRestartContinuosMode", restartContinuous);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Function executed when the Activity is requested to be stopped.
     */
    @Override
    protected void onExit() {
      // Unregisters with the handle from onCreate; zeroing it makes a second onExit call skip the
      // native call.
      if (selfHandle != 0L)
        UnregMySelf(selfHandle);
      selfHandle = 0L;
      if (soundPlayer != null) {
        soundPlayer.release();
      }
      // The note's description is kept in defDescription before the note goes away. Only the files
      // named by the current working note are deleted; createPoint replaces notes without deleting
      // any file.
      if (punNoteHandle != 0L) {
        defDescription = NativeLibGmw2dtgn.Egn_GetSecScri(punNoteHandle);
        String sketchPicture = NativeLibGmw2dtgn.Egn_GetNomeSchizzo(punNoteHandle);
        /* Delete the sketch picture file */
        if (!sketchPicture.isEmpty())
          (new File(sketchPicture)).delete();
        /* Delete the pictures of the note (indices 1 to 5) */
        for (int i = 1; i < 6; i++) {
          // Picture slots 1 to 5, the same range savePoint copies to a new point; an empty name
          // means the slot holds no picture.
          String pictureName = NativeLibGmw2dtgn.Egn_GetNomeFoto(punNoteHandle, i);
          /* Delete the picture */
          if (!pictureName.isEmpty())
              (new File(pictureName)).delete();
        }
        // The note is deleted only after its file names have been read, then the handle is zeroed.
        NativeLibGmw2dtgn.Egn_Delete(punNoteHandle);
        punNoteHandle = 0L;
      }

      // Delete the temporary Totalstation options
      NativeLibGmw3dtsa.OpzAcquisPt_Delete(opzAcquisPtTs);
      // Store the options about new GPS points in the ini file
      NativeLibGmw3dtsa.OpzAcquisPt_SetInIni(opzAcquisPtGps);
      // The GPS options are stored in the ini file before deletion, while the total station
      // options are discarded; both handles are then set to 0.
      NativeLibGmw3dtsa.OpzAcquisPt_Delete(opzAcquisPtGps);
      opzAcquisPtTs  = 0L;
      opzAcquisPtGps = 0L;
      // Written under the key that initMeasureMode reads for instruments without continuous
      // output.
      NativeLibGdk1io.WriteBoolValueInIni("TsMisOption", "bIsMeasDistMode", isDistMode());
      // Matches initMeasureMode, which reads these two flags only for a GPS and topo profile.
      if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(NativeLibGmw8flce.GetUserProf())) {
        NativeLibGdk1io.WriteBoolValueInIni("TsMisOption", "bIsMemPunGps", punGpsToMem);
        NativeLibGdk1io.WriteBoolValueInIni("TsMisOption", "bIsMemPunTs", punTsToMem);
      }
      super.onExit();
    }
    
    /**
     * Handles the "Search" first command.
     */
    @Override
    protected void searchCad() {
        // The four search handlers share two guards: an instrument third function state of 2
        // refuses the search with a toast only, and a station whose X, Y or AnCoAz is outside the
        // limit gives an error toast and sound.
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        if (NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(pCTopo) == 2) {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double dX = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
        double dY = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
        double dAnCoAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
        if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY) && NativeLibMercurio.isWithinLimit(dAnCoAz)) {
            // The vertical angle defaults to 100.0. When the profile's GetMotorTpStRot setting is
            // 1 and the epoch value is valid, the current vertical angle from the epoch (its
            // longitude field, see storeMeasure) is used instead.
            double dAngle = 100.0;
            if (NativeLibGmw2scom.UserProfile_GetMotorTpStRot(NativeLibGmw8flce.GetUserProf()) == 1 && NativeLibMercurio.isWithinLimit(m_oEpochData.longitude))
                dAngle = m_oEpochData.longitude;
            // The native library builds and runs the search with this activity's registration
            // handle.
            NativeLibGmw9obld.ObjBuildSetPntToFind_CreateAndExecute(NativeLibGmw8flce.GetMeridDati(), stationHandle, dAngle, selfHandle);
        } else {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
            soundPlayer.playAcqError();
        }
    }
    
    /**
     * Handles the "Search" second command.
     */    
    @Override
    protected void searchGps() {
        long instrument = NativeLibGmw8flce.GetStrumentiTop();
        if (NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(instrument) == 2) { 
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double dX = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
        double dY = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
        double dAnCoAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
        if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY) && NativeLibMercurio.isWithinLimit(dAnCoAz)) {
            double _dAngle = 100.0;
            if (NativeLibGmw2scom.UserProfile_GetMotorTpStRot(NativeLibGmw8flce.GetUserProf()) == 1) {
                if (NativeLibMercurio.isWithinLimit(m_oEpochData.longitude))
                    _dAngle = m_oEpochData.longitude;
            }
            // The target point is computed from the GPS acquisition; when CalcPnt fails the method
            // ends with no message.
            long pCPtToMove = NativeLibGmw9obbp.CCalcPntToMove_New(NativeLibGmw8flce.GetMeridDati(), acquisPtHandle);
            double dPnt[] = new double[2];
            if (NativeLibGmw9obbp.CCalcPntToMove_CalcPnt(pCPtToMove, dPnt)) {
                double dPntX = dPnt[0];
                double dPntY = dPnt[1];
                // The horizontal angle is AngoloDaAsseRifer of the station-to-point offsets minus
                // the station AnCoAz, passed through LimiteAng0_400. For a station at (100, 200)
                // and a point at (130, 240), the offsets are 30 and 40.
                double dAngle = NativeLibGdk0lang.LimiteAng0_400(NativeLibGdk0lang.AngoloDaAsseRifer(dPntX - NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle), dPntY - NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle)) - NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle));
                runThirdFunction(dAngle, _dAngle);
            }
        } else {
            soundPlayer.playAcqError();
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the "Search" third command.
     */
    @Override
    protected void searchLastPoint() {
        long instrument = NativeLibGmw8flce.GetStrumentiTop(); 
        if (NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(instrument) == 2) { 
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double dX = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
        double dY = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
        double dAnCoAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
        if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY) && NativeLibMercurio.isWithinLimit(dAnCoAz)) {
            /* Find the last total station point */
            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            // The current station's last point sits at index size − 1; with 12 points that is
            // index 11. Its stored horizontal and vertical angles are reused directly, with no
            // coordinate computation.
            long pCurrSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pLibCmp);
            long pLastPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(pLibCmp, pCurrSta, NativeLibGmw3dtlc.LibCmp_GetPunArSize(pLibCmp, pCurrSta) - 1);
            double dAngOriz = NativeLibGmw3dtlc.Pun_GetAngOriz(pLastPun);
            double dAngVert = NativeLibGmw3dtlc.Pun_GetAngVert(pLastPun);
            // Invalid angles give a toast only, without the error sound used for an invalid
            // station.
            if (NativeLibMercurio.isWithinLimit(dAngOriz) && NativeLibMercurio.isWithinLimit(dAngVert))
                runThirdFunction(dAngOriz, dAngVert);
            else
                CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
        } else {
            soundPlayer.playAcqError();
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the "Search" fourth command.
     */
    @Override
    protected void searchFromPoint() {
        long instrument = NativeLibGmw8flce.GetStrumentiTop();
        if (NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(instrument) == 2) {
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_InsOn, Toast.LENGTH_LONG).show();
            return;
        }
        double dX = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
        double dY = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
        double dAnCoAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
        // A valid station opens the point tree with bFind true, so the pick returns as request
        // 16080 and onActivityResult aims the instrument at it.
        if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY) && NativeLibMercurio.isWithinLimit(dAnCoAz))
            startSelectPoint(true);
        else {
            soundPlayer.playAcqError();
            CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidSta, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Searches the prism at the given angles.
     *
     * @param dAng1 First angle given by the user. 
     * @param dAng2 Second angle given by the user.
     */
    public void onDlgCommandSearch(double dAng1, double dAng2) {
        // Angles entered by the user go straight to the instrument; no station or instrument check
        // happens here.
        runThirdFunction(dAng1, dAng2);
    }

    /**
     * Sets the {@code measCanChange} and {@code measVisible} flags.
     *
     * @param sta Value for {@code measCanChange}.
     * @param dyn Value for {@code measVisible}.
     */
    void setMeasFlags(boolean sta, boolean dyn) {
        measCanChange = sta;
        measVisible = dyn;
    }

    /**
     * Executes the bar command with the given identifier.
     */
    @Override
    protected boolean isCommandEnabled(int commandId) {
      // Runs the command with the given id rather than only testing it: super's result is ignored,
      // case 0 returns false and every other id, unknown ones included, returns true. The ids
      // match those built in buildBarCommands.
      super.isCommandEnabled(commandId);
      switch (commandId) {
        case 0:
            // Laser
            runFirstFunction();
            // The bar is rebuilt after the laser or the second function runs, because its icons
            // come from the function states that buildBarCommands reads.
            buildBarCommands();
            return false;
        case 1:
            // Instrument second function
            runSecondFunction();
            buildBarCommands();
            break;
        case 2:
            openMotorOptions();
            break;
        case 3:
          // Saves the current file under the name the library reports and tells the user with a
          // toast whether it worked.
          if (NativeLibGmw8flce.SalvaFileFCE(NativeLibGmw8flce.GetNomeFileFCE(), true)) {
            CustomToast.makeInfoToast(this, R.string.toastMsgFileSaved, Toast.LENGTH_LONG).show();
          } else {
            CustomToast.makeErrorToast(this, R.string.toastMsgFileNotSaved, Toast.LENGTH_LONG).show();
          }
          break;
        case 4:
          // Open the CAD view
          if (cadPage != null) {
            cadPage.openCadView(this);
          }
          break;
        case 5:
          // Open the Layers dialog
          if (cadPage != null) {
            cadPage.openLayersDialog(this);
          }
          break;
        case 6:
          // Open the Drawings dialog
          if (cadPage != null) {
            cadPage.openDrawingsDialog(this);
          }
          break;

        // Case 7 falls through into case 8; commandId == 8 is true only for the codes command, so
        // the same dialog shows codes for 8 and themes for 7.
        case 7:
            // Open the Themes dialog
        case 8:
        // Open the Codes dialog
        {
          if (cadPage != null) {
            cadPage.openEgnDisplayDialog(this, commandId == 8);
          }
        }
          break;

        case 9:
          // Open the point distance dialog
          if (cadPage != null) {
            cadPage.openPointDistDialog(this);
          }
          break;
        default:
      }
      return true;
    }

    //##------------------------------------------------------------------------
    // General UI events
    //##------------------------------------------------------------------------

    /**
     * Builds the tab pages and adds them to action bar.
     */
    private void buildPageList() {
        // Page ids must match the cases in switchPage: 0, 1 and 5 are always listed, 4 only with a
        // motor or remote instrument, 3 only for a GPS and topo profile, and the CAD page -1 comes
        // last. There is no page 2.
        ArrayList<ActionBarActivity.PageItem> pageItems = new ArrayList<ActionBarActivity.PageItem>();
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.acqtopomain_pagedati), 0, R.drawable.lgm_gpspagedati));
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.acqtopomain_pageedit), 1,  R.drawable.lgm_gpspagemeas));
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.acqtopomain_pagespec), 5, R.drawable.ltm_topopagespec));
        if (hasMotorOrRemote())
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.acqtopomain_pagerobot), 4, R.drawable.ltm_topopagerobot));
        if (hasGpsProfile())
            pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.acqtopomain_pagegps), 3,  R.drawable.ltm_topopagegps));
        pageItems.add(new ActionBarActivity.PageItem(getResources().getString(R.string.acqgpsmain_pagecad), -1,  R.drawable.mer_menucad_mini));
        // The tab for currPage is selected, which is why onCreate calls switchPage first.
        setPages(pageItems, currPage);
    }

    /**
     * Builds the bar commands.
     */
    private void buildBarCommands() {
        // Command ids 0 to 9 match the switch in isCommandEnabled. The laser command 0 appears
        // only with a valid protocol and a first function state from 1 to 4, each state with its
        // own icon.
        ArrayList<ActionBarActivity.CommandItem> commandItems = new ArrayList<ActionBarActivity.CommandItem>();
        int iTitle1 = 0;
        int iIcon1  = 0;
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        
        // do not display if there is no Laser
        if (!NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(pCTopo))
          iIcon1 = 0;
        else {
          switch (NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(pCTopo)) {
          case 1:
            iIcon1 = R.drawable.lbs_topo1stcmdstat0;
            break;
          case 2:
            iIcon1 = R.drawable.lbs_topo1stcmdstat1;
            break;
          case 3:
            iIcon1 = R.drawable.lbs_topo1stcmdstat2;
            break;
          case 4:
            iIcon1 = R.drawable.lbs_topo1stcmdstat3;
            break;
          default:
            iIcon1 = 0;
            break;
          }
        }
        if (iIcon1 != 0)
          commandItems.add(new ActionBarActivity.CommandItem(0, R.string.barcommand_laser, iIcon1));

        // The second command 1 also needs a valid protocol: states 2 and 3 share one title and
        // icon, state 1 uses the collimation title, and any other state leaves iTitle1 at 0 so the
        // command is not added. Commands 2 to 9 are always added.
        if (!NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(pCTopo))
          iTitle1 = 0;
        else {
          switch (NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(pCTopo)) {
          case 2:
          case 3:
            iTitle1 = R.string.barcommand_topo2ndcmd;
            iIcon1  = R.drawable.lbs_topo2ndcmdstat2;
            break;
          case 1:
            iTitle1 = R.string.barcommand_collima;
            iIcon1  = R.drawable.lbs_topo2ndcmdstat0;
            break;
          default:
            iIcon1 = 0;
            break;
          }
        }
        if (iTitle1 != 0 && iIcon1 != 0)
          commandItems.add(new ActionBarActivity.CommandItem(1, iTitle1, iIcon1));
        
        commandItems.add(new ActionBarActivity.CommandItem(2, R.string.barcommand_optgen, R.drawable.ste_topotbarsettings));
        commandItems.add(new ActionBarActivity.CommandItem(3, R.string.barcommand_filesave, R.drawable.mer_filesave));
        commandItems.add(new ActionBarActivity.CommandItem(4, R.string.barcommand_menucad, R.drawable.ste_menucad_mini));
        commandItems.add(new ActionBarActivity.CommandItem(5, R.string.barcommand_optlay,  R.drawable.mer_optlay));
        commandItems.add(new ActionBarActivity.CommandItem(6, R.string.barcommand_optdraw, R.drawable.mer_optdraw));
        commandItems.add(new ActionBarActivity.CommandItem(7, R.string.barcommand_optpttop, R.drawable.mer_optpttop));
        commandItems.add(new ActionBarActivity.CommandItem(8, R.string.barcommand_optcodes, R.drawable.mer_optpttop));
        commandItems.add(new ActionBarActivity.CommandItem(9, R.string.barcommand_optpntdist, R.drawable.mer_optpntdist));
        setCommands(commandItems);
    }

    /**
     * Switches to the page indicated by the parameter.
     *
     * @param pageId
     *            The identifier of the page to switch.
     */
    public void switchPage(int pageId) {
      // Choosing the page already shown does nothing, including the continuous mode and bubble
      // changes below.
      if (pageId == currPage)
        return;

      // Leaving the robot page: restore the continuous mode
      if (currPage == 4) {
        // currPage still holds the old page here. Leaving the robot page sets the busy option
        // again, and startContinuous restarts output only if stopContinuous found continuous mode
        // on when that page was entered.
        setMeasuringBusy(true);
        startContinuous();
      }

      // Entering the robot page: stop the continuous mode
      if (pageId == 4) {
        // Entering the robot page clears the busy option and stops continuous output;
        // stopContinuous remembers the previous state in continuousMode.
        setMeasuringBusy(false);
        stopContinuous();
      }

      // Show or hide the bubble handler
      if (currPage == 1)
        bubbleHandler.setVisibility(View.VISIBLE);
      else if (pageId == 1)
        bubbleHandler.setVisibility(View.INVISIBLE);

      if (currentPage != null) {
        currentPage.isReady();
      }

      FragmentManager fragmentMgr = getFragmentManager();
      FragmentTransaction fragmentTx = fragmentMgr.beginTransaction();
      switch (pageId) {
      // CAD page: remove the page fragment
      case -1: {
        // The CAD page has no page fragment: the current one is removed, and computePageWidth
        // gives the panel width 0. Every other listed id creates a new fragment; an unlisted id
        // keeps currentPage as it is, and that fragment is placed again below.
        if (currentPage != null) {
          fragmentTx.remove(currentPage);
        }
        currentPage = null;
        break;
      }
      case 0:
        currentPage = new TopMeasureFragment2();
        break;
      case 1:
        currentPage = new TopoMeasureFragment();
        break;
      case 3:
        currentPage = new TopGpsFragment();
        break;
      case 4:
        currentPage = new RobotMeasureFragment();
        break;
      case 5:
        currentPage = new TopoSpecFragment();
        break;
      default:
      }
      // currPage changes before updatePageTitle and computePageWidth run, because both depend on
      // the new page.
      currPage = pageId;

      // Title of the page changes
      updatePageTitle(currPage);
      // The GPS page shows the antenna height on the prism button; every other page shows the
      // prism height.
      if (currPage == 3) {
        updateAntennaHeightLabel();
      } else {
        onPrismChanged();
      }
      
      // Handle the fragment transition if required to change page
      LinearLayout linearLayout = (LinearLayout) findViewById(R.id.topoacqmain_layPage);
      // The panel width from computePageWidth and full height are set before the fragment is
      // placed.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          computePageWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
      linearLayout.setLayoutParams(layoutParams);
      if (currentPage != null) {
        fragmentTx.replace(R.id.topoacqmain_layPage, currentPage);
      }
      fragmentTx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      fragmentTx.commit();
      // Running the pending transactions here carries out the fragment change before switchPage
      // returns, instead of later on the main thread.
      fragmentMgr.executePendingTransactions();
    }

    /**
     * Checks whether the instrument has motor capabilities or is a remote instrument.
     *
     * @return true if instrument has a motor or remote, false otherwise.
     */
    public boolean hasMotorOrRemote() {
        // Either a motor or a remote instrument is enough; buildPageList uses this to offer the
        // robot page 4.
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        boolean bHasMotor = NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(pCTopo);
        boolean bIsRemote = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(pCTopo);
        return bHasMotor || bIsRemote;
    }

    /**
     * Checks whether the user profile is both a GPS and a topo profile.
     *
     * @return true if the user profile is a topo and gnss profile, false otherwise.
     */
    public boolean hasGpsProfile() {
        // buildPageList uses this to offer the GPS page 3.
        return NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(NativeLibGmw8flce.GetUserProf());
    }

    /**
     * Computes the width of the page panel.
     *
     * @return The width of the page panel.
     */
    private int computePageWidth() {
      // Panel width by page: 0 for the CAD page, the whole screen width on page 1, otherwise three
      // sevenths of the width plus 20 pixels. The integer division comes first: width 1280 gives
      // 1280 / 7 = 182, times 3 is 546, plus 20 is 566.
      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      if (currPage == -1) {
        return 0;
      }
      else if (currPage == 1) {
        return size.x;
      }
      else {
        return size.x / 7 * 3 + 20;
      }
    }

    /**
     * The {@code BACK} device button is not handled by this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For BACK the event is reported as not handled and the base Activity is not called, so
        // its handling of that key is skipped; leaving goes through the Exit button or the home
        // item.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case android.R.id.home:
        // Handles the event when the application icon is clicked
        setResultAndFinish(RESULT_CANCELED);
        return true;
      }

      return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms the current measure, or requests a measure to confirm if it is not complete.
     */
    void onMeasureClicked() {
      // The current page can refuse the confirm; then nothing is measured or saved.
      if (currentPage != null && !currentPage.isReady()) {
        return;
      }
      // A complete measure is saved as a real point. On an instrument with continuous angle and
      // distance output whose operations flag is set, the operations are restarted and the flag
      // cleared, the same step doMeasure takes in that state.
      if (isMeasureComplete()) {
        if (currentPage != null)
          currentPage.resetDescr();
        savePoint(true);
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pCTopo) && isOperationActive()) {
          NativeLibGmw6cmsa.CEStrumentiTop_DoStartOperationsOnDlg(pCTopo, false);
          setOperationActive(false);
        }
      }
      else if (currPage != 3) {
        // Outside the GPS page an incomplete measure is requested first; because toConfirm is set,
        // storeMeasure saves the point once the values are complete.
        toConfirm = true;
        doMeasure();
      }
      else {
        // On the GPS page without a complete total station measure, savePoint(false) tries a
        // GPS-only save: it fails with a toast in orientation modes, and the note is never added
        // as a library point on this path.
        savePoint(false);
      }
    }

    /**
     * Requests a measure to the instrument, or pauses/resumes the continuous output.
     */
    void doMeasure() {
      if (currentPage != null)
        currentPage.resetDescr();
      long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
      long pUserProf = NativeLibGmw8flce.GetUserProf();
      int nCheck = 0;
      // Instruments with continuous angle and distance output take no single measure here: the
      // button starts or stops the operations, flips the flag and refreshes the buttons.
      if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pCTopo)) {
        if (isOperationActive()) {
          NativeLibGmw6cmsa.CEStrumentiTop_DoStartOperationsOnDlg(pCTopo, false);
          setOperationActive(false);
        }
        else {
          NativeLibGmw6cmsa.CEStrumentiTop_DoStopOperationsOnDlg(pCTopo);
          setOperationActive(true);
        }
        updateButtons();
        return;
      }
      // When UserProfile_GetMotorModMisColl returns 1 and the protocol is valid, a second function
      // state of 1 or 3 for which CheckVldt2ndFunction returns 0 runs the default second function
      // first; a nonzero result skips the measure below.
      if (NativeLibGmw2scom.UserProfile_GetMotorModMisColl(pUserProf) == 1
          && NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(pCTopo)) {
        int n2ndFunction = NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(pCTopo);
        if ((n2ndFunction == 1 || n2ndFunction == 3) && NativeLibGmw6cmsa.CEStrumentiTop_CheckVldt2ndFunction(pCTopo) == 0) {
          nCheck = runDefaultSecondFunction();
        }
      }
      // Measure now unless a check dialog has been opened
      if (nCheck == 0) {
        // measurePending is set before the request so the arriving epoch plays the sound, and
        // clearMeasure wipes the note values so isMeasureComplete waits for the new measure
        // instead of the previous one. The 5006 result branch runs the same three steps.
        measurePending = true;
        clearMeasure();
        NativeLibGmw6cmsa.CEStrumentiTop_DoMeasureOnStation(pCTopo, isDistMode());
      }
    }

    /**
     * Closes the activity; ignored if already requested.
     */
    void onExitClicked() {
      // searchStarted is set before stopping, so a second press or an exit speech command returns
      // at once while finishing is under way.
      if (searchStarted) {
        return;
      }
      searchStarted = true;
      if (currentPage != null)
        currentPage.resetDescr();
      stopAndFinish(RESULT_CANCELED);
    }
    
    /**
     * Predicate returning {@code true} when data acquisition is complete, {@code false} otherwise.
     */
    boolean isMeasureComplete() {
      // Distance mode needs only a valid Pun_GetDistInc value; angle mode needs both angles. In
      // angle mode, a valid horizontal angle with an out-of-limit vertical angle is not complete.
      if (isDistMode()) {
        return NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetDistInc(punNoteHandle));
      }
      else {
        return NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetAngOriz(punNoteHandle))
            && NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetAngVert(punNoteHandle));
      }
    }
    
    /**
     * Stops the instrument and finish the activity.
     */
    void stopAndFinish(int result) {
      // The theme is written before finishing so initMeasureMode finds it at the next start, and
      // the instrument operations stop before the result is set.
      NativeLibGdk1io.WriteStringValueInIni("GIS", "LastThemeUsed", themeName);
      NativeLibGmw6cmsa.CEStrumentiTop_DoStopOperationsOnDlg(NativeLibGmw8flce.GetStrumentiTop());
      setResultAndFinish(result);
    }

    /**
     * Finishes the current page and sets the return result.
     * 
     * @param result Return result.
     */
    private void setResultAndFinish(int result) {
      // The result intent returns the acquisition and target handles under the same keys the
      // starting intent used.
      setTopoMeasActive(false);
      Intent intent = new Intent();
      intent.putExtra("argAcquisPt",acquisPtHandle);
      intent.putExtra("argEgn",egnHandle);
      setResult(result, intent);
      finish();
    }

    /** 
     * Stores or restores the last distance and vertical angle of the instrument.
     */
    void applyStoredMeasure() {
      long pCTopo;
      double dDistIncl, dAngVert;
      pCTopo = NativeLibGmw8flce.GetStrumentiTop();
      // Only instruments with continuous angle output take part. Status 1 stores the epoch's
      // distance (latitude field) and vertical angle (longitude field) in the instrument object;
      // status 2 copies both stored values back into the epoch and raises it to status 1, but only
      // when both are valid.
      if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pCTopo)) {
        switch (m_oEpochData.status) {
          case 1:
            // Store the distance and vertical angle
            NativeLibGmw6cmsa.CEStrumentiTop_SetLastStoredDistIncl(pCTopo, m_oEpochData.latitude);
            NativeLibGmw6cmsa.CEStrumentiTop_SetLastStoredAngVert(pCTopo, m_oEpochData.longitude);
            break;
          case 2:
            // Restore the stored distance and vertical angle
            dDistIncl = NativeLibGmw6cmsa.CEStrumentiTop_GetLastStoredDistIncl(pCTopo);
            dAngVert = NativeLibGmw6cmsa.CEStrumentiTop_GetLastStoredAngVert(pCTopo);
            if (NativeLibMercurio.isWithinLimit(dDistIncl) && NativeLibMercurio.isWithinLimit(dAngVert)) {
              m_oEpochData.latitude = dDistIncl;
              m_oEpochData.longitude = dAngVert;
              m_oEpochData.status = 1;
            }
            break;
          default:
            break;
        }
      }
    }
    
    /**
     * Sets whether the status updates from the instrument are ignored.
     * 
     * @param b Whether the status updates are ignored.
     */
    public void setSuspended(boolean b) {
            suspended = b;
    }
    
    /**
     * Returns whether the status updates from the instrument are ignored.
     * 
     * @return Whether the status updates are ignored.
     */
    public boolean isSuspended() {
            return suspended;
    }

    /** Returns whether the exit button has already been pressed. */
    public boolean isSearching() {
      return searchStarted;
    }

    @Override
    public void onEpochProcessed() {
      // The base class runs first. Flags 0 marks a valid epoch: its status is kept for the check
      // and storeMeasure runs. Flags 2, 6, 7 and 8 reset the note, and other flags change nothing
      // here.
      super.onEpochProcessed();
      if (suspended) {
        return;
      }
      long instrument = NativeLibGmw8flce.GetStrumentiTop();
      int nStatus = 0;
      if (m_oEpochData.flags == 0) {
        nStatus = m_oEpochData.status; // Valid data
        storeMeasure();
      }
      else if (m_oEpochData.flags == 2
          || m_oEpochData.flags == 6 
          || m_oEpochData.flags == 8
          || m_oEpochData.flags == 7) {
        onMeasureReset();
      }
      // While restartContinuous holds, the status check is sent after every epoch except flags 9
      // and 10, with nStatus 0 for any epoch that was not valid. For example, flags 6 resets the
      // note and then sends the check with status 0.
      if (restartContinuous && m_oEpochData.flags != 9 && m_oEpochData.flags != 10)
        NativeLibGmw6cmsa.CEStrumentiTop_DoCheckStatusAfterMeas(instrument, nStatus);
    }

    /** Stores the measure. */
    public void storeMeasure() {
      boolean sound, save;
      long pLibCmp;
      // Only statuses 1 and 2 carry a measure.
      if (!((m_oEpochData.status == 1) || (m_oEpochData.status == 2))) {
        // Not a valid measure
        return;
      }
      // sound is read before applyStoredMeasure, which can raise a status-2 epoch to status 1;
      // such an epoch is stored but plays no sound and leaves measurePending set.
      sound = (m_oEpochData.status == 1);
      pLibCmp = NativeLibGmw8flce.GetLibCmp();
      applyStoredMeasure();
      if (punNoteHandle != 0L) {
        // The epoch fields carry the total station measure: by the argument order savePoint uses
        // for Pun_SetDtIntAng, latitude is the distance, longitude the vertical angle and altitude
        // the horizontal angle. Prism data from the archive and the absolute coordinates are then
        // refreshed on the note.
        NativeLibGmw3dtlc.Pun_SetDtIntAng(punNoteHandle, m_oEpochData.latitude, m_oEpochData.longitude, m_oEpochData.altitude);
        NativeLibGmw3dtlc.Pun_SetAltPrisma(punNoteHandle, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
        NativeLibGmw3dtlc.Pun_SetPrismType(punNoteHandle, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
        NativeLibGmw3dtlc.Pun_SetPrismOffset(punNoteHandle, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
        NativeLibGmw3dtlc.Pun_SetPrismAperture(punNoteHandle, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());
        NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(punNoteHandle, NativeLibGmw3dtlc.LibCmp_IsFile3D(pLibCmp), pLibCmp);
      }
      
      // The page and the CAD markers are redrawn with the updated note.
      if (currentPage != null)
        currentPage.refreshNote();
      if (cadPage != null)
        cadPage.drawMarkers();
      
      // Signal the arrival of the requested measure
      if (measurePending) {
        if (sound) {
          measurePending = false;
          soundPlayer.playDataArrived();
        }
      }
      if (toConfirm && isMeasureComplete()) {
          toConfirm = false;
          if (currentPage != null)
            currentPage.resetDescr();
          // In the orientation modes savePoint closes the activity. The status check after each
          // measure (see onEpochProcessed) therefore keeps running only in plain survey mode.
          restartContinuous = (measMode == 0);
          // savePoint(true) adds the point; in orientation modes it also finishes the activity.
          save = true;
          savePoint(save);
      }
    }

    /**
     * Invalidates the measured values of the note.
     */
    @Override
    public void onMeasureReset() {
      // All three measured values of the note become 1.7E200, the constant checkPointValid
      // compares Pun_GetDato0 with, and the coordinates are recomputed; the page and the CAD
      // markers are then refreshed.
      super.onMeasureReset();
      long pLibCmp = NativeLibGmw8flce.GetLibCmp();
      if (punNoteHandle != 0L) {
        NativeLibGmw3dtlc.Pun_SetDtIntAng(punNoteHandle, 1.7E200, 1.7E200, 1.7E200);
        NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(punNoteHandle, NativeLibGmw3dtlc.LibCmp_IsFile3D(pLibCmp), pLibCmp);
      }
      if (currentPage != null)
        currentPage.refreshNote();
      if (cadPage != null)
        cadPage.refreshMarkers();
    }

    /**
     * Drops a pending confirmation when no measure arrived.
     */
    void cancelPendingConfirm() {
      // Acts only while a confirm is pending: the pending save is dropped with an error sound and
      // a toast.
      if (toConfirm) {
        toConfirm = false;
        soundPlayer.playAcqError();
        CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgNoMeasNoMem, Toast.LENGTH_LONG).show();
      }
    }

    /**
     * Passes the new satellite data to the point acquisition.
     */
    @Override
    public void onEpochEnd() {
      // New satellite data goes to the GPS acquisition and is checked against the GPS options; the
      // page receives the data even when no acquisition exists.
      super.onEpochEnd();
      if (acquisPtHandle != 0L) {
        NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat(acquisPtHandle, m_hSatData);
        NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett(acquisPtHandle, opzAcquisPtGps, 0L, false);
      }
      if (currentPage != null)
        currentPage.onEgnChanged(m_hSatData);
    }

    /**
     * Restores the initial measure.
     */
    void clearMeasure() {
      // Reset the measured values of the note
      NativeLibGmw3dtlc.Pun_AnnullaLeVarPun(punNoteHandle);
      
      // After the note values are wiped, the page saves its state and the CAD view goes back to
      // its restored zoom.
      if (currentPage != null)
        currentPage.onSaveState();

      // Restore the view
      cadPage.zoomRestore();
    }
    
    /** Creates a new point. Stores the previous name and description. */
    protected void createPoint() {
      // The previous note's description is kept for the next note. Its vertex link, which
      // savePoint also gave to the saved point, is cleared before Egn_Delete, so the note is
      // deleted without that link.
      if (punNoteHandle != 0L) {
        defDescription = NativeLibGmw2dtgn.Egn_GetSecScri(punNoteHandle);
        NativeLibGmw2dtgn.Egn_SetEntVert(punNoteHandle, 0L);
        NativeLibGmw2dtgn.Egn_Delete(punNoteHandle);
      }
      // The new note is bound to the station.
      punNoteHandle = NativeLibGmw3dtlc.Pun_New(0L, false, stationHandle, 0L);
      // The plain survey proposes the next library name and gives the GPS options the same name;
      // orientation modes reuse the target's name for both.
      if (measMode == 0) {
        // Propose topo shot name
        String proposalName = NativeLibGmw5ucsa.StoreLibPt_GetNextNomeLibCmp(stationHandle);
        NativeLibGmw2dtgn.Egn_SetNome(punNoteHandle, proposalName);
        NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(opzAcquisPtGps, proposalName);
      }
      else {
        // Use the name of the target point
        NativeLibGmw2dtgn.Egn_SetNome(punNoteHandle, NativeLibGmw2dtgn.Egn_GetNome(egnHandle));
        NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(opzAcquisPtGps, NativeLibGmw2dtgn.Egn_GetNome(egnHandle));
      }
      // The carried description and the current prism height go onto the new note; after a point
      // saved with description wall, the next note starts with wall.
      NativeLibGmw2dtgn.Egn_SetSecScri(punNoteHandle, defDescription);
      NativeLibGmw3dtlc.Pun_SetAltPrisma(punNoteHandle, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
      if (currentPage != null)
        currentPage.refreshNote();
    }
    
    /**
     * Initializes the measure.
     */
    void initOperations() {
        // Runs on the InitOperationsTask worker thread. The instrument turns to the target only
        // when a redirect was asked for in an orientation mode.
        if (redirect && measMode >= 1)
            rotateToTarget();
        // Setup the point acquisition options
        if (acquisPtHandle != 0L && opzAcquisPtGps != 0L) {
            // When a GPS acquisition and its options exist, the options get acquisition style 0
            // and method 100 before the operations start.
            NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtStyle(opzAcquisPtGps, 0);
            NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtMethod(opzAcquisPtGps, 100);
        }
        // Start operations
        NativeLibGmw6cmsa.CEStrumentiTop_DoStartOperationsOnDlg(NativeLibGmw8flce.GetStrumentiTop(), false);
    }
    
    /**
     * Sets the codes of the given point from the target point.
     *
     * @param pPt The point handle to set.
     */
    void fillPointCodes(long pPt) {
      // Codes come from the target. Code 2 copies isStation; only for a non-station target, code 1
      // follows a valid target Z and code 0 valid X and Y; code 25 is set when code 0 or 2 is set.
      // A non-station target with valid X and Y but no Z gets 2 off, 1 off, 0 on, 25 on.
      boolean ebValue = false;
      NativeLibGmw2dtgn.Egn_SetCode(pPt, 2, isStation);
      if (!isStation) {
        NativeLibGmw2dtgn.Egn_SetCode(pPt, 1, NativeLibMercurio.isWithinLimit(NativeLibGmw2dtgn.Egn_GetCoordZ(egnHandle)));
        ebValue = NativeLibMercurio.isWithinLimit(NativeLibGmw2dtgn.Egn_GetCoordX(egnHandle)) && 
                  NativeLibMercurio.isWithinLimit(NativeLibGmw2dtgn.Egn_GetCoordY(egnHandle));
        NativeLibGmw2dtgn.Egn_SetCode(pPt, 0, ebValue);
      }
      NativeLibGmw2dtgn.Egn_SetCode(pPt, 25, NativeLibGmw2dtgn.Egn_IsCoded(pPt, 0) || NativeLibGmw2dtgn.Egn_IsCoded(pPt, 2));
    }
    
    /**
     * Fills the codes associated to the GPS point.
     */
    void fillGpsCodes() {
        // Works on the last point of the current GPS group, whose index comes back in the
        // one-element array. Mode 1 copies the target's Z and XY validity into codes 1 and 0, mode
        // 2 sets code 4, and a handle of 0 is left alone.
        long pGps = NativeLibGmw8flce.GetLibGps();
        int[] pGrpIdx = new int[1];
        NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(pGps, NativeLibGmw3dtgp.LibGps_GetCurrGrp(pGps), pGrpIdx);
        long dwPun = NativeLibGmw3dtgp.LibGps_GetPunAt(pGps, pGrpIdx[0], NativeLibGmw3dtgp.LibGps_GetPunArSize(pGps, pGrpIdx[0]) - 1);
        if (dwPun != 0L) {
          if (measMode == 1) {
            NativeLibGmw2dtgn.Egn_SetCode(dwPun, 1, NativeLibMercurio.isWithinLimit(NativeLibGmw2dtgn.Egn_GetCoordZ(egnHandle)));
            NativeLibGmw2dtgn.Egn_SetCode(dwPun, 0, NativeLibMercurio.isWithinLimit(NativeLibGmw2dtgn.Egn_GetCoordX(egnHandle)) && NativeLibMercurio.isWithinLimit(NativeLibGmw2dtgn.Egn_GetCoordY(egnHandle)));
          } else if (measMode == 2) {
            NativeLibGmw2dtgn.Egn_SetCode(dwPun, 4, true);
          }
        }
    }
    
    /**
     * Saves a new point.
     *
     * @param bReal Pass {@code true} to create a permanent point, a temporary point otherwise.
     */
    void savePoint(boolean bReal) {
        boolean bTS = false, bGps = false, bSaved = false;
        long pLibCmp = NativeLibGmw8flce.GetLibCmp();
        
        // A GPS point is stored when its memory flag is set or on the GPS page 3; a total station
        // point when its flag is set or on any other page. On page 1 with both flags false only
        // the total station point is stored; on page 3 with punTsToMem true both are.
        bGps = punGpsToMem || currPage == 3;
        bTS = punTsToMem || currPage != 3;
        
        // Store the GPS point
        if (bGps) {
            // A temporary save that includes GPS is refused in orientation modes before anything
            // is acquired.
            if (!bReal && measMode != 0) {
              CustomToast.makeErrorToast(this, R.string.ToastMsg_MsgMemFailedPt, Toast.LENGTH_LONG).show();
              return;
            }
            // Reset the point data of the GPS options
            if (punNoteHandle != 0L) {
              // The GPS options get a point data object, created when they have none, and are
              // marked as having no point data before the acquisition.
              long dwPD = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(opzAcquisPtGps);
              if (dwPD == 0L)
                dwPD = NativeLibGmw2dtgn.Egn_New();
              NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(opzAcquisPtGps, false);
              NativeLibGmw3dtsa.OpzAcquisPt_SetPointPData(opzAcquisPtGps, dwPD);
            }
            // The proposed name is read before the acquisition and recorded as the last used
            // library name only when the GPS point is acquired.
            String sProposedName = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(opzAcquisPtGps);
            // Saves the current code data
            long lCodeTmp = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
            long lBlank   = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
            if (currPage != 3) {
              NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData(opzAcquisPtGps, lCodeTmp);
              NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(opzAcquisPtGps, lBlank);
            }
            if (NativeLibGmw5ucsa.AcquisPtEx_AcquisisciDett(acquisPtHandle, opzAcquisPtGps)) {
              NativeLibGmw5ucsa.StoreLibPt_SetInMemNomeLibCmp(stationHandle, sProposedName);
              if (currPage != 3) {
                NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(opzAcquisPtGps, lCodeTmp);
              }
              NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lCodeTmp);
              NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lBlank);
              // In orientation modes the new GPS point gets its codes from the target.
              if (measMode != 0) {
                fillGpsCodes();
              }
              // A temporary save that also expected a total station point reports that only the
              // GPS point was stored.
              if (!bReal && bTS) {
                CustomToast.makeErrorToast(this, R.string.ToastMsgOnlyPunGps, Toast.LENGTH_LONG).show();
              }
              bSaved = true;
            }
            else {
              // On failure, a temporary save that expected both points stops here; otherwise the
              // error is shown and a real save still goes on to add the total station point.
              soundPlayer.playAcqError();
              if (currPage != 3) {
                NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(opzAcquisPtGps, lCodeTmp);
              }
              NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lCodeTmp);
              NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lBlank);
              if (!bReal && bTS) {
                CustomToast.makeErrorToast(this, R.string.ToastMsgBothPtsErr, Toast.LENGTH_LONG).show();
                return;
              }
              else {
                CustomToast.makeErrorToast(this, R.string.ToastMsgGpsAccErr, Toast.LENGTH_LONG).show();
                bSaved = false;
              }
            }
        }
        else {
          // Without a GPS point, a temporary save ends with an error sound; a real save continues
          // with bSaved false until the total station point is added.
          if (!bReal) {
            soundPlayer.playAcqError();
            return;
          }
          bSaved = false;
        }

        // The sentinel is created after the last early return, so every path from here reaches
        // SourceEventSentinel_DeleteInstance at the end of the method.
        NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pLibCmp, true);
        long lSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(pLibCmp));

        // Add the point
        if (bReal) {
            // A total station point is added only for a real save with bTS. When bTS is false or
            // the library returns 0, bSaved keeps the GPS outcome.
            long pNuovoPun = 0L;
            if (bTS) {
                pNuovoPun = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(pLibCmp, stationHandle, true);
            }
            if (pNuovoPun != 0L) {
                // All note data is copied to the new point: vertex link, name, description,
                // distance and both angles in distance, vertical, horizontal order, prism data,
                // notes, sketch and pictures.
                NativeLibGmw2dtgn.Egn_LinkVert(pNuovoPun, NativeLibGmw2dtgn.Egn_GetEntVert(punNoteHandle));
                NativeLibGmw2dtgn.Egn_SetNome(pNuovoPun, NativeLibGmw2dtgn.Egn_GetNome(punNoteHandle));
                NativeLibGmw2dtgn.Egn_SetSecScri(pNuovoPun, NativeLibGmw2dtgn.Egn_GetSecScri(punNoteHandle));
                NativeLibGmw3dtlc.Pun_SetDtIntAng(pNuovoPun, NativeLibGmw3dtlc.Pun_GetDistInc(punNoteHandle), 
                    NativeLibGmw3dtlc.Pun_GetAngVert(punNoteHandle), NativeLibGmw3dtlc.Pun_GetAngOriz(punNoteHandle));
                NativeLibGmw3dtlc.Pun_SetAltPrisma(pNuovoPun, NativeLibGmw3dtlc.Pun_GetAltPrisma(punNoteHandle));
                NativeLibGmw3dtlc.Pun_SetPrismType(pNuovoPun, NativeLibGmw3dtlc.Pun_GetPrismType(punNoteHandle));
                NativeLibGmw3dtlc.Pun_SetPrismOffset(pNuovoPun, NativeLibGmw3dtlc.Pun_GetPrismOffset(punNoteHandle));
                NativeLibGmw3dtlc.Pun_SetPrismAperture(pNuovoPun, NativeLibGmw3dtlc.Pun_GetPrismAperture(punNoteHandle));
                // Absolute coordinates are computed only when the station has valid X and Y.
                if (NativeLibGmw3dtlc.Sta_EstValidoXY(stationHandle))
                    NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pNuovoPun, NativeLibGmw3dtlc.LibCmp_IsFile3D(pLibCmp), pLibCmp);
                NativeLibGmw2dtgn.Egn_SetNote(pNuovoPun, NativeLibGmw2dtgn.Egn_GetNote(punNoteHandle));
                NativeLibGmw2dtgn.Egn_SetTerScri(pNuovoPun, NativeLibGmw2dtgn.Egn_GetTerScri(punNoteHandle));
                NativeLibGmw2dtgn.Egn_SetNomeSchizzo(pNuovoPun, NativeLibGmw2dtgn.Egn_GetNomeSchizzo(punNoteHandle));
                for (int i = 1; i < 6; i++)
                  NativeLibGmw2dtgn.Egn_SetNomeFoto(pNuovoPun, i, NativeLibGmw2dtgn.Egn_GetNomeFoto(punNoteHandle, i));
                // On non-GPS pages the temporary codes of the total station options are added, one
                // Egn_AddCode call per vector entry.
                if (currPage != 3) {
                  // Add the temporary codes
                  long pOpzCodeTmp = NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData_Ptr(opzAcquisPtTs);
                  for (int i = 0, c = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(pOpzCodeTmp); i < c; i++)
                      NativeLibGmw2dtgn.Egn_AddCode(pNuovoPun, NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(
                              pOpzCodeTmp, i), NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(pOpzCodeTmp, i), 
                              NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetVrtType(pOpzCodeTmp, i));
                }
                NativeLibGmw2dtgn.Egn_SetCodeEgn(pNuovoPun, NativeLibGmw2dtgn.Egn_GetCodeEgn(punNoteHandle));
                NativeLibGmw2dtgn.Egn_LinkVert(pNuovoPun, NativeLibGmw2dtgn.Egn_GetEntVert(punNoteHandle));
                long pVert4OpenExtraNot = NativeLibGmw2dtgn.Egn_GetEntVert(pNuovoPun);
                // The extra notation dialog opens when a theme is set or the point has a vertex.
                // The vertex's theme replaces themeName and so also applies to later points; the
                // dialog returns as 20000, which refreshes the page's note.
                if (!themeName.isEmpty() || pVert4OpenExtraNot != 0L) {
                    if (pVert4OpenExtraNot != 0L)
                        themeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(NativeLibGmw8flce.GetLibGis(), pVert4OpenExtraNot);
                    openExtraNotation(pNuovoPun, NativeLibGmw3dtlc.Pun_CloudItem(pNuovoPun), themeName, 7, false);
                }
                if (currentPage != null)
                  currentPage.onEgnSelected(pNuovoPun);
                // The point's name becomes the last used library name, and the station and point
                // are saved with SaveTmpStaLcm and SaveTmpPunLcm.
                NativeLibGmw5ucsa.StoreLibPt_SetInMemNomeLibCmp(stationHandle, NativeLibGmw2dtgn.Egn_GetNome(pNuovoPun));
                NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(pLibCmp, stationHandle);
                NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(pLibCmp, pNuovoPun);
                refreshNotePage();
                // In orientation modes one saved point ends the activity with RESULT_OK after its
                // codes are filled from the target; the lines below still run before the activity
                // closes.
                if (measMode != 0) {
                  fillPointCodes(pNuovoPun);
                  stopAndFinish(RESULT_OK);
                }
                bSaved = true;
            }
        }
        // Create a new point
        if (bSaved) {
          // Every saved point gets the saved-point sound, a fresh note and a reset of the
          // instrument's previous distance and vertical angle.
          soundPlayer.playAcqPoint();
          createPoint();
          NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(NativeLibGmw8flce.GetStrumentiTop());
        }
        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(lSentinel);
    }
    

    /**
     * Rotates the motorized instrument towards the target point.
     */
    void rotateToTarget() {
      // Runs from initOperations on the task's worker thread. Without motor capabilities nothing
      // happens; a station with invalid X, Y or AnCoAz gives an error sound.
      double dAzimuth, dProfile;
      double dVal1, dVal2, dVal3;
      long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
      long pUserProfile = NativeLibGmw8flce.GetUserProf();
      if (!NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(pCTopo))
        return;
      dVal1 = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
      dVal2 = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
      dVal3 = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
      if (!(NativeLibMercurio.isWithinLimit(dVal1) && NativeLibMercurio.isWithinLimit(dVal2) && NativeLibMercurio.isWithinLimit(dVal3))) {
          soundPlayer.playAcqError();
          return;
      }
      // Horizontal offsets from station to target: with dDX 30 and dDY 40 the horizontal distance
      // dI is 50. The azimuth is AngoloDaAsseRifer of the offsets minus AnCoAz, passed through
      // LimiteAng0_400.
      double dDX = NativeLibGmw2dtgn.Egn_GetCoordX(egnHandle) - dVal1;
      double dDY = NativeLibGmw2dtgn.Egn_GetCoordY(egnHandle) - dVal2;
      double dI = Math.sqrt(dDX * dDX + dDY * dDY);
      dAzimuth = NativeLibGdk0lang.LimiteAng0_400(NativeLibGdk0lang.AngoloDaAsseRifer(dDX, dDY) - dVal3);
      // The vertical angle starts at 100.0 and keeps that value when the setting is neither 0 nor
      // 1 or the needed data is invalid.
      dProfile = 100.0;
      switch (NativeLibGmw2scom.UserProfile_GetMotorTpStRot(pUserProfile)) {
      case 0:
        // Aim at the height of the target point
        dVal1 = NativeLibGmw2dtgn.Egn_GetCoordZ(egnHandle);
        dVal2 = NativeLibGmw3dtlc.Sta_GetCoordZ(stationHandle);
        if (NativeLibMercurio.isWithinLimit(dVal1) && NativeLibMercurio.isWithinLimit(dVal2)) {
          double dPrismHeight = NativeLibGmw3dtlc.Pun_GetAltPrisma(punNoteHandle);
          // Setting 0 aims at the target height: target Z − station Z − Sta_GetAltStr + the note's
          // prism height, set against dI. With 105 − 100 − 1.5 + 1.8 = 5.3 over dI 50, the result
          // is 100.0 minus that angle, passed through LimiteAng0_400.
          dProfile = NativeLibGdk0lang.LimiteAng0_400(100.0 - NativeLibGdk0lang.AngoloDaAsseRifer(dVal1 - dVal2 - NativeLibGmw3dtlc.Sta_GetAltStr(stationHandle) + dPrismHeight, dI));
        }
        break;
      case 1:
        // Keep the current vertical angle of the instrument
        if (NativeLibGmw6cmsa.CEStrumentiTop_SendModalGetAngle(pCTopo, 2000, 1, false)) { 
          dProfile = NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngVert(pCTopo);
        }
        break;
      default:
        break;
      }
      
      // One modal absolute rotation to the computed horizontal and vertical angles.
      NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotate(pCTopo, dAzimuth, dProfile);
    }

    /**
     * Stops continuous mode.
     */
    @Override
    public boolean stopContinuous() {
        // Instruments without any continuous output only clear the flag and return false.
        // Otherwise the current continuous state is remembered before stopping, so startContinuous
        // knows whether to restart.
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        if (!NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pCTopo) && !NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pCTopo)) {
            continuousMode = false;
            return false;
        }
        continuousMode = NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(pCTopo);
        return NativeLibGmw6cmsa.CEStrumentiTop_DoStopContinuousMode(pCTopo);
    }

    /**
     * Starts continuous mode.
     */
    @Override
    public boolean startContinuous() {
      // Nothing happens unless stopContinuous found continuous mode on. Angle-output instruments
      // first try to switch mode and fall back to starting it; angle-and-distance instruments
      // start it; any other instrument gets a single delayed data request, and the result is
      // false.
      if (continuousMode) {
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pCTopo)) {
          if (NativeLibGmw6cmsa.CEStrumentiTop_DoSwitchContinuousModeTo(pCTopo, false))
            return true;
          else
            return NativeLibGmw6cmsa.CEStrumentiTop_DoStartContinuousMode(pCTopo);
        }
        else {
          if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pCTopo)) {
            return NativeLibGmw6cmsa.CEStrumentiTop_DoStartContinuousMode(pCTopo);
          }
          else {
            sleepAndRequestData();
          }
        }
      }
      return false;
    }
    
    @Override
    public void setMeasuringBusy(boolean b) {
      // switchPage passes false on entering the robot page and true on leaving it.
      NativeLibGmw6cmsa.CEStrumentiTop_SetOptionContinuousMode(NativeLibGmw8flce.GetStrumentiTop(), b);
    }
    
    /**
     * Asks the instrument for measurement data.
     */
    void sleepAndRequestData() {
      // Blocks the calling thread for 200 ms before the request; reached from switchPage, that is
      // the UI thread. An interrupt is printed and the request is still sent: a distance in
      // distance mode, angles otherwise.
      long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (isDistMode()) {
        NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(pCTopo);
      }
      else {
        NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(pCTopo);
      }
    }

    @Override
    public void applyDistMode(boolean dMode) {
      // The buttons are refreshed because their labels depend on the distance mode.
      super.applyDistMode(dMode);
      updateButtons();
    }
    
    /*##========================================================================
      ##
      ##  Update the button label and status
      ##
      ##------------------------------------------------------------------------*/

    /**
     * Updates the buttons labels and status.
     */
    public void updateButtons() {
        boolean ebValue = false;
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        boolean bIsDistMode = isDistMode();
        boolean bHasAngle = NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetAngVert(punNoteHandle)) &&
                NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetAngOriz(punNoteHandle));
        boolean bHasDist = NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetDistInc(punNoteHandle));

        if (bIsDistMode)
          ebValue = bHasDist;
        else
          ebValue = bHasAngle;

        // ebValue is true when the measure for the current mode is complete, or on the GPS page
        // whatever the note holds.
        ebValue = ebValue || (currPage == 3);

        // set the inscription on the measurement button
        if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pCTopo)) {
            // On continuous angle-and-distance instruments the second button shows Measure while
            // the operations flag is set and Pause otherwise, and the first button always shows
            // Confirm.
            if (isOperationActive()) {
                btnSecond.setText(R.string.acqtopomain_measure);
                btnSecond.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_selpickmistopo, 0, 0, 0);
            }
            else {
                btnSecond.setText(R.string.acqtopomain_pause);
                btnSecond.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lgm_gpsbotpause, 0, 0, 0);
            }
            // set the registration button inscription
            btnFirst.setText(R.string.acqtopomain_confirm);
        } else {
            // Other instruments show Confirm once the measure is complete; otherwise one of two
            // labels chosen by the distance mode.
            if (ebValue)
                btnFirst.setText(R.string.acqtopomain_confirm);
            else {
                if (bIsDistMode)
                    btnFirst.setText(R.string.acqtopomain_confad);
                else 
                    btnFirst.setText(R.string.acqtopomain_confang);
            }
            btnSecond.setText(R.string.acqtopomain_measure);
            btnSecond.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_selpickmistopo, 0, 0, 0);
        }

        // enable or disable depending on the condition
        if (currentPage != null && currentPage.isEditable() == false) {
            // A page that is not editable disables both buttons. Otherwise measuring is enabled
            // away from the GPS page while the instrument accepts data requests, and confirming is
            // always enabled.
            btnSecond.setEnabled(false);
            btnFirst.setEnabled(false);
        } else {
            btnSecond.setEnabled((currPage != 3) && NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pCTopo));
            btnFirst.setEnabled(true);
        }
    }
    
    /**
     * Opens the profile page for the given model of instrument.
     */
    protected void showProfileForTopogModel() {
      Intent intent;
      // Only the listed model numbers open a profile page: two of them open page 34, the rest page
      // 32, both with request 16077; any other model does nothing.
      switch (NativeLibGmw2scom.UserProfile_GetTopogModel(NativeLibGmw8flce.GetUserProf()))
      {
        case 3009:
        case 3010:
          intent = new Intent(this, JDlgUserProfileSinglePage.class);
          intent.putExtra("nProfilePage", 34);
          startActivityForResult(intent, 16077);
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
          startActivityForResult(intent, 16077);
          break;
        default:
      }
    }

    protected void startSelectPoint(boolean bFind) {
      // bFind true returns as 16080, where onActivityResult aims the instrument at the picked
      // entity; false returns as 16063, where the angles go to the robot page.
      Intent intent = new Intent(this, JDlgSelPunTree.class);
      startActivityForResult(intent, bFind ? 16080 : 16063);
    }

    public void openModifyPoint(long dwPun, long dwItemCloud, boolean bPuntoTemporaneo) {
      // The dialog receives the total station options' temporary code vector, the same one
      // savePoint adds to new points; its result, 16064, calls onNoop on the page.
      Intent intent = new Intent(JDlgTopoAcquisMain.this, JDlgModifyDataPunTop.class);
      intent.putExtra("pItemData", dwPun);
      intent.putExtra("pCloudItem", dwItemCloud);
      intent.putExtra("bTmpPoint", bPuntoTemporaneo);
      intent.putExtra("pCodeTmpData", NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData_Ptr(opzAcquisPtTs));
      startActivityForResult(intent, 16064);
    }

    
    /**
     * Opens the Dialog Box for Type 1 point Cut-Fill methods.
     */
    public void openPfcType1() {    
        // Needs a measured note. buildPfcPoint stops the instrument operations, which the 16065
        // result branch restarts through finishPfc or afterPfc; the temporary code vector is
        // filled by the page and deleted when the dialog returns it.
        if (checkPointValid()) {        
            long pPunPFC = buildPfcPoint(false);
            Intent intent = new Intent(this, JDlgPFCType1.class);
            intent.putExtra("pCurSta", stationHandle);
            intent.putExtra("pPunPFC", pPunPFC);
            intent.putExtra("sThemeName", themeName);
            intent.putExtra("bOriMode", measMode >= 1);
            long lCodeTmpdata = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
            currentPage.loadTmpCodes(lCodeTmpdata);
            intent.putExtra("vCodeTmpdata", lCodeTmpdata);
            startActivityForResult(intent, 16065);
        }
    }

    /**
     * Opens the Dialog Box for Type 2 point Cut-Fill methods.
     */
    public void openPfcType2() {
        // Same flow as type 1, returning with request 16066.
        if (checkPointValid()) {
          long pPunPFC = buildPfcPoint(false);
          Intent intent = new Intent(this, JDlgPFCType2.class);
          intent.putExtra("pCurSta", stationHandle);
          intent.putExtra("pPunPFC", pPunPFC);
          intent.putExtra("sThemeName", themeName);
          intent.putExtra("bOriMode", measMode >= 1);
          long lCodeTmpdata = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
          currentPage.loadTmpCodes(lCodeTmpdata);
          intent.putExtra("vCodeTmpdata", lCodeTmpdata);
          startActivityForResult(intent, 16066);
        }
    }

    /**
     * Opens the Dialog Box for Type 3 point Cut-Fill methods.
     */
    public void openPfcType3() {
        // Same flow as type 1, returning with request 16067.
        if (checkPointValid()) {
          long pPunPFC = buildPfcPoint(false);
          Intent intent = new Intent(this, JDlgPFCType3.class);
          intent.putExtra("pCurSta", stationHandle);
          intent.putExtra("pPunPFC", pPunPFC);
          intent.putExtra("sThemeName", themeName);
          intent.putExtra("bOriMode", measMode >= 1);
          long lCodeTmpdata = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
          currentPage.loadTmpCodes(lCodeTmpdata);
          intent.putExtra("vCodeTmpdata", lCodeTmpdata);
          startActivityForResult(intent, 16067);
        }
    }

    /**
     * Opens the Dialog Box for Type 4 point Cut-Fill methods.
     */
    public void openPfcType4() {
        // Refused in orientation modes, but needs no measured note. The plane and vertex objects
        // created here go to the dialog, which is told that 3 points are used, together with an
        // empty code vector.
        if (checkNotOriMode()) {
          long pPunPFC = buildPfcPoint(false);
          long pCalcPiano = NativeLibGmw4uclc.CCalcPiano_Create();
          long pTempVert = NativeLibGmw4uclc.CVertexAllRec_Create();
          Intent intent = new Intent(this, JDlgPFCType4.class);
          intent.putExtra("pPunPFC", pPunPFC);
          intent.putExtra("pCalcPiano", pCalcPiano);
          intent.putExtra("pTempVert", pTempVert);
          intent.putExtra("iNumPntUsed", 3);
          intent.putExtra("sThemeName", themeName);
          intent.putExtra("vCodeTmpdata", NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New());
          startActivityForResult(intent, 16068);
        }
    }

    /**
     * Opens the Dialog Box for Type 5 point Cut-Fill methods.
     */
    public void openPfcType5() {
      // Needs both the plain survey and a measured note; no theme or code vector is passed.
      if (checkNotOriMode() && checkPointValid()) {
        long pPunPFC = buildPfcPoint(false);
          Intent intent = new Intent(this, JDlgPFCType5.class);
          intent.putExtra("pCurSta", stationHandle);
          intent.putExtra("pPunPFC", pPunPFC);
          startActivityForResult(intent, 16069);
      }
    }

    /**
     * Opens the Dialog Box to perform the align operation.
     */
    public void openPfcAlign_DefPnts() {
      // Runs without checks; the align options object created here is deleted in the 16070 result
      // branch.
      long pPunPFC = buildPfcPoint(false);
      long pAlignOpt = NativeLibGmw9obbp.CAlignOptions_Create(NativeLibGmw8flce.GetMeridDati());
      Intent intent = new Intent(this, JDlgPFCAlign_DefPnts.class);
      intent.putExtra("pCurSta", stationHandle);
      intent.putExtra("pPunPFC", pPunPFC);
      intent.putExtra("pAlignOpt", pAlignOpt);
      intent.putExtra("sThemeName", themeName);
      intent.putExtra("vCodeTmpdata", NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New());
      startActivityForResult(intent, 16070);
    }

    /**
     * Opens the Directional Capture Option dialog.
     */
    public void openPfcDirCap_Opz() {
        // Needs the motor module and a measured note; buildPfcPoint(true) remembers whether the
        // instrument was tracking or searching and puts it in standby.
        if (checkMotorActive() && checkPointValid()) {
            long pPunPfc = buildPfcPoint(true);
            long pMisStratiOption = NativeLibGmw9obbp.CMisStratiOption_Create("OPZ_DIR_CAP");
            Intent intent = new Intent(this, JDlgPFCDirCap_Opz.class);
            intent.putExtra("pPunPfc", pPunPfc);
            intent.putExtra("pMisStratiOption", pMisStratiOption);
            startActivityForResult(intent, 16071);
        }    
    }

    /**
     * Opens the Directional Capture Sheet dialog.
     *  
     * @param pPunPfcDirCap Directional-captured point handle.
     * @param pOpzStrati    Directional capture options handle.
     */
    public void openPfcDirCapSheet(long pPunPfcDirCap, long pOpzStrati) {
        // The capture options are written to the ini file first; the selection array holds only
        // this point and is deleted in the 16072 result branch.
        NativeLibGmw9obbp.CMisStratiOption_SaveOpzInIni(pOpzStrati);
        long lPtDaSelezAr = NativeLibGmw4uclc.CPtSelezAr_Create();
        NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(lPtDaSelezAr, pPunPfcDirCap, NativeLibGmw4uclc.selezPointType);
        Intent intent = new Intent(this, JDlgPFCDirCap_Sheet.class);
        intent.putExtra("pPtDaSelezAr", lPtDaSelezAr);
        intent.putExtra("pPunPFC", pPunPfcDirCap);
        intent.putExtra("pMisStratiOpz", pOpzStrati);
        startActivityForResult(intent, 16072);    	
    }

    /**
     * Opens the point selection.
     */
    public void openSelectPun() {
      // Needs the motor module. The selection array starts empty, the CAD scale state is updated
      // before the selection opens, and the 16073 result leads into the layer options chain.
      if (checkMotorActive()) {
          Intent intent;
          long pPtSelezAr = NativeLibGmw4uclc.CPtSelezAr_Create();
          long pPunPFC = buildPfcPoint(true);
          intent = new Intent(this, JDlgSelPunMain.class);
          intent.putExtra("pPunPFC", pPunPFC);
          intent.putExtra("pPtSelezAr", pPtSelezAr);
          intent.putExtra("iType", 1);
          
          cadPage.updateScaleState();
          startActivityForResult(intent, 16073);    	
      }
    }    

    /**
     * Opens the first layer capture options dialog.
     * 
     * @param lPunPFC          Current PFC point. 
     * @param pPtDaSelezAr     Array of previously selected points.
     * @param pMisStratiOption Object containing the capture options; created if 0. 
     */
    public void openPfcStratiOpz1(long lPunPFC, long pPtDaSelezAr, long pMisStratiOption) {
        // A 0 options handle, as on the first entry from 16073, creates a new object; going back
        // from the second options dialog passes the existing one.
        if (pMisStratiOption == 0L)
          pMisStratiOption = NativeLibGmw9obbp.CMisStratiOption_Create("OPZ_STRATI");
        Intent intent = new Intent(this, JDlgPFCStrati_Opz1.class);
        intent.putExtra("pPunPfc", lPunPFC);
        intent.putExtra("pPtDaSelezAr", pPtDaSelezAr);
        intent.putExtra("pMisStratiOption", pMisStratiOption);
        startActivityForResult(intent, 16074);
    }

    /**
     * Opens the second layer capture options dialog.
     * 
     * @param pPunPfc       Current PFC point. 
     * @param pPtDaSelezAr  Array of previously selected points.
     * @param pMisStratiOption Object containing the capture options. 
     */
    public void openPfcStratiOpz2(long pPunPfc, long pPtDaSelezAr, long pMisStratiOption) {
        // Its result, 16075, opens the sheet when confirmed or returns to the first options dialog
        // when cancelled.
        Intent intent = new Intent(this, JDlgPFCStrati_Opz2.class);
        intent.putExtra("pPunPfc", pPunPfc);
        intent.putExtra("pPtDaSelezAr", pPtDaSelezAr);
        intent.putExtra("pMisStratiOption", pMisStratiOption);
        startActivityForResult(intent, 16075);    	
    }
    
    /**
     * Opens the Layer Capture dialog (sheet mode).
     * 
     * @param pPunPfc       Current PFC point. 
     * @param pPtDaSelezAr  Array of previously selected points.
     * @param pOpzStrati    Object containing the capture options. 
     */
    public void openPfcStratiSheet(long pPunPfc, long pPtDaSelezAr, long pOpzStrati) {
        // The options go to the ini file before the sheet opens; whatever the sheet returns, the
        // 16076 branch cancels the layer capture, freeing both objects and restarting the
        // operations.
        NativeLibGmw9obbp.CMisStratiOption_SaveOpzInIni(pOpzStrati);
        Intent intent = new Intent(this, JDlgPFCStrati_Sheet.class);
        intent.putExtra("pPunPFC", pPunPfc);
        intent.putExtra("pPtDaSelezAr", pPtDaSelezAr);
        intent.putExtra("pMisStratiOpz", pOpzStrati);
        startActivityForResult(intent, 16076);    	
    }

    /**
     * Dialog result management.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has one branch, and super runs last in every case. Most branches need
        // a returned Intent, so a dialog that returns none skips its branch.
        long pEgnSel = 0L;
        // The cast expects the robot page to be current whenever request 16077 returns.
        if (requestCode == 16077) {
            if (currentPage != null) 
              ((RobotMeasureFragment)currentPage).resumeMeasure();
        }
        else if (data != null && (requestCode == 16063 || requestCode == 16080) && resultCode == RESULT_OK) {
            pEgnSel = data.getLongExtra("pEgnSel", 0L);
            // Both pick requests take the station from the library.
            long pStation = NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
            double dAng1, dAng2;
            if (pStation != 0L && pEgnSel != 0L) {
              // For 16063 the station gives the horizontal and vertical angles to the picked
              // entity; valid angles go to the robot page, invalid ones give a toast.
              if (requestCode == 16063) {
                dAng1 = NativeLibGmw3dtlc.Sta_GetPntHorizAng(pStation, pEgnSel);
                dAng2 = NativeLibGmw3dtlc.Sta_GetPntVertAng(pStation, pEgnSel, 0.0);
                if (NativeLibMercurio.isWithinLimit(dAng1) && NativeLibMercurio.isWithinLimit(dAng2)) {
                  if (currentPage != null)
                    ((RobotMeasureFragment)currentPage).setAngles(dAng1, dAng2);
                }
                else {
                  CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
                }
              }
              else if (requestCode == 16080) {
                // For 16080 a picked point reuses its stored angles; any other entity is aimed at
                // from its coordinates, with the vertical angle chosen as in searchCad.
                if (NativeLibGmw2dtgn.Egn_GetEgnType(pEgnSel) == NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue) {
                  dAng1 = NativeLibGmw3dtlc.Pun_GetAngOriz(pEgnSel);
                  dAng2 = NativeLibGmw3dtlc.Pun_GetAngVert(pEgnSel);
                  if (NativeLibMercurio.isWithinLimit(dAng1) && NativeLibMercurio.isWithinLimit(dAng2)) {
                    if (currentPage != null)
                      runThirdFunction(dAng1, dAng2);
                  } else {
                    CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
                  }
                }
                else {
                  double dVert = 100.0;
                  if (NativeLibGmw2scom.UserProfile_GetMotorTpStRot(NativeLibGmw8flce.GetUserProf()) == 1)
                    if (NativeLibMercurio.isWithinLimit(m_oEpochData.longitude))
                      dVert = m_oEpochData.longitude;
                  double dX = NativeLibGmw2dtgn.Egn_GetCoordX(pEgnSel);
                  double dY = NativeLibGmw2dtgn.Egn_GetCoordY(pEgnSel);
                  if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY)) {
                    // Same horizontal angle formula as searchGps, here with the entity's X and Y.
                    dAng1 = NativeLibGdk0lang.LimiteAng0_400(NativeLibGdk0lang.AngoloDaAsseRifer(dX - NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle), dY - NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle)) - NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle));
                    if (currentPage != null)
                      runThirdFunction(dAng1, dVert);
                  } else {
                    CustomToast.makeErrorToast(this, R.string.Search_LblOperation_toastNoValidPnt, Toast.LENGTH_LONG).show();
                  }
                }
              }
            }
        }
        else if (requestCode == 16064) {
            if (currentPage != null) {
              currentPage.onNoop();
            }
        }
        else if (data != null && requestCode == 16065) {
            // 16065 to 16068 share one pattern: a confirmed dialog finishes the PFC (new note, or
            // the activity closes in orientation modes), a cancelled one only releases it, and the
            // returned code vector is deleted here.
            long pPunPFC = data.getLongExtra("pPunPFC", 0L);            
            long lCodeTmpdata = data.getLongExtra("vCodeTmpdata", 0L);            
            if (resultCode == RESULT_OK) {
              finishPfc(pPunPFC, false);
            }
            else {
              afterPfc(pPunPFC, false);
            }
            if (lCodeTmpdata != 0L) {
              NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lCodeTmpdata);
            }
        }
        else if (data != null && requestCode == 16066) {
          long pPunPFC = data.getLongExtra("pPunPFC", 0L);
          long lCodeTmpdata = data.getLongExtra("vCodeTmpdata", 0L);
          if (resultCode == RESULT_OK) {
            finishPfc(pPunPFC, false);
          }
          else {
            afterPfc(pPunPFC, false);
          }
          if (lCodeTmpdata != 0L) {
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lCodeTmpdata);
          }
        }
        else if (data != null && requestCode == 16067) {
          long pPunPFC = data.getLongExtra("pPunPFC", 0L);
          long lCodeTmpdata = data.getLongExtra("vCodeTmpdata", 0L);
          if (resultCode == RESULT_OK) {
            finishPfc(pPunPFC, false);
          }
          else {
            afterPfc(pPunPFC, false);
          }
          if (lCodeTmpdata != 0L) {
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lCodeTmpdata);
          }
        }
        else if (data != null && requestCode == 16068) {
          long pPunPFC = data.getLongExtra("pPunPFC", 0L);
          long lCodeTmpdata = data.getLongExtra("vCodeTmpdata", 0L);
          if (resultCode == RESULT_OK) {
            finishPfc(pPunPFC, false);
          }
          else {
            afterPfc(pPunPFC, false);
          }
          if (lCodeTmpdata != 0L) {
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lCodeTmpdata);
          }
        }
        else if (data != null && requestCode == 16069) {
            // 16069 returns no code vector to delete.
            long pPunPFC = data.getLongExtra("pPunPFC", 0L);
            if (resultCode == RESULT_OK) {
                finishPfc(pPunPFC, false);
            }
            else {
                afterPfc(pPunPFC, false);
            }
        }
        else if (data != null && requestCode == 16070) {
            // The align options are deleted before the PFC is finished or released.
            long pAlignOpt = data.getLongExtra("pAlignOpt", 0L);
            long lCodeTmpdata = data.getLongExtra("vCodeTmpdata", 0L);
            if (pAlignOpt != 0L) 
                    NativeLibGmw9obbp.CAlignOptions_Delete(pAlignOpt);
            long pPunPFC = data.getLongExtra("pPunPFC", 0L);
            if (resultCode == RESULT_OK) {
                finishPfc(pPunPFC, false);
            }
            else {
                afterPfc(pPunPFC, false);
            }
            if (lCodeTmpdata != 0L) 
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(lCodeTmpdata);
        }
        else if (data != null && requestCode == 16071) {
            // Confirmed direction capture options open the sheet with the options object;
            // cancelling releases the point and, if the instrument was tracking or searching,
            // starts a prism search.
            long pPunPfc = 0L;
            pPunPfc = data.getLongExtra("pPunPfc", 0L);
            if (resultCode == RESULT_OK) 
                openPfcDirCapSheet(pPunPfc, data.getLongExtra("pMisStratiOption", 0L));
            else 
                afterPfc(pPunPfc, true); 
        }
        else if (data != null && requestCode == 16072) {
            // The selection array is deleted first; both outcomes end the PFC with pGrid true.
            long pPtDaSelezAr = data.getLongExtra("pPtDaSelezAr", 0L);
            NativeLibGmw4uclc.CPtSelezAr_Delete(pPtDaSelezAr);
            long pPunPFC = data.getLongExtra("pPunPFC", 0L);
            
            if (resultCode == RESULT_OK) 
                finishPfc(pPunPFC, true);
            else 
                afterPfc(pPunPFC, true);
        }
        else if (data != null && requestCode == 16073) {
            // A confirmed selection with a nonzero array handle opens the first options dialog
            // without an options object; otherwise the capture is cancelled. The CAD view is
            // refreshed in both cases.
            long pPtSelezAr;
            long pPunPFC = data.getLongExtra("pPunPFC", 0L);
            pPtSelezAr = data.getLongExtra("pPtSelezAr", 0L);
            
            if (resultCode == RESULT_OK && pPtSelezAr != 0L) 
                openPfcStratiOpz1(pPunPFC, pPtSelezAr, 0L);
            else 
                cancelStrati(pPunPFC, pPtSelezAr, 0L);
            cadPage.refreshView();
        }
        else if (data != null && requestCode == 16074) {
            // Confirmed first options lead to the second dialog; cancelling frees the array and
            // the options and releases the point.
            long pPunPfc = data.getLongExtra("pPunPfc", 0L);
            long pPtDaSelezAr = data.getLongExtra("pPtDaSelezAr", 0L);
            long pOpzStrati   = data.getLongExtra("pMisStratiOption", 0L);
            
            if (resultCode == RESULT_OK)
                openPfcStratiOpz2(pPunPfc, pPtDaSelezAr, pOpzStrati);
            else
                cancelStrati(pPunPfc, pPtDaSelezAr, pOpzStrati);
        }
        else if (data != null && requestCode == 16075) {
            long pPunPfc        = data.getLongExtra("pPunPfc", 0L);
            long pPtDaSelezAr   = data.getLongExtra("pPtDaSelezAr", 0L);
            long pOpzStrati     = data.getLongExtra("pMisStratiOption", 0L);
            
            if (resultCode == RESULT_OK) 
                openPfcStratiSheet(pPunPfc, pPtDaSelezAr, pOpzStrati);
            else
                openPfcStratiOpz1(pPunPfc, pPtDaSelezAr, pOpzStrati);
        }
        else if (data != null && requestCode == 16076) {
            cancelStrati(data.getLongExtra("pPunPFC", 0L), data.getLongExtra("pPtDaSelezAr", 0L), data.getLongExtra("pMisStratiOpz", 0L));
        }
        else if (data != null && requestCode == 5006) {
            // Measure once the instrument check has succeeded
            if (data.getIntExtra("iResult", 1) == 0) {
              // The check succeeded only when iResult is 0; a missing extra reads as 1, so no
              // measure is taken. The three steps match those at the end of doMeasure.
              measurePending = true;
              clearMeasure();
              NativeLibGmw6cmsa.CEStrumentiTop_DoMeasureOnStation(NativeLibGmw8flce.GetStrumentiTop(), isDistMode());
            }
        }
        else if (requestCode == 16078) {
          onPrismChanged();
        }
        else if (requestCode == 16079) {
            updateAntennaHeightLabel();
        }
        else if (requestCode == 20000) {
          // Returning from the extra notation dialog refreshes the note on the page.
          if (currentPage != null)
            currentPage.refreshNote();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
     
    /**
     * Refresh the extra notations page.
     */
    public void refreshNotePage() {
      // Only a page whose exact class is TopMeasureFragment2 (page 0) refreshes its code view;
      // other pages, subclasses included, are left as they are.
      if (currentPage == null)
        return;
      if (currentPage.getClass() == TopMeasureFragment2.class)
        ((TopMeasureFragment2)currentPage).refreshCodeView();
    }

    /**
     * Checks the measured point is valid.
     * 
     * @return {@code true} if the measured point is valid, {@code false} otherwise.
     */
    public boolean checkPointValid() {
        // A missing note, or one whose Pun_GetDato0 equals the 1.7E200 constant that
        // onMeasureReset writes, counts as not measured and shows a toast.
        if (punNoteHandle == 0L || NativeLibGmw3dtlc.Pun_GetDato0(punNoteHandle) == 1.7E200) {
            CustomToast.makeErrorToast(this, R.string.ToastMsg_NoPntPFC, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Checks the MOT module is active.
     * 
     * @return {@code true} if the MOT module is active, {@code false} otherwise.
     */
    public boolean checkMotorActive() {
        if (!NativeLibGdk2supp.IsActivedModMOT()) {
            CustomToast.makeErrorToast(this, R.string.ToastMsg_NoModMot, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Checks the measure mode is not an orientation mode.
     * 
     * @return {@code true} if the measure mode is the plain topo survey, {@code false} otherwise.
     */
    public boolean checkNotOriMode() {
        // Orientation modes are measMode 1 and higher; the plain survey is 0.
        if (measMode >= 1) {
            CustomToast.makeErrorToast(this, R.string.ToastMsg_InOriMode, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Creates a new PFC point object and stops the instrument operations.
     * 
     * @param tracking Whether to remember the tracking state and put the instrument in standby.
     * @return The PFC point handle.
     */
    public long buildPfcPoint(boolean tracking) {
        long pPunPFC = 0L;
        long pLibCmp = NativeLibGmw8flce.GetLibCmp();
        // The library prepares the PFC point from the station and the note. When it returns 0 the
        // naming step is skipped, but the operations are still stopped and 0 is returned.
        pPunPFC = NativeLibGmw3dtlc.LibCmp_InitializePFCOperation(pLibCmp, stationHandle, punNoteHandle);
        if (pPunPFC != 0L) {
            // Get the name and description
            NativeLibGmw2dtgn.Egn_SetNome(pPunPFC, currentPage.getNameText());
            // Name and description come from the current page's fields, so a page fragment must be
            // shown, not the CAD page, when this runs.
            NativeLibGmw2dtgn.Egn_SetSecScri(pPunPFC, currentPage.getDescrText());
            // The plain survey opens the extra notation as savePoint does; orientation modes fill
            // the codes from the target instead.
            if (measMode < 1) {
              // Open the extra notations of the theme
              long pLibGis = NativeLibGmw8flce.GetLibGis();
              long pVert4OpenExtraNot = NativeLibGmw2dtgn.Egn_GetEntVert(pPunPFC);
              if (!themeName.isEmpty() || pVert4OpenExtraNot != 0L) {
                  if (pVert4OpenExtraNot != 0L)
                      themeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(pLibGis, pVert4OpenExtraNot);
                  openExtraNotation(pPunPFC, NativeLibGmw3dtlc.Pun_CloudItem(pPunPFC), themeName, 7, false);
                  NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(pLibCmp, pPunPFC);
              }
            }
            else {
              fillPointCodes(pPunPFC);
            }
        }
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        // The tracking or searching state is read before the stop call below, while the operations
        // still run; afterPfc uses it to start the prism search again.
        if (tracking) {
          trackingOrSearching = NativeLibGmw6cmsa.CEStrumentiTop_IsInTracking(pCTopo) || NativeLibGmw6cmsa.CEStrumentiTop_IsInSearching(pCTopo);
        }
        // Stop the instrument operations
        NativeLibGmw6cmsa.CEStrumentiTop_DoStopOperationsOnDlg(pCTopo);
        if (tracking) {
          // Only the tracking variant puts the instrument in standby.
          NativeLibGmw6cmsa.CEStrumentiTop_SendSetStandbyMode(pCTopo);
        }
        return pPunPFC;
    }

    /**
     * Ends a confirmed PFC operation.
     * 
     * @param pPFC  The PFC point.
     * @param pGrid Whether to search the prism again if it was tracked.
     */
    public void finishPfc(long pPFC, boolean pGrid) {
      // The plain survey starts a new note before the PFC point is released; orientation modes
      // release it and then finish the activity with RESULT_OK. The previous distance and vertical
      // angle are reset in both cases.
      if (measMode < 1) {
        // Create the new point
        createPoint();
      }
      afterPfc(pPFC, pGrid);
      NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(NativeLibGmw8flce.GetStrumentiTop());
      if (measMode >= 1) {
        // Close the activity
        stopAndFinish(RESULT_OK);
      }
    }

    /**
     * Releases the PFC operation point and restarts the instrument operations.
     * 
     * @param pPFC  The PFC point.
     * @param pGrid Whether to search the prism again if it was tracked.
     */
    public void afterPfc(long pPFC, boolean pGrid) {
        // Releases this activity's reference on the PFC point when there is one, refreshes the
        // prism label, searches the prism again when asked and the instrument had been tracking or
        // searching, and restarts the operations that buildPfcPoint stopped.
        if (pPFC != 0L)
          NativeLibGmw3dtlc.Pun_SubReference(pPFC);
        onPrismChanged();
        long pCTopo = NativeLibGmw8flce.GetStrumentiTop();
        if (pGrid) {
          if (trackingOrSearching) {
            NativeLibGmw6cmsa.CEStrumentiTop_SendSearchPrismHere(pCTopo);
          }
        }
        NativeLibGmw6cmsa.CEStrumentiTop_DoStartOperationsOnDlg(pCTopo, false);
    }

    /**
     * Cancels the layer capture.
     * 
     * @param pPFC          The PFC point.
     * @param pPtSelezAr    Array of selected points.
     * @param pOpzGiotto    Layer capture options.
     */
    private void cancelStrati(long pPFC, long pPtSelezAr, long pOpzGiotto) {
        // Delete the selected points array
        NativeLibGmw4uclc.CPtSelezAr_Delete(pPtSelezAr);
        // Delete the options object
        NativeLibGmw9obbp.CMisStratiOption_Delete(pOpzGiotto);
        // Release the PFC point and restart the operations
        afterPfc(pPFC, true);
    }

    /**
     * Shows the current prism height on the prism height button.
     */
    @Override
    public void onPrismChanged() {
        // Format the height with the measure unit
        String sAstaText = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
        // Update the text
        btnPrismHeight.setText(sAstaText);
    }
    
    /**
     * Shows the rover antenna height on the prism height button.
     */
    private void updateAntennaHeightLabel() {
      // Format the height with the measure unit
      String sAstaText = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(NativeLibGmw8flce.GetUserProf()), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
      // Update the text
      btnPrismHeight.setText(sAstaText);
    }
    
    /**
     * Read and written on the paths for continuous angle-and-distance instruments: doMeasure
     * toggles it, onMeasureClicked clears it after a save, and updateButtons reads it for the
     * labels.
     */
    protected boolean isOperationActive() {
      return operationActive;
    }
    
    protected void setOperationActive(boolean operationActive) {
      this.operationActive = operationActive;
    }
    
    /**
     * Opens the extra notation dialog.
     * 
     * @param pPoint      The point linked to the notation.
     * @param pCloudItem  The cloud item linked to the notation.
     * @param sThemeName  The CAD theme.
     * @param startStep   The step where the dialog should show up when executed.
     * @param isFindMode  Not used.
     */
    public void openExtraNotation(long pPoint, long pCloudItem, String sThemeName, int startStep, boolean isFindMode) {
        // startStep reaches the dialog as nStartPage and isFindMode is not passed on; the result
        // returns as 20000, which refreshes the page's note.
        Intent intent = new Intent(this, JDlgExtraPointNotationMain.class);
        intent.putExtra("pNoteEgn", pPoint);
        intent.putExtra("pNoteCloudItem", pCloudItem);
        intent.putExtra("nStartPage", startStep);
        intent.putExtra("sThemeName", sThemeName);
        startActivityForResult(intent, 20000);
    }

    /**
     * Displays a toast message to the user.
     * 
     * @param text Message to display.
     */
    @Override
    public void showToast(final String text) {
        // Posts the toast to the UI thread, so the method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        CustomToast.makeErrorTextToast(JDlgTopoAcquisMain.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Registers this activity with the native library using its hash code; the returned handle is
     * kept in selfHandle.
     */
    public native long RegMySelf(int hash);

    /**
     * Ends the registration made by RegMySelf; onExit calls it with selfHandle and then sets the
     * handle to 0.
     */
    public native void UnregMySelf(long handle);

}
