/*
 * Asks how to rotate: about reference point 1, about reference point 2, or by an angle typed in a
 * numeric field. It returns the choice as a code plus the angle. Three booleans mirror the checked
 * radio button. The check listener recomputes them and enables the angle field only in angle mode.
 * On OK the angle is validated only in angle mode, then "iRotType" (4, 5 or 6) and "dRotAngle" are
 * put on the caller's intent. The flags and the angle are saved and restored when the activity is
 * recreated.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditRotGeomAngle;
import lannebex.mercurio.main.R;

public class JDlgRotate extends ActionBarActivity {
    RadioGroup modeGroup;
    GEditRotGeomAngle angleEdit;
    Button okButton;
    /**
     * Recomputed together on each check change, so at most one is true.
     */
    boolean ptRef1Selected, ptRef2Selected, angleSelected;
    /**
     * Refreshed from angleEdit on OK and on save.
     */
    double angle;




    OnCheckedChangeListener modeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ptRef1Selected = checkedId == R.id.rotate_radPtRef1;
            ptRef2Selected = checkedId == R.id.rotate_radPtRef2;
            angleSelected = checkedId == R.id.rotate_radAngle;
            // In the point modes the angle field is disabled.
            angleEdit.setEnabled(angleSelected);


        }
    };

    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            String errorMsg = getResources().getString(R.string.errorGridSnapInvalidGridFree);
            boolean bOK = true;
            // angleEdit.checkValid is called only in angle mode; the point modes go straight on.
            if (angleSelected) bOK &= angleEdit.checkValid(errorMsg);
            if (bOK) {  //è stato verificato nel GEdit..
                // The angle is read in every mode, so the point modes also return whatever value
                // the field holds.
                angle = angleEdit.getValue();
                Intent intent = getIntent();
                //6 = angolo, 4 = punto di riferimento 1, 5 = punto di riferimento 2
                int rotType = 6;
                // Example: with ptRef2Selected the code is 5; with neither point flag it stays 6.
                if (ptRef1Selected || ptRef2Selected)
                    rotType = (ptRef1Selected ? 4 : 5);
                intent.putExtra("iRotType", rotType);
                intent.putExtra("dRotAngle", angle);
                setResult(RESULT_OK, intent);        //in caso di ok(resultcode = RESULT_OK)
                finish();                            //e' possibile testare il risultato nell'activity chiamante
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_rotate);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        modeGroup = (RadioGroup) findViewById(R.id.rotate_rdGrp);
        angleEdit = (GEditRotGeomAngle) findViewById(R.id.rotate_editValueAngle);
        okButton = (Button) findViewById(R.id.rotate_btnOk);


        modeGroup.setOnCheckedChangeListener(modeListener);
        okButton.setOnClickListener(okListener);


        if (savedInstanceState == null) {
            ptRef1Selected = false;
            ptRef2Selected = false;
            // A first start opens in angle mode with a zero angle.
            angleSelected = true;
            angle = 0.0;
        } else {    //restore values after rotation
            ptRef1Selected = savedInstanceState.getBoolean("bRotatePtRef1");
            ptRef2Selected = savedInstanceState.getBoolean("bRotatePtRef2");
            angleSelected = savedInstanceState.getBoolean("bRotateAngle");
            angle = savedInstanceState.getDouble("dRotateAngle");
        }


        // If neither point flag is set, the angle button is chosen.
        int idSel = (ptRef1Selected ? R.id.rotate_radPtRef1 : (ptRef2Selected ? R.id.rotate_radPtRef2 : R.id.rotate_radAngle));
        // Checking fires modeListener, which derives the flags again and sets whether angleEdit is
        // enabled, so the field matches the restored mode.
        modeGroup.check(idSel);
        angleEdit.setValue(angle);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("bRotatePtRef1", ptRef1Selected);
        savedInstanceState.putBoolean("bRotatePtRef2", ptRef2Selected);
        savedInstanceState.putBoolean("bRotateAngle", angleSelected);
        // Read from the field, so an angle typed but not yet confirmed survives recreation.
        angle = angleEdit.getValue();
        savedInstanceState.putDouble("dRotateAngle", angle);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //intercetto il tasto back ed esco
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends with an explicit RESULT_CANCELED and skips the superclass handling.
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
