/*
 * Edits one slope ratio, a numerator and a denominator, stored in a native polyline object passed
 * in by handle. onCreate reads the handle and the slope kind from the intent, loads the current
 * pair from native code into two double editors, and the OK listener writes the edited pair back
 * before finishing. A kind of 0 selects the Sterro pair and 1 the Riporto pair.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

public class JDlgRappPend extends ActionBarActivity {
    
    Button okButton;
    GEditDouble numEdit;
    GEditDouble denEdit;
    
    long polyLineHandle = 0;
    int pendType = -1;
    
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            double ddNum = numEdit.getValue();
            double ddDen = denEdit.getValue();
            
            // Branches on pendType exactly as onCreate does, so the pair written is the pair that
            // was loaded; any other kind writes nothing but still returns RESULT_OK.
            if (pendType == 0) {
                //Pendenza Sterro
                NativeLibGmw4uclc.OpzEntityPick_SetNumerPendSterro(polyLineHandle, ddNum);
                NativeLibGmw4uclc.OpzEntityPick_SetDenominPendSterro(polyLineHandle, ddDen);
            } else if (pendType == 1) {
                //Pendenza Riporto
                NativeLibGmw4uclc.OpzEntityPick_SetNumerPendRiporto(polyLineHandle, ddNum);
                NativeLibGmw4uclc.OpzEntityPick_SetDenominPendRiporto(polyLineHandle, ddDen);
            }
            
            // No data goes back, so the caller has to re-read the native object to see the new
            // values.
            JDlgRappPend.this.setResult(RESULT_OK, null);
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_rapppend);
        
        numEdit = (GEditDouble) findViewById(R.id.rapppend_edtNum);
        denEdit = (GEditDouble) findViewById(R.id.rapppend_edtDen);
        
        okButton = (Button) findViewById(R.id.rapppend_btnOk);
        okButton.setOnClickListener(okListener);
        
        polyLineHandle = getIntent().getLongExtra("pOpzPolyLine", 0);
        // A missing extra defaults to 0, so the Sterro pair is edited, replacing the field's
        // initial -1.
        pendType       = getIntent().getIntExtra("iTypePend", 0);
        
        // Stays in the editors only when the kind is neither 0 nor 1.
        double ddNum = 1.7E200;//Valore di default
        double ddDen = 1.7E200;//Valore di default
        
        if (pendType == 0) {
            //Pendenza Sterro
            ddNum = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro(polyLineHandle);
            ddDen = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro(polyLineHandle);
        } else if (pendType == 1) {
            //Pendenza Riporto
            ddNum = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendRiporto(polyLineHandle);
            ddDen = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendRiporto(polyLineHandle);
        }
        
        numEdit.setValue(ddNum);
        denEdit.setValue(ddDen);
    }
}
