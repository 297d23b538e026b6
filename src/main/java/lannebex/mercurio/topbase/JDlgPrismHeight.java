/*
 * Dialog that edits the current prism pole height kept in the native prism archive. onCreate loads
 * the stored value into a distance field, and OK writes the field back and closes.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

public class JDlgPrismHeight extends ActionBarActivity {
	Button okButton;
	GEditDist heightEdit;
	ThrottledClickListener okClickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			// Only this click writes the height back; nothing else in this class stores the field.
			NativeLibGmw6cmsa.PrismArchive_SetCurrAstaHeight(	heightEdit.getValue());
			JDlgPrismHeight.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltb_activity_mercurio_prismheight);
		heightEdit = (GEditDist) findViewById(R.id.prismheight_edtHeight);
		okButton = (Button) findViewById(R.id.prismheight_btnOk);
		okButton.setOnClickListener(okClickListener);
		// Read from the archive each time the activity is created, after the OK listener is
		// attached.
		heightEdit.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight());
	}

	
}
