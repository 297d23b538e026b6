/*
 * Dialog that turns the instrument to a typed horizontal and vertical angle. The fields start from
 * the intent extras on first creation and from saved text after recreation. Each press of the
 * rotate button sends an absolute rotation to the current instrument and leaves the dialog open.
 * Back and the home button cancel and close.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgRuota extends BaseCommActivity {
	Button ruotaButton;	
	GEditTSAngle vertAngleEdit ;	
	GEditTSAngle orizAngleEdit ;
	ThrottledClickListener ruotaClickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			// Horizontal first and vertical second, matching the argument order of the native
			// rotate call.
			double[] angs = new double [2];
			
			angs[0] = orizAngleEdit.getValue();
			angs[1] = vertAngleEdit.getValue();
			// The instrument handle is fetched again on every click rather than cached.
			long ist = NativeLibGmw8flce.GetStrumentiTop();
			NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotate(ist, angs[0], angs[1]);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltb_activity_mercurio_ruota);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		vertAngleEdit = (GEditTSAngle) findViewById(R.id.ruota_edtAngVert);
		orizAngleEdit = (GEditTSAngle) findViewById(R.id.ruota_edtAngOriz);

		ruotaButton = (Button) findViewById(R.id.ruota_btnRuota);
		ruotaButton.setOnClickListener(ruotaClickListener);

		if (savedInstanceState==null)
		{
			// Without extras the fields start at 100 vertical and 0 horizontal.
			double angv = getIntent().getDoubleExtra("dAngVert", 100);
			double ango = getIntent().getDoubleExtra("dAngOriz", 0);
			vertAngleEdit.setValue(angv);
			orizAngleEdit.setValue(ango);
		}
		else
		{			
			// The text is saved and restored as typed rather than as a number.
			vertAngleEdit.setTextValue(savedInstanceState.getString("dAngVert"));
			orizAngleEdit.setTextValue(savedInstanceState.getString("dAngOriz"));
		}		
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putString("dAngVert", vertAngleEdit.getTextValue());
		bundle.putString("dAngOriz", orizAngleEdit.getTextValue());
		super.onSaveInstanceState(bundle);
	 }			
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Cancelled, with no data intent.
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		}
		else
		  return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) 
		{
		// The action bar home button behaves like Back.
		case android.R.id.home:
			setResult(RESULT_CANCELED, null);
			finish();
	    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
