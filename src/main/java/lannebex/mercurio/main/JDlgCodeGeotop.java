/*
 * Asks for a code in a text field and returns it to the caller under resultKey with RESULT_OK. The
 * Back key and the action-bar home item both finish with RESULT_CANCELED and no data. The typed
 * text is saved and restored across recreation under codeKey.
 */
package lannebex.mercurio.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;

public class JDlgCodeGeotop extends ActionBarActivity {

	/**
	 * codeKey and resultKey hold the same string; they never clash, because one is used in the
	 * saved-state bundle and the other in the result intent.
	 */
	public static String codeKey = "sCodeGetop";
	public static String resultKey = "sCodeGetop";
	
	EditText codeEdit;
	Button confirmButton;
			
	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		 @Override
		 public void onThrottledClick(View v) {
	    	
			 Intent i = new Intent();
			 i.putExtra(resultKey, codeEdit.getText().toString());
			 setResult(RESULT_OK, i);
			 finish();
		 }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_activity_mercurio_codegeotop);
		
		codeEdit = (EditText) findViewById(R.id.codegeotop_edtCode);
		confirmButton = (Button) findViewById(R.id.codegeotop_btnConfirm);

		// The text is restored only on recreation; a fresh start shows an empty field.
		if (savedInstanceState!=null) {
			codeEdit.setText(savedInstanceState.getString(codeKey, ""));
		}
		
		confirmButton.setOnClickListener(confirmListener);
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		outState.putString(codeKey, codeEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK ) {	
    		setResult(RESULT_CANCELED, null);
    		finish();
    		return false;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home)
        {
			setResult(RESULT_CANCELED, null);
    		finish();
            
            return true;
        }
		
		return super.onOptionsItemSelected(item);
	}
}
