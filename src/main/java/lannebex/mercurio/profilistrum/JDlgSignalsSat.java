/*
 * Shows one checkbox per signal for a given receiver model and returns the edited choices as a
 * ten-entry boolean array. The array arrives in the intent and goes back as the activity result.
 * Each array index is bound to one checkbox in the same order in onCreate, the OK handler and
 * onSaveInstanceState, so a change to that mapping must be made in all three. Native capability
 * queries on the model decide which boxes stay editable.
 */
package lannebex.mercurio.profilistrum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;

public class JDlgSignalsSat extends ActionBarActivity {
    CheckBox gpsP;
    CheckBox gpsL2C;
    CheckBox gpsL5;
    CheckBox gloP;
    CheckBox gloL2C;
    CheckBox galE5;
    CheckBox galE6;
    CheckBox beiB2;
    CheckBox qzsL2C;
    CheckBox qzsL5;

    Button okButton, cancelButton;

    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Index map: 0 gpsP, 1 gpsL2C, 2 gpsL5, 3 gloP, 4 gloL2C, 5 galE5, 6 galE6, 7 beiB2, 8
            // qzsL2C, 9 qzsL5. Boxes disabled in onCreate were also unchecked, so their entries
            // come back false.
            selectedSignals[0] = gpsP.isChecked();
            selectedSignals[1] = gpsL2C.isChecked();
            selectedSignals[2] = gpsL5.isChecked();
            selectedSignals[3] = gloP.isChecked();
            selectedSignals[4] = gloL2C.isChecked();
            selectedSignals[5] = galE5.isChecked();
            selectedSignals[6] = galE6.isChecked();
            selectedSignals[7] = beiB2.isChecked();
            selectedSignals[8] = qzsL2C.isChecked();
            selectedSignals[9] = qzsL5.isChecked();

            Intent result = new Intent();
            // The result uses the same key the array arrived under, so the caller reads
            // arSelSignal back.
            result.putExtra("arSelSignal", selectedSignals);
            JDlgSignalsSat.this.setResult(RESULT_OK, result);
            JDlgSignalsSat.this.finish();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            JDlgSignalsSat.this.setResult(RESULT_CANCELED);
            JDlgSignalsSat.this.finish();
        }
    };
    /**
     * onCreate replaces this with the intent or bundle array. That array must hold at least ten
     * entries, because indices up to 9 are read.
     */
    boolean selectedSignals[] = new boolean[10];
    /**
     * The receiver model comes from the nModel extra and is -1 when that extra is absent. Every
     * capability query below uses it.
     */
    int model=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lps_activity_mercurio_signals_sat);

        this.gpsP = findViewById(R.id.signalssat_chkGpsP);
        this.gpsL2C = findViewById(R.id.signalssat_chkGpsL2C);
        this.gpsL5 = findViewById(R.id.signalssat_chkGpsL5);
        this.gloP = findViewById(R.id.signalssat_chkGloP);
        this.gloL2C = findViewById(R.id.signalssat_chkGloL2C);
        this.galE5 = findViewById(R.id.signalssat_chkGalE5);
        this.galE6 = findViewById(R.id.signalssat_chkGalE6);
        this.beiB2 = findViewById(R.id.signalssat_chkBeiB2);
        this.qzsL2C = findViewById(R.id.signalssat_chkQzsL2C);
        this.qzsL5 = findViewById(R.id.signalssat_chkQzsL5);

        this.okButton = findViewById(R.id.signalssat_btnOk);
        this.cancelButton = findViewById(R.id.signalssat_btnCanc);
        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
        model = getIntent().getIntExtra("nModel",-1);


        // Recreation restores the user's unsaved checks from the bundle. The capability checks
        // below still run either way, so unsupported signals stay cleared.
        if (savedInstanceState == null) {
            selectedSignals = getIntent().getBooleanArrayExtra("arSelSignal");
        } else {
            selectedSignals = savedInstanceState.getBooleanArray("arSelSignal");
        }
        // The P signals skip any capability check and are never disabled.
        this.gpsP.setChecked(selectedSignals[0]);
        this.gloP.setChecked(selectedSignals[3]);

        // signals the receiver model does not support are cleared and disabled
        if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsL2C(model)){
            this.gpsL2C.setChecked(selectedSignals[1]);
            this.gloL2C.setChecked(selectedSignals[4]);
        }
        else {
            this.gpsL2C.setChecked(false);
            this.gloL2C.setChecked(false);
            this.gpsL2C.setEnabled(false);
            this.gloL2C.setEnabled(false);
        }

        // qzsL2C keeps its value only when the model reports both L2C and Qll support. With L2C
        // alone it is still cleared.
        if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsL2C(model) &&
                NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsQll(model))
            this.qzsL2C.setChecked(selectedSignals[8]);
        else {
            this.qzsL2C.setChecked(false);
            this.qzsL2C.setEnabled(false);
        }

        if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsL5(model)){
            this.gpsL5.setChecked(selectedSignals[2]);
            this.qzsL5.setChecked(selectedSignals[9]);
        }
        else {
            this.gpsL5.setChecked(false);
            this.qzsL5.setChecked(false);
            this.gpsL5.setEnabled(false);
            this.qzsL5.setEnabled(false);
        }

        // galE5 and galE6 need both Galileo and E5E6 support. If either is missing, both boxes are
        // cleared.
        if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsGalileo(model) &&
                NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsE5E6(model)) {
            this.galE5.setChecked(selectedSignals[5]);
            this.galE6.setChecked(selectedSignals[6]);
        }
        else {
            this.galE5.setChecked(false);
            this.galE6.setChecked(false);
            this.galE5.setEnabled(false);
            this.galE6.setEnabled(false);
        }

        if(NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsBeiDou(model)){
            this.beiB2.setChecked(selectedSignals[7]);
        }
        else {
            this.beiB2.setChecked(false);
            this.beiB2.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The boxes are read back into the array before saving, so the bundle holds the current
        // checks rather than the values passed at start. onCreate reads them back under the same
        // key.
        selectedSignals[0] = gpsP.isChecked();
        selectedSignals[1] = gpsL2C.isChecked();
        selectedSignals[2] = gpsL5.isChecked();
        selectedSignals[3] = gloP.isChecked();
        selectedSignals[4] = gloL2C.isChecked();
        selectedSignals[5] = galE5.isChecked();
        selectedSignals[6] = galE6.isChecked();
        selectedSignals[7] = beiB2.isChecked();
        selectedSignals[8] = qzsL2C.isChecked();
        selectedSignals[9] = qzsL5.isChecked();

        savedInstanceState.putBooleanArray("arSelSignal", selectedSignals);

        super.onSaveInstanceState(savedInstanceState);
    }
}
