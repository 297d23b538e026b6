/*
 * Activity where the user edits a name and a description for a point; the description field offers
 * suggestions kept in the file that NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc names. The
 * starting name, description and savingPnt come from intent extras. Only savingPnt is kept across
 * recreation, and it is returned unchanged in the result intent under the same key. Acquire hands
 * the typed texts to ModineManager.relayToSheet and finishes with RESULT_OK, while cancel finishes
 * with RESULT_CANCELED; both go through finishWithResult.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;

public class JDlgModineInsPnt extends ActionBarActivity {

	// Componenti
	GEditTxt                     nameEdit;
	JAutoFromFileDescrEditTextView     descEdit;
	ImageButton                  noteButton;
	ImageButton                  codeButton;
	Button                       acquireButton;
	Button                       cancelButton;
	
	
	// Listener
	View.OnClickListener	noteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Sends the name and description received at start, not what the user has typed since;
			// after a recreation these are the empty defaults, because only savingPnt is read
			// back.
			ModineManager.getInstance().sendToSheet(JDlgModineInsPnt.this,initialName,initialDesc);	
		}
	};	
	View.OnClickListener	codeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			String name = nameEdit.getText().toString();
			String desc = descEdit.getText().toString();
				
			// Unlike the note button, this sends the texts currently in the two fields.
			ModineManager.getInstance().sendToSheetFrom(JDlgModineInsPnt.this,name,desc);	
		}
	};	
	View.OnClickListener	acquireClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			String name = nameEdit.getText().toString();
			String desc = descEdit.getText().toString();
				
			ModineManager.getInstance().relayToSheet(JDlgModineInsPnt.this,name,desc);
			finishWithResult(RESULT_OK);
		}
	};	
	View.OnClickListener	cancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			finishWithResult(RESULT_CANCELED);
		}
	};	
	
	// Dati
	String initialDesc  = "";
	String initialName  = "";
	long   savingPnt    = 0;  // Riferimento a identificativo in archivio preesistente

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_modine_inspnt);

		getWindow().setSoftInputMode(
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		nameEdit    = (GEditTxt) findViewById(R.id.modine_info_edtName);
		noteButton  = (ImageButton)findViewById(R.id.modine_info_btnNote);
		descEdit    = (JAutoFromFileDescrEditTextView) findViewById(R.id.modine_info_edtDesc);
		codeButton  = (ImageButton)findViewById(R.id.modine_info_btnCode);
		acquireButton = (Button)findViewById(R.id.modine_info_btnAcq);
		cancelButton  = (Button)findViewById(R.id.modine_info_btnCanc);			
		
		noteButton.setOnClickListener(noteClickListener);
		codeButton.setOnClickListener(codeClickListener);
		acquireButton.setOnClickListener(acquireClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
	
		// On a fresh start all three values come from the launching intent. On recreation only
		// savingPnt is restored, so initialName and initialDesc stay at their empty defaults and
		// the fields below are set from those.
		if (savedInstanceState == null) {
			initialName    = getIntent().getStringExtra("sName");
			initialDesc    = getIntent().getStringExtra("sDesc");
			savingPnt      = getIntent().getLongExtra("pSavingPnt",0);
		} else {
			savingPnt      = savedInstanceState.getLong("pSavingPnt",0);
		}
			
		nameEdit.setText(initialName);
		descEdit.setType(JAutoFromFileDescrEditTextView.Mode.eMeasure);
		descEdit.setSuggestionsAndText(this,initialDesc,NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("pSavingPnt",savingPnt);
	}

	/**
	 * Shared by acquire and cancel, so the typed description is recorded as used and the
	 * suggestion list is written back to the file even when the user cancels.
	 */
	private void finishWithResult(int res) {
		String desc = descEdit.getText().toString();
		descEdit.recordUse(desc);
		descEdit.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		Intent intent = new Intent();
		intent.putExtra("pSavingPnt",savingPnt);
		setResult(res, intent);
		finish();
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Only request code 1000 is handled. A RESULT_OK reply puts its sCodeSel extra into the
		// description; any other result code clears the description to an empty string.
		if (requestCode == 1000) {
			String desc ="";   
			if (resultCode==RESULT_OK) 
			desc = intent.getStringExtra("sCodeSel");
			descEdit.setSuggestionsAndText(this,desc,NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		}
        super.onActivityResult(requestCode, resultCode, intent);
    }    	

	
}
