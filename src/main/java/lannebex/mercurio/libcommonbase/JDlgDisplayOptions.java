/*
 * Edits the display user-mode flag and a scale factor, keeps both in the application object and
 * writes them to the ini file. The seek bar encodes the factor relative to a device default:
 * position 15 means 1, each step below subtracts 0.05 and each step above adds 0.2. onCreate
 * converts the stored absolute factor back to a position, and the OK listener does the reverse.
 * The bar is enabled only while user mode is checked.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class JDlgDisplayOptions extends lannebex.mercurio.basesupport.ActionBarActivity {

    CheckBox checkUserMode;
    SeekBar seekScaleFactor;
    Button okButton;


    /**
     * Bundle keys for the checkbox state and the seek bar position across recreation.
     */
    private static String userModeKey = "bUserMode";
    private static String scaleFactorKey = "iScaleFactor";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_opzdisplay);

        checkUserMode = (CheckBox) findViewById(R.id.opzdisplay_chkUserMode);
        seekScaleFactor = (SeekBar) findViewById(R.id.opzdisplay_seekBarScaleFactor);
        okButton = (Button) findViewById(R.id.opzdisplay_btnOk);

        // On first start the current values come from the application; after recreation the saved
        // values are used as they are.
        if (savedInstanceState == null) {
            BaseApplication app = ((BaseApplication) getApplication());
            checkUserMode.setChecked(app.isUserMode());

            // 15 is the position for factor 1, used when the application holds -1 for no stored
            // factor.
            long progress = 15;
            if(app.getScaleFactor() != -1) {
                DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
                double dpi = Math.min(displaymetrics.ydpi, displaymetrics.xdpi);
                // Device default factor is density scaled by the smaller physical dpi over
                // densityDpi; e.g. density 2.0, xdpi 300, ydpi 310 and densityDpi 320 give 2.0 ×
                // 300 / 320 = 1.875.
                double defaultScaleFactor = displaymetrics.density * (dpi / displaymetrics.densityDpi);

                double scale = app.getScaleFactor() / defaultScaleFactor;

                // Inverse of the OK mapping: a relative scale of 0.8 gives (0.8 − 1) / 0.05 + 15 =
                // 11, and 1.4 gives (1.4 − 1) / 0.2 + 15 = 17.
                if (scale < 1)
                    progress = Math.round((scale - 1) / 0.05 + 15);
                else
                    progress = Math.round((scale - 1) / 0.2 + 15);
            }

            seekScaleFactor.setProgress((int) progress);

        }
        else
        {
            checkUserMode.setChecked(savedInstanceState.getBoolean(userModeKey));

            seekScaleFactor.setProgress(savedInstanceState.getInt(scaleFactorKey));
        }

        checkUserMode.setOnCheckedChangeListener(checkedListener);
        okButton.setOnClickListener(okClickListener);


        // Set here because setChecked above runs before the listener is attached, so it does not
        // toggle the bar itself.
        seekScaleFactor.setEnabled(checkUserMode.isChecked());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putBoolean(userModeKey, checkUserMode.isChecked());
        savedInstanceState.putInt(scaleFactorKey, seekScaleFactor.getProgress());


        super.onSaveInstanceState(savedInstanceState);
    }

    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            seekScaleFactor.setEnabled(isChecked);

        }
    };
    
    ThrottledClickListener okClickListener  = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            setResult(RESULT_OK);

            BaseApplication _app = (BaseApplication) getApplication();

            boolean userMode = checkUserMode.isChecked();

            int progressValue = seekScaleFactor.getProgress();

            // Progress 11 gives 1 − 4 × 0.05 = 0.8 and progress 17 gives 1 + 2 × 0.2 = 1.4; this
            // is then multiplied by the same device default used in onCreate.
            double factor = 1;
            if (progressValue < 15)
                factor = 1 - (15 - progressValue) * 0.05;
            else
                factor = 1 + (progressValue - 15) * 0.2;

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            double dpi = Math.min(displaymetrics.ydpi, displaymetrics.xdpi);
            double scaleFactor = factor * (displaymetrics.density * (dpi / displaymetrics.densityDpi));

            // The factor is stored even when user mode is unchecked.
            _app.setUserMode(userMode);
            _app.setScaleFactor(scaleFactor);

            // Written to the ini file as well as the application object, under the "Display Mode"
            // section.
            NativeLibGdk1io.WriteBoolValueInIni("Display Mode", "UserMode", userMode);
            NativeLibGdk1io.WriteDoubleValueInIni("Display Mode", "ScaleFactor", scaleFactor);


            finish();
        }
    };



    //###############################################################
    // Gestione Tastiera
    //###############################################################
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes with RESULT_CANCELED and writes nothing, leaving the application and ini
        // values unchanged.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;
        }


        return super.onKeyDown(keyCode, event);
    }
}
