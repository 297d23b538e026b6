/*
 * Builds and keeps current an action bar for measurement screens, in one of two layouts chosen by
 * user mode: 0 shows the GPS group and 1 shows the topographic-instrument group, each next to a
 * common speech, cloud and battery group. In mode 1 a Timer runs StatusPollTask on a worker
 * thread, which asks the native instrument for battery and status and posts message 1000 to
 * UiHandler, which calls refreshActionBar back on the main thread. Most buttons that open a dialog
 * first call setMeasuringBusy(false) and stop continuous mode; onActivityResult, keyed by request
 * codes 5002 to 5007, usually restarts continuous mode and sets busy again. Subclasses supply
 * setMeasuringBusy, the search methods and onPrismChanged, which are empty here. distMode and
 * topoMeasActive are carried across activity recreation through the saved-state bundle.
 */
package lannebex.mercurio.libcommonbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.JDlgSelItem;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgCommandSearch;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Abstract so that each measurement screen derives from it; the empty hook methods near the end do
 * nothing until a subclass overrides them.
 */
public abstract class MeasureActivity extends BaseCommActivity
{
    /**
     * Stores the flag and tells the native instrument object the opposite value for dialog-bar
     * data requests, so while active is true SetDataRequestForDlgBar receives false. The flag also
     * gates toggleDistMode, enables the two measure-mode menu items and blocks startStatusPolling.
     * onExit calls this with false.
     */
    protected void setTopoMeasActive(boolean active)
    {
        this.topoMeasActive = active;
        NativeLibGmw6cmsa.CEStrumentiTop_SetDataRequestForDlgBar(NativeLibGmw8flce.GetStrumentiTop(), !active);
    }

    /**
     * Only stores the flag; StatusPollTask reads it on the timer thread, and the instrument is
     * polled only while it is true.
     */
    public void setContinuous(boolean continuous)
    {
        this.continuous = continuous;
    }

    public boolean isContinuous()
    {
        return continuous;
    }

    /**
     * While false, every action bar click listener in this class shows the strubar_disactivated
     * toast and returns without acting.
     */
    protected void setUiEnabled(boolean uiEnabled)
    {
        this.uiEnabled = uiEnabled;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // The bundle is null on first creation, so the field defaults hold (distMode true,
        // topoMeasActive false); the keys must match those written in onSaveInstanceState.
        if(bundle!=null)
        {
            this.distMode = bundle.getBoolean("bIsInDistMode");
            topoMeasActive = bundle.getBoolean("bTopoMeasActive");
        }
    }


    /**
     * Hides all three button groups first and then shows those for the current user mode, so any
     * mode other than 0 or 1 leaves the whole bar hidden.
     */
    @Override
    protected void initActionBar()
    {
        super.initActionBar();

        LinearLayout layCommon = actionBarView.findViewById(R.id.actionbar_layCommon);
        LinearLayout layTopo = actionBarView.findViewById(R.id.actionbar_layTopo);
        LinearLayout layGps = actionBarView.findViewById(R.id.actionbar_layGps);

        layCommon.setVisibility(View.GONE);
        layTopo.setVisibility(View.GONE);
        layGps.setVisibility(View.GONE);

        // Handle visibility and action of buttons
        switch (getUserMode())
        {
            case 0:
                showGpsBar();
                break;

            case 1:
                showTopoBar();
                // The handler must know the activity before the first poll message arrives; until
                // then handleMessage finds activity null and drops the refresh.
                uiHandler.setActivity(this);
                // First run comes 5000 ms from now and then every 5000 ms; startStatusPolling
                // schedules nothing if topoMeasActive is already true.
                this.startStatusPolling(5000);
                // Fills the topographic buttons at once instead of leaving them at their layout
                // defaults until the first poll tick.
                refreshActionBar();
                break;

            default:
                break;
        }
    }

    /**
     * Adds the prism, command and measure-mode buttons to the common group; refreshActionBar can
     * later hide the command button again when the instrument has no third function.
     */
    private void showTopoBar()
    {
        showCommonBar();
        LinearLayout layTopo = actionBarView.findViewById(R.id.actionbar_layTopo);
        Button btnPrism = actionBarView.findViewById(R.id.actionbar_btnTopoPrism);
        ImageButton btnCommand = actionBarView.findViewById(R.id.actionbar_btnTopoCommand);
        ImageButton btnMisMode = actionBarView.findViewById(R.id.actionbar_btnTopoMisMode);

        int topogModel=NativeLibGmw2scom.UserProfile_GetTopogModel(NativeLibGmw8flce.GetUserProf());

        // Model 11001 is the same value that hides the battery button in showCommonBar and
        // replaces the prism constant with a fixed label in refreshActionBar.
        if(topogModel == 11001)
            btnCommand.setVisibility(View.GONE);
        else
            btnCommand.setVisibility(View.VISIBLE);

        btnPrism.setOnClickListener(prismClickListener);
        btnCommand.setOnClickListener(commandClickListener);
        btnMisMode.setOnClickListener(mismodeClickListener);

        layTopo.setVisibility(View.VISIBLE);
    }

    /**
     * GPS counterpart of showTopoBar; the texts and icons of these buttons are filled later by
     * updateGpsStatus.
     */
    private void showGpsBar()
    {
        showCommonBar();
        LinearLayout layGps = actionBarView.findViewById(R.id.actionbar_layGps);
        Button btnGpsSat = actionBarView.findViewById(R.id.actionbar_btnGpsSat);
        Button btnGpsSign = actionBarView.findViewById(R.id.actionbar_btnGpsSign);
        Button btnGpsQual = actionBarView.findViewById(R.id.actionbar_btnGpsQual);

        btnGpsSat.setOnClickListener(gpsSatClickListener);
        btnGpsSign.setOnClickListener(gpsSignClickListener);
        btnGpsQual.setOnClickListener(gpsQualClickListener);

        layGps.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by both layouts. The battery visibility decided here matters later, because
     * refreshActionBar only touches the battery icon while the button is visible.
     */
    private void showCommonBar()
    {
        LinearLayout layCommon = actionBarView.findViewById(R.id.actionbar_layCommon);
        ImageButton btnSpeech = actionBarView.findViewById(R.id.actionbar_btnSpeech);
        ImageButton btnCloud = actionBarView.findViewById(R.id.actionbar_btnCloud);
        ImageButton btnBat = actionBarView.findViewById(R.id.actionbar_btnBat);

        int topogModel=NativeLibGmw2scom.UserProfile_GetTopogModel(NativeLibGmw8flce.GetUserProf());

        if(topogModel == 11001)
            btnBat.setVisibility(View.GONE);
        else
            btnBat.setVisibility(View.VISIBLE);

        btnSpeech.setOnClickListener(speechClickListener);
        btnCloud.setOnClickListener(cloudClickListener);
        btnBat.setOnClickListener(batteryClickListener);

        layCommon.setVisibility(View.VISIBLE);   // To be shown in both modes
    }


    /**
     * Polling is cancelled before setTopoMeasActive(false), which passes true to the native
     * dialog-bar data request; the superclass exit runs last.
     */
    @Override
    protected void onExit()
    {
        cancelTimers();
        setTopoMeasActive(false);
        super.onExit();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Keys match those read back in onCreate.
        bundle.putBoolean("bIsInDistMode", distMode);
        bundle.putBoolean("bTopoMeasActive", topoMeasActive);
        super.onSaveInstanceState(bundle);
    }


    /**
     * Created with the no-argument Handler constructor during field initialisation, so it is bound
     * to the Looper of the thread that builds the activity, and messages posted from the timer
     * thread are handled there.
     */
    private UiHandler uiHandler = new UiHandler();    // Refreshes the action bar on the UI thread

    /**
     * Static nested class, so it holds no implicit reference to the outer activity; the only link
     * is the field set by setActivity. Messages other than what == 1000 are ignored.
     */
    static class UiHandler extends Handler
    {
        private MeasureActivity activity = null;

        public UiHandler()
        {
        }

        public void setActivity(MeasureActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 1000:
                    // Skips the refresh once the activity is finishing, since a poll message may
                    // still be queued after the screen starts closing.
                    if (activity != null && !activity.isFinishing())
                        activity.refreshActionBar();
                    break;
            }
        }
    }

//==== topo specific
    private boolean distMode = true;          // Measurement mode: true=angle/distance false=angle only
    private boolean showDistIcons = true;     // false shows the error variant of the measurement mode icon
    /**
     * Stays at -1 until the first battery read in updateGpsStatus, so a GPS battery toast shown
     * before then reads -1%.
     */
    private int batteryPercent = -1;          // last GPS battery level
    /**
     * Starts at 0, so the first updateGpsStatus call only decrements it to -1 and the second call
     * reads the battery. After the reset to 20, the calls that see 20 down to 0 skip the read, so
     * the next read comes on the 22nd call.
     */
    private int batteryPollCounter = 0;       // countdown to the next GPS battery read
    /**
     * Saved and restored with the activity state; while true, startStatusPolling does not start a
     * timer and the measure-mode menu items are enabled.
     */
    private boolean topoMeasActive = false;

//==== Actionbar handling
    public boolean isDistMode()  { return this.distMode; }
    /**
     * Only stores the value with no native call; applyDistMode wraps it and toggleDistMode goes
     * through applyDistMode.
     */
    public void setDistMode(boolean distMode)   { this.distMode = distMode; }


    /**
     * Starts false, so the status poll does nothing until startContinuous is called, which happens
     * in onActivityResult.
     */
    private boolean continuous = false;
    private boolean uiEnabled = true;

    /**
     * Only clears the Java flag and always returns true; callers first ask the native side
     * IsInContinuosMode and call this only when it says yes.
     */
    public boolean stopContinuous()
    {
        setContinuous(false);  // False = stop continuous loop
        return true;
    }


    /**
     * Called from every onActivityResult case except 5007, and, like stopContinuous, always
     * returns true.
     */
    public boolean startContinuous()
    {
        setContinuous(true);
        return true;
    }

    // Procedures to be implemented by derived classes
    public void onPrismChanged()
    {

    }

    //
    // ==== ActionBar Handler ====
    //
    @Override
    protected void onForeground()
    {
        // In GPS mode the GPS buttons are refreshed before the superclass foreground handling;
        // topographic mode relies on polling and epoch events instead.
        if (getUserMode() == 0)
            updateGpsStatus();

        super.onForeground();
    }

    @Override
    protected void onBackground()
    {
        super.onBackground();
    }

    // ---- ActionBar Updaters ----

    public void updateGpsStatus()
    {
        // Returns quietly while the action bar view doesn't exist yet.
        if (actionBarView == null)
            return;

        // Get components
        ImageButton btnSpeech = actionBarView.findViewById(R.id.actionbar_btnSpeech);
        ImageButton btnCloud = actionBarView.findViewById(R.id.actionbar_btnCloud);
        ImageButton btnBat = actionBarView.findViewById(R.id.actionbar_btnBat);
        Button btnGpsSat = actionBarView.findViewById(R.id.actionbar_btnGpsSat);
        Button btnGpsSign = actionBarView.findViewById(R.id.actionbar_btnGpsSign);
        Button btnGpsQual = actionBarView.findViewById(R.id.actionbar_btnGpsQual);

        // Refresh Common
        btnSpeech.setImageResource(
                speechIconRes(hasEnabledCommand(), isSpeechEnabled()));

        // Refresh cloud
        if (!NativeLibGmw2dtgn.CCloudManager_IsDevIdSet())
            btnCloud.setVisibility(View.GONE);
        else
        {
            // The cloud button is shown only once a device id is set on the cloud manager, and its
            // icon then follows getCloudIconRes.
            btnCloud.setVisibility(View.VISIBLE);
            btnCloud.setImageResource(getCloudIconRes());
        }

        // Both native GPS handles must be non-zero; if either is 0 every GPS button is reset to
        // zero placeholders instead.
        long libGmw1Gps = NativeLibGmw8flce.GetStrumentiGps();
        long libGmw5Gps = NativeLibGmw8flce.GetLibGps();
        // Also serves as the fallback icon when a battery read gives 10 percent or less.
        int resBatt = R.drawable.lbs_rbattlev0;

        if (libGmw1Gps == 0 || libGmw5Gps == 0)
        {
            btnBat.setImageResource(R.drawable.lbs_rbattlev0);
            btnGpsSat.setText("0 + 0");
            btnGpsSign.setText("0%, 0");
            btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualno, 0, 0, 0);
            btnGpsQual.setText("--- O\n--- V");
        }
        else if (libGmw1Gps != 0 && NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(libGmw1Gps) && libGmw5Gps != 0)
        {
            // Battery level is read only every 20 refreshes
            if ((batteryPollCounter--) < 0)
            {
                // Resets the countdown so the battery is not read again for the next 21 calls.
                batteryPollCounter = 20;
                batteryPercent = NativeLibGmw3dtsa.ISatAllGpsData_GetBattRicPerc(m_hSatData);
                // Thresholds are above 75, 60, 30 and 10 percent; for example 65 gives
                // lbs_rbattlev3, 31 gives lbs_rbattlev2 and 8 keeps lbs_rbattlev0.
                resBatt = batteryPercent > 75 ? R.drawable.lbs_rbattlev4 : batteryPercent > 60
                        ? R.drawable.lbs_rbattlev3 : batteryPercent > 30
                        ? R.drawable.lbs_rbattlev2 : batteryPercent > 10 ? R.drawable.lbs_rbattlev1
                        : resBatt;

                // Set only on calls that read the battery, so between reads the icon keeps its
                // last state.
                btnBat.setImageResource(resBatt);
            }

            // Set solution quality
            switch (NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(m_hSatData))
            {
                // Solution codes 0 to 5 each have an icon; any other code gets the same icon as 0.
                case 0:
                    btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualno, 0, 0, 0);
                    break;
                case 1:
                    btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualstd, 0, 0, 0);
                    break;
                case 2:
                    btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualcode, 0, 0, 0);
                    break;
                case 3:
                    btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualfloat, 0, 0, 0);
                    break;
                case 4:
                    btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualfixed, 0, 0, 0);
                    break;
                case 5:
                    btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualhp, 0, 0, 0);
                    break;
                default:
                    btnGpsQual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lbs_tbarqualno, 0, 0, 0);
                    break;
            }

            // These placeholders stay on the button whenever the native data reports no valid
            // coordinates.
            String sH = "--- O", sV = "--- V";

            // Set Qual Text Label
            if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(m_hSatData))
            {
                double dHRMS = NativeLibGmw3dtsa.ISatAllGpsData_GetHposRms(m_hSatData);
                double dVRMS = NativeLibGmw3dtsa.ISatAllGpsData_GetVposRms(m_hSatData);
                // RMS values use the non-compact format, so 0.0234 becomes " 0.023 O" and 12.5
                // becomes " 12.50 O".
                sH = " " + formatCoord(dHRMS, false) + " O";
                sV = " " + formatCoord(dVRMS, false) + " V";
            }
            btnGpsQual.setText(sH + "\n" + sV);

            // Set sat used
            int nuGps = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(m_hSatData);
            int nuGlo = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(m_hSatData);
            int nuGal = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGalUsed(m_hSatData);
            int nuBei = NativeLibGmw3dtsa.ISatAllGpsData_GetNuBeiUsed(m_hSatData);
            int nuQzs = NativeLibGmw3dtsa.ISatAllGpsData_GetNuQzsUsed(m_hSatData);

            // Shows the sum of the five used-satellite counts as one number; for example 9, 6, 4,
            // 0 and 1 give "20".
            btnGpsSat.setText(String.format(Locale.US, "%d", nuGlo + nuGps + nuGal + nuBei + nuQzs));

            // Set Rs
            int rs = NativeLibGmw3dtsa.ISatAllGpsData_GetTimeRS(m_hSatData);
            int qs = NativeLibGmw3dtsa.ISatAllGpsData_GetQualitaRS(m_hSatData);

            // Values of rs below 0 or above 99 are shown as 99; for example qs 80 and rs 150 give
            // "80%,99", while qs 80 and rs 12 give "80%,12".
            btnGpsSign.setText(String.format(Locale.US, "%d%%,%d", qs, rs < 0 || rs > 99 ? 99 : rs));
        }
    }

    /**
     * Returns "---" only for exactly 1.7e200. Otherwise the number of decimals shrinks as the
     * value grows: compact uses 0, 1 or 2 decimals for at least 100, at least 10 and below 10, and
     * non-compact uses one more in each band. For example 123.456 gives "123" or "123.5", and
     * 5.6789 gives "5.68" or "5.679". Negative values always fall into the smallest band, so -150
     * gives "-150.000" non-compact. Locale.US keeps a dot as the decimal separator.
     */
    @SuppressLint("DefaultLocale")
    public static String formatCoord(double d, boolean compact)
    {
        if (d == 1.7e200)
            return "---";

        return compact ? d >= 100.0 ? String.format(Locale.US, "%.0f", d)
                : d >= 10.0 ? String.format(Locale.US, "%.1f", d) : String.format(Locale.US, "%.2f", d)
                : d >= 100.0 ? String.format(Locale.US, "%.1f", d) : d >= 10.0
                ? String.format(Locale.US, "%.2f", d) : String.format(Locale.US, "%.3f", d);
    }


    // Forwards an action bar command to the application
    public static void dispatchFunction(Activity activity, int iFunc)
    {
        // The cast throws ClassCastException if the activity's application object is not a
        // BaseApplication.
        BaseApplication app = (BaseApplication) activity.getApplication();
        app.startGpsToolbarDataActivity(activity, iFunc);
    }



    /**
     * This override and the two after it only pass the call to the superclass and add no
     * behaviour.
     */
    @Override
    public void onContextMenuClosed(android.view.Menu menu)
    {
        super.onContextMenuClosed(menu);
    }

    @Override
    public boolean onMenuItemSelected(int iFeatureId, MenuItem item)
    {
        return super.onMenuItemSelected(iFeatureId, item);
    }

    @Override
    public void onOptionsMenuClosed(android.view.Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }


/**
 * Does nothing without a topographic instrument handle. Otherwise it pauses measuring, drops
 * continuous mode if the instrument is in it and opens the motor options dialog with request code
 * 5003; onActivityResult then sends the configuration on RESULT_OK and restarts continuous mode in
 * every case.
 */
public void openMotorOptions()
{
    long topHandle = NativeLibGmw8flce.GetStrumentiTop();
    if (topHandle == 0)
        return;

    setMeasuringBusy(false);
    if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(topHandle))
        stopContinuous();

    BaseApplication app = (BaseApplication)getApplication();
    app.topoMotorOpzDlgIntent(this, 5003);
}




/**
 * Called by the command button with both coordinates set to 1.7e200, the same value formatCoord
 * shows as "---". Returns silently without a valid instrument protocol or when no third function
 * is defined. A validity check of 2 shows the no-prism toast. Instruments with search windows get
 * the search dialog, which is given the coordinates and request code 5005; other instruments run
 * the function directly with the coordinates.
 */
public void runThirdFunction(double x, double y)
{
    long topHandle = NativeLibGmw8flce.GetStrumentiTop();

    if(topHandle == 0)
        return;

    if(!NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(topHandle))
        return;

    if (NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(topHandle) == 0)
        return;
    if (NativeLibGmw6cmsa.CEStrumentiTop_CheckVldt3rdFunction(topHandle) == 2)
    {
        CustomToast.makeErrorToast(this, R.string.ToastMsgNo2ndNoPrisma, Toast.LENGTH_LONG).show();
        return;
    }
    if(NativeLibGmw6cmsa.CEStrumentiTop_HasWindowsForSearchAndCo(topHandle))
    {
        setMeasuringBusy(false);   // In derived class
        if (NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(topHandle))
            stopContinuous();

        GeoSearchUtils.startCommandSearch(this, x, y, JDlgCommandSearch.CommandType.eSearch, 5005, 0);
    }
    else
    {
        // The direct path resets the native stored distance and vertical angle right away; the
        // dialog path does the same reset in onActivityResult case 5005.
        NativeLibGmw6cmsa.CEStrumentiTop_Do3rdFunction_Values(topHandle, x, y);
        NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(topHandle);
    }
}

// Runs the instrument's second function, offering a choice of search operations where available
public void runSecondFunction()
{
    long topHandle = NativeLibGmw8flce.GetStrumentiTop();
    if (topHandle == 0)
        return;

    if (!NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(topHandle))
        return;

    // A second-function kind of 0 means nothing to run; kinds 2 and 3 offer a choice of searches,
    // and any other kind goes to runDefaultSecondFunction.
    if(NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(topHandle) == 0)
        return;

    if(NativeLibGmw6cmsa.CEStrumentiTop_CheckVldt2ndFunction(topHandle) == 2)
    {
        CustomToast.makeErrorToast(this, R.string.ToastMsgNo2ndNoPrisma, Toast.LENGTH_LONG).show();
        return;
    }

    if (NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(topHandle) == 2)
    {
        long userProf = NativeLibGmw8flce.GetUserProf();
        // The order of these names and images must match the iSelIndex switch in onActivityResult
        // case 5007: 0 searchCad, 1 searchLastPoint, 2 searchFromPoint, 3 searchGps.
        ArrayList<String> vAllNames = new ArrayList<>(3);
        vAllNames.add(getResources().getString(R.string.barcommand_searchCad));
        vAllNames.add(getResources().getString(R.string.barcommand_searchLastPnt));
        vAllNames.add(getResources().getString(R.string.barcommand_searchFromPnt));
        ArrayList<Integer> vAllImgs = new ArrayList<>(3);
        vAllImgs.add(R.drawable.lbs_topo2ndcmdstat2);
        vAllImgs.add(R.drawable.lbs_topo2ndcmdstat4);
        vAllImgs.add(R.drawable.lbs_topo2ndcmdstat5);

        // The fourth, GPS-based search is offered only when the user profile combines GPS and
        // topographic work.
        if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(userProf))
        {
            vAllNames.add(getResources().getString(R.string.barcommand_searchGps));
            vAllImgs.add(R.drawable.lbs_topo2ndcmdstat3);
        }

        // JDlgSelItem receives the title id and the parallel name and image lists; the chosen
        // index comes back in iSelIndex under request code 5007. Unlike the other dialogs,
        // measuring is not paused before this one.
        Intent intentr = new Intent(this, JDlgSelItem.class);
        intentr.putExtra("iTitleId", R.string.barcommand_searchTitle);
        intentr.putExtra("vNames", vAllNames);      // Items names
        intentr.putExtra("vImgs", vAllImgs);
        startActivityForResult(intentr, 5007);
    }
    else if (NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(topHandle) == 3)
    {
        // Kind 3 offers the full list of four only for a GPS-and-topographic profile; any other
        // profile skips the dialog and runs searchCad directly.
        if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(NativeLibGmw8flce.GetUserProf()))
        {
            ArrayList<String> vAllNames = new ArrayList<>(4);
            vAllNames.add(getResources().getString(R.string.barcommand_searchCad));
            vAllNames.add(getResources().getString(R.string.barcommand_searchLastPnt));
            vAllNames.add(getResources().getString(R.string.barcommand_searchFromPnt));
            vAllNames.add(getResources().getString(R.string.barcommand_searchGps));
            ArrayList<Integer> vAllImgs = new ArrayList<>(4);
            vAllImgs.add(R.drawable.lbs_topo2ndcmdstat2);
            vAllImgs.add(R.drawable.lbs_topo2ndcmdstat4);
            vAllImgs.add(R.drawable.lbs_topo2ndcmdstat5);
            vAllImgs.add(R.drawable.lbs_topo2ndcmdstat3);

            Intent intentr = new Intent(this, JDlgSelItem.class);
            intentr.putExtra("iTitleId", R.string.barcommand_searchTitle);
            intentr.putExtra("vNames", vAllNames);      // Items names
            intentr.putExtra("vImgs", vAllImgs);
            startActivityForResult(intentr, 5007);
        }
        else
            searchCad();
    }
    else
        runDefaultSecondFunction();
}



/**
 * Performs no zero-handle check itself; runSecondFunction has already made it before reaching
 * here. Returns 1 when the collimation dialog is opened, otherwise the native result of the second
 * function.
 */
protected int runDefaultSecondFunction()
{
    long topHandle = NativeLibGmw8flce.GetStrumentiTop();
    int res;
    if( NativeLibGmw6cmsa.CEStrumentiTop_HasWindowsForSearchAndCo(topHandle))
    {
        //Popup dialog
        setMeasuringBusy(false);   // In derived class
        if (NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(topHandle))
            stopContinuous();
        // Both coordinates are 1.7e200 here; request code 5006 makes onActivityResult reset the
        // stored distance and vertical angle and restart continuous mode.
        GeoSearchUtils.startCommandSearch(this, 1.7e200, 1.7e200, JDlgCommandSearch.CommandType.eCollimate, 5006, 0);
        res=1;
    }
    else
    {
        res=NativeLibGmw6cmsa.CEStrumentiTop_Do2ndFunction(topHandle);
        NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(topHandle);

        // A toast is shown only for second-function kind 1: a result of 0 gives the Co_Ok message
        // and any other result gives the error message.
        if(NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(topHandle) ==  1)
        {
            if (res == 0)
                CustomToast.makeErrorToast(this, R.string.Search_LblOperation_Co_Ok, Toast.LENGTH_LONG).show();
            else
                CustomToast.makeErrorToast(this, R.string.Search_LblOperation_Error, Toast.LENGTH_LONG).show();
        }
    }
    return res;
}


    /**
     * Same guard chain as the second and third functions, but with no dialog, no toast and no
     * change to continuous or busy state.
     */
    public void runFirstFunction()
    {
        long topHandle = NativeLibGmw8flce.GetStrumentiTop();
        if (topHandle == 0)
            return;

        if (!NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(topHandle))
            return;

        if (NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(topHandle) == 0)
            return;

        NativeLibGmw6cmsa.CEStrumentiTop_Do1stFunction(topHandle);
    }


    /**
     * The do-while(false) lets the break below skip the dialog. The empty branches only mark
     * capabilities: any one of the three native checks allows the change, and none of them ends
     * without doing anything.
     */
    public void changePrism()
    {
        do // false loop for interrupts
        {
            long top = NativeLibGmw8flce.GetStrumentiTop();

            if (top == 0)
                return;

            if( NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToFullChangePrism(top)||
                    NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrN(top) )
            {
            }
            else if( NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrL(top))
            {
            }
            else
                break; // instrument is not able to change prism

            // Perform prism change
            setMeasuringBusy(false);
            if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(top))
                stopContinuous();

            Intent intent = new Intent(this, JDlgListPrisms.class);
            // Request code 5004 makes onActivityResult refresh the bar, restart continuous mode
            // and call onPrismChanged.
            startActivityForResult(intent, 5004);
        }
        while(false);
    }



    /**
     * Only case 5003 looks at the result code, and then only for sending the configuration; the
     * other cases run even if the dialog was cancelled. The superclass is called for every request
     * code, including ones not handled here.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data)
    {
        switch (req)
        {
            case 5004:
            {
                // Prism changed
                refreshActionBar();
                // The bar is refreshed before measuring restarts so the prism button shows the new
                // constant and type; onPrismChanged runs last, after measuring is busy again.
                this.startContinuous();
                setMeasuringBusy(true);

                onPrismChanged();
                break;
            }
            case 5002:
            {
                this.startContinuous();
                setMeasuringBusy(true);
                break;
            }
            case 5003:
            {
                if (res == Activity.RESULT_OK)
                {
                    long top = NativeLibGmw8flce.GetStrumentiTop();
                    // A false return from the native send shows the motor-options error toast;
                    // continuous mode restarts either way.
                    if (!NativeLibGmw6cmsa.CEStrumentiTop_SendUpdateConfigurationParam(top))
                    {
                        CustomToast
                                .makeErrorTextToast(this,
                                        this.getResources().getString(R.string.ToastMsgErrMotOpz), 1)
                                .show();
                    }
                }
                this.startContinuous();
                setMeasuringBusy(true);
                break;
            }
            case 5005:
            {
                long top = NativeLibGmw8flce.GetStrumentiTop();
                NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(top);
                startContinuous();
                setMeasuringBusy(true);
                refreshActionBar();
                break;
            }
            case 5006:
            {
                long top = NativeLibGmw8flce.GetStrumentiTop();
                NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(top);
                startContinuous();
                setMeasuringBusy(true);
                break;
            }
            case 5007:
            {
                // A missing iSelIndex extra reads as 0 and so runs searchCad. This case does not
                // restart continuous mode because runSecondFunction did not stop it before opening
                // the list.
                if(res == RESULT_OK && data != null)
                {
                    switch (data.getIntExtra("iSelIndex", 0))
                    {
                        case 0:
                            searchCad();
                            break;
                        case 1:
                            searchLastPoint();
                            break;
                        case 2:
                            searchFromPoint();
                            break;
                        case 3:
                            searchGps();
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
        }

        super.onActivityResult(req, res, data);
    }

//==== ActionBar handling
    private void toggleDistMode()
    {
        // Ignored while topographic measurement is inactive. The mode menu item of the other mode
        // comes here, and the mode is flipped rather than set.
        if (topoMeasActive)
        {
            applyDistMode(!distMode);
            refreshActionBar();
        }
    }

    /**
     * Same pause-then-open pattern as openMotorOptions, with request code 5002, whose result only
     * restarts continuous mode and busy state.
     */
    private void openTopoSettings()
    {
        long top = NativeLibGmw8flce.GetStrumentiTop();
        if (top == 0)
            return;

        setMeasuringBusy(false);
        if(NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(top))
            stopContinuous();

        // Start topog preference activity
        BaseApplication app = (BaseApplication) getApplication();
        app.topoSettingsDlgIntent(this, 5002);
    }

    /**
     * Applies the measurement mode chosen by the user.
     *
     * @param distMode {@code true} for angle-with-distance mode; {@code false} for angle-only mode
     */
    public void applyDistMode(boolean distMode)
    {
        // toggleDistMode goes through this public method, so a subclass override sees every mode
        // change made from the menu.
        setDistMode(distMode);
    }


    /**
     * Every popup shares menuItemClickListener. Passing doShow false lets callers enable, disable
     * or check items before calling show themselves.
     */
    private PopupMenu createMenu(View view, int menuRes, boolean doShow)
    {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(menuItemClickListener);
        Menu menuRoot = popupMenu.getMenu();

        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(menuRes, menuRoot);

        if(doShow)
            popupMenu.show();
        return popupMenu;
    }


    /**
     * Item id of the speech toggle built in code; it must differ from every menu resource id
     * handled in menuItemClickListener. The command items added next to it use Menu.NONE as their
     * id.
     */
    private static final int PEND_MENU = 6001;               // Speech on/off

    /**
     * GPS mode shows the cached batteryPercent from updateGpsStatus, while topographic mode asks
     * the instrument now; for example a caption plus 45 gives the caption followed by "45%".
     */
    private void showBatteryToast(boolean gps)
    {
        int percent = gps ?
                this.batteryPercent :
                NativeLibGmw6cmsa.CEStrumentiTop_GetBattery(NativeLibGmw8flce.GetStrumentiTop());

        int res = gps ?
                R.string.strubar_battery_gps : R.string.strubar_battery_topo;

        String caption = getResources().getString(res);
        String message = String.format(Locale.US, "%s%d%%", caption, percent);

        CustomToast.makeTextToastPlain(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Four icons from two flags: with a command present they are lbs_speech or
     * lbs_speech_disabled, without one lbs_speech_no or lbs_speech_no_disabled, picked by whether
     * speech is enabled.
     */
    private int speechIconRes(boolean hasCommand, boolean speechEnabled)
    {
        return hasCommand ?
                     speechEnabled ?
                            R.drawable.lbs_speech :
                            R.drawable.lbs_speech_disabled :
                     speechEnabled ?
                            R.drawable.lbs_speech_no :
                            R.drawable.lbs_speech_no_disabled;
    }


    // -- speech button --

    ThrottledClickListener speechClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // This guard is repeated in every action bar listener; while uiEnabled is false the
            // click only shows the disabled toast.
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(MeasureActivity.this,
                        R.string.strubar_disactivated,
                        Toast.LENGTH_LONG).show();

                return;
            }
            showSpeechMenu(view);
        }
    };


    // -- cloud button --

    ThrottledClickListener cloudClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // Enable only if ui is ready
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                        MeasureActivity.this,
                        R.string.strubar_disactivated,
                        Toast.LENGTH_LONG)
                        .show();

                return;
            }

            // Show
            PopupMenu popupMenu = createMenu(view, R.menu.lcb_actionbar_cloud, false);
            Menu menuRoot = popupMenu.getMenu();

            // Update and commit only make sense for a cloud project, so both are disabled
            // otherwise; chat, options and stats stay enabled.
            final boolean isCloud = NativeLibGmw2dtgn.CCloudProject_IsCloud(
                                            NativeLibGmw8flce.GetCloudProject());

            MenuItem miUpdate = menuRoot.findItem(R.id.actbar_cloud_update);
            MenuItem miCommit = menuRoot.findItem(R.id.actbar_cloud_commit);

            miUpdate.setEnabled(isCloud);
            miCommit.setEnabled(isCloud);

            popupMenu.show();
        }
    };


    // -- prism button --

    ThrottledClickListener prismClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // Enable only if ui is ready
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                                MeasureActivity.this,
                                R.string.strubar_disactivated,
                                Toast.LENGTH_LONG)
                        .show();

                return;
            }

            // changePrism itself returns without a dialog when there is no instrument or it cannot
            // change prisms.
            changePrism();
        }
    };

    // -- command button --

    ThrottledClickListener commandClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // Enable only if ui is ready
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                                MeasureActivity.this,
                                R.string.strubar_disactivated,
                                Toast.LENGTH_LONG)
                        .show();

                return;
            }

            // 1.7e200 for both coordinates, so runThirdFunction passes that value on to the search
            // dialog or the native call.
            runThirdFunction(1.7e200,1.7e200);
        }
    };


    // -- mis mode button --
    ThrottledClickListener mismodeClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // Enable only if ui is ready
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                                MeasureActivity.this,
                                R.string.strubar_disactivated,
                                Toast.LENGTH_LONG)
                        .show();

                return;
            }

            // Exactly one item is checked, matching distMode, and both items can be tapped only
            // while topoMeasActive is true.
            PopupMenu popupMenu = createMenu(view, R.menu.lcb_actionbar_topo_mismode, false);
            Menu menuRoot = popupMenu.getMenu();

            MenuItem miAngle = menuRoot.findItem(R.id.topodata_mismode_angle);
            MenuItem miAngleDist = menuRoot.findItem(R.id.topodata_mismode_angledist);

            miAngle.setChecked(!distMode);
            miAngle.setEnabled(topoMeasActive);
            miAngleDist.setChecked(distMode);
            miAngleDist.setEnabled(topoMeasActive);

            popupMenu.show();
        }
    };


    // -- battery button --

    ThrottledClickListener batteryClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                                MeasureActivity.this,
                                R.string.strubar_disactivated,
                                Toast.LENGTH_LONG)
                        .show();

                return;
            }

            // User mode 0 selects the cached GPS battery level; any other mode reads the
            // topographic instrument battery.
            boolean isGps = getUserMode() == 0;
            showBatteryToast(isGps);
        }
    };

    // -- satellite button --

    ThrottledClickListener gpsSatClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // Enable only if ui is ready
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                                MeasureActivity.this,
                                R.string.strubar_disactivated,
                                Toast.LENGTH_LONG)
                        .show();

                return;
            }

            // Codes 3, 4 and 0 from the three GPS buttons go to the application's startGpsToolbarDataActivity.
            dispatchFunction(MeasureActivity.this, 3);
        }
    };


    // -- sign button --

    ThrottledClickListener gpsSignClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // Enable only if ui is ready
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                                MeasureActivity.this,
                                R.string.strubar_disactivated,
                                Toast.LENGTH_LONG)
                        .show();

                return;
            }

            dispatchFunction(MeasureActivity.this, 4);
        }
    };


    // -- qual button --

    ThrottledClickListener gpsQualClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            // Enable only if ui is ready
            if (!uiEnabled)
            {
                CustomToast.makeToastPlain(
                                MeasureActivity.this,
                                R.string.strubar_disactivated,
                                Toast.LENGTH_LONG)
                        .show();

                return;
            }

            dispatchFunction(MeasureActivity.this, 0);
        }
    };



    /**
     * Simulates a click on the speech button in the action bar.
     */
    @Override
    protected void onVoiceCommand()
    {
        // performClick runs speechClickListener, so the uiEnabled check applies to voice commands
        // as well.
        if (actionBarView == null)
            return;

        ((ImageButton) actionBarView.findViewById(R.id.actionbar_btnSpeech)).performClick();
    }

    //
    // -- speech menu --
    //

    private void showSpeechMenu(View view)
    {
        // Rebuilt on every tap so the check mark and the command list reflect the current state.
        PopupMenu pm = new PopupMenu(this, view);
        pm.setOnMenuItemClickListener(menuItemClickListener);
        Menu menuRoot = pm.getMenu();

        int order = 0;
        int cat = Menu.NONE;

        // Checkable item to switch speech on and off
        MenuItem item = menuRoot.add(cat, PEND_MENU, order, R.string.menuspeech_activate);
        item.setCheckable(true);
        item.setChecked(isSpeechEnabled());

        // Add menu items for commands
        ArrayList<String> commands = getCommandLabels();

        // All command items share order 0 and id Menu.NONE, so menuItemClickListener reaches its
        // default branch for them and returns false.
        for (int i = 0; i < commands.size(); ++i)
            menuRoot.add(cat, Menu.NONE, order, commands.get(i));

        pm.show();
    }

    public int getCloudIconRes()
    {
        final int result;

        // Unknown native codes fall back to eNoDoc through fromCode; both eNoDoc and eDocNoCloud
        // get the lbs_cloudno icon.
        int i = NativeLibGmw2dtgn.CCloudManager_GetCurrStatus();
        CloudStatus status = CloudStatus.fromCode(i);

        switch (status)
        {
            case eCloudUpdated:
                result = R.drawable.lbs_cloudupdated;
                break;

            case eCloudUpdatedChat:
                result = R.drawable.lbs_cloudupdatedchat;
                break;

            case eCloudNotUpdated:
                result = R.drawable.lbs_cloudnotupdated;
                break;

            case eCloudNotUpdatedChat:
                result = R.drawable.lbs_cloudnotupdatedchat;
                break;

            default:
                result = R.drawable.lbs_cloudno;
                break;
        }

        return result;
    }

    //
    // ==== ActionBar Handler ====
    //

    PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            switch (item.getItemId())
            {
                case PEND_MENU:
                    // Popup menus don't toggle checkable items on their own, so the check is
                    // flipped here first and the new state is passed to setSpeechEnabled.
                    item.setChecked(!item.isChecked());
                    setSpeechEnabled(item.isChecked());
                    return true;

                case R.id.actbar_cloud_chat:
                    NativeLibGmw2dtgn.CCloudManager_ShowChat();
                    return true;

                case R.id.actbar_cloud_commit:
                    NativeLibGmw2dtgn.CCloudManager_Commit(NativeLibGmw8flce.GetCloudProject(), true);
                    return true;

                case R.id.actbar_cloud_options:
                    NativeLibGmw2dtgn.CCloudManager_ShowOptions();
                    return true;

                case R.id.actbar_cloud_stats:
                    NativeLibGmw2dtgn.CCloudManager_ShowStats();
                    return true;

                case R.id.actbar_cloud_update:
                    NativeLibGmw2dtgn.CCloudManager_Update(NativeLibGmw8flce.GetCloudProject(), false);
                    return true;

                case R.id.topodata_bolla:
                {
                    openTopoSettings();
                    return true;
                }
                case R.id.topodata_mismode_angledist:
                case R.id.topodata_mismode_angle:
                {
                    // Only the item of the other mode flips it; the current mode's item keeps it.
                    if ((item.getItemId() == R.id.topodata_mismode_angledist) != distMode)
                        toggleDistMode();
                    return true;
                }

                default:
                    break;
            }

            return false;
        }
    };

//
// -- actionbar --
//

    private enum CloudStatus
    {
        /**
         * The numeric codes are the values returned by CCloudManager_GetCurrStatus; fromCode
         * compares them by linear search.
         */
        eNoDoc(0),
        eDocNoCloud(1),
        eCloudUpdated(2),
        eCloudUpdatedChat(3),
        eCloudNotUpdated(4),
        eCloudNotUpdatedChat(5);

        final int code;

        CloudStatus(int code)
        {
            this.code = code;
        }

        /**
         * Returns eNoDoc when no constant has the given code.
         */
        public static CloudStatus fromCode(int code)
        {
            for (CloudStatus status : values())
            {
                if (status.code == code)
                    return status;
            }

            // Any code not in the list, such as -1 or 6, maps to eNoDoc.
            return eNoDoc;
        }
    }

    /**
     * Synchronized because it is called from several places, including the handler for poll
     * messages, onActivityResult, onEpochProcessed and toggleDistMode. It refreshes the common
     * buttons, the battery, the prism, the command button and the measure-mode icon in that order.
     */
    public synchronized void refreshActionBar()
    {
        if (actionBarView == null)
            return;

        // Get common buttons
        ImageButton btnSpeech = actionBarView.findViewById(R.id.actionbar_btnSpeech);
        ImageButton btnCloud = actionBarView.findViewById(R.id.actionbar_btnCloud);
        ImageButton btnBat = actionBarView.findViewById(R.id.actionbar_btnBat);

        // Get Topo buttons
        Button btnPrism = actionBarView.findViewById(R.id.actionbar_btnTopoPrism);
        ImageButton btnCommand = actionBarView.findViewById(R.id.actionbar_btnTopoCommand);
        ImageButton btnMisMode = actionBarView.findViewById(R.id.actionbar_btnTopoMisMode);

        // Refresh Common
        boolean cmdEnable = hasEnabledCommand();
        btnSpeech.setImageResource(speechIconRes( cmdEnable, isSpeechEnabled()));

        // Refresh cloud
        if (!NativeLibGmw2dtgn.CCloudManager_IsDevIdSet())
            btnCloud.setVisibility(View.GONE);
        else
        {
            btnCloud.setVisibility(View.VISIBLE);
            btnCloud.setImageResource(getCloudIconRes());
        }

        // Both the instrument handle and the native library handle must be non-zero for the
        // battery to be read.
        long libGmw1Top = NativeLibGmw8flce.GetStrumentiTop();
        long libGmw5Top = NativeLibGmw8flce.GetLibCmp();

        // Get Battery Level
        if (btnBat.getVisibility() == View.VISIBLE)
        {
            // While the battery button is visible and either handle is 0, this return ends the
            // whole refresh, so the prism, command and mode icons keep their previous state.
            if (libGmw1Top == 0 || libGmw5Top == 0)
            {
                btnBat.setImageResource(R.drawable.lbs_rbattlev0);
                return;
            }
            else
            {   // Update battery level if available
                // The level is read before the availability check; when no level is available the
                // button is hidden, and once it is GONE the visibility check above skips it on
                // later refreshes.
                int level = NativeLibGmw6cmsa.CEStrumentiTop_GetBattery(libGmw1Top);
                if (NativeLibGmw6cmsa.CEStrumentiTop_IsBatteryLevelAvailable(libGmw1Top))
                {
                    btnBat.setVisibility(View.VISIBLE);

                    // Topographic thresholds are above 75, 50, 25 and 5 percent; for example 60
                    // gives lbs_rbattlev3, 20 gives lbs_rbattlev1 and 5 gives lbs_rbattlev0.
                    if (level > 75)
                        btnBat.setImageResource(R.drawable.lbs_rbattlev4);
                    else if (level > 50)
                        btnBat.setImageResource(R.drawable.lbs_rbattlev3);
                    else if (level > 25)
                        btnBat.setImageResource(R.drawable.lbs_rbattlev2);
                    else if (level > 5)
                        btnBat.setImageResource(R.drawable.lbs_rbattlev1);
                    else if (level <= 5)
                        btnBat.setImageResource(R.drawable.lbs_rbattlev0);
                }
                else
                {
                    btnBat.setImageDrawable(null);
                    btnBat.setVisibility(View.GONE);
                }
            }
        }

        // Get current prism
        int prisIdx = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismNum();
        if (prisIdx != -1)                          // -1 == no current prism
        {
            // A zero prism handle leaves the button's text and icon unchanged.
            long prism = NativeLibGmw6cmsa.PrismArchive_GetPrismAt(prisIdx);
            if (prism != 0)
            {   // Refresh prism data in button
                double prismConst = NativeLibGmw6cmsa.PrismArchive_GetPrismConst(prism);
                int prismType = NativeLibGmw6cmsa.PrismArchive_GetPrismType(prism);

                // Constants below 10 in absolute value are shown with decimals
                boolean decimals = !(prismConst >= 10 || prismConst <= -10);

                int topogModel=NativeLibGmw2scom.UserProfile_GetTopogModel(NativeLibGmw8flce.GetUserProf());

                // For model 11001 the button shows the actionbar_manual label instead of the
                // constant. Otherwise formatDouble receives 1 as its last argument when decimals
                // is set and 0 when it isn't; for example -17.5 gives 0 and 2.5 gives 1.
                String txt = topogModel == 11001 ?
                                getResources().getString(R.string.actionbar_manual) :
                                NativeLibMercurio.formatDouble(prismConst, 0, decimals ? 1 : 0);

                // Set text and icon
                btnPrism.setText(txt);
                setPrismIcon(btnPrism, prismType);
            }
        }
        else
           Log.d("Mercurio", "PrismOffset");

        // Get Command button
        if (btnCommand.getVisibility() == View.VISIBLE)
        {
            if (NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(libGmw1Top))
            {
                int cmdSt = NativeLibGmw6cmsa.CEStrumentiTop_GetStatusInfo(libGmw1Top);

                // With no third function the button is hidden; since this block runs only while
                // the button is visible, it then stays hidden until showTopoBar sets it visible
                // again.
                if (NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(libGmw1Top) == 0)
                {
                    btnCommand.setImageDrawable(null);
                    btnCommand.setVisibility(View.GONE);
                }
                else
                {
                    btnCommand.setVisibility(View.VISIBLE);

                    // Status codes 1, 2, 3, 4 and 6 each have an icon; 5 and any other code use
                    // lbs_topo3rdcmdstat0.
                    switch (cmdSt)
                    {
                        case 1:
                            btnCommand.setImageResource(R.drawable.lbs_topo3rdcmdstat5);
                            break;
                        case 2:
                            btnCommand.setImageResource(R.drawable.lbs_topo3rdcmdstat1);
                            break;
                        case 3:
                            btnCommand.setImageResource(R.drawable.lbs_topo3rdcmdstat2);
                            break;
                        case 4:
                            btnCommand.setImageResource(R.drawable.lbs_topo3rdcmdstat3);
                            break;
                        case 6:
                            btnCommand.setImageResource(R.drawable.lbs_topo3rdcmdstat4);
                            break;

                        default:
                            btnCommand.setImageResource(R.drawable.lbs_topo3rdcmdstat0);
                            break;
                    }
                }
            }
        }

        // showDistIcons is cleared by a kind-2 instrument event and set again by the kind-0 events
        // listed in onEpochProcessed.
        if (showDistIcons)
        {
            // distMode picks the angle-with-distance or angle-only icon, and showDistIcons picks
            // the normal or error variant of it.
            btnMisMode.setImageResource(distMode ?
                    R.drawable.lbs_topomismodeangdist :
                    R.drawable.lbs_topomismodeang);
        }
        else
        {
            btnMisMode.setImageResource(distMode ?
                    R.drawable.lbs_topomismodeangdisterr :
                    R.drawable.lbs_topomismodeangerr);
        }
    }

    @Override
    public void onEpochProcessed()
    {
        super.onEpochProcessed();
        // Only topographic mode reacts here; in GPS mode the superclass handling is all that
        // happens.
        short mode = getUserMode();
        boolean refresh = true;
        if (mode == 1)
        {
            long top = NativeLibGmw8flce.GetStrumentiTop();
            if (top != 0 && NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(top))
            {
                // Only some events change the action bar
                if (m_oEpochData.flags == 0)
                {
                    switch (m_oEpochData.status)
                    {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 9:
                            showDistIcons = true;
                            break;
                        default:
                            refresh = false;
                            break;
                    }
                }
                else if (m_oEpochData.flags == 2)
                    showDistIcons = false;
                else if (m_oEpochData.flags != 6 && m_oEpochData.flags != 8 && m_oEpochData.flags != 7)
                    refresh = false;

                if (refresh)
                    refreshActionBar();
            }
        }
    }
    //
    // ==== ActionBar Updaters ====
    //

    void setPrismIcon(Button button, int prismType)
    {
        // Type 0 removes the icon, and types 1 to 6 place their icon in the right-hand drawable
        // slot (third argument); any other type leaves the previous icon in place.
        switch (prismType)
        {
            case 0:
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.lcb_prismprisma_left, 0);
                break;
            case 2:
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.lcb_prismround_left, 0);
                break;
            case 3:
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.lcb_prismnoprisma_left, 0);
                break;
            case 4:
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.lcb_prismnoprismalun_left, 0);
                break;
            case 5:
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.lcb_prismtarget_left, 0);
                break;
            case 6:
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.lcb_prismsphere_left, 0);
                break;
            default:
                break;
        }
    }


    // -------------------- Procedures to implement --------------------
    public void setMeasuringBusy(boolean isBusy)
    {
    }
    /**
     * These four hooks are called from runSecondFunction and from onActivityResult case 5007, and
     * do nothing unless a subclass overrides them.
     */
    protected void searchCad()
    {

    }
    protected void searchGps()
    {

    }
    protected void searchLastPoint()
    {

    }
    protected void searchFromPoint()
    {

    }

//period counting
    private Timer pollTimer = null;
    /**
     * Both references are replaced by each startStatusPolling call and are read by cancelTimers.
     */
    private StatusPollTask pollTask = null;
    /**
     * Holds one permit, taken for each poll run. Being protected, subclass code can acquire it
     * too, and while it is held the next poll run waits at its start.
     */
    protected Semaphore pollLock = new Semaphore(1);

    /**
     * Inner class, so it reads the activity's flags directly; it runs on the Timer thread and
     * reaches the UI only through uiHandler.
     */
    class StatusPollTask extends TimerTask
    {
        public StatusPollTask()
        {

        }

        @Override
        public void run()
        {
            try {
                // If the wait is interrupted the run ends without the permit and so without
                // releasing it.
                pollLock.acquire();
            } catch (InterruptedException e)
                  {
                    e.printStackTrace();
                    return;
                  }

            long top = NativeLibGmw8flce.GetStrumentiTop();

            if (top != 0 && NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(top))
            {
                // The instrument is queried only in topographic mode, while continuous mode is on
                // and the activity is not finishing.
                if (getUserMode() == 1 &&
                    MeasureActivity.this.isContinuous() && !MeasureActivity.this.isFinishing())
                {
                    NativeLibGmw6cmsa.CEStrumentiTop_UpdateBatteryAndStatusI(top);
                    // The native update happens on this worker thread, while the button update is
                    // posted to the thread of uiHandler.
                    MeasureActivity.this.uiHandler.sendEmptyMessage(1000);  // refresh on the UI thread
                }
            }

            pollLock.release();
        }
    }




    // Starts polling the instrument status with the given delay and period
    public void startStatusPolling(final int periodMs)
    {
        // Each call that passes this check creates a new Timer and task, replacing the references
        // held so far. With periodMs 5000 the first run comes after 5 s and then runs every 5 s,
        // each delay counted from the start of the previous run.
        if (getUserMode() == 1 && !topoMeasActive )
        {
           pollTimer = new Timer();
           pollTask = new StatusPollTask();

           pollTimer.schedule(pollTask, periodMs, periodMs);   // delay and period the same
        }
    }

    /**
     * Cancelling the task prevents further runs, but a run already in progress finishes; purge
     * then removes cancelled tasks from the timer's queue. Safe to call when polling never
     * started, since both references are checked for null.
     */
    public void cancelTimers()
    {
        if(pollTask != null)
            pollTask.cancel();

        if(pollTimer != null)
            pollTimer.purge();  // removes cancelled tasks
    }


}
