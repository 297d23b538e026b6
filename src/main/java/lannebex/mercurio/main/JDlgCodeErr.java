/*
 * Shows the error text passed in the "sError" intent extra. The OK button closes with RESULT_OK
 * and an empty result intent, and the Back key closes with RESULT_CANCELED.
 */
package lannebex.mercurio.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;

public class JDlgCodeErr extends ActionBarActivity {

	protected TextView messageView;
	protected Button okButton;
	
	ThrottledClickListener okListener = new ThrottledClickListener() {
		 @Override
		 public void onThrottledClick(View v) {
	    	
			 Intent result = new Intent();
			 
			 setResult(RESULT_OK, result);
			 finish();
		 }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_activity_mercurio_codeerr);
		
		messageView = (TextView)findViewById(R.id.codeerr_txtMsg);
		okButton = (Button)findViewById(R.id.codeerr_btnOk);
		
		okButton.setOnClickListener(okListener);
		
		Intent theIntent = getIntent();
    	String msgStr = theIntent.getStringExtra("sError");
    			
    	messageView.setText(msgStr);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Finishing with RESULT_CANCELED here lets the caller tell a dismissal from a confirmed
    	// OK.
    	if (keyCode == KeyEvent.KEYCODE_BACK ) {
    		setResult(RESULT_CANCELED);
    		finish();
    		return false;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
}
