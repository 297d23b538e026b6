/*
 * Asks for a style name, either for a new style or to rename an existing one, as chosen by the
 * bIsCreate_Intent extra. styleName is the working copy: syncName pushes it into the edit box or
 * pulls it back from it. OK validates the typed name in order: non-empty, accepted by the engine,
 * and not used by another style. A valid name is returned to the caller in the calling intent with
 * RESULT_OK; back returns RESULT_CANCELED.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgNewStyle extends ActionBarActivity {

	String styleName;
	/**
	 * Handle of the style being renamed, or 0 when absent; the duplicate check ignores it.
	 */
	long styleHandle;
	GEditTxt nameEdit;
	Button okButton;
	boolean isCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_newstyle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		nameEdit = (GEditTxt)findViewById(R.id.newstyle_editText);
		okButton = (Button)findViewById(R.id.newstyle_btnOk);
		
		okButton.setOnClickListener(okListener);

		Intent intent = getIntent();
		isCreate = intent.getBooleanExtra("bIsCreate_Intent", true);
		styleName = intent.getStringExtra("TextCreated_Intent");
		styleHandle = intent.getLongExtra("Style_Intent", 0);
		
		if (!isCreate) {
			TextView titleView = (TextView) findViewById(R.id.newstyle_txtTitle);
			titleView.setText(R.string.TitleRenameStyle);
		}
		
		
		// A name saved across recreation overrides the one passed in the intent.
		if (savedInstanceState!=null) {
			styleName = savedInstanceState.getString("Text");
		}
		
		syncName(false);

	}
	
	

	/**
	 * transferisce il contenuto del name dal controllo o viceversa a seconda di
	 * fromView
	 */
	private void syncName(boolean fromView) {
		if (fromView) {
			styleName = nameEdit.getText().toString();
		} else {
			nameEdit.setText(styleName);
			nameEdit.selectAll();
		}

	}

	/**
	 * Each resume pushes the stored name back into the edit box and reselects all its text.
	 */
	public void onResume() {
		super.onResume();
		syncName(false);
	}
	/**
	 * onSaveInstanceState() e' chiamata quando e' necessario salvare lo stato
	 * dell'interfaccia utente, ad esempio anche in seguito ad un cambio radicale
	 * dell'orientamento del device. Il nome dello stile immesso viene salvato
	 * all'interno dello stato d'istanza.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The typed text is pulled into styleName after the base call, so the saved "Text" holds
		// what the user entered.
		syncName(true);
		savedInstanceState.putString("Text", styleName);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
	        // Finishes with a cancel result and reports the key as unhandled.
	        return false; 
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	ThrottledClickListener okListener = new ThrottledClickListener() {
		
		private boolean isNameValid() {			
			// Checks styleName, which onThrottledClick has already synced from the edit box.
			boolean retcode = NativeLibGcd6cden.GcadEng_IsNameOfStyleValid(styleName);
			return retcode;
		}
		

		@Override
		public void onThrottledClick(View parentView) {
			// fornza il salvataggio del dato modificato
			syncName(true);

	    	boolean ok = true;	    	
			boolean emptyName, notValidName, takenName;
			
			emptyName = nameEdit.length()==0;
			// The checks short-circuit: validity is tested only for a non-empty name and
			// uniqueness only for a valid one. The message therefore reports the first check that
			// failed.
			notValidName = emptyName ? false : !(isNameValid());
			takenName = (emptyName || notValidName) ? false : isNameTaken();		
			ok = !(emptyName || notValidName || takenName);			
	
	    	if (ok==false) { // !ok
	  		  	AlertDialog.Builder builder = new AlertDialog.Builder(parentView.getContext());
	  		  	builder.setTitle(R.string.app_name);
	  		  // compone il messaggio
	  		  	int nameMsg = emptyName ? R.string.AlertMsgEmptyData : notValidName ? R.string.AlertMsgNotValidStyleName : 
	  		  		R.string.AlertMsgStyleNameAlreadyExists;	  		  
	  		  	builder.setMessage(nameMsg);
	  		  	
	  		  	builder.setIcon(android.R.drawable.ic_dialog_alert);
	  		  	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	  		  		public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.dismiss();
	  		  		}
			        });
	  		  	builder.create().show();
	    		
	    		return;
	    	}		
				
		    // uscita a buon fine

			Intent intent = getIntent(); // Uso lo stesso intent della chiamata
			intent.putExtra("TextCreated_Intent",  styleName);
			
		    setResult(Activity.RESULT_OK, intent);
		    finish();
		}
		
		private boolean isNameTaken() {
		  	long currentStyleHandle = NativeLibGcd6cden.GcadEng_GetStyle( NativeLibGmw8flce.GetCadEng(), styleName );
		  	
		  	boolean retcode = false;				  	
		  	// Zero means no style has that name. A match on styleHandle means a rename kept the
		  	// same name, so it is not a clash. Example: renaming style H to its current name finds
		  	// H and is accepted.
		  	if ((currentStyleHandle==0)||(currentStyleHandle==styleHandle)) {
		  		retcode = false;
		  	} else {
		  		retcode = true;
		  	}
			return retcode;
		}
		
	};


}
