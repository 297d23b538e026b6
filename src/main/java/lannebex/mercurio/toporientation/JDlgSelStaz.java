/*
 * Lets the user pick one station from a list taken from a native data handle and returns the
 * chosen station's handle to the caller. The handle arrives as the "pGetDatiPo" extra and is saved
 * again under the same key, so a recreated screen lists the same stations. onCreate fills the
 * spinner in index order. The confirm listener maps the selected position back to a station
 * through the same native index and returns it as "pStazSel" with RESULT_OK. The back key and the
 * home button return RESULT_CANCELED instead.
 */
package lannebex.mercurio.toporientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

public class JDlgSelStaz extends BaseCommActivity {	
		
	// Handle dei dati visualizzati da cui scegliere la stazione
	long pointHandle;
		
	// Elementi grafici della videata
	protected Spinner spinner;
	protected Button confirmButton;
	protected ArrayAdapter<String> adapter;
		
	@Override
	protected void onCreate(Bundle titolo2) {
		
		super.onCreate(titolo2);
		setContentView(R.layout.lto_activity_mercurio_selstaz);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		spinner = (Spinner) findViewById(R.id.selstaz_cmbPnt);
		confirmButton = (Button) findViewById(R.id.selstaz_btnConf);
		
		confirmButton.setOnClickListener(confirmListener);
		
		// A fresh start reads the handle from the launching intent, and a recreation reads the
		// copy stored by onSaveInstanceState. A missing key gives 0 in both branches.
		if (titolo2 == null) {	
			
			//	pGetDatiPo
			pointHandle = getIntent().getLongExtra("pGetDatiPo", 0);
			
		} else {
			
			pointHandle	= titolo2.getLong("pGetDatiPo", 0);
			
		}
		
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		String stazName;
		long sta;
		// Spinner positions match native indices: entry ii holds the name of station ii, which the
		// confirm listener relies on. With zero stations the spinner stays empty.
		int nStations = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetNuPunPoVis(pointHandle);
		
		for (int ii = 0; ii < nStations; ii++) {
			
			sta 		= NativeLibGmw4uclc.PunPoVis_GetStaSel(pointHandle, ii);
			stazName 	= NativeLibGmw2dtgn.Egn_GetNome(sta); 
			adapter.add(stazName);
			
		}
		
		spinner.setAdapter(adapter);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		//	pGetDatiPo
		outState.putLong("pGetDatiPo", pointHandle);
		
		super.onSaveInstanceState(outState);
		
	}
	
	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
			// If nothing is selected, getSelectedItemPosition gives -1 (INVALID_POSITION), and
			// that value is passed to the native call as it is.
			int sel				= spinner.getSelectedItemPosition();
			long stazPt 		= NativeLibGmw4uclc.PunPoVis_GetStaSel(pointHandle, sel);
			
			// Prepare and return the result
			Intent returnIntent = new Intent();
			
			returnIntent.putExtra("pStazSel", stazPt);
			
			setResult(RESULT_OK, returnIntent);
			finish();
			
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		//	Ritorno alla videata precedente
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// No intent is attached, so the caller gets no station back.
			setResult(RESULT_CANCELED, null);
			finish();
			
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			
			setResult(RESULT_CANCELED, null);
			finish();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
