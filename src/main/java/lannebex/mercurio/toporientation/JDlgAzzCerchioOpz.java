/*
 * Lets the user choose how two azimuth options are sourced. The choices are stored as integer
 * codes in the CALC-DSOR section of the INI file: AzFromPnt takes 10 or 20 and AzFromSta takes 10,
 * 15 or 20. On a fresh start the stored codes select the matching radio buttons; after recreation
 * the saved checked-button ids are restored instead. Confirming writes both codes and finishes
 * with RESULT_OK, while Back or the home button finish with RESULT_CANCELED and leave the INI
 * untouched.
 */
package lannebex.mercurio.toporientation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class JDlgAzzCerchioOpz
    extends BaseCommActivity
{
    // *******************Controlli******************
    RadioGroup pointRadioGroup;
    RadioGroup stationRadioGroup;
    Button confirmButton;

    // *******************Listener******************
    ThrottledClickListener confirmClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            Integer pnt, staz;

            // Any id other than the Real button maps to 20, so an unchecked point group (id -1)
            // also writes 20.
            if (pointRadioGroup.getCheckedRadioButtonId() == R.id.azzcerchioopz_radAziPntReal)
                pnt = 10;
            else
                pnt = 20;

            // The station group falls back to 10 when nothing is checked, for example when the
            // stored code was none of 10, 15 or 20 and onCreate left the group empty.
            if (stationRadioGroup.getCheckedRadioButtonId() == R.id.azzcerchioopz_radAziStazReal)
                staz = 10;
            else if (stationRadioGroup.getCheckedRadioButtonId() == R.id.azzcerchioopz_radAziStazPrec)
                staz = 15;
            else if (stationRadioGroup.getCheckedRadioButtonId() == R.id.azzcerchioopz_radAziStazUser)
                staz = 20;
            else
                staz = 10;

            // Both keys are written only on this confirm path and before finish; the cancel paths
            // write nothing.
            NativeLibGdk1io.WriteIntValueInIni("CALC-DSOR", "AzFromPnt", pnt);
            NativeLibGdk1io.WriteIntValueInIni("CALC-DSOR", "AzFromSta", staz);

            setResult(RESULT_OK);
            finish();
        }
    };

    // ****************** Override di Activity ******************************
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.lto_activity_mercurio_azzcerchio_opz);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        pointRadioGroup = (RadioGroup)findViewById(R.id.azzcerchioopz_radAziPnt);
        stationRadioGroup = (RadioGroup)findViewById(R.id.azzcerchioopz_radAziStaz);
        confirmButton = (Button)findViewById(R.id.azzcerchioopz_btnConf);
        // A null bundle means a fresh start, so the selection comes from the INI, with 10 passed
        // as the fallback for each code.
        if (icicle == null)
        {
            int iPnt = NativeLibGdk1io.GetIntValueFromIni("CALC-DSOR", "AzFromPnt", 10);
            int iStz = NativeLibGdk1io.GetIntValueFromIni("CALC-DSOR", "AzFromSta", 10);
            // There is no default case, so a stored code outside the listed ones leaves the group
            // with no button checked.
            switch (iPnt)
            {
                case 10:
                    pointRadioGroup.check(R.id.azzcerchioopz_radAziPntReal);
                    break;

                case 20:
                    pointRadioGroup.check(R.id.azzcerchioopz_radAziPntUser);
                    break;
            }
            switch (iStz)
            {
                case 10:
                    stationRadioGroup.check(R.id.azzcerchioopz_radAziStazReal);
                    break;

                case 15:
                    stationRadioGroup.check(R.id.azzcerchioopz_radAziStazPrec);
                    break;

                case 20:
                    stationRadioGroup.check(R.id.azzcerchioopz_radAziStazUser);
                    break;
            }
        }
        else
        {
            // Restores the checked ids saved by onSaveInstanceState; a saved -1 clears the group,
            // since RadioGroup.check(-1) clears the selection.
            pointRadioGroup.check(icicle.getInt("iRadPnt", R.id.azzcerchioopz_radAziPntReal));
            stationRadioGroup.check(icicle.getInt("iRadStaz", R.id.azzcerchioopz_radAziPntReal));
        }

        confirmButton.setOnClickListener(confirmClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The raw view ids are stored, not the 10/15/20 codes, so the restore branch in onCreate
        // can pass them straight to check.
        outState.putInt("iRadPnt", pointRadioGroup.getCheckedRadioButtonId());
        outState.putInt("iRadStaz", stationRadioGroup.getCheckedRadioButtonId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the dialog as a cancel without writing either setting.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_CANCELED, null);
            finish();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the action-bar home item is handled here; every other item goes to the base class.
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        setResult(RESULT_CANCELED, null);
        finish();

        return true;
    }

}
