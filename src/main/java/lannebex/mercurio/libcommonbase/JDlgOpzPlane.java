/*
 * Edits the plane options of a native calculation whose handle arrives in the pCalcPlaneToPicc
 * extra. The form is filled from the native options on a first start and from the saved bundle
 * after recreation. The edits are written back only when Next is pressed, which returns RESULT_OK
 * with the same handle. Back returns result 0 (RESULT_CANCELED) with the handle, Up returns 0 with
 * no data, and neither writes to the native options.
 */
package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.wrapper.NativeLibGmw4uclc.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;

public class JDlgOpzPlane extends ActionBarActivity
{
    Spinner typeSpinner;
    GEditTxt nameEdit;
    GEditDist offsetVertEdit;
    CheckBox enableGridCheck;
    GEditDist distEdit;
    Button nextButton;

    /**
     * The handle of the caller's calculation, passed back unchanged in every result that carries
     * data.
     */
    long calcPlanePiccHandle = 0L;
    /**
     * Options handle taken from the calculation; all reads and writes of the form go through it.
     */
    long opzPlaneHandle      = 0L;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.lcb_activity_mercurio_opzplane);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The launch intent must carry extras. getLong yields 0 if this key is absent.
        calcPlanePiccHandle = getIntent().getExtras().getLong ("pCalcPlaneToPicc");
        opzPlaneHandle      = CalcPlanePiccBase_GetOpzPlane (calcPlanePiccHandle);

        typeSpinner      = (Spinner) findViewById (R.id.opzplane_cmbTypeNome);
        nameEdit         = (GEditTxt) findViewById (R.id.opzplane_edtNome);
        offsetVertEdit   = (GEditDist) findViewById (R.id.opzplane_edtOffVert);
        enableGridCheck  = (CheckBox) findViewById (R.id.opzplane_chkEnableGri);
        distEdit         = (GEditDist) findViewById (R.id.opzplane_edtDistPt);
        nextButton       = (Button) findViewById (R.id.opzplane_btnNext);

        // On a first start the values come from the native options. After recreation they come
        // from the bundle, so unsaved edits survive.
        if (savedInstanceState == null)
        {
            typeSpinner.setSelection (OpzPlanePick_GetTypeNomePt (opzPlaneHandle));
            nameEdit.setText (OpzEntityPick_GetNomePt (opzPlaneHandle));
            offsetVertEdit.setValue (OpzPlanePick_GetOffVert (opzPlaneHandle));
            enableGridCheck.setChecked (OpzPlanePick_IsEnableGri (opzPlaneHandle));
            distEdit.setValue (OpzPlanePick_GetDistPt (opzPlaneHandle));
        }
        else
        {
            nameEdit.setText (savedInstanceState.getString ("sNome"));
            offsetVertEdit.setValue (savedInstanceState.getDouble ("dOffVert"));
            enableGridCheck.setChecked (savedInstanceState.getBoolean ("bEnableGri"));
            distEdit.setValue (savedInstanceState.getDouble ("dDistPt"));
        }

        // The listener is attached after the restore above, so the initial setChecked does not
        // trigger it; the explicit call that follows sets the distance field's state.
        enableGridCheck.setOnCheckedChangeListener(checkedListener);
        setDistEditEnabled (enableGridCheck.isChecked());

        nextButton.setOnClickListener (nextListener);
    }

    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setDistEditEnabled (isChecked);
        }
    };

    /**
     * The point distance can be edited only while the grid is enabled.
     */
    protected void setDistEditEnabled (boolean bEnable)
    {
        distEdit.setEnabled (bEnable);
    }

    /**
     * These keys must match the ones onCreate reads back.
     */
    protected void onSaveInstanceState (Bundle savedState)
    {
        savedState.putString ("sNome", nameEdit.getText().toString());
        savedState.putDouble ("dOffVert", offsetVertEdit.getValue());
        savedState.putBoolean ("bEnableGri", enableGridCheck.isChecked());
        savedState.putDouble ("dDistPt", distEdit.getValue());

        super.onSaveInstanceState (savedState);
    }

    @Override
    public boolean onKeyDown (int KeyCode, KeyEvent motionEvent)
    {
        // Returns the handle with code 0 so the caller gets its calculation back without any
        // changes being applied.
        if (KeyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra ("pCalcPlaneToPicc", calcPlanePiccHandle);
            setResult (0, intent);
            finish();
            return true;
        }
        return super.onKeyDown (KeyCode, motionEvent);

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // Unlike Back, Up sends no intent, so the caller receives no handle.
                setResult (0, null);
                finish();
                return true;

            default:

                return super.onOptionsItemSelected (item);
        }
    }

    /**
     * Writes all five fields, including the distance while it is disabled, then returns RESULT_OK
     * with the handle.
     */
    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            OpzPlanePick_SetTypeNomePt (opzPlaneHandle,  typeSpinner.getSelectedItemPosition());
            OpzPlanePick_SetNomePt (opzPlaneHandle, nameEdit.getText().toString());
            OpzPlanePick_SetOffVert (opzPlaneHandle, offsetVertEdit.getValue());
            OpzPlanePick_SetEnableGri (opzPlaneHandle, enableGridCheck.isChecked());
            OpzPlanePick_SetDistPt (opzPlaneHandle, distEdit.getValue());

            Intent intent = new Intent();
            intent.putExtra ("pCalcPlaneToPicc", calcPlanePiccHandle);
            setResult (Activity.RESULT_OK, intent);
            finish();
        }
    };
}
