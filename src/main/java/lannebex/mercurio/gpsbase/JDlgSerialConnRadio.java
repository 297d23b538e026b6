/*
 * Shows a confirmation screen whose only output is the activity result: OK gives RESULT_OK, while
 * Cancel, back and home give RESULT_CANCELED, each without result data.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

public class JDlgSerialConnRadio extends ActionBarActivity {

	protected Button okButton;
	protected Button cancelButton;
	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lgb_activity_mercurio_serialconnradio);

		okButton = (Button) findViewById(R.id.serialconnradio_btnok);
		cancelButton = (Button) findViewById(R.id.serialconnradio_btncanc);

		// The listeners are field initializers created with the instance, so they already exist
		// when onCreate attaches them.
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);

	}

	// Wait for the user to press the «OK» button
	ThrottledClickListener okClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	};

	// Wait for the «Cancel» button
	ThrottledClickListener cancelClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Adds nothing to the saved state, since the screen holds no data of its own.
		super.onSaveInstanceState(outState);

	}

	// The back key cancels the dialog
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED but returns false, so the key is reported as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);

	}

	// Similar to onBackPressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item cancels; other items go to the superclass and return before finish.
		if (item.getItemId() == android.R.id.home)
			setResult(Activity.RESULT_CANCELED, null);
		else
			return super.onOptionsItemSelected(item);

		finish();

		return true;
	}
}
