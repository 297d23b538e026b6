/*
 * Dialog for atmospheric correction, where temperature, pressure and humidity fields drive a live
 * ppm value computed by the native library. Each edit calls updatePpm, which copies the fields
 * into the temp, press and humidity members and shows the new ppm. Set sends those members to the
 * instrument, and Exit closes with RESULT_OK. Starting values come from the instrument's stored
 * settings on first creation and from the saved state after recreation, while updatesSuppressed
 * keeps the watcher quiet as the fields are filled.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgSetTempPress extends BaseCommActivity {
	Button setButton;
	Button exitButton;
	GEditDouble tempEdit;
	GEditDouble pressEdit;
	GEditDouble humidityEdit;
	GStaticInt ppmLabel;

	ThrottledClickListener setClickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {			
			// Refreshes the members from the fields first, so the instrument receives exactly what
			// is on screen.
			updatePpm();
			NativeLibGmw6cmsa.CEStrumentiTop_SetPpmFromTempAndPress(instrumentHandle, temp, press, humidity);
		}
	};

	ThrottledClickListener exitClickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {			
			// Exit reports RESULT_OK whether or not Set was pressed, while Back and home report
			// RESULT_CANCELED.
			setResult(RESULT_OK, null);
			finish();
		}
	};

	TextWatcher valueWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Skipped while onCreate fills the fields, so no computation runs on partly set
			// values.
			if (!updatesSuppressed)
			  // Aggiorna il valore PPM
			  updatePpm();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	double temp = 0;
	double press = 0;
	double humidity = 0;
	double ppm = 0;
	/**
	 * Starts true so the watcher ignores the setValue calls in onCreate, and is cleared once all
	 * three fields are filled.
	 */
	boolean updatesSuppressed = true;
	long instrumentHandle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltb_activity_mercurio_settemppress);		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tempEdit = (GEditDouble) findViewById(R.id.settemppress_edtTemperatura);
		pressEdit = (GEditDouble) findViewById(R.id.settemppress_edtPressione);
		humidityEdit = (GEditDouble) findViewById(R.id.settemppress_edtUmidita);
		ppmLabel = ((GStaticInt) findViewById(R.id.settemppress_edtPPM));
		setButton = (Button) findViewById(R.id.settemppress_btnImposta);
		exitButton = (Button) findViewById(R.id.settemppress_btnEsci);

		tempEdit.addTextChangedListener(valueWatcher);
		pressEdit.addTextChangedListener(valueWatcher);
		humidityEdit.addTextChangedListener(valueWatcher);

		setButton.setOnClickListener(setClickListener);
		exitButton.setOnClickListener(exitClickListener);
		// Fetched once and reused by updatePpm and by Set.
		instrumentHandle  = NativeLibGmw8flce.GetStrumentiTop();

		if (savedInstanceState==null)
		{
			// Legge l'assetto corrente
			double [] apValues = new double [3];
			// When this returns false, the fields show the zero initial values of temp, press and
			// humidity.
			if (NativeLibGmw6cmsa.CEStrumentiTop_GetTempAndPressSetted(instrumentHandle, apValues))
			{
				temp = apValues[0];
				press = apValues[1];
				humidity = apValues[2];						
			}			
			tempEdit.setValue(temp);
			pressEdit.setValue(press);
			humidityEdit.setValue(humidity);
			// Enabled only after all three setValue calls, then one explicit updatePpm computes
			// the first ppm.
			updatesSuppressed = false;
			updatePpm();
		}
		else
		{			
			tempEdit.setValue(savedInstanceState.getDouble("dTempVal"));
			pressEdit.setValue(savedInstanceState.getDouble("dPresVal"));
			humidityEdit.setValue(savedInstanceState.getDouble("dUmidVal"));			
			// The label is restored from saved text and not recomputed, since updatePpm is not
			// called on this path.
			ppmLabel.setText(savedInstanceState.getString("sPPMVal"));
			updatesSuppressed = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putDouble("dTempVal", tempEdit.getValue());
		bundle.putDouble("dPresVal", pressEdit.getValue());
		bundle.putDouble("dUmidVal", humidityEdit.getValue());
		bundle.putString("sPPMVal", ppmLabel.getText().toString());
		super.onSaveInstanceState(bundle);
	}	

	/**
	 * Reads the three fields into the members, asks the native library for ppm and shows it,
	 * without sending anything to the instrument.
	 */
	public void updatePpm()
	{
		temp = tempEdit.getValue();
		press = pressEdit.getValue();
		humidity = humidityEdit.getValue();
		ppm = NativeLibGmw6cmsa.CEStrumentiTop_ComputePpmValue(instrumentHandle, temp, press, humidity);
		ppmLabel.setValue(ppm);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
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
		case android.R.id.home:
			setResult(RESULT_CANCELED, null);
			finish();
	    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
