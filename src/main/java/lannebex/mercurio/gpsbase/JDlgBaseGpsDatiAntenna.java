/*
 * Edits the base antenna height of the native user profile: how the height is measured, chosen in
 * a spinner, and the measured distance. Confirm writes both values into the profile and recomputes
 * the effective height there. It then marks the base antenna as valid in the receiver
 * configuration and copies the profile into it, returning RESULT_OK. On a fresh start the fields
 * are filled from the profile only when the receiver type is 0. After recreation they are filled
 * from the saved bundle instead.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgBaseGpsDatiAntenna extends ActionBarActivity {
	// region ---- Data Members ----
	// ===============================================================
	// Dichiarazione variabili e dati membro
	// ===============================================================

	TextView typeLabel;
	Spinner typeSpinner;
	GEditDist distanceEdit;
	Button confirmButton;
	
	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// The spinner position is stored as the type code, so the order of
			// GpsBaseDatiAnt_SpinTypeAlt must match the codes the profile expects.
			NativeLibGmw2scom.UserProfile_SetAntennaBaseHType(userProfile, typeSpinner.getSelectedItemPosition());
			NativeLibGmw2scom.UserProfile_SetAntennaBaseAntHMis(userProfile, distanceEdit.getValue());
			// Runs after both setters, so the effective height is computed from the values just
			// entered.
			NativeLibGmw2scom.UserProfile_CalcAltAntEffBase(userProfile);

			// The validity flag is set before the antenna data is copied from the profile into the
			// receiver configuration.
			NativeLibGmw3dtsa.ConfigRic_SetValidAntBase(NativeLibGmw8flce.GetConfigRic(), true);
			NativeLibGmw3dtsa.ConfigRic_SetAntBase(NativeLibGmw8flce.GetConfigRic(),
					userProfile);

			setResult(Activity.RESULT_OK);
			finish();
		}
	};
	
	// input data
	int savedType = -1;
	double savedValue = 0;

	// reference
	long userProfile = NativeLibGmw8flce.GetUserProf();
	// endregion

	// region ---- Methods ----
	// ===============================================================
	// Dichiarazione metodi, funzioni e procedure
	// ===============================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgb_activity_mercurio_gpsbase_datiantenna);

		typeLabel = (TextView) findViewById(R.id.gpsbase_datiantenna_lblAlt);
		typeSpinner = (Spinner) findViewById(R.id.gpsbase_datiantenna_cmbTypeAlt);
		distanceEdit = (GEditDist) findViewById(R.id.gpsbase_datiantenna_edtAlt);
		confirmButton = (Button) findViewById(R.id.gpsbase_datiantenna_btnConf);

		confirmButton.setOnClickListener(confirmListener);

		// fill the antenna type array
		ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.GpsBaseDatiAnt_SpinTypeAlt, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(spinnerArrayAdapter);

		// restore saved data
		if (savedInstanceState == null) {
			// Type 0 is the case that startRecording in the recording dialog treats as fixed. For
			// any other type, the spinner and edit keep their defaults.
			if (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProfile) == 0) {
				typeSpinner
						.setSelection(NativeLibGmw2scom.UserProfile_GetAntennaBaseHType(userProfile));
				distanceEdit
						.setValue(NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHMis(userProfile));
			}
		} else {
			// Restored values take priority over the profile, so unconfirmed edits survive a
			// recreation.
			typeSpinner.setSelection(savedInstanceState.getInt("nTypeAlt"));
			distanceEdit.setValue(savedInstanceState.getDouble("dValueAlt"));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys match the ones read in onCreate.
		savedInstanceState.putInt("nTypeAlt", typeSpinner.getSelectedItemPosition());
		savedInstanceState.putDouble("dValueAlt", distanceEdit.getValue());
		super.onSaveInstanceState(savedInstanceState);
	}

	// endregion
}
