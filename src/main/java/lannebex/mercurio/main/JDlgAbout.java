/*
 * The screen is built in code with no layout file. A cancel result is set up front, so any exit
 * other than a successful activation reports cancel. The wizard runs under request 102, and
 * onActivityResult checks it.
 */
package lannebex.mercurio.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;

/**
 * About screen: the program's name and this device's id, with the activation wizard for a new
 * licence. It returns RESULT_OK only when the wizard activated one, so the caller leaves the job.
 */
public class JDlgAbout extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		TextView info = new TextView(this);
		// The program name and the device id share one TextView, separated by a newline.
		info.setText(getString(R.string.app_name) + "\n" + NativeLibGdk2supp.GetDeviceID());
		view.addView(info);
		Button activate = new Button(this);
		activate.setText(R.string.actwizard_lblTitle0);
		activate.setOnClickListener(activateListener);
		view.addView(activate);
		setContentView(view);
		setResult(RESULT_CANCELED);
	}

	ThrottledClickListener activateListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			startActivityForResult(new Intent(JDlgAbout.this, JDlgActWizard.class), 102);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, or a wizard that closes without RESULT_OK, leaves this screen open
		// with the earlier cancel result.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		// super still runs after finish, so the base class sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
