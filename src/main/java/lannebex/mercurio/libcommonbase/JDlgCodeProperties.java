/*
 * Activity dialog for creating or editing a code's name, type and description. The launching
 * Intent supplies a code-list handle and an optional code handle; when the code handle is zero a
 * new code is being created, otherwise the existing code's values are read through the native
 * wrapper and the name and type are locked. On OK the name is checked and the values are returned
 * as result extras "sName", "iType" and "sDesc". Cancel and the Back key both end the activity
 * with RESULT_CANCELED and no data.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GButton;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

public class JDlgCodeProperties extends ActionBarActivity {
	protected GEditTxt codeNameEdit;
	protected GSpinner typeSpinner;
	protected GEditTxt descEdit;
	protected GButton cancelButton;
	protected GButton okButton;

	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	/**
	 * Both checks return early and leave the dialog open, so the caller only ever receives
	 * RESULT_OK with a non-empty name.
	 */
	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			codeId = codeNameEdit.getText().toString();
		
			if(codeId.isEmpty()){
				CustomToast.makeErrorToast(JDlgCodeProperties.this, R.string.ToastMsgErrNoName, Toast.LENGTH_LONG).show();
				return;
			} else if(codeHandle == 0 && NativeLibGmw2dtgn.ListCodes_FindCodeName(codeListHandle, codeId) ){
				CustomToast.makeErrorToast(JDlgCodeProperties.this, R.string.ToastMsgErrCodeNameAlreadyUsed, Toast.LENGTH_LONG).show();
				return;
			}
			// The type is returned as the spinner position, not as the enumCodeType value stored
			// with each adapter item.
			codeType = typeSpinner.getSelectedItemPosition();

			codeDesc =  descEdit.getText().toString();
	    	
	    	Intent returnIntent = new Intent();
	    	returnIntent.putExtra("sName", codeId);
	    	returnIntent.putExtra("iType", codeType);
	    	returnIntent.putExtra("sDesc", codeDesc);

	        setResult(RESULT_OK, returnIntent);
			finish();			
		} 
	};
	
	// Ids:
	protected long codeListHandle = 0;
	/**
	 * Zero means a new code; any other value selects edit mode in onCreate and skips the duplicate
	 * check in okListener.
	 */
	protected long codeHandle = 0;
	protected String codeId = ""; // text ausgefüllt. Noname ist verboten
	protected int codeType = 0;
	protected String codeDesc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_mercurio_codeprops); 	
		
		codeNameEdit = (GEditTxt) findViewById(R.id.codeprops_edtCode);
		typeSpinner = (GSpinner) findViewById(R.id.codeprops_cmbType);
		descEdit = (GEditTxt) findViewById(R.id.codeprops_edtDesc);
		cancelButton = (GButton) findViewById(R.id.codeprops_btnCanc);
		okButton = (GButton) findViewById(R.id.codeprops_btnOk);
		/////////////////////////////////////////////////////////////////////////////			
		// Nativer Code
		codeListHandle = getIntent().getLongExtra("pCodeList", 0);
		codeHandle = getIntent().getLongExtra("pCode", 0);
		
		// On first start the fields come from the native code, or keep their empty defaults for a
		// new code; after recreation they come from the bundle written in onSaveInstanceState.
		if(savedInstanceState == null){
			if(codeHandle != 0){
				codeId = NativeLibGmw2dtgn.Code_GetCodeId(codeHandle);
				codeType = NativeLibGmw2dtgn.Code_GetCodeType(codeHandle);
				codeDesc = NativeLibGmw2dtgn.Code_GetCodeDesc(codeHandle);
			}
		} else {
			codeId = savedInstanceState.getString("sCode");
			codeType = savedInstanceState.getInt("iType");
			codeDesc = savedInstanceState.getString("sDesc");
		}
		
		
		// UI:
		codeNameEdit.setText(codeId);

		// Items are added in point, line, area order, so positions 0, 1 and 2 map to those types.
		PairArrayAdapter adapter = new PairArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		adapter.addItem(getResources().getString(R.string.Point_Code_Name),NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue ); 
		adapter.addItem(getResources().getString(R.string.Line_Code_Name), NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue);
		adapter.addItem(getResources().getString(R.string.Area_Code_Name), NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue);
		typeSpinner.setAdapterItemValue(adapter);
		// codeType is used directly as a spinner position, both after the native read and after
		// restoring.
		typeSpinner.setSelection(codeType);
		typeSpinner.setEnabled(codeHandle == 0);
		
		codeNameEdit.setEnabled(codeHandle == 0);
		
		descEdit.setText(codeDesc);
		
		cancelButton.setOnClickListener(cancelListener);			
		okButton.setOnClickListener(okListener);	
	}
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    		// Values are taken from the widgets rather than the fields, so unconfirmed edits
    		// survive recreation; the name uses key "sCode", not the result key "sName".
    		savedInstanceState.putString("sCode", codeNameEdit.getText().toString() );
    		savedInstanceState.putInt("iType", typeSpinner.getSelectedItemPosition() );
    		savedInstanceState.putString("sDesc", descEdit.getText().toString());
    	 
    		// Always call the superclass so it can save the view hierarchy state
    		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the Cancel button and consumes the event; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
