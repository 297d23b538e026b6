/*
 * Collects the options for transferring the selected graphic points into a group of a native
 * library: it lists the groups in a spinner, shows how many points were selected and takes one
 * altitude value. The library handle, the preselected group and the point count arrive as extras
 * of the launching intent, or from the saved state after a recreate. OK validates the altitude,
 * writes the values back into the launching intent and finishes with RESULT_OK, while Back
 * finishes with RESULT_CANCELED.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;

import java.util.Locale;

public class JCADOpzTrasfPtGps extends ActionBarActivity {

	/**
	 * Only a click on the OK id does anything; clicks from any other view are ignored.
	 */
	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			boolean btnOkClicked;
			btnOkClicked = (view.getId() == R.id.trasfPtGps_btnOk);
			if (btnOkClicked) {

				String message = getResources().getString(
						R.string.AlertMsgEmptyData);
				
				// An empty altitude field stops the handler here, so the activity stays open and
				// no result is set.
				if (!altitudeEdit.checkNotEmpty(message))
					return;

				
				altAnt = altitudeEdit.getValue();

    			grpSel = groupSpinner.getSelectedItemPosition();

				// The launching intent is reused as the result, so the caller reads the answers
				// under the same keys it used to pass them in, and the handle goes back unchanged.
				Intent result = getIntent();

				result.putExtra("pIntentTrasfGpsLibGps", libGps);

				result.putExtra("iIntentTrasfGpsGrpSel", grpSel);
				result.putExtra("iIntentTrasfGpsNuEntSel", nuEntSel);
				result.putExtra("dIntentTrasfGpsAltAnt", altAnt);

				setResult(RESULT_OK, result);
				finish();
			}
		}
	};

	/**
	 * Native library handle taken from the caller; onCreate reads the group names from it and the
	 * result passes it back.
	 */
	long libGps;
	int grpSel;
	int nuEntSel;
	double altAnt;

	GEditDist altitudeEdit;
	TextView pointsLabel;
	Button okButton;
	Spinner groupSpinner;
	ArrayAdapter<String> adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lcad_activity_mercurio_trasfptgps);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		altitudeEdit = (GEditDist) findViewById(R.id.trasfPtGps_editAltAnt);
		pointsLabel = (TextView) findViewById(R.id.trasfPtGps_lblNoPunti);
		okButton = (Button) findViewById(R.id.trasfPtGps_btnOk);
		groupSpinner = (Spinner) findViewById(R.id.trasfPtGps_spnGrp);
		
		okButton.setOnClickListener(okListener);

		adapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);

		altAnt = 1.7E200;

		// A first creation reads the caller's extras and starts the altitude at 0; a recreate
		// restores all four fields from the keys written by onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent creationIntent = getIntent();
			libGps = creationIntent.getLongExtra("pIntentTrasfGpsLibGps", 0);

			grpSel = creationIntent.getIntExtra("iIntentTrasfGpsGrpSel", 0);
			nuEntSel = creationIntent.getIntExtra("iIntentTrasfGpsNuEntSel", 0);
			altAnt = 0;
		} else {

			libGps = savedInstanceState.getLong("pTrasfGpsLibGps");

			grpSel = savedInstanceState.getInt("iTrasfGpsGrpSel");
			nuEntSel = savedInstanceState.getInt("iTrasfGpsNuEntSel");

			altAnt = savedInstanceState.getDouble("dTrasfGpsAltAnt");

		}

		int grpCnt;

		// Groups are added in index order, so a spinner position equals the group index returned
		// as iIntentTrasfGpsGrpSel.
		grpCnt = NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGps);
		for (int i = 0; i < grpCnt; ++i) {
			String aGrpNome;
			aGrpNome = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(NativeLibGmw3dtgp
					.LibGps_GetGrpAt(libGps, i));
			adapter.add(aGrpNome);
		}
		groupSpinner.setAdapter(adapter);
		// Preselects the last group, e.g. position 2 when the library has 3 groups.
		groupSpinner.setSelection(grpCnt - 1);
		
		{
			String pointsLabelFmt = new String();
			String pointsLabelText;
			// Locale.US keeps the count in ASCII digits whatever the device locale.
			pointsLabelFmt = String.format(Locale.US,
					"Sono stati selezionati n. %d punti grafici", nuEntSel);
			pointsLabelText = pointsLabelFmt;
			pointsLabel.setText(pointsLabelText);
		}

		altitudeEdit.setValue(altAnt);

	}

	@Override
	public void onResume() {
		super.onResume();
		// quando siamo qui, la activity va in focus
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		
		// The field is read before saving so an edited but unconfirmed altitude survives a
		// recreate.
		altAnt = altitudeEdit.getValue();

		// Properties we want to save in the state

		outState.putLong("pTrasfGpsLibGps", libGps);
		outState.putInt("iTrasfGpsGrpSel", grpSel);
		outState.putInt("iTrasfGpsNuEntSel", nuEntSel);

		outState.putDouble("dTrasfGpsAltAnt", altAnt);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyEventConsumed;
		// Back closes with RESULT_CANCELED and no result intent, so none of the chosen values
		// reach the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// close without saving
			setResult(RESULT_CANCELED);
			finish();
			keyEventConsumed = false;
		} else {
			keyEventConsumed = super.onKeyDown(keyCode, event);
		}
		return keyEventConsumed;
	}

}
