/*
 * Runs a GPS point-picking session over a native selection array of points, guiding the user to
 * each point and removing points from the selection as picks are accepted. onCreate takes the
 * selection, acquisition and options handles from the saved bundle or the launching intent,
 * derives the geometry flags, prepares the options and acquisition, starts GPS messages and
 * selects the first point. Each epoch end feeds satellite data into the acquisition, refreshes the
 * page fragment and CAD fragment, and updates the tolerance button and sounds. The confirm button,
 * voice commands and child dialogs all pass through handlePickResult. Finishing is posted through
 * MainHandler and returns the selection handle, and onExit releases the native objects.
 */
package lannebex.mercurio.gpspick;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.gpsbase.JDlgConnGsmGR3;
import lannebex.mercurio.gpsbase.JDlgConnTelefono;
import lannebex.mercurio.gpsbase.JDlgGpsPtLimits;
import lannebex.mercurio.gpsbase.JDlgStartStopGprs;
import lannebex.mercurio.gpsbase.JDlgStartStopLongLink;
import lannebex.mercurio.gpsbase.JDlgStartStopNtrip;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.libcommonbase.PointPickFlow;
import lannebex.mercurio.libcommonbase.TickListener;
import lannebex.mercurio.main.ICadInterface;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The activity passes itself twice to PointPickFlow when inserting or accepting a point, so its
 * TickListener and ICadInterface roles are used by that flow.
 */
public class JDlgGpsPickMain
        extends MeasureActivity
        implements TickListener, ICadInterface {
    /**
     * Registration handle from RegMySelf, keyed by hashCode; zero means not registered, and onExit
     * unregisters and clears it.
     */
    private long nativeHandle;
    private JGpsPickPageBase pageFragment;
    private JGpsPickPageCad pageCadFragment;
    private Button altAntButton;
    Button firstButton;
    private Button tollStatusButton;
    Button thirdButton;
    private LinearLayout navBarLayout;
    private ImageButton prevButton;
    private TextView pointText;
    private ImageButton nearButton;
    private ImageButton nextButton;
    private ImageButton alarmButton;
    private ImageButton arButton;
    /**
     * Counts onTick calls. It is saved across recreation and passed both to insertOrStartPoint and
     * to the auto-pick dialog.
     */
    private int pickedCount;
    /**
     * Fetched fresh in every onCreate rather than saved in the bundle.
     */
    private long gpsInstruments;
    private SoundPlayer soundPlayer;
    /**
     * Native handle of the selection array. It comes from the bundle or the intent, is replaced by
     * the auto-pick result, and is returned by finishWithResult.
     */
    private long selectedPoints;
    /**
     * Set once in onCreate from the selection. pickPointMode is true only when all five geometry
     * flags are false.
     */
    private boolean pickPointMode, onPolyLine, onArc, onPlane, onProfile;
    private MainHandler mainHandler = null;
    /**
     * Opens user profile page 14 with the antenna-base flag off. The 305 result refreshes the
     * antenna height text on the button.
     */
    ThrottledClickListener profileClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent(JDlgGpsPickMain.this, JDlgUserProfileSinglePage.class);
            intent.putExtra("nProfilePage", 14);
            intent.putExtra("bAntennaBase", false);
            startActivityForResult(intent, 305);
        }
    };
    ThrottledClickListener confirmClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            confirmPicking();
        }
    };
    /**
     * The tolerance status button has no action of its own; it reaches only the empty onIdleHook.
     */
    ThrottledClickListener emptyClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            onIdleHook();
        }
    };
    ThrottledClickListener cancelClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            cancelPicking();
        }
    };
    /**
     * No clamping is done here; updateNavButtons disables this button at index 0, which keeps the
     * index from going below zero.
     */
    ThrottledClickListener prevClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            setPointIndex(NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(
                    JDlgGpsPickMain.this.picchettOptions) - 1);
        }
    };
    /**
     * The sequence type is switched to 1 only for this one selection call and is then restored.
     * The other paths that select a point keep using the saved type.
     */
    ThrottledClickListener nearClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Saved first so the user's sequence choice survives the temporary change.
            int seqSave = NativeLibGmw3dtsa.OpzPicchett_GetTpSequenPt(JDlgGpsPickMain.this.picchettOptions);
            NativeLibGmw3dtsa.OpzPicchett_SetTpSequenPt(JDlgGpsPickMain.this.picchettOptions, 1);
            NativeLibGmw5ucsa.AcquisPiccEx_SelezPtPicc(JDlgGpsPickMain.this.acquisition, JDlgGpsPickMain.this.picchettOptions,
                    JDlgGpsPickMain.this.selectedPoints, -1, false);
            NativeLibGmw3dtsa.OpzPicchett_SetTpSequenPt(JDlgGpsPickMain.this.picchettOptions, seqSave);
            // Buttons are updated before the views so the point name shown matches the newly
            // selected point.
            JDlgGpsPickMain.this.updateNavButtons();
            JDlgGpsPickMain.this.refreshViews();
        }
    };
    ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            setPointIndex(NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(
                    JDlgGpsPickMain.this.picchettOptions) + 1);
        }
    };
    ThrottledClickListener alarmClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            JDlgGpsPickMain.this.startPtLimits();
        }
    };
    /**
     * AR auto-pick needs the compass. Without it, a long toast is shown and no dialog is opened.
     */
    ThrottledClickListener arClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (!((BaseApplication) JDlgGpsPickMain.this.getApplication()).isCompassReady()) {
                CustomToast.makeToastPlain(JDlgGpsPickMain.this, R.string.checkavailfunc_sensorAr, Toast.LENGTH_LONG).show();
                return;
            }
            JDlgGpsPickMain.this.startAutoPick();
        }
    };
    /**
     * -2 matches no page id, so the first showPage call never returns early and always builds a
     * page.
     */
    private int currentPage = -2;
    /**
     * Last tolerance state read by updateTollState, starting at -1; it is saved and restored under
     * "OldPtInTol".
     */
    public int oldPointInTol = -1;
    /**
     * Set only through setUpdatesPaused. When true, onEpochEnd skips its refresh and sounds, but
     * onEpochEndOnlyPos still refreshes.
     */
    private boolean updatesPaused = false;
    private boolean onLine = false;
    /**
     * Cleared by initAcquisition and carried across recreation under "ActuatCpblt".
     */
    private boolean actuatorCapable = false;
    /**
     * A zero value in these handles means no native object is held yet.
     */
    private long acquisition = 0L;
    private long measuredPoint = 0L;
    private long picchettOptions = 0L;
    /**
     * Lets one epoch end defer its navigation-button update to the next refreshAcquisition call.
     */
    private boolean pendingRefresh = false;

    /**
     * Creates a new options object only when no handle is already held. The geometric
     * reference is set only outside pick-point mode: the last selected point is the reference and
     * the first is its duplicate. This assumes at least one selected point, since with none the
     * index read is -1. Engine indexes are narrowed from long to int.
     */
    private void initAcquisition() {
        this.actuatorCapable = false;
        // After recreation the restored handle is non-zero, so the existing options object is
        // reused instead of a new one being allocated.
        if (this.picchettOptions == 0L) {
            this.picchettOptions = NativeLibGmw3dtsa.OpzPicchett_New();
        }
        // measuredPoint is non-zero only when it was set to the selection handle in geometry mode,
        // so this block runs only for line, polyline, arc, plane or profile selections.
        if (!this.pickPointMode && this.measuredPoint != 0L) {
            NativeLibGmw3dtsa.OpzPicchett_GetDaIni(this.picchettOptions);
            NativeLibGmw3dtsa.OpzPicchett_SetTpSequenPt(this.picchettOptions, 0);

            // For example, with 3 selected points the reference is the engine index at position 2
            // and the duplicate is the one at position 0.
            int selectedCount = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.selectedPoints);
            long lastPointEngineIndex = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(this.selectedPoints, selectedCount - 1);

            NativeLibGmw3dtsa.OpzPicchett_SetPoToEgnRif(this.picchettOptions, (int) lastPointEngineIndex);
            long firstPointEngineIndex = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(this.selectedPoints, 0);
            NativeLibGmw3dtsa.OpzPicchett_SetPoToEgnRif_Dup(this.picchettOptions, (int) firstPointEngineIndex);
        }
        // Runs in both modes, after any reference setup, so the acquisition starts from the
        // options as prepared above.
        NativeLibGmw5ucsa.AcquisPiccEx_Inizializza(this.acquisition);
    }

    /**
     * Differs from stopGpsMessages only in the high-rate flag that is set between the same stop
     * and send calls.
     */
    private void startGpsMessages() {
        NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(this.gpsInstruments);
        NativeLibGmw4cmsa.CEStrumentiGps_UseHighRateForPosition(this.gpsInstruments, true);
        NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(this.gpsInstruments);
    }

    private void stopGpsMessages() {
        NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(this.gpsInstruments);
        NativeLibGmw4cmsa.CEStrumentiGps_UseHighRateForPosition(this.gpsInstruments, false);
        NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(this.gpsInstruments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard does not open with the activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.soundPlayer = new SoundPlayer();
        // Registration happens before any native work in this activity and is undone only in
        // onExit.
        this.nativeHandle = RegMySelf(hashCode());
        setContentView(R.layout.lgp_activity_mercurio_pickgpsmainframe);
        this.altAntButton = (Button) findViewById(R.id.gpspickmain_btnAltAnt);
        this.firstButton = (Button) findViewById(R.id.gpspickmain_btnfirst);
        this.tollStatusButton = (Button) findViewById(R.id.gpspickmain_btnsecond);
        this.thirdButton = (Button) findViewById(R.id.gpspickmain_btnthird);
        this.navBarLayout = (LinearLayout) findViewById(R.id.gpspickmain_layNavBar);
        this.prevButton = (ImageButton) findViewById(R.id.gpspickmain_btnPrev);
        this.pointText = (TextView) findViewById(R.id.gpspickmain_txtPoint);
        this.nearButton = (ImageButton) findViewById(R.id.gpspickmain_btnNear);
        this.nextButton = (ImageButton) findViewById(R.id.gpspickmain_btnNext);
        this.alarmButton = (ImageButton) findViewById(R.id.gpspickmain_btnAlarm);
        this.arButton = (ImageButton) findViewById(R.id.gpspickmain_btnAr);

        this.altAntButton.setOnClickListener(this.profileClickListener);
        this.firstButton.setOnClickListener(this.confirmClickListener);
        this.tollStatusButton.setOnClickListener(this.emptyClickListener);
        this.thirdButton.setOnClickListener(this.cancelClickListener);
        this.prevButton.setOnClickListener(this.prevClickListener);
        this.nearButton.setOnClickListener(this.nearClickListener);
        this.nextButton.setOnClickListener(this.nextClickListener);
        this.alarmButton.setOnClickListener(this.alarmClickListener);
        this.arButton.setOnClickListener(this.arClickListener);

        // Both fragments are looked up from the inflated layout. pageFragment is later swapped by
        // showPage inside the same container.
        this.pageCadFragment = (JGpsPickPageCad) getFragmentManager().findFragmentById(R.id.gpspickmain_fraggrafview);
        this.pageFragment = (JGpsPickPageBase) getFragmentManager().findFragmentById(R.id.gpspickmain_layPage);
        // On recreation all native handles come back from the bundle, so the acquisition is not
        // reallocated.
        if (savedInstanceState != null) {
            this.oldPointInTol = savedInstanceState.getInt("OldPtInTol");
            this.pickedCount = savedInstanceState.getInt("NoPickPnt");
            // The superclass pause flag is restored with the rest of the state.
            m_bPaused = savedInstanceState.getBoolean("bEpochEnd");
            this.actuatorCapable = savedInstanceState.getBoolean("ActuatCpblt");
            this.selectedPoints = savedInstanceState.getLong("PtDaSelezAr");
            this.acquisition = savedInstanceState.getLong("AcqPicchEx");
            this.picchettOptions = savedInstanceState.getLong("AcqOpzPick");
        } else {
            // A first start requires the launching intent to carry the selection handle under
            // "PtDaSelezAr".
            Bundle extras = getIntent().getExtras();
            this.selectedPoints = extras.getLong("PtDaSelezAr");
            // A new acquisition object is created only on a first start; onExit deletes it.
            this.acquisition = NativeLibGmw5ucsa.AcquisPiccEx_New();
        }
        this.gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();

        // Each flag is queried separately. The later page and refresh logic reads these cached
        // values instead of asking the selection again.
        this.onLine = NativeLibGmw4uclc.CPtSelezAr_IsOnLine(this.selectedPoints);
        this.onPolyLine = NativeLibGmw4uclc.CPtSelezAr_IsOnPolyLine(this.selectedPoints);
        this.onArc = NativeLibGmw4uclc.CPtSelezAr_IsOnArc(this.selectedPoints);
        this.onPlane = NativeLibGmw4uclc.CPtSelezAr_IsOnPlane(this.selectedPoints);
        this.onProfile = NativeLibGmw4uclc.CPtSelezAr_IsOnPrfl(this.selectedPoints);
        // For example, a selection that is on an arc gives onArc true and pickPointMode false; a
        // plain point list gives all five false and pickPointMode true.
        this.pickPointMode = (!this.onLine) && (!this.onPolyLine) && (!this.onArc) && (!this.onPlane) && (!this.onProfile);

        if (!this.pickPointMode) {
            // In geometry mode the measured-point handle is the same native handle as the
            // selection, and refreshAcquisition writes the live coordinates into it.
            this.measuredPoint = this.selectedPoints;
        }

        // The options and acquisition must be ready before startPick, because selecting the first
        // point reads both.
        initAcquisition();
        startGpsMessages();

        // If the selection is empty, startPick only posts the finish, so the rest of onCreate
        // still runs and builds the UI before the activity closes.
        startPick();
        updateAltAntText();

        // The saved page, or else the stored start page, is used only if it exists for the current
        // geometry. Otherwise the coordinates page is shown.
        int startPage = savedInstanceState != null ? savedInstanceState.getInt("CurrPage") : NativeLibGdk1io.GetIntValueFromIni("PageSelector", "GpsStartPage", 0);
        // For example, a stored start page of 4 for a selection that is not an arc falls back to
        // page 0.
        if (!this.isPageAvailable(startPage)) {
            startPage = 0;
        }
        // Since currentPage starts at -2, this call always builds the chosen page.
        showPage(startPage);
        // The page list is built after showPage so setPages receives the page that is actually
        // shown.
        buildPageList();
        buildCommandList();
    }

    /**
     * An empty selection ends the activity through the posted finish. Otherwise the next point is
     * selected and the buttons and views are refreshed.
     */
    protected void startPick() {
        long pointCount = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.selectedPoints);
        if (pointCount == 0L) {
            scheduleFinish();
            return;
        }
        commitPoints();
        updateNavButtons();
        refreshViews();
    }

    /**
     * Keys must match the ones read back in onCreate. The current page is stored so recreation can
     * reopen it, still subject to isPageAvailable.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("CurrPage", this.currentPage);
        outState.putInt("OldPtInTol", this.oldPointInTol);
        outState.putInt("NoPickPnt", this.pickedCount);
        outState.putBoolean("bEpochEnd", m_bPaused);
        outState.putBoolean("ActuatCpblt", this.actuatorCapable);
        outState.putLong("PtDaSelezAr", this.selectedPoints);
        outState.putLong("AcqPicchEx", this.acquisition);
        outState.putLong("AcqOpzPick", this.picchettOptions);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onExit() {
        // Unregisters at most once; clearing the handle keeps a second call from unregistering
        // again.
        if (this.nativeHandle != 0L) {
            UnregMySelf(this.nativeHandle);
        }
        this.nativeHandle = 0L;
        // The high-rate position flag is turned off before the acquisition is released.
        stopGpsMessages();
        // The acquisition is cancelled before it is deleted. The handle field is not cleared
        // afterwards.
        NativeLibGmw5ucsa.AcquisPiccEx_AnnullaEntGrPicc(this.acquisition);
        NativeLibGmw5ucsa.AcquisPiccEx_Delete(this.acquisition);
        // The options are written back with OpzPicchett_SetInIni before deletion, then the handle
        // is zeroed.
        if (this.picchettOptions != 0L) {
            NativeLibGmw3dtsa.OpzPicchett_SetInIni(this.picchettOptions);
            NativeLibGmw3dtsa.OpzPicchett_Delete(this.picchettOptions);
            this.picchettOptions = 0L;
        }
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
        }
        super.onExit();
    }

    /**
     * Registers two voice commands, confirm and exit. Each is enabled exactly when its on-screen
     * button is enabled.
     */
    @Override
    protected void initCommands() {
        addCommand(new SpeechActivity.VoiceCommand(R.string.speechcommand_gpspickmain_conf_name, R.string.speechcommand_gpspickmain_conf_key) {
            @Override
            public boolean isEnabled() {
                return (firstButton != null) && (firstButton.isEnabled());
            }

            @Override
            public void execute() {
                confirmPicking();
            }
        });
        addCommand(new SpeechActivity.VoiceCommand(R.string.speechcommand_gpspickmain_exit_name, R.string.speechcommand_gpspickmain_exit_key) {
            @Override
            public boolean isEnabled() {
                return (thirdButton != null) && (thirdButton.isEnabled());
            }

            @Override
            public void execute() {
                cancelPicking();
            }
        });
    }

    /**
     * Action-bar page choices go through showPage, which ignores re-selecting the page already
     * shown.
     */
    protected void onPageSelected(int pageId) {
        super.onPageSelected(pageId);
        showPage(pageId);
    }

    /**
     * Despite its name, this runs the command for cmdId and returns true for every id. The ids
     * match those created in buildCommandList.
     */
    protected boolean isCommandEnabled(int cmdId) {
        super.isCommandEnabled(cmdId);
        switch (cmdId) {
            case 0:
                startExtraOptions();
                break;
            case 1:
                // Same condition as gsmAvailable in buildCommandList, so command 1 does something
                // only when it was offered.
                long userProf = NativeLibGmw8flce.GetUserProf();
                if ((NativeLibGmw2scom.UserProfile_GetGPSMode(userProf) != 1)
                        && (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProf) == 1)) {
                    // The rover input device type chooses which connection dialog to open; any
                    // other device type opens nothing.
                    NativeLibGmw2scom.eExtDeviceType rover = NativeLibGmw2scom.eExtDeviceType.ValtoEnum(
                            NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(userProf));
                    switch (rover) {
                        case eDispGprsCel:
                        case eDispGprsPalm:
                            Intent dlgGPRSIntent = new Intent(this, JDlgStartStopNtrip.class);
                            dlgGPRSIntent.putExtra("bShowSingol", true);
                            startActivityForResult(dlgGPRSIntent, 306);
                            break;
                        case eDispGprsGsmRicI:
                        case eDispGprsGsmRicE:
                            Intent dlgStartStopGprsIntent = new Intent(this, JDlgStartStopGprs.class);
                            dlgStartStopGprsIntent.putExtra("bShowSingol", true);
                            startActivityForResult(dlgStartStopGprsIntent, 307);
                            break;
                        case eDispGsmRicInt:
                        case eDispGsmRicExt:
                            int gpsModel = NativeLibGmw2scom.UserProfile_GetGPSModel(userProf);
                            // The listed models open the JDlgConnGsmGR3 dialog and all other
                            // models open JDlgConnTelefono; both use request 308.
                            if ((gpsModel == 9)
                                    || (gpsModel == 10)
                                    || (gpsModel == 24)
                                    || (gpsModel == 25)
                                    || (gpsModel == 22)
                                    || (gpsModel == 23)
                                    || (gpsModel == 26)
                                    || (gpsModel == 1004)
                                    || (gpsModel == 31)
                                    || (gpsModel == 1005)
                                    || (gpsModel == 32)
                                    || (gpsModel == 1008)
                                    || (gpsModel == 1001)
                                    || (gpsModel == 1002)
                                    || (gpsModel == 28)
                                    || (gpsModel == 1003)
                                    || (gpsModel == 29)) {
                                Intent dlgConnGSMGR3Intent = new Intent(this, JDlgConnGsmGR3.class);
                                startActivityForResult(dlgConnGSMGR3Intent, 308);
                            } else {
                                Intent dlgConnGsmIntent = new Intent(this, JDlgConnTelefono.class);
                                startActivityForResult(dlgConnGsmIntent, 308);
                            }
                            break;
                        case eDispLongLink:
                            Intent dlgStartStopLongLink = new Intent(this, JDlgStartStopLongLink.class);
                            startActivityForResult(dlgStartStopLongLink, 309);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                // Saves the file under its current name and reports the outcome with an info or an
                // error toast.
                if (NativeLibGmw8flce.SalvaFileFCE(NativeLibGmw8flce.GetNomeFileFCE(), true)) {
                    CustomToast.makeInfoToast(this, R.string.toastMsgFileSaved, Toast.LENGTH_LONG).show();
                } else {
                    CustomToast.makeErrorToast(this, R.string.toastMsgFileNotSaved, Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (this.pageCadFragment != null) {
                    this.pageCadFragment.openCadView(this);
                }
                break;
            case 4:
                if (this.pageCadFragment != null) {
                    this.pageCadFragment.openLayersDialog(this);
                }
                break;
            case 5:
                if (this.pageCadFragment != null) {
                    this.pageCadFragment.openDrawingsDialog(this);
                }
                break;
            case 6:
            // Commands 6 and 7 open the same dialog; the flag is true only for 7.
            case 7:
                JGpsPickPageCad pageCad = pageCadFragment;
                if (pageCad != null) {
                    pageCad.openEgnDisplayDialog(this, cmdId == 7);
                }
                break;
            case 8:
                JGpsPickPageCad pageCad1 = pageCadFragment;
                if (pageCad1 != null) {
                    pageCad1.openPointDistDialog(this);
                }
                break;
        }
        return true;
    }

    /**
     * Pages 0, 1, 2 and the CAD page (-1) are always listed. Page 3 is added for a line, and at
     * most one of 7, 4, 5 or 6 is added, in that order of priority.
     */
    private void buildPageList() {
        ArrayList<ActionBarActivity.PageItem> pages = new ArrayList<ActionBarActivity.PageItem>();
        pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pagecoord), 0, R.drawable.lgm_gpspagedati));
        pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pagerifr), 1, R.drawable.lgp_gpspagerifer));
        pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pagenpnt), 2, R.drawable.lgp_gpspagecentro));
        // A selection that is both on a line and on, say, an arc gets both page 3 and page 4.
        if (isOnLine()) {
            pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pageline), 3, R.drawable.lgp_gpspageline));
        }
        if (isOnPolyLine()) {
            pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pagepolyline), 7, R.drawable.lgp_gpspageline));
        } else if (isOnArc()) {
            pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pagearc), 4, R.drawable.lgp_gpspagearc));
        } else if (isOnPlane()) {
            pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pageplane), 5, R.drawable.lgp_gpspageplane));
        } else if (isOnProfile()) {
            pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pageroad), 6, R.drawable.lgm_gpspagestrada));
        }
        // The CAD-only page uses id -1, which showPage treats as removing the side page.
        pages.add(new ActionBarActivity.PageItem(getResources().getString(R.string.pickgpsmain_pagecad), -1, R.drawable.mer_menucad_mini));
        setPages(pages, this.currentPage);
    }

    /**
     * The GSM command (id 1) is listed only when the user profile's GPS mode is not 1 and its
     * receiver type is 1. All other commands are always present.
     */
    private void buildCommandList() {
        long userProf = NativeLibGmw8flce.GetUserProf();
        boolean gsmAvailable = false;
        if ((NativeLibGmw2scom.UserProfile_GetGPSMode(userProf) != 1)
                && (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProf) == 1)) {
            gsmAvailable = true;
        }
        ArrayList<ActionBarActivity.CommandItem> cmds = new ArrayList<ActionBarActivity.CommandItem>();
        cmds.add(new ActionBarActivity.CommandItem(0, R.string.barcommand_optgen, R.drawable.mer_optgen));
        if (gsmAvailable) {
            cmds.add(new ActionBarActivity.CommandItem(1, R.string.barcommand_gpsoptgsm, R.drawable.ste_gpsoptgsm));
        }
        cmds.add(new ActionBarActivity.CommandItem(2, R.string.barcommand_filesave, R.drawable.mer_filesave));
        cmds.add(new ActionBarActivity.CommandItem(3, R.string.barcommand_menucad, R.drawable.ste_menucad_mini));
        cmds.add(new ActionBarActivity.CommandItem(4, R.string.barcommand_optlay, R.drawable.mer_optlay));
        cmds.add(new ActionBarActivity.CommandItem(5, R.string.barcommand_optdraw, R.drawable.mer_optdraw));
        cmds.add(new ActionBarActivity.CommandItem(6, R.string.barcommand_optpttop, R.drawable.mer_optpttop));
        cmds.add(new ActionBarActivity.CommandItem(7, R.string.barcommand_optcodes, R.drawable.mer_optpttop));
        cmds.add(new ActionBarActivity.CommandItem(8, R.string.barcommand_optpntdist, R.drawable.mer_optpntdist));
        setCommands(cmds);
    }

    public long getSelectedPoints() {
        return this.selectedPoints;
    }

    public long getAcquisition() {
        return this.acquisition;
    }

    public long getMeasuredPoint() {
        return this.measuredPoint;
    }

    public long getPicchettOptions() {
        return this.picchettOptions;
    }

    public boolean isOnLine() {
        return this.onLine;
    }

    public boolean isOnPolyLine() {
        return this.onPolyLine;
    }

    public boolean isOnProfile() {
        return this.onProfile;
    }

    public boolean isOnArc() {
        return this.onArc;
    }

    public boolean isOnPlane() {
        return this.onPlane;
    }

    /**
     * Writes the index without checking its range and then refreshes the buttons and views. The
     * prev and next buttons keep the index inside the selection.
     */
    public void setPointIndex(int index) {
        NativeLibGmw3dtsa.OpzPicchett_SetIndexPtPic(this.picchettOptions, index);
        updateNavButtons();
        refreshViews();
    }

    /**
     * Also clears m_bPaused and resumes data sending before the next point is selected for picking.
     */
    protected void commitPoints() {
        m_bPaused = false;
        NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(this.gpsInstruments, true, true);
        PointPickFlow.selectPickPoint(this.selectedPoints, this.picchettOptions, this.acquisition, this.pickPointMode, this.measuredPoint);
    }

    public void setUpdatesPaused(boolean pause) {
        this.updatesPaused = pause;
    }

    public boolean isPaused() {
        return this.updatesPaused;
    }

    /**
     * pendingRefresh is set by onEpochEnd after its own refresh, so the navigation buttons are
     * refreshed once on the next acquisition update.
     */
    public void refreshAcquisition() {
        // Buttons are updated here only when the previous onEpochEnd asked for it, and the request
        // is then cleared.
        if (this.pendingRefresh) {
            updateNavButtons();
            this.pendingRefresh = false;
        }
        // Satellite data is stored before the point is checked, so the check works on the current
        // epoch.
        NativeLibGmw5ucsa.AcquisPiccEx_SetNewDatiSat(this.acquisition, this.m_hSatData);
        NativeLibGmw5ucsa.AcquisPiccEx_VerificaPtPicch(this.acquisition, this.picchettOptions);
        // Only geometry modes have a measured-point object, so in pick-point mode the coordinates
        // are not copied.
        if ((this.isOnLine()) || (this.isOnPolyLine()) || (this.isOnArc()) || (this.isOnPlane()) || (this.isOnProfile())) {
            double x = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(this.acquisition);
            double y = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordY(this.acquisition);
            double z = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(this.acquisition);
            NativeLibGmw5ucsa.CalcLinePiccGps_SetValPtMisurato(this.measuredPoint, x, y, z);
        }
        // The tolerance state is read, and the button restyled, before the page sees the epoch
        // end.
        updateTollState();
        if (this.pageFragment != null) {
            this.pageFragment.onEpochEnd();
        }
        // The CAD view zooms only once it has been drawn.
        if ((this.pageCadFragment != null) && (this.pageCadFragment.isDrawn())) {
            this.pageCadFragment.zoomToPick();
        }
        updateTollButton();
    }

    /**
     * While updatesPaused is set through setUpdatesPaused, resuming neither refreshes nor plays sounds.
     */
    public void onEpochEnd() {
        // The superclass handler always runs, even while updates are paused.
        super.onEpochEnd();
        if (this.updatesPaused) {
            return;
        }
        refreshAcquisition();
        // Set after the refresh, so the navigation buttons are updated by the next call to
        // refreshAcquisition, such as one from onEpochEndOnlyPos.
        this.pendingRefresh = true;
        // Sounds are played only for full epoch ends, never for position-only ones.
        playTollSound();
    }

    /**
     * Position-only epochs refresh the acquisition even while updates are paused and play no
     * sound.
     */
    public void onEpochEndOnlyPos() {
        super.onEpochEndOnlyPos();
        refreshAcquisition();
    }

    /**
     * Width of the side page container. Page -1 gives 0 so the container collapses. Page 8 gives
     * -1, which equals MATCH_PARENT, so the page fills the width. Any other page gives half the
     * display width minus 50 pixels; for example, 1080 gives 490.
     */
    private int computeLayoutWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        int width = 0;
        if (this.currentPage == -1) {
            width = 0;
        } else if (this.currentPage == 8) {
            width = -1;
        } else {
            width = p.x / 2 - 50;
        }

        return width;
    }

    /**
     * The activity can be left only through the exit button or the exit voice command.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is swallowed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Same-page calls return at once. Otherwise the outgoing page's data is collected, a new
     * fragment is built, the navigation bar and container width are set, and the choice is stored
     * as the next start page.
     */
    public void showPage(int pageIndex) {
        if (pageIndex == this.currentPage) {
            return;
        }
        // Reads the outgoing page's data before it is replaced.
        if (this.pageFragment != null) {
            this.pageFragment.getDlgData();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // An id not listed here leaves pageFragment unchanged, but currentPage still takes the new
        // id.
        switch (pageIndex) {
            case -1:
                if (this.pageFragment != null) {
                    ft.remove(this.pageFragment);
                }
                this.pageFragment = null;
                break;
            case 0:
                this.pageFragment = new JGpsPickPageCoord();
                break;
            case 1:
                this.pageFragment = new PickRifeFragment();
                break;
            case 2:
                this.pageFragment = new PickNearFragment();
                break;
            case 3:
                this.pageFragment = new PickLineFragment();
                break;
            case 4:
                this.pageFragment = new JGpsPickPageArc();
                break;
            case 5:
                this.pageFragment = new PickPlaneFragment();
                break;
            case 6:
                this.pageFragment = new PickPageRoadFragment();
                break;
            case 7:
                this.pageFragment = new PickPolylineFragment();
                break;
            case 8:
                this.pageFragment = new PickPolylineGraphFragment();
        }

        // currentPage must be updated before computeLayoutWidth, which reads it.
        this.currentPage = pageIndex;
        updatePageTitle(this.currentPage);

        // The polyline graph page hides the point navigation bar
        int visibility = View.VISIBLE;
        if (this.currentPage == 8) {
            // INVISIBLE keeps the bar's space in the layout.
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }
        this.navBarLayout.setVisibility(visibility);
        this.prevButton.setVisibility(visibility);
        this.pointText.setVisibility(visibility);
        this.nearButton.setVisibility(visibility);
        this.nextButton.setVisibility(visibility);
        this.alarmButton.setVisibility(visibility);
        this.arButton.setVisibility(visibility);

        LinearLayout pageLayout = (LinearLayout) findViewById(R.id.gpspickmain_layPage);
        // The width depends on the page just chosen, as worked out in computeLayoutWidth.
        pageLayout.setLayoutParams(new RelativeLayout.LayoutParams(computeLayoutWidth(), RelativeLayout.LayoutParams.MATCH_PARENT));

        // For page -1 the fragment was already removed in the switch, so nothing replaces it.
        if (this.pageFragment != null) {
            ft.replace(R.id.gpspickmain_layPage, this.pageFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        // Every page shown, including -1, becomes the stored start page read by the next onCreate.
        NativeLibGdk1io.WriteIntValueInIni("PageSelector", "GpsStartPage", pageIndex);
    }

    /**
     * m_bPaused is raised before inserting. Result 1 applies the picked point, result 2 only resets
     * for the next pick, and any other result changes nothing.
     */
    public void confirmPicking() {
        m_bPaused = true;
        // In geometry mode the second-to-last flag is true, since it is the inverse of
        // pickPointMode.
        int result = PointPickFlow.insertOrStartPoint(this, this, this.selectedPoints, this.picchettOptions, this.acquisition, this.pickedCount, !this.pickPointMode, this.soundPlayer);
        handlePickResult(result);
    }

    /**
     * Any result other than 1 or 2 is ignored.
     */
    private void handlePickResult(int result) {
        switch (result) {
            case 1:
                applyPickedPoint();
                break;
            case 2:
                finishPicking();
        }
    }

    private void applyPickedPoint() {
        // In pick-point mode the point is always removed. In geometry mode it is removed only when
        // AcquisPiccEx_GetDsOrPPic is at most three times the individual tolerance; for example,
        // with a tolerance of 0.02 the limit is 0.06.
        if ((this.pickPointMode) || (NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(this.acquisition) <= NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(this.picchettOptions) * 3.0D)) {
            // The point is marked as picked, then removed, at the same current index.
            NativeLibGmw4uclc.CPtSelezAr_SetPtPiccAtSelez(this.selectedPoints, NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(this.picchettOptions));
            NativeLibGmw4uclc.CPtSelezAr_TogliePtAt(this.selectedPoints, NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(this.picchettOptions));
        }
        long pointCount = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.selectedPoints);
        // When the last point has been removed, the finish is posted and the pause flag is left
        // set.
        if (pointCount == 0L) {
            scheduleFinish();
            return;
        }
        // Chooses the next point to pick and resumes data sending before the views are refreshed.
        commitPoints();
        if (this.pageFragment != null) {
            this.pageFragment.updateDlgData();
            refreshViews();
        }
        // Runs after commitPoints so the buttons and zoom reflect the newly selected point.
        finishPicking();
    }

    /**
     * Clears m_bPaused and resumes sending data to the client receiver, which starts the next
     * epoch.
     */
    private void finishPicking() {
        updateNavButtons();
        if ((this.pageCadFragment != null) && (this.pageCadFragment.isDrawn())) {
            this.pageCadFragment.zoomToPick();
        }
        m_bPaused = false;
        NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(this.gpsInstruments, true, true);
    }

    /**
     * Hands all three handles, the pick count and the mode to the auto-pick dialog. Result 304
     * brings back a replacement selection handle.
     */
    public void startAutoPick() {
        Intent autoPickIntent = new Intent(this, JDlgGpsPickAuto.class);
        autoPickIntent.putExtra("pPtDaSelezAr", this.selectedPoints);
        autoPickIntent.putExtra("pAcquisPiccEx", this.acquisition);
        autoPickIntent.putExtra("pOpzPicchett", this.picchettOptions);
        autoPickIntent.putExtra("iNumPnts", this.pickedCount);
        autoPickIntent.putExtra("bPickPoints", this.pickPointMode);
        startActivityForResult(autoPickIntent, 304);
    }

    /**
     * Ends the session through the same posted finish used when the selection runs out.
     */
    void cancelPicking() {
        scheduleFinish();
    }

    /**
     * After an OK result (302) the acquisition's reference is re-initialized from the options.
     */
    protected void startExtraOptions() {
        Intent extraIntent = new Intent(this, JDlgGpsExtraPickOptions.class);
        extraIntent.putExtra("AcquisPiccEx", this.acquisition);
        extraIntent.putExtra("OpzPicchett", this.picchettOptions);
        extraIntent.putExtra("bHaveLine", isOnLine());
        startActivityForResult(extraIntent, 302);
    }

    /**
     * The limits dialog runs in pick mode on the shared acquisition and options; its result (303)
     * causes no action here.
     */
    protected void startPtLimits() {
        Intent limitsIntent = new Intent(this, JDlgGpsPtLimits.class);
        limitsIntent.putExtra("IsInPickMode", true);
        limitsIntent.putExtra("AcquisBase", this.acquisition);
        limitsIntent.putExtra("pOpzioni", this.picchettOptions);
        startActivityForResult(limitsIntent, 303);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1472) {
            // A missing GPS point extra is read as 0.
            long punGps = data.getLongExtra("pPunGps", 0L);
            long tmpCodeData = data.getLongExtra("pCodeTmpData", 0L);
            // The temporary code data is moved into the acquisition and its vector is deleted
            // before either branch runs, so both branches see the same acquisition state.
            if (tmpCodeData != 0L) {
                NativeLibGmw5ucsa.AcquisPiccEx_SetTmpCodeData(this.acquisition, tmpCodeData);
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(tmpCodeData);
            }
            // On any result other than RESULT_OK the GIS table is cleared, data sending resumes,
            // and this side's reference to the GPS point is released.
            if (resultCode == RESULT_OK) {
                // An accepted point goes through the same result handling as the confirm button.
                int result = PointPickFlow.acceptPickPoint(this, this, this.selectedPoints, this.picchettOptions, this.acquisition, !this.pickPointMode, this.soundPlayer, punGps);
                handlePickResult(result);
            } else {
                NativeLibGmw2dtgn.FChangeGisTable(punGps, "");
                m_bPaused = false;
                NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(this.gpsInstruments, true, true);
                NativeLibGmw3dtgp.PunGps_SubReference(punGps);
            }
        } else if (requestCode == 1473) {
            // The last GPS point is saved as temporary, then the current point is applied as if
            // the confirm returned 1.
            long libGps = NativeLibGmw8flce.GetLibGps();
            long lastPun = NativeLibGmw3dtgp.LibGps_GetLastPun(libGps);
            NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(libGps, lastPun);
            applyPickedPoint();
        } else if (requestCode == 302) {
            if (resultCode == RESULT_OK) {
                NativeLibGmw5ucsa.AcquisPiccEx_InitRifPerPicc(this.acquisition, this.picchettOptions);
                updateNavButtons();
            }
        } else if (requestCode == 303) {
        } else if (requestCode == 304) {
            // The auto-pick dialog returns the selection handle, which replaces the current one.
            // An empty selection ends the activity.
            Bundle extras = data.getExtras();
            this.selectedPoints = extras.getLong("pPtDaSelezAr");
            long pointCount = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.selectedPoints);
            if (pointCount == 0L) {
                scheduleFinish();
                return;
            }
            updateNavButtons();

            this.pageCadFragment.zoomToPick();
            if (this.pageFragment != null) {
                this.pageFragment.updateDlgData();
            }
        } else if (requestCode == 305) {
            // The profile dialog may have changed the antenna height, so its text is refreshed.
            updateAltAntText();
        } else if ((requestCode == 306) || (requestCode == 307) || (requestCode == 308) || (requestCode == 309)) {
            // All four connection dialogs clear the RTK reset flag on the shared GPS instruments
            // when they return, whatever the result.
            NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(NativeLibGmw8flce.GetStrumentiGps(), false);
        }

        // The superclass also sees every result, after this class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The selection state is pushed to PointPickFlow first, so the page and CAD zoom read the
     * updated state.
     */
    public void refreshViews() {
        PointPickFlow.updatePickSelection(this.selectedPoints, this.picchettOptions, this.acquisition, this.measuredPoint, isOnLine(), isOnPolyLine(), isOnArc(), isOnPlane(), isOnProfile());
        if (this.pageFragment != null) {
            this.pageFragment.updateDlgData();
        }
        if (this.pageCadFragment != null) {
            this.pageCadFragment.zoomToPick();
        }
    }

    /**
     * With 0 or 1 points all three navigation buttons are disabled. For example, with 3 points at
     * index 0 prev is off and next is on, and at index 2 next is off.
     */
    void updateNavButtons() {
        long pointCount = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(this.selectedPoints);
        if (pointCount <= 1L) {
            this.nextButton.setEnabled(false);
            this.prevButton.setEnabled(false);
            this.nearButton.setEnabled(false);
        } else {
            int index = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(this.picchettOptions);
            this.prevButton.setEnabled(index > 0);
            this.nextButton.setEnabled(index < pointCount - 1L);

            this.nearButton.setEnabled(pointCount > 1L);
        }

        // The point name label is refreshed on every call, even when the buttons do not change.
        String name = NativeLibGmw5ucsa.AcquisPiccEx_GetNomePPic(this.acquisition);
        this.pointText.setText(name);

        // Only image types 0, 1 and 2 change the alarm icon; any other value keeps the previous
        // icon.
        switch (NativeLibGmw5ucsa.AcquisPiccEx_GetTypeImage(this.acquisition)) {
            case 0:
                this.alarmButton.setImageResource(R.drawable.lgm_gpstopalarmok);
                break;
            case 1:
                this.alarmButton.setImageResource(R.drawable.lgm_gpstopalarmerr);
                break;
            case 2:
                this.alarmButton.setImageResource(R.drawable.lgm_gpstopalarmwarn);
                break;
        }
        this.alarmButton.invalidate();
    }

    /**
     * State 1 and state 2 each play their own sound. A positive sound type also plays the limit
     * error, so two sounds can play in one epoch.
     */
    void playTollSound() {
        if (this.soundPlayer != null) {
            int tollState = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(this.acquisition);
            if (tollState == 1) {
                this.soundPlayer.playPointInToll();
            } else if (tollState == 2) {
                this.soundPlayer.playPointFind();
            }

            if (NativeLibGmw5ucsa.AcquisPiccEx_GetTipoSound(this.acquisition) > 0) {
                this.soundPlayer.playLimitError();
            }
        }
    }

    /**
     * Any state other than 1 or 2, including 0, shows the red button with its text.
     */
    void updateTollButton() {
        int tollState = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(this.acquisition);
        switch (tollState) {
            case 1:
                this.tollStatusButton.setBackgroundResource(R.drawable.lbs_custom_yellowbutton);
                this.tollStatusButton.setText(getResources().getString(R.string.pickgpsmain_btnstat_vic));
                break;
            case 2:
                this.tollStatusButton.setBackgroundResource(R.drawable.lbs_custom_greenbutton);
                this.tollStatusButton.setText(getResources().getString(R.string.pickgpsmain_btnstat_indiv));
                break;
            default:
                this.tollStatusButton.setBackgroundResource(R.drawable.lbs_custom_redbutton);
                this.tollStatusButton.setText(getResources().getString(R.string.pickgpsmain_btnstat_lont));
        }
        this.tollStatusButton.invalidate();
    }

    /**
     * The button is restyled before the new state is stored, so oldPointInTol holds the state of
     * this epoch afterwards.
     */
    public void updateTollState() {
        int tollState = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(this.acquisition);
        updateTollButton();
        this.oldPointInTol = tollState;
    }

    // Finishing is posted through a handler instead of being done inline
    protected void scheduleFinish() {
        // A new handler is made on each call and bound to the calling thread's looper. It holds
        // the activity only weakly, so a pending message does not keep a finished activity alive.
        // The caller, such as startPick running inside onCreate, finishes its own work before
        // finishWithResult runs.
        this.mainHandler = new MainHandler();
        this.mainHandler.setActivity(new WeakReference<JDlgGpsPickMain>(this));
        Message msg = new Message();
        // The handler acts only on code 100.
        msg.what = 100;
        this.mainHandler.sendMessage(msg);
    }

    /**
     * The result code is always RESULT_CANCELED. The selection handle is still returned so the
     * caller sees the remaining points.
     */
    protected void finishWithResult() {
        // The current selection handle is put in the result data, even when points remain.
        Intent data = new Intent();
        data.putExtra("PtDaSelezAr", this.selectedPoints);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Pages 0, 1, 2 and -1, and any id not listed, count as available. Page 8 is allowed for a
     * polyline even though buildPageList never lists it.
     */
    private boolean isPageAvailable(int pageId) {
        switch (pageId) {
            case 3:
                return isOnLine();
            case 4:
                return isOnArc();
            case 5:
                return isOnPlane();
            case 6:
                return isOnProfile();
            case 7:
            case 8:
                return isOnPolyLine();
        }
        return true;
    }

    private void updateAltAntText() {
        long userProf = NativeLibGmw8flce.GetUserProf();
        // The rover antenna height is read from the user profile and formatted as a distance
        // string for the button.
        double altAnt = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(userProf);
        String hMis = NativeLibGdk0lang.MeasUnitUtils_DistToString(altAnt, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
                NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
        this.altAntButton.setText(hMis);
    }

    @Override
    public void onTick() {
        // Each tick counts one more picked point.
        this.pickedCount += 1;
    }

    @Override
    public void showToast(final String s) {
        // Posted to the UI thread, so callers may call this from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                CustomToast.makeInfoTextToast(JDlgGpsPickMain.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the handle stored in nativeHandle; it must be passed back to UnregMySelf.
     */
    public native long RegMySelf(int paramInt);

    public native void UnregMySelf(long paramLong);

    /**
     * Does nothing; it is the only action behind the tolerance status button.
     */
    void onIdleHook() {
    }

    /**
     * Static, so it holds no implicit reference to the activity, only the weak reference set
     * through setActivity.
     */
    static class MainHandler extends Handler {
        private WeakReference<JDlgGpsPickMain> activityRef = null;

        public MainHandler() {
        }

        public void setActivity(WeakReference<JDlgGpsPickMain> activity) {
            this.activityRef = activity;
        }

        /**
         * Code 100 calls finishWithResult on the referenced activity. Every message is then passed
         * to the base handler.
         */
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (this.activityRef != null) {
                    this.activityRef.get().finishWithResult();
                }
            }
            super.handleMessage(msg);
        }
    }
}
