/*
 * Collects the options for transferring the selected graphic points into a station of the current
 * job in a native library: a station spinner, the selected-point count and three numeric fields
 * for altPri, arrDis and arrAng. Values come from the launching intent on a first creation, or
 * from the saved state after a recreate, and onSaveInstanceState stores them again after reading
 * the fields. OK checks that all three fields are filled, writes the handle, station index, count
 * and the three values into the launching intent and finishes with RESULT_OK. The second button
 * only resets arrDis and arrAng to their defaults, and Back finishes with RESULT_CANCELED.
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
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;

import java.util.Locale;

public class JCADOpzTrasfPtTopog extends ActionBarActivity {

	long libCmp;
	int staSel;
	int nuEntSel;
	/**
	 * Read from the launching intent with a default of true, or from the saved state on a
	 * recreate.
	 */
	boolean file3D;
	double altPri;
	double arrDis;
	double arrAng;

	GEditDist altPriEdit;
	GEditTSDist arrDisEdit;
	GEditTSAngle arrAngEdit;
	TextView pointsLabel;
	Button okButton;
	Button arrOrigButton;
	Spinner stationSpinner;
	ArrayAdapter<String> adapter;


	/**
	 * Serves both buttons: the OK id confirms, and any other id, here arrOrigButton, resets the
	 * two values without closing.
	 */
	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			boolean btnOkClicked;
			btnOkClicked = (view.getId() == R.id.trasfPtTopog_btnOk);
			if (btnOkClicked) {

				String message = getResources().getString(R.string.AlertMsgEmptyData);

				// Fields are checked in order, and the first empty one stops the handler, so the
				// activity stays open with no result set.
				if (!altPriEdit.checkNotEmpty(message))
					return;
				if (!arrDisEdit.checkNotEmpty(message))
					return;
				if (!arrAngEdit.checkNotEmpty(message))
					return;

				altPri = altPriEdit.getValue();
				arrDis = arrDisEdit.getValue();
				arrAng = arrAngEdit.getValue();

    			staSel = stationSpinner.getSelectedItemPosition();

				// Because the launching intent is reused, extras the caller passed but this
				// handler does not rewrite, such as bIntentTrasfTopogFile3D, also go back in the
				// result.
				Intent result = getIntent();
				
				result.putExtra("pIntentTrasfTopogLibCmp", libCmp);
				result.putExtra("iIntentTrasfTopogStaSel", staSel);
				result.putExtra("iIntentTrasfTopogNuEntSel", nuEntSel);
				result.putExtra("dIntentTrasfTopogAltPri", altPri);
				result.putExtra("dIntentTrasfTopogArrDis", arrDis);
				result.putExtra("dIntentTrasfTopogArrAng", arrAng);

				setResult(RESULT_OK, result);
				finish();
			} else {
				// These are the same defaults a first creation uses; altPri keeps whatever the
				// user entered.
				arrDis = 0.001;
				arrAng = 0.0001;
				arrDisEdit.setValue(arrDis);
				arrAngEdit.setValue(arrAng);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lcad_activity_mercurio_trasfpttopog);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		altPriEdit = (GEditDist) findViewById(R.id.trasfPtTopog_editAltPri);
		arrDisEdit = (GEditTSDist) findViewById(R.id.trasfPtTopog_editArrDis);
		arrAngEdit = (GEditTSAngle) findViewById(R.id.trasfPtTopog_editArrAng);
		pointsLabel = (TextView) findViewById(R.id.trasfPtTopog_lblNoPunti);
		okButton = (Button) findViewById(R.id.trasfPtTopog_btnOk);
		arrOrigButton = (Button) findViewById(R.id.trasfPtTopog_btnArrOrig);
		stationSpinner = (Spinner) findViewById(R.id.trasfPtTopog_spnStaz);

		okButton.setOnClickListener(okListener);
		arrOrigButton.setOnClickListener(okListener);

		adapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);

		arrAng = 1.7E200;
		arrDis = arrAng;
		altPri = arrAng;

		// A first creation uses the caller's extras and starts altPri, arrDis and arrAng at 0,
		// 0.001 and 0.0001; a recreate restores every field from the saved keys.
		if (savedInstanceState == null) {
			Intent creationIntent = getIntent();
			libCmp = creationIntent.getLongExtra("pIntentTrasfTopogLibCmp", 0);
			
			staSel = creationIntent.getIntExtra("iIntentTrasfTopogStaSel", 0);
			nuEntSel = creationIntent.getIntExtra("iIntentTrasfTopogNuEntSel",
					0);
			file3D = creationIntent.getBooleanExtra("bIntentTrasfTopogFile3D",
					true);
			altPri = 0;
			arrDis = 0.001;
			arrAng = 0.0001;
		} else {

			libCmp = savedInstanceState.getLong("pTrasfTopogLibCmp");
			
			staSel = savedInstanceState.getInt("iTrasfTopogStaSel");
			nuEntSel = savedInstanceState.getInt("iTrasfTopogNuEntSel");
			file3D = savedInstanceState.getBoolean("bTrasfTopogFile3D");
			altPri = savedInstanceState.getDouble("dTrasfTopogAltPri");
			arrDis = savedInstanceState.getDouble("dTrasfTopogArrDis");
			arrAng = savedInstanceState.getDouble("dTrasfTopogArrAng");

		}

		int jobCnt;
		int staCnt;

		// The current job index picks both the job handle and the station count, so the spinner
		// lists only that job's stations and a position equals the station index returned as
		// iIntentTrasfTopogStaSel.
		jobCnt = NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex(libCmp);
		long pJob;
		pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(libCmp, jobCnt);
		staCnt = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(libCmp,
				jobCnt);
		for (int i = 0; i < staCnt; i++) {
			String aStaNome;
			aStaNome = NativeLibGmw3dtlc.Sta_GetNome(NativeLibGmw3dtlc
					.LibCmp_GetStaAt(libCmp, pJob, i));
			adapter.add(aStaNome);
		}
		stationSpinner.setAdapter(adapter);
		// Preselects the last station, e.g. position 4 when the job has 5 stations.
		stationSpinner.setSelection(staCnt - 1);

		{
			String pointsLabelFmt = new String();
			String pointsLabelText;
			pointsLabelFmt = String.format(Locale.US,
					"Sono stati selezionati n. %d punti grafici", nuEntSel);
			pointsLabelText = pointsLabelFmt;
			pointsLabel.setText(pointsLabelText);
		}

		// Filled after the branch above, so the fields show either the defaults or the restored
		// values.
		altPriEdit.setValue(altPri);
		arrDisEdit.setValue(arrDis);
		arrAngEdit.setValue(arrAng);

	}

	@Override
	public void onResume() {
		super.onResume();
		// quando siamo qui, la activity va in focus
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		
		// The fields are read before saving so unconfirmed edits survive a recreate; staSel is
		// saved as last confirmed, not as the current spinner position.
		altPri = altPriEdit.getValue();
		arrDis = arrDisEdit.getValue();
		arrAng = arrAngEdit.getValue();
		
		// Properties we want to save in the state
		
		outState.putLong("pTrasfTopogLibCmp", libCmp);
		outState.putInt("iTrasfTopogStaSel", staSel);
		outState.putInt("iTrasfTopogNuEntSel", nuEntSel);

		outState.putDouble("dTrasfTopogAltPri", altPri);
		outState.putDouble("dTrasfTopogArrDis", arrDis);
		outState.putDouble("dTrasfTopogArrAng", arrAng);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyEventConsumed;
		// Back closes with RESULT_CANCELED and no result intent, so none of the edited values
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
