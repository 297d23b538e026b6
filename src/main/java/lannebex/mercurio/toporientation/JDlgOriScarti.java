/*
 * Shows the residuals of an orientation calculation passed in by the caller, with a text summary
 * of its error bits. On a fresh start each numeric extra is shown only if isWithinLimit accepts
 * it. The iError bitmask is turned into one message line per set bit through getErrorMessage,
 * which reads the errorFlags field set just before. The two height-related bits are reported only
 * when the bQuota extra is true. After recreation the saved display texts are restored instead,
 * and Back or the home button close the screen with RESULT_CANCELED.
 */
package lannebex.mercurio.toporientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.basesupport.component.label.GStaticRotAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgOriScarti
    extends BaseCommActivity
{
    // *******************Controlli*********************************
    TextView coord1Label;
    TextView coord2Label;
    GStaticDouble scaleField;
    GStaticRotAngle correctionAzimuthField;
    GStaticCoord1 sqmCoord1Field;
    GStaticCoord2 sqmCoord2Field;
    GStaticQuote sqmQuoteField;
    GStaticDist sqmDistanceField;
    TextView errorLabel;

    /**
     * Bitmask from the iError extra; getErrorMessage reads it, so it must be assigned before any
     * message is built.
     */
    int errorFlags = 0;

    // ****************** Override di Activity ******************************
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.lto_activity_mercurio_oriscarti);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        coord1Label = (TextView)findViewById(R.id.oriscarti_lblSqmCoord1);
        coord2Label = (TextView)findViewById(R.id.oriscarti_lblSqmCoord2);
        scaleField = (GStaticDouble)findViewById(R.id.oriscarti_txtScala);
        correctionAzimuthField = (GStaticRotAngle)findViewById(R.id.oriscarti_txtCorAz);
        sqmCoord1Field = (GStaticCoord1)findViewById(R.id.oriscarti_txtSqmCoord1);
        sqmCoord2Field = (GStaticCoord2)findViewById(R.id.oriscarti_txtSqmCoord2);
        sqmQuoteField = (GStaticQuote)findViewById(R.id.oriscarti_txtSqmQuota);
        sqmDistanceField = (GStaticDist)findViewById(R.id.oriscarti_txtSqmAng);
        errorLabel = (TextView)findViewById(R.id.oriscarti_txtError);

        coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

        if (icicle == null)
        {
            double dScala, dCorAz, dNord, dEst, dQuo, dSqmAzi;

            Intent it = getIntent();
            // A missing extra reads as 0 and then goes through the same isWithinLimit check as any
            // other value.
            dScala = it.getDoubleExtra("dScala", 0);

            dCorAz = it.getDoubleExtra("dCorAz", 0);

            dNord = it.getDoubleExtra("dSqmNord", 0);
            dEst = it.getDoubleExtra("dSqmEst", 0);
            dQuo = it.getDoubleExtra("dSqmQuota", 0);

            dSqmAzi = it.getDoubleExtra("dSqmAng", 0);

            if (NativeLibMercurio.isWithinLimit(dScala))
                scaleField.setValue(dScala);
            if (NativeLibMercurio.isWithinLimit(dCorAz))
                correctionAzimuthField.setValue(dCorAz);
            // Coordinates are shown only as a pair, and setCoordValues takes the east value first,
            // then north.
            if (NativeLibMercurio.isWithinLimit(dNord) && NativeLibMercurio.isWithinLimit(dEst))
                sqmCoord1Field.setCoordValues(dEst, dNord, sqmCoord1Field, sqmCoord2Field, null);
            if (NativeLibMercurio.isWithinLimit(dQuo))
                sqmQuoteField.setValue(dQuo);
            if (NativeLibMercurio.isWithinLimit(dSqmAzi))
                sqmDistanceField.setValue(dSqmAzi);

            errorFlags = it.getIntExtra("iError", 0);
            // Messages are appended in a fixed order: bit 268435456, then bits 1 and 2, then the
            // height bits. Example: iError 3 with bQuota false gives the ORImp line and then the
            // ORIns line, each ending in a newline.
            String strError = "" + getErrorMessage(268435456);
            strError += getErrorMessage(1);
            strError += getErrorMessage(2);
            boolean bQuo = it.getBooleanExtra("bQuota", false);
            // Bits 65536 and 131072 are ignored unless bQuota is true, so iError 65536 with bQuota
            // false yields an empty string and then the no-error text.
            if (bQuo)
            {
                strError += getErrorMessage(65536);
                strError += getErrorMessage(131072);
            }
            // The no-error resource replaces the text only when none of the checked bits produced
            // a message.
            if (strError.isEmpty())
                strError = getResources().getString(R.string.OriScarti_NoError);
            errorLabel.setText(strError);
        }
        else
        {
            // errorFlags is not saved, so it stays 0 here and the error text comes only from the
            // saved sError string.
            scaleField.setText(icicle.getString("sScala"));
            correctionAzimuthField.setText(icicle.getString("sCorAz"));
            sqmCoord1Field.setText(icicle.getString("sSqmNord"));
            sqmCoord2Field.setText(icicle.getString("sSqmEst"));
            sqmQuoteField.setText(icicle.getString("sSqmQuota"));
            sqmDistanceField.setText(icicle.getString("sSqmAng"));
            errorLabel.setText(icicle.getString("sError"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("sScala", scaleField.getText().toString());
        outState.putString("sCorAz", correctionAzimuthField.getText().toString());
        outState.putString("sSqmNord", sqmCoord1Field.getText().toString());
        outState.putString("sSqmEst", sqmCoord2Field.getText().toString());
        outState.putString("sSqmQuota", sqmQuoteField.getText().toString());
        outState.putString("sSqmAng", sqmDistanceField.getText().toString());
        outState.putString("sError", errorLabel.getText().toString());

        super.onSaveInstanceState(outState);
    }

    // Restituisce il messaggio (con a capo) del bit di errore indicato, se presente in errorFlags
    public String getErrorMessage(int flag)
    {
        String message = "";
        // The test uses > 0, which holds for each positive single-bit flag that onCreate passes.
        if ((errorFlags & flag) > 0)
        {
            switch (flag)
            {
                case 268435456:
                    message = getResources().getString(R.string.OriScarti_ErrorCalcStaParam);
                    break;
                case 65536:
                    message = getResources().getString(R.string.OriScarti_ErrorCalcQUImp);
                    break;
                case 131072:
                    message = getResources().getString(R.string.OriScarti_ErrorCalcQUIns);
                    break;
                case 1:
                    message = getResources().getString(R.string.OriScarti_ErrorCalcORImp);
                    break;
                case 2:
                    message = getResources().getString(R.string.OriScarti_ErrorCalcORIns);
                    break;
                default:
                    break;
            }
            // The newline is added whenever the bit is set, so consecutive messages land on
            // separate lines, and a set bit with no case in the switch still yields a bare
            // newline.
            message += "\n";
        }
        return message;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen as a cancel; nothing is returned to the caller.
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
        // Only the action-bar home item closes the screen here; other items go to the base class.
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        setResult(RESULT_CANCELED, null);
        finish();

        return true;
    }

}
