/*
 * Edits a set of profile-pick options held by the native library and identified by a long handle,
 * which arrives in the intent extra "pOpzPickPrfl" and is kept in the saved state when the
 * activity is recreated. onCreate binds the controls, attaches listeners, and copies the plan and
 * altimetry options from the native object into the controls. The two update methods then enable,
 * disable or retype the dependent edits from the spinner positions. On OK, each save method writes
 * every control value into the native object before validating, so the checks read back the values
 * just written.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

/**
 * Holds no option values of its own: profileHandle is the only persistent state, and all reads and
 * writes go through NativeLibGmw4uclc calls on it.
 */
public class JDlgPickRoadOpz extends ActionBarActivity
{
//CONTROLS
    private Spinner nameSpinner;
    private GEditTxt nameEdit;
    private GEditDist fromEdit, toEdit;
    private Spinner progSpinner;
    /**
     * Shows either an integer count or a distance spacing, depending on the segment spinner;
     * updateSegmentControls and loadPlanOptions switch its type.
     */
    private GEditMultiType progEdit;
    private CheckBox specPointsCheck;
    private Spinner horizSpinner;
    private GEditDist horizEdit;
    private Spinner vertSpinner;
    /**
     * Shows either a quote or a distance, chosen by whether vertSpinner sits at position 2.
     */
    private GEditMultiType vertEdit;
    private GEditDist offsetProgEdit;
    private Spinner slopeSpinner;
    private GEditDouble slopeEdit;
    private Button cancelButton, okButton;
//PARAMETERS
    private long profileHandle;
//FEEDBACK
    private SoundPlayer feedback;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
//Window setup
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
//Layout setup
        setContentView(R.layout.lcb_activity_pickroad_opz);
//Controls setup (mapping)
        nameSpinner = (Spinner)findViewById(R.id.pickroad_opz_spnName);
        nameEdit = (GEditTxt)findViewById(R.id.pickroad_opz_edtName);
        fromEdit = (GEditDist)findViewById(R.id.pickroad_opz_edtFrom);
        toEdit = (GEditDist)findViewById(R.id.pickroad_opz_edtTo);
        progSpinner = (Spinner)findViewById(R.id.pickroad_opz_spnProg);
        progEdit = (GEditMultiType)findViewById(R.id.pickroad_opz_edtProg);
        specPointsCheck = (CheckBox)findViewById(R.id.pickroad_opz_chkSpecPnts);
        horizSpinner = (Spinner)findViewById(R.id.pickroad_opz_spnHoriz);
        horizEdit = (GEditDist)findViewById(R.id.pickroad_opz_edtHoriz);
        vertSpinner = (Spinner)findViewById(R.id.pickroad_opz_spnVert);
        vertEdit = (GEditMultiType)findViewById(R.id.pickroad_opz_edtVert);
        offsetProgEdit = (GEditDist)findViewById(R.id.pickroad_opz_edtOffsetProg);
        slopeSpinner = (Spinner)findViewById(R.id.pickroad_opz_spnSlope);
        slopeEdit = (GEditDouble)findViewById(R.id.pickroad_opz_edtSlope);
        cancelButton = (Button)findViewById(R.id.pickroad_opz_btnCancel);
        okButton = (Button)findViewById(R.id.pickroad_opz_btnOk);
//Parameters retrieval
        if(savedInstanceState == null){
            // A missing extra yields handle 0, which is then passed unchanged to every native
            // call.
            profileHandle = getIntent().getLongExtra("pOpzPickPrfl", 0);
        }else{
            // Restores the handle from the same key that onSaveInstanceState writes, so a
            // recreated activity edits the same native options.
            profileHandle = savedInstanceState.getLong("pOpzPickPrfl", 0);
        }
//Controls listeners setup
        progSpinner.setOnItemSelectedListener(segmentListener);
        // The listener fields are built by instance initializers, so they already exist when
        // onCreate attaches them here.
        vertSpinner.setOnItemSelectedListener(vertListener);
        slopeSpinner.setOnItemSelectedListener(slopeListener);
        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);
//Load option values into controls
        loadPlanOptions();
        // Plan options load before altimetry options, and each load method ends with its own
        // update pass, so the enabled states match the loaded values before any user input.
        loadAltOptions();
//Feedback setup
        feedback = new SoundPlayer();
    }

    @Override
    protected void onExit()
    {
        // Releases the sound player when the activity exits; the null check covers an exit before
        // onCreate reached the SoundPlayer constructor.
        if(feedback != null){
            feedback.release();
        }
    //Base call
        super.onExit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
        // Only the handle is saved; the edited field values are not put in this bundle by this
        // method.
        outstate.putLong("pOpzPickPrfl", profileHandle);
    }

    //CONTROL LISTENERS
    AdapterView.OnItemSelectedListener segmentListener = new AdapterView.OnItemSelectedListener(){
        // Any change of segment type re-runs updateSegmentControls, which retypes progEdit and
        // enables or disables from/to and the special-points box.
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
        //Update dependent controls
            updateSegmentControls();
        }
        public void onNothingSelected(AdapterView<?> parent){
        }
    };

    AdapterView.OnItemSelectedListener vertListener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The vertical and slope spinners share updateRelativeControls, because offsetProgEdit
            // depends on both selections.
            updateRelativeControls();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent){
        }
    };

    AdapterView.OnItemSelectedListener slopeListener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateRelativeControls();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent){
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View v) {
//Go to previous page
            setResult(Activity.RESULT_CANCELED);
            // Closes without writing anything, but values written by an earlier OK press that
            // failed validation stay in the native object.
            finish();
        }
    };

    ThrottledClickListener okListener = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View v) {
//Validate and store segment settings
            if(savePlanOptions()){
//Validate and store offset settings, then close dialog
                if(saveAltOptions()){
                    // Reached only when savePlanOptions succeeds, so altimetry values are not
                    // written if plan validation fails.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    };

    //CONTROL MANAGEMENT
    private void loadPlanOptions() {
    //Name/Id
        nameEdit.setText(NativeLibGmw4uclc.COpzPickPrfl_GetNamePt(profileHandle));
        // The spinner position is used directly as the native TipoAdd value, and savePlanOptions
        // writes the position back the same way.
        nameSpinner.setSelection(NativeLibGmw4uclc.COpzPickPrfl_GetTipoAdd(profileHandle));
    //Progressive
        fromEdit.setValue(NativeLibGmw4uclc.COpzPickPrfl_GetDistToStart(profileHandle));
        toEdit.setValue(NativeLibGmw4uclc.COpzPickPrfl_GetDistToEnd(profileHandle));
    //Segments
        progSpinner.setSelection(NativeLibGmw4uclc.COpzPickPrfl_GetTypeSegmenti(profileHandle));
        // Segment type 2 means an integer count; any other type is edited as a distance spacing.
        if(NativeLibGmw4uclc.COpzPickPrfl_GetTypeSegmenti(profileHandle) == 2){       //integer value
            progEdit.setTypeAndDigits(enumMeasUnitValue.eMuvInt, -1);
        }else{                                                                 //length spacing
            progEdit.setTypeAndDigits(enumMeasUnitValue.eMuvDist, -1);
        }
        // The value is set after setTypeAndDigits so that it is shown with the unit type just
        // chosen.
        progEdit.setValue(NativeLibGmw4uclc.COpzPickPrfl_GetDistSegmenti(profileHandle));
        specPointsCheck.setChecked( NativeLibGmw4uclc.COpzPickPrfl_UsePtNtvl(profileHandle));
    //Update dependent controls
        updateSegmentControls();
    }

    private void loadAltOptions() {
    //Altimetry elaboration
        horizSpinner.setSelection(NativeLibGmw4uclc.COpzPickPrfl_GetTypeOffsetPlan(profileHandle));
        horizEdit.setValue(NativeLibGmw4uclc.COpzPickPrfl_GetValOffsetPlan(profileHandle));
        // The offset type is read once and reused for both the spinner position and the vertEdit
        // unit type.
        int altType = NativeLibGmw4uclc.COpzPickPrfl_GetTypeOffsetAlt(profileHandle);
        vertSpinner.setSelection(altType);
        // Vertical type 2 shows the value as eMuvQuote instead of eMuvDist, the same rule
        // updateRelativeControls applies when the selection changes.
        vertEdit.setTypeAndDigits(altType == 2 ? enumMeasUnitValue.eMuvQuote : enumMeasUnitValue.eMuvDist, -1);
        vertEdit.setValue(NativeLibGmw4uclc.COpzPickPrfl_GetValOffsetAlt(profileHandle));
        offsetProgEdit.setValue(NativeLibGmw4uclc.COpzPickPrfl_GetValStartProg(profileHandle));
        slopeSpinner.setSelection(NativeLibGmw4uclc.COpzPickPrfl_GetTypePendenza(profileHandle));
        slopeEdit.setValue(NativeLibGmw4uclc.COpzPickPrfl_GetValPendenza(profileHandle));
    //Update dependent controls
        updateRelativeControls();
    }

    /**
     * For example, position 1 disables fromEdit, toEdit and specPointsCheck; position 2 keeps them
     * enabled and switches progEdit to integer; position 0 enables everything and uses distance.
     */
    private void updateSegmentControls(){
    //Interaction
        int valIndex = progSpinner.getSelectedItemPosition();
        boolean bValid = true;
    //From-to dependency
        if(valIndex == 1){          //no from-to dependency
            bValid = false;
        }
        fromEdit.setEnabled(bValid);
        toEdit.setEnabled(bValid);
    //Labels
        if(valIndex == 2) {           //integer value
            progEdit.setTypeAndDigits(enumMeasUnitValue.eMuvInt, -1);
        } else{                                       //length spacing
            progEdit.setTypeAndDigits(enumMeasUnitValue.eMuvDist, -1);
        }
    //Specific points dependency
        bValid = true;
        if(valIndex == 1){
            bValid = false;
        }
        specPointsCheck.setEnabled(bValid);
    }

    private void updateRelativeControls(){
        // Vertical position 2 is treated as relative quote, and slope position 1 as relative
        // slope.
        boolean bRelQuote = vertSpinner.getSelectedItemPosition() == 2;
        boolean bRelSlope = slopeSpinner.getSelectedItemPosition() == 1;
	//Dependency management
        vertEdit.setTypeAndDigits(bRelQuote ? enumMeasUnitValue.eMuvQuote : enumMeasUnitValue.eMuvDist, -1);
        // The start-progressive offset matters when either relative mode is active, so it is
        // enabled if at least one of them is selected.
        offsetProgEdit.setEnabled( bRelQuote || bRelSlope );
        slopeEdit.setEnabled(bRelSlope);
    }

    //OPTION OPERATIONS
    private boolean savePlanOptions() {
    //Write the form data into the options
        boolean bisOK = false;
    //Name
        NativeLibGmw4uclc.COpzPickPrfl_SetNamePt(profileHandle, nameEdit.getText().toString());
        NativeLibGmw4uclc.COpzPickPrfl_SetTipoAdd(profileHandle, nameSpinner.getSelectedItemPosition());
    //Progressive
        NativeLibGmw4uclc.COpzPickPrfl_SetDistToStart(profileHandle, fromEdit.getValue());
        NativeLibGmw4uclc.COpzPickPrfl_SetDistToEnd(profileHandle, toEdit.getValue());
    //Segments
        NativeLibGmw4uclc.COpzPickPrfl_SetTypeSegmenti(profileHandle, progSpinner.getSelectedItemPosition());
        NativeLibGmw4uclc.COpzPickPrfl_SetDistSegmenti(profileHandle, progEdit.getValue());
        NativeLibGmw4uclc.COpzPickPrfl_SetUsePtNtvl(profileHandle, specPointsCheck.isChecked());
    //OK check for segments settings
    //Segment distance
    if(progEdit.checkNotEmpty("")){
        // The type is read back from the native object rather than from the spinner; types outside
        // 0 to 2 skip the distance check.
        switch(NativeLibGmw4uclc.COpzPickPrfl_GetTypeSegmenti(profileHandle)) {
        case 1:
            // Type 1 forces special points off, then falls through to the same positive-distance
            // check used by types 0 and 2.
            NativeLibGmw4uclc.COpzPickPrfl_SetUsePtNtvl(profileHandle, false); //Specific points not managed
                //No break: following validation is the same...
        case 0:
        case 2:
            // A zero or negative spacing is rejected. For example, type 2 with value 0 plays the
            // error sound, focuses progEdit and returns false.
            if(NativeLibGmw4uclc.COpzPickPrfl_GetDistSegmenti(profileHandle) <= 0) {
                feedback.playAcqError();
                progEdit.requestFocus();
                return bisOK;
            }
            break;
        }
    }else{
        // An empty segment field fails before the type is even considered.
        feedback.playAcqError();
        progEdit.requestFocus();
        return bisOK;
    }
    //From and To distance
    switch(NativeLibGmw4uclc.COpzPickPrfl_GetTypeSegmenti(profileHandle)){
        // Types 0, 1 and 2 all require both from and to to be filled in. from is checked first, so
        // focus goes to the first empty field.
        case 1:
        case 0:
        case 2:
            // Field errors give only the sound and a focus change; no toast is shown here.
            if(fromEdit.checkNotEmpty("")){
                if(! toEdit.checkNotEmpty("")){
                    feedback.playAcqError();
                    toEdit.requestFocus();
                    return bisOK;
                }
            }else{
                feedback.playAcqError();
                fromEdit.requestFocus();
                return bisOK;
            }
            break;
    }
    //Everything is ok!
        bisOK = true;
        return bisOK;
    }

    private boolean saveAltOptions() {
    //Write the form data into the options
        boolean bisOK = false;
    //Interaction
        NativeLibGmw4uclc.COpzPickPrfl_SetTypeOffsetPlan(profileHandle, horizSpinner.getSelectedItemPosition());
        // All altimetry values are written before any check, as in savePlanOptions.
        NativeLibGmw4uclc.COpzPickPrfl_SetValOffsetPlan(profileHandle, horizEdit.getValue());
        NativeLibGmw4uclc.COpzPickPrfl_SetTypeOffsetAlt(profileHandle, vertSpinner.getSelectedItemPosition());
        NativeLibGmw4uclc.COpzPickPrfl_SetValOffsetAlt(profileHandle, vertEdit.getValue());
        NativeLibGmw4uclc.COpzPickPrfl_SetValStartProg(profileHandle, offsetProgEdit.getValue());
        NativeLibGmw4uclc.COpzPickPrfl_SetTypePendenza(profileHandle, slopeSpinner.getSelectedItemPosition());
        NativeLibGmw4uclc.COpzPickPrfl_SetValPendenza(profileHandle, slopeEdit.getValue());
    //OK Plan
    if(horizEdit.checkNotEmpty("")){
    }else{
        // The horizontal offset must not be empty, whatever the horizontal type.
        feedback.playAcqError();
        horizEdit.requestFocus();
        return bisOK;
    }
    //OK Vert
    if(vertEdit.checkNotEmpty("")){
    }else{
        feedback.playAcqError();
        // The vertical value must also be filled in, for every vertical type.
        vertEdit.requestFocus();
        return bisOK;
    }
    //OK Slope
    if(NativeLibGmw4uclc.COpzPickPrfl_GetTypePendenza(profileHandle) == 1){
        // The slope value is required only for slope type 1, the relative slope that enables
        // slopeEdit.
        if(slopeEdit.checkNotEmpty("")){
        }else{
            feedback.playAcqError();
            slopeEdit.requestFocus();
            return bisOK;
        }
    }
    //Check that pick elevation should be obtainable
        long avect = 0;
        // Finds the altimetry the pick would rely on: a section profile looks up its "PRO"
        // altimetry, while other profiles use the main project altimetry. A result of 0 means none
        // was found.
        long prfl = NativeLibGmw4uclc.COpzPickPrfl_GetProfile(profileHandle);
	if( NativeLibGmw3dtpf.Profile_IsSectionProfile(prfl) ){
            avect = NativeLibGmw3dtpf.Profile_FindProfileAlti(prfl, "PRO");
	}else{
		avect = NativeLibGmw3dtpf.Profile_GetMainPrjAlti(prfl);
	}
    //Without altimetry only relative elevation and relative slope can be used
    if( avect == 0 ){
	    // With no altimetry, absolute modes cannot produce an elevation, so only vertical type 2
	    // and slope type 1 are accepted. For example, vertical type 0 shows the quote toast and
	    // returns false before the slope is tested.
	    if( NativeLibGmw4uclc.COpzPickPrfl_GetTypeOffsetAlt(profileHandle) != 2 ){
		    CustomToast.makeErrorToast(this, R.string.pickroad_opz_toastNoMainPrjQuote, Toast.LENGTH_LONG).show();
            feedback.playAcqError();
            return bisOK;
	    }
	    if( NativeLibGmw4uclc.COpzPickPrfl_GetTypePendenza(profileHandle) != 1 ){
		    // Reached only when the vertical type already is 2, so this toast always concerns the
		    // slope type alone.
		    CustomToast.makeErrorToast(this, R.string.pickroad_opz_toastNoMainPrjSlope, Toast.LENGTH_LONG).show();
            feedback.playAcqError();
            return bisOK;
        }
    }
    //Everything is ok!
        bisOK = true;
        return bisOK;
    }
}
