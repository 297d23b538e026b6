/*
 * Lets the user edit one datum held by native code: its name, a reference ellipsoid picked from a
 * spinner, three offsets, three rotations, a scale and notes. The caller passes the native handle
 * in the "pDatumData" extra and add mode in "bAdd". onCreate fills the working fields from the
 * saved state or from that handle, then pushes them into the views. OK validates the input and
 * writes every value back through the handle, returning RESULT_OK. The back key returns
 * RESULT_CANCELED without writing. The ellipsoid button opens the user ellipsoid list, and on
 * return the spinner is refilled and the earlier choice is found again by name.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

public class JDlgUserDatumParams extends ActionBarActivity {
    GEditText nameEdit, noteEdit;
    GEditDist offXEdit, offYEdit, offZEdit;
    GEditDouble rotXEdit, rotYEdit, rotZEdit, scaleEdit;
    Spinner ellipsoidSpinner;
    ArrayAdapter<String> ellipsoidAdapter;
    /**
     * Index into ellipsoidAdapter of the chosen ellipsoid, or -1 when none.
     * ellipsoidSelectListener keeps it in step with the spinner, and fillEllipsoidList derives it
     * again after each refill.
     */
    int selectedEllipsoid;

    Button okButton;
    Button ellipsoidButton;

    /**
     * Native datum object supplied by the caller. It is only read and written here and never
     * freed, so its lifetime stays with the caller.
     */
    long datumHandle;

    /**
     * When true, fillEllipsoidList preselects the WGS datum name instead of the ellipsoid stored
     * in the handle.
     */
    boolean addMode;

    /**
     * Working copies of the shown values. They are refreshed from the views only in
     * onSaveInstanceState and on a valid OK. They are pushed back into the views in onCreate and
     * onResume.
     */
    String datumName, datumNotes;
    double offX, offY, offZ;
    double rotX, rotY, rotZ;
    /**
     * Held in display units, 1,000,000 times the native value: a stored 0.0000012 is kept and
     * shown as 1.2.
     */
    double scale;

    /**
     * Name the datum had when loaded, kept across recreation so the duplicate check in
     * okClickListener does not reject the datum's own unchanged name.
     */
    String originalName;

    /**
     * Records every spinner choice, so OK and onResume compare against the position the user last
     * picked. onNothingSelected leaves the last index in place.
     */
    AdapterView.OnItemSelectedListener ellipsoidSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedEllipsoid = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    CompoundButton.OnCheckedChangeListener nameToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            nameEdit.setEnabled(!b);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lgo_activity_mercurio_datumparam);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        nameEdit = (GEditText)findViewById(R.id.datumparams_editTextName);
        ellipsoidSpinner = (Spinner)findViewById(R.id.datumparams_spnEllipsoid);
        ellipsoidSpinner.setOnItemSelectedListener(ellipsoidSelectListener);
        offXEdit = (GEditDist)findViewById(R.id.datumparams_editOffx);
        offYEdit = (GEditDist)findViewById(R.id.datumparams_editOffy);
        offZEdit = (GEditDist)findViewById(R.id.datumparams_editOffz);
        rotXEdit = (GEditDouble)findViewById(R.id.datumparams_editRotx);
        rotYEdit = (GEditDouble)findViewById(R.id.datumparams_editRoty);
        rotZEdit = (GEditDouble)findViewById(R.id.datumparams_editRotz);
        scaleEdit = (GEditDouble)findViewById(R.id.datumparams_editScale);
        noteEdit = (GEditText)findViewById(R.id.datumparams_editNote);

        // Offsets are edited with 4 decimals, rotations and scale with 6.
        offXEdit.setNumDec(4);
        offYEdit.setNumDec(4);
        offZEdit.setNumDec(4);

        rotXEdit.setNumDec(6);
        rotYEdit.setNumDec(6);
        rotZEdit.setNumDec(6);
        scaleEdit.setNumDec(6);

        okButton = (Button)findViewById(R.id.datumparams_btnOk);
        ellipsoidButton = (Button)findViewById(R.id.datumparams_btnDatum);
        okButton.setOnClickListener(okClickListener);
        ellipsoidButton.setOnClickListener(ellipsoidClickListener);

        // The extras are dereferenced directly, so the caller must always supply them.
        datumHandle = getIntent().getExtras().getLong("pDatumData");
        addMode = getIntent().getExtras().getBoolean("bAdd");

        // After recreation the saved values take precedence over the native handle, so unsaved
        // edits survive. The scale comes back already in display units and is not multiplied
        // again.
        if(savedInstanceState != null){
            datumName = savedInstanceState.getString("sDatumName");
            originalName = savedInstanceState.getString("sDatumOrigName");
            offX = savedInstanceState.getDouble("dDatumOffX");
            offY = savedInstanceState.getDouble("dDatumOffY");
            offZ = savedInstanceState.getDouble("dDatumOffZ");
            rotX = savedInstanceState.getDouble("dDatumRotX");
            rotY = savedInstanceState.getDouble("dDatumRotY");
            rotZ = savedInstanceState.getDouble("dDatumRotZ");
            scale = savedInstanceState.getDouble("dDatumScale");
            datumNotes = savedInstanceState.getString("sDatumNotes");
            selectedEllipsoid = savedInstanceState.getInt("iSelEllipsoid");
        }else {
            // With a zero handle nothing is read here, and the fields keep their Java defaults.
            if (datumHandle != 0) {
                datumName = NativeLibGc2cogr.DatumData_GetName(datumHandle);
                originalName = datumName;

                offX = NativeLibGc2cogr.DatumData_GetOffX(datumHandle);
                offY = NativeLibGc2cogr.DatumData_GetOffY(datumHandle);
                offZ = NativeLibGc2cogr.DatumData_GetOffZ(datumHandle);
                rotX = NativeLibGc2cogr.DatumData_GetRotX(datumHandle);
                rotY = NativeLibGc2cogr.DatumData_GetRotY(datumHandle);
                rotZ = NativeLibGc2cogr.DatumData_GetRotZ(datumHandle);
                // Convert to display units; okClickListener divides by the same factor when
                // writing back.
                scale = NativeLibGc2cogr.DatumData_GetScale(datumHandle) * 1000000;
                datumNotes = NativeLibGc2cogr.DatumData_GetNotes(datumHandle);
                // -1 means no ellipsoid is chosen. fillEllipsoidList replaces it with the index of
                // the datum's ellipsoid, or of the WGS entry in add mode.
                selectedEllipsoid = -1;
            }
        }

        // The adapter must exist before fillEllipsoidList, which reads its count and fills it.
        ellipsoidAdapter = new ArrayAdapter<String>(this,R.layout.lcad_listrow);

        // The adapter is still empty here, so a restored index is kept as it is. A name match
        // happens only when selectedEllipsoid is -1.
        fillEllipsoidList();
        nameEdit.setText(datumName);
        noteEdit.setText(datumNotes);
        offXEdit.setValue(offX);
        offYEdit.setValue(offY);
        offZEdit.setValue(offZ);
        rotXEdit.setValue(rotX);
        rotYEdit.setValue(rotY);
        rotZEdit.setValue(rotZ);
        scaleEdit.setValue(scale);

        ellipsoidSpinner.setAdapter(ellipsoidAdapter);
        ellipsoidSpinner.setSelection(selectedEllipsoid);
    }

    /**
     * Refills the ellipsoid list from the native side. When nothing is chosen yet, the datum's
     * ellipsoid (the WGS datum name in add mode) is preselected; a choice already shown in the list
     * is found again by name; otherwise selectedEllipsoid keeps its previous value.
     */
    private void fillEllipsoidList(){
        String list[] = NativeLibGc2cogr.GetEllipsoidNames();

        int nCount = list.length;
        String sCurEllipsoid = NativeLibGc2cogr.DatumData_GetEllipsoidName(datumHandle);

        // If the datum has no ellipsoid yet, or a new datum is being added, the WGS datum name
        // becomes the default to look for.
        if(addMode || sCurEllipsoid.isEmpty()){
            sCurEllipsoid = NativeLibGc2cogr.GetWgsDatumName();
        }

        boolean bPickByName = selectedEllipsoid == -1;
        // An index valid in the current list can only occur on a refill after the ellipsoid list
        // returns. It is turned back into its name and reset to -1, so the choice survives rows
        // being added or removed. If that name is gone, selectedEllipsoid ends as -1.
        if(selectedEllipsoid >= 0 && selectedEllipsoid < ellipsoidAdapter.getCount()){
            sCurEllipsoid = ellipsoidAdapter.getItem(selectedEllipsoid);
            bPickByName = true;
            selectedEllipsoid = -1;
        }

        ellipsoidAdapter.clear();

        for(int nInd = 0; nInd < nCount; ++nInd) {
            String curMeas = list[nInd];
            ellipsoidAdapter.add(curMeas);

            // Exact, case-sensitive match. If a name appeared twice, the last index would win.
            if(bPickByName && sCurEllipsoid.compareTo(curMeas) == 0){
                selectedEllipsoid = nInd;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume(); //CONTROLLA NOMI-O-NOTE
        // Overwrites the views with the held fields. Those hold the values last taken in onCreate
        // or onSaveInstanceState.
        nameEdit.setText(datumName);
        noteEdit.setText(datumNotes);
        offXEdit.setValue(offX);
        offYEdit.setValue(offY);
        offZEdit.setValue(offZ);
        rotXEdit.setValue(rotX);
        rotYEdit.setValue(rotY);
        rotZEdit.setValue(rotZ);
        scaleEdit.setValue(scale);

        // onActivityResult runs before onResume, so an index derived there is applied here only
        // when the spinner disagrees.
        if(ellipsoidSpinner.getSelectedItemPosition() != selectedEllipsoid){
            ellipsoidSpinner.setSelection(selectedEllipsoid);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Pull the current view contents first, so the bundle holds the user's edits rather than
        // the values loaded at start.
        datumName = nameEdit.getText().toString();
        datumNotes = noteEdit.getText().toString();
        offX = offXEdit.getValue();
        offY = offYEdit.getValue();
        offZ = offZEdit.getValue();
        rotX = rotXEdit.getValue();
        rotY = rotYEdit.getValue();
        rotZ = rotZEdit.getValue();
        scale = scaleEdit.getValue();
        selectedEllipsoid = ellipsoidSpinner.getSelectedItemPosition();

        // Keys must match those read back in onCreate.
        outState.putString("sDatumName",datumName);
        outState.putString("sDatumOrigName",originalName);
        outState.putString("sDatumNotes",datumNotes);
        outState.putDouble("dDatumOffX",offX);
        outState.putDouble("dDatumOffY",offY);
        outState.putDouble("dDatumOffZ",offZ);
        outState.putDouble("dDatumRotX",rotX);
        outState.putDouble("dDatumRotY",rotY);
        outState.putDouble("dDatumRotZ",rotZ);
        outState.putDouble("dDatumScale",scale);
        outState.putInt("iSelEllipsoid",selectedEllipsoid);
    }

    ThrottledClickListener okClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            String sElName = nameEdit.getText().toString();

            // Checks run in order and stop at the first failure, which shows one error toast and
            // keeps the dialog open.
            if(sElName.isEmpty()){
                CustomToast.makeErrorToast(JDlgUserDatumParams.this, R.string.EllDataNoNameError, Toast.LENGTH_LONG).show();
            }else if(!NativeLibGc2cogr.TpsProjM_IsValidGeoObjectName(sElName)){
                CustomToast.makeErrorToast(JDlgUserDatumParams.this, R.string.UserInvalidName, Toast.LENGTH_LONG).show();
            }else {
                String sEllName;

                // An unchanged name skips the lookup, so editing a datum without renaming it does
                // not find itself. A nonzero result means another datum already uses the name.
                if(originalName.compareTo(sElName) != 0 && NativeLibGc2cogr.TpsProjM_FindDatum(sElName, false, false) != 0) {
                    CustomToast.makeErrorToast(JDlgUserDatumParams.this, R.string.SearchDatumDataError, Toast.LENGTH_LONG).show();
                }else{
                    sEllName = "";
                    // Guard before getItem, since -1 is not a valid adapter position.
                    if (selectedEllipsoid != -1) {
                        sEllName = ellipsoidAdapter.getItem(selectedEllipsoid);
                    }

                    if(sEllName.isEmpty() || selectedEllipsoid == -1){
                        CustomToast.makeErrorToast(JDlgUserDatumParams.this, R.string.DatumNoEllipsoidError, Toast.LENGTH_LONG).show();
                    }else{
                        String msg = getResources().getString(R.string.MeasUnitValidValue);
                        // Short-circuits at the first invalid field, so only that field reports
                        // msg and nothing is written.
                        if(offXEdit.checkValid(msg) && offYEdit.checkValid(msg) && offZEdit.checkValid(msg) &&
                                rotXEdit.checkValid(msg) && rotYEdit.checkValid(msg) && rotZEdit.checkValid(msg) &&
                                scaleEdit.checkValid(msg)) {
                                datumName = sElName;
                                datumNotes = noteEdit.getText().toString();
                                offX = offXEdit.getValue();
                                offY = offYEdit.getValue();
                                offZ = offZEdit.getValue();
                                rotX = rotXEdit.getValue();
                                rotY = rotYEdit.getValue();
                                rotZ = rotZEdit.getValue();
                                scale = scaleEdit.getValue();

                                // Only now are the values committed to the native object; every
                                // earlier failure leaves it untouched.
                                NativeLibGc2cogr.DatumData_SetName(datumHandle, datumName);
                                NativeLibGc2cogr.DatumData_SetEllipsoidName(datumHandle, sEllName);
                                NativeLibGc2cogr.DatumData_SetOffX(datumHandle, offX);
                                NativeLibGc2cogr.DatumData_SetOffY(datumHandle, offY);
                                NativeLibGc2cogr.DatumData_SetOffZ(datumHandle, offZ);
                                NativeLibGc2cogr.DatumData_SetRotX(datumHandle, rotX);
                                NativeLibGc2cogr.DatumData_SetRotY(datumHandle, rotY);
                                NativeLibGc2cogr.DatumData_SetRotZ(datumHandle, rotZ);
                                // Back to native units: a shown 3.5 is stored as 0.0000035.
                                NativeLibGc2cogr.DatumData_SetScale(datumHandle, scale / 1000000);
                                NativeLibGc2cogr.DatumData_SetNotes(datumHandle, datumNotes);

                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }

        }
    };

    ThrottledClickListener ellipsoidClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            Intent intent = new Intent(JDlgUserDatumParams.this, JDlgUserEllipsoidList.class);
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(intent, 100);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels without touching the native object. Returning false leaves the event unconsumed
        // after finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, because the ellipsoid list may have changed entries however
        // it closed. The list is always rebuilt and rebound to the spinner.
        if(requestCode == 100){
            fillEllipsoidList();
            ellipsoidSpinner.setAdapter(ellipsoidAdapter);
            ellipsoidSpinner.setSelection(selectedEllipsoid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
