/*
 * Works out a height value from a triangle and returns it to the calling activity. The measure
 * button sends a get-distance request through the instrument handle. When an epoch arrives with
 * zero flags and status 1, computeCoordinates turns it into a native point for stationId and fills
 * the angle, distance, coordinate and height fields. The calculate button then takes the entered
 * height and the shown inclined distance and vertical angle. It solves the triangle with the law
 * of sines and the law of cosines, and finishes with RESULT_OK and the result under sAltStrum.
 */
package lannebex.mercurio.toporientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgCalcAltStrum
    extends BaseCommActivity
{
    // *******************Controlli*********************************
    TextView coord1Label;
    TextView coord2Label;
    GEditDist instrumentHeightEdit;
    GStaticTSAngle horizontalAngleField, verticalAngleField;
    GStaticTSDist inclinedDistanceField, horizontalDistanceField;
    GStaticCoord1 coord1Field;
    GStaticCoord2 coord2Field;
    GStaticQuote quoteField;
    Button measureButton, calculateButton;

    // *******************Listener****************************************
    ThrottledClickListener measureClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // Only the request is sent here; no field changes until an epoch is processed.
            NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
        }
    };

    ThrottledClickListener calculateClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            int iMUV, iMUS;
            double dCatet, dIpot, dAltStrum, dAngolo, dAngolo2, dAngolo3;

            // dCatet comes from the edit's numeric value, while dIpot is parsed back from the
            // inclined distance label text in the TS distance unit at medium size.
            iMUV = NativeLibGdk0lang.enumMeasUnitValue.eMuvTSDist.m_iValue;
            iMUS = NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue;

            dCatet = instrumentHeightEdit.getValue();
            dIpot = NativeLibGdk0lang.MeasUnitUtils_StringToValue(inclinedDistanceField.getText().toString(), iMUV, iMUS, iMUS, false);

            // Both sides must be positive and pass isAboveLimit; otherwise a toast reports the
            // missing value and the activity stays open.
            if (dCatet <= 0 || dIpot <= 0
                || NativeLibMercurio.isAboveLimit(dCatet)
                || NativeLibMercurio.isAboveLimit(dIpot))
            {
                CustomToast.makeErrorToast(JDlgCalcAltStrum.this, R.string.ToastMsgErrValueValMiss, Toast.LENGTH_LONG).show();
                return;
            }

            // Calcoliamo il complementare dell'angolo in Rad
            iMUV = NativeLibGdk0lang.enumMeasUnitValue.eMuvTSAngle.m_iValue;
            iMUS = NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue;
            // Subtracting from 200 and multiplying by π/200 treats the angle in units where 200
            // equals π. For example, a vertical angle of 100 gives 100, that is π/2, and 150 gives
            // 50, that is π/4. Math.abs keeps the result non-negative for angles above 200.
            dAngolo = 200 - NativeLibGdk0lang.MeasUnitUtils_StringToValue(verticalAngleField.getText().toString(), iMUV, iMUS, iMUS, false);
            dAngolo = Math.abs(dAngolo * Math.PI / 2.0 / 100.0);           // In radianti

            // Calcoliamo il seno dell'altro angolo e controlliamo che ci siano i presupposti per calcolare l'altezza strumento
            dAngolo2 = Math.sin(dAngolo) * dIpot / dCatet;
            // By the law of sines, with dAngolo opposite the side dCatet, this is the sine of the
            // angle opposite dIpot. It must lie strictly between 0 and 1 for asin to give a usable
            // angle. Example: dCatet 2, dIpot 1 and an angle of π/2 give 0.5.
            if (dAngolo2 <= 0
                || dAngolo2 >= 1
                || NativeLibMercurio.isAboveLimit(dAngolo2))
            {
                CustomToast.makeErrorToast(JDlgCalcAltStrum.this, R.string.ToastMsgErrValueValMiss, Toast.LENGTH_LONG).show();
                return;
            }
            // asin returns an angle in (0, π/2), so only the acute solution is taken; in the
            // example it is π/6.
            dAngolo3 = Math.asin(dAngolo2);
            // The third angle follows from the angle sum of a triangle: in the example π − π/2 −
            // π/6 = π/3. It must stay strictly inside (0, π) or the calculation stops with the
            // error toast.
            dAngolo3 = Math.PI - dAngolo - dAngolo3;
            if (dAngolo3 <= 0
                || dAngolo3 >= Math.PI
                || NativeLibMercurio.isAboveLimit(dAngolo3))
            {
                CustomToast.makeErrorToast(JDlgCalcAltStrum.this, R.string.ToastMsgErrValueValMiss, Toast.LENGTH_LONG).show();
                return;
            }

            // Calcoliamo l'altezza strumento
            instrumentHeight = Math.sqrt(dIpot * dIpot + dCatet * dCatet - dIpot * dCatet * 2 * Math.cos(dAngolo3));

            // terminiamo attivita'
            Intent intentToCallingActivity = new Intent();
            // instrumentHeight is the side opposite the third angle by the law of cosines,
            // sqrt(dIpot² + dCatet² − 2·dIpot·dCatet·cos). The example gives sqrt(1 + 4 − 2) ≈
            // 1.732, which goes back to the caller as a double extra.
            intentToCallingActivity.putExtra("sAltStrum", instrumentHeight);
            setResult(RESULT_OK, intentToCallingActivity);
            finish();
        }
    };

    // ********************Attributi********************************
    long stationId = 0;
    /**
     * Holds the last computed result; it is replaced only after every check in the calculate
     * listener passes.
     */
    double instrumentHeight = 1.7E200;

    // ****************** Override di Activity ******************************
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.lto_activity_mercurio_calcaltstrum);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        coord1Label = (TextView)findViewById(R.id.calcaltstrum_lblCoord1);
        coord2Label = (TextView)findViewById(R.id.calcaltstrum_lblCoord2);
        instrumentHeightEdit = (GEditDist)findViewById(R.id.calcaltstrum_edtAltStrum);
        horizontalAngleField = (GStaticTSAngle)findViewById(R.id.calcaltstrum_txtAngOriz);
        verticalAngleField = (GStaticTSAngle)findViewById(R.id.calcaltstrum_txtAngVert);
        inclinedDistanceField = (GStaticTSDist)findViewById(R.id.calcaltstrum_txtDistIncl);
        horizontalDistanceField = (GStaticTSDist)findViewById(R.id.calcaltstrum_txtDistOriz);
        coord1Field = (GStaticCoord1)findViewById(R.id.calcaltstrum_txtCoord1);
        coord2Field = (GStaticCoord2)findViewById(R.id.calcaltstrum_txtCoord2);
        quoteField = (GStaticQuote)findViewById(R.id.calcaltstrum_txtQuota);
        measureButton = (Button)findViewById(R.id.calcaltstrum_btnMis);
        calculateButton = (Button)findViewById(R.id.calcaltstrum_btnCalc);

        coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

        if (icicle == null)
        {
            // A fresh start seeds every value with 1.7E200, the same number instrumentHeight
            // starts at, and reads the station id from the sStaz extra, which is 0 when absent.
            instrumentHeightEdit.setValue(1.7E200);
            horizontalAngleField.setValue(1.7E200);
            verticalAngleField.setValue(1.7E200);
            inclinedDistanceField.setValue(1.7E200);
            horizontalDistanceField.setValue(1.7E200);
            coord1Field.setCoordValues(1.7E200, 1.7E200, coord1Field, coord2Field, null);
            quoteField.setValue(1.7E200);

            Intent it = getIntent();
            stationId = it.getLongExtra("sStaz", 0);
        }
        else
        {
            // Recreation restores the saved display strings rather than numeric values, so the
            // fields come back formatted as they were; the height edit's text is kept under
            // dAltPrisma.
            instrumentHeightEdit.setTextValue(icicle.getString("dAltPrisma"));
            horizontalAngleField.setText(icicle.getString("dAngPriz"));
            verticalAngleField.setText(icicle.getString("dAngVert"));
            inclinedDistanceField.setText(icicle.getString("dDistIncl"));
            horizontalDistanceField.setText(icicle.getString("dDistOriz"));
            coord1Field.setText(icicle.getString("dNord"));
            coord2Field.setText(icicle.getString("dEst"));
            quoteField.setText(icicle.getString("dQuota"));
            stationId = icicle.getLong("pSta");
        }

        measureButton.setOnClickListener(measureClickListener);
        calculateButton.setOnClickListener(calculateClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves what each field currently shows, under the keys the restore branch of onCreate
        // reads.
        outState.putString("dAltPrisma", instrumentHeightEdit.getTextValue());
        outState.putString("dAngPriz", horizontalAngleField.getText().toString());
        outState.putString("dAngVert", verticalAngleField.getText().toString());
        outState.putString("dDistIncl", inclinedDistanceField.getText().toString());
        outState.putString("dDistOriz", horizontalDistanceField.getText().toString());
        outState.putString("dNord", coord1Field.getText().toString());
        outState.putString("dEst", coord2Field.getText().toString());
        outState.putString("dQuota", quoteField.getText().toString());
        outState.putLong("pSta", stationId);

        super.onSaveInstanceState(outState);
    }

    @Override // se la misura e' andata a buon fine ed e' di tipo 1, calcola il punto
    public void onEpochProcessed()
    {
        super.onEpochProcessed();
        // Flags other than 0 leave every field unchanged, and only a status 1 reading (with distance) updates them.
        if (m_oEpochData.flags != 0)
            return;
        if (m_oEpochData.status == 1)
            computeCoordinates();

        return;
    }

    public void computeCoordinates()
    {
        long pLibCmp = NativeLibGmw8flce.GetLibCmp();
        // Builds a native point tied to stationId; the epoch's latitude, longitude and altitude
        // slots are handed over in that order as the point's measured values.
        long pPun = NativeLibGmw3dtlc.Pun_New(0, false, stationId, 0);
        NativeLibGmw3dtlc.Pun_SetDtIntAng(pPun, m_oEpochData.latitude, m_oEpochData.longitude, m_oEpochData.altitude);
        // The current edit value is applied before the absolute coordinates are computed, so
        // editing it later does not change the shown coordinates until the next epoch.
        NativeLibGmw3dtlc.Pun_SetAltPrisma(pPun, instrumentHeightEdit.getValue());
        // The library file's 3D flag is passed together with the library handle to the absolute
        // calculation.
        NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pPun, NativeLibGmw3dtlc.LibCmp_IsFile3D(pLibCmp), pLibCmp);

        // The same epoch slots are shown crosswise: altitude as horizontal angle, longitude as
        // vertical angle, and latitude as inclined distance. The inclined distance is the value
        // the calculate button later parses.
        horizontalAngleField.setValue(m_oEpochData.altitude);
        verticalAngleField.setValue(m_oEpochData.longitude);
        inclinedDistanceField.setValue(m_oEpochData.latitude);
        horizontalDistanceField.setValue(NativeLibGmw3dtlc.Pun_GetDiOr(pPun));
        coord1Field.setCoordValues(NativeLibGmw2dtgn.Egn_GetCoordX(pPun), NativeLibGmw2dtgn.Egn_GetCoordY(pPun), coord1Field, coord2Field, null);
        quoteField.setValue(NativeLibGmw2dtgn.Egn_GetCoordZ(pPun));

        // This is the last call on pPun; every read from it comes before, so the point is created
        // and disposed within one call.
        NativeLibGmw2dtgn.Egn_Delete(pPun);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen as a cancel, returning no height.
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
        // Only the action-bar home item cancels; other items go to the base class.
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        setResult(RESULT_CANCELED, null);
        finish();

        return true;
    }

}
