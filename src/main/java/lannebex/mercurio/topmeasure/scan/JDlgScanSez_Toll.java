/*
 * Edits the three scan options kept in the OPZ_SCAN ini section: tolerance, approximation attempts
 * and failures. onCreate binds the fields and fills them through loadSettings. OK writes the
 * values back with saveSettings and closes; Cancel closes without writing.
 */
package lannebex.mercurio.topmeasure.scan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class JDlgScanSez_Toll extends BaseCommActivity {

	GEditTSDist tollEdit;
	GEditInt attemptsEdit, failuresEdit;
	Button okButton, cancelButton;

	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			saveSettings();
			finish();
		}
	};
	
	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			finish();			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ltm_activity_mercurio_scansez_toll);

		// The keyboard stays hidden when the dialog opens.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 
		tollEdit = (GEditTSDist) findViewById(R.id.acqtopscanseztoll_edtToll);
		attemptsEdit = (GEditInt) findViewById(R.id.acqtopscanseztoll_edtNumApp);
		failuresEdit = (GEditInt) findViewById(R.id.acqtopscanseztoll_edtNumFail);

		okButton = (Button) findViewById(R.id.acqtopscanseztoll_btnOk);
		cancelButton = (Button) findViewById(R.id.acqtopscanseztoll_btnCanc);
		
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		
		loadSettings();
	}

	private void loadSettings() {
		// Defaults are used when a key is missing. ScanTask reads only the first two keys, with
		// the same defaults.
		double toll = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_SCAN", "Tolleranza", (2.0 / 100));
		short appr = NativeLibGdk1io.GetShortValueFromIni("OPZ_SCAN", "Approssimazioni", (short) 7);
		short fails = NativeLibGdk1io.GetShortValueFromIni("OPZ_SCAN", "Fallimenti", (short) 1000);
		tollEdit.setValue(toll);
		attemptsEdit.setValue(appr);
		failuresEdit.setValue(fails);
	}

	private void saveSettings() {
		double toll = tollEdit.getValue();
		// The cast keeps the low 16 bits, so a value above 32767 wraps; for example, 40000 becomes
		// -25536.
		short appr = (short) attemptsEdit.getValue();
		short fails = (short) failuresEdit.getValue();
		NativeLibGdk1io.WriteDoubleValueInIni("OPZ_SCAN", "Tolleranza", toll);
		NativeLibGdk1io.WriteShortValueInIni("OPZ_SCAN", "Approssimazioni", appr);
		NativeLibGdk1io.WriteShortValueInIni("OPZ_SCAN", "Fallimenti", fails);
	}

}
