/*
 * Lets the user edit two AR settings, a view height and a near distance, which are read from and
 * written back to the INI section "AR" through the native wrapper. onCreate binds the two distance
 * editors and the OK button, then fills the editors. The click listener validates both editors,
 * saves them and closes the screen.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.ar.ArController;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class JDlgArOptions extends ActionBarActivity
{
	private GEditDist viewHeightEdit = null;
	private GEditDist nearDistEdit = null;
	private Button okButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcb_activity_mercurio_ar_options);
		viewHeightEdit = (GEditDist)findViewById(R.id.aroptions_edtViewHeight);
		nearDistEdit = (GEditDist)findViewById(R.id.aroptions_edtNearDist);
		okButton = (Button)findViewById(R.id.aroptions_btnOk);
		okButton.setOnClickListener(clickListener);
		// loadOptions writes straight into the editors, so it must run after findViewById has
		// bound them.
		loadOptions();
	}

	private void loadOptions()
	{
		// The third argument is passed as the default: ViewHeight uses ArController's default, and
		// NearDist uses 2.0.
		double current_height = NativeLibGdk1io.GetDoubleValueFromIni("AR", "ViewHeight", ArController.getDefaultViewHeight());
		double near_dist = NativeLibGdk1io.GetDoubleValueFromIni("AR", "NearDist", 2.0);
		viewHeightEdit.setValue(current_height);
		nearDistEdit.setValue(near_dist);
	}

	ThrottledClickListener clickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// Both values are checked before either is written. The dialog stays open until both
			// pass, and only then finishes with RESULT_OK.
			if(viewHeightEdit.checkValid("") == false) return;
			if(nearDistEdit.checkValid("") == false) return;
			NativeLibGdk1io.WriteDoubleValueInIni("AR", "ViewHeight", viewHeightEdit.getValue());
			NativeLibGdk1io.WriteDoubleValueInIni("AR", "NearDist", nearDistEdit.getValue());
			// RESULT_OK is set only on this path. Leaving with Back keeps the Activity's default
			// result, RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		}
	};
}
