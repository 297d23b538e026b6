/*
 * Shows and edits three options held through NativeLibGmw5ucsa: whether to check duplicate point
 * names, a tolerance, and a name-increment type chosen in a spinner. onCreate calls
 * NativeLibGmw8flce.CreateMeridDati, then reads the values from the native getters on first
 * creation or from the bundle on recreation. loadControls then copies them into the controls. OK
 * reads the controls back, stores all three through StoreLibPt_SetOpz and closes with RESULT_OK.
 * The back key closes with RESULT_CANCELED without storing anything.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgCheckDupPntsOptions extends ActionBarActivity {
	
	
	CheckBox duplicateCheckBox;
	GSpinner optionsSpinner;
	GEditDist tollEdit;
	Button okButton;
	
	boolean checkDuplicates;
	int nameProgramType;
	double tolerance;
	
    ThrottledClickListener okClickListener = new ThrottledClickListener() {
		@Override
        public void onThrottledClick(View view) {
            //Transfer data from Activity to Application
			checkDuplicates = duplicateCheckBox.isChecked();
			// The spinner position itself is stored as the type, so reordering the
			// checkduppntsoptions_nomiprog array changes which type each position means.
			nameProgramType = optionsSpinner.getSelectedItemPosition();
			tolerance = tollEdit.getValue();
			
            //Close the dialog
            setResult(RESULT_OK);
            
            // Stores all three values in one call. The result set above only reaches the caller
            // once finish runs.
            NativeLibGmw5ucsa.StoreLibPt_SetOpz(checkDuplicates, nameProgramType, tolerance);
            
    		finish();
		}
	};
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.lcb_activity_mercurio_checkduppntsoptions);
	        
	        optionsSpinner = (GSpinner)findViewById(R.id.checkduppntsoptions_spnNum);

	        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	                R.array.checkduppntsoptions_nomiprog, android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	        optionsSpinner.setAdapter(adapter);
	        
	        duplicateCheckBox = (CheckBox)findViewById(R.id.checkduppntsoptions_chkDoCheck);
	        tollEdit = (GEditDist)findViewById(R.id.checkduppntsoptions_edtToll);
	        okButton = (Button)findViewById(R.id.checkduppntsoptions_btnOk); 
	        
	        
            // Runs on every creation, before the option values are read below.
            NativeLibGmw8flce.CreateMeridDati();

	        if (savedInstanceState == null) {
	        	checkDuplicates = NativeLibGmw5ucsa.StoreLibPt_GetOpzVerificaNomi();
	        	tolerance = NativeLibGmw5ucsa.StoreLibPt_GetOpzTollVerNomi();
	        	nameProgramType = NativeLibGmw5ucsa.StoreLibPt_GetOpzTpIncremNomiPt();
	        } else {
	        	
	        	 // These keys must match the ones put into the bundle for the values to carry over
	        	 // on recreation.
	        	 checkDuplicates = savedInstanceState.getBoolean("bCheckNomiDup");
	        	 tolerance =  savedInstanceState.getDouble("dToll");
	        	 nameProgramType =  savedInstanceState.getInt("iNomiProg");
	        }
	        
	        loadControls();
	        
			//Attach click listeners
	        okButton.setOnClickListener(okClickListener);
	        
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    }
	 
	 
	 /**
	  * The stored type is used as a spinner index, so it must lie within the adapter set earlier
	  * in onCreate.
	  */
	 private void loadControls() {
		 
		 duplicateCheckBox.setChecked(checkDuplicates);
		 tollEdit.setValue(tolerance);
		 optionsSpinner.setSelection(nameProgramType);
	 }
	  
	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	     
		 super.onSaveInstanceState(outState);
	 }

	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		 // Back discards edits in the controls: nothing is stored and the caller gets
		 // RESULT_CANCELED.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			 
			 //back button was pressed
			 
			 setResult(RESULT_CANCELED);
			 
			 finish();
			 return false;
		 }
		
		 return super.onKeyDown(keyCode, event);
	 }

}
