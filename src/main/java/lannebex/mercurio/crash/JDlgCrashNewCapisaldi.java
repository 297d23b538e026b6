/*
 * Collects the inputs for locating one reference point. It reads the point handle, the calculation
 * handle and the second-point flag that JDlgCrashInsCapisaldi.openNewCapisaldo puts into the
 * launching intent. onCreate stores those extras first, because the enabled state of the name and
 * type fields, the end label text and the spinner contents all depend on them. The start and end
 * spinners list the other points of the network library that PunPnt_EstValidoXY accepts.
 * measureListener asks a connected instrument for a distance, and onEpochProcessed writes epoch
 * values into the distance field while the type spinner is at position 0. Leaving with back or
 * home returns RESULT_OK, and the caller then rebuilds its list in onActivityResult.
 */
package lannebex.mercurio.crash;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgCrashNewCapisaldi extends BaseCommActivity {
	Button connectButton;
	Button measureButton;
	Button calculateButton;
	EditText nameEdit;
	EditText distanceEdit;
	Spinner typeSpinner;
	Spinner startSpinner;
	Spinner endSpinner;
	TextView endLabel;
	long pointToCalc;
	long calcPoint;
	boolean bIsSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcr_activity_crash_capisaldinew);
    	
        connectButton = (Button)findViewById(R.id.CapNew_BtnConnect);
		measureButton = (Button)findViewById(R.id.CapNew_BtnMeasure);
		calculateButton = (Button)findViewById(R.id.CapNew_BtnCalculate);
        nameEdit = (EditText)findViewById(R.id.CapNew_EdtName);
		distanceEdit = (EditText)findViewById(R.id.CapNew_EdtDist);
		typeSpinner = (Spinner)findViewById(R.id.CapNew_SpnTypeCalc);
		startSpinner = (Spinner)findViewById(R.id.CapNew_SpnStart);
		endSpinner = (Spinner)findViewById(R.id.CapNew_SpnEnd);
		endLabel = (TextView)findViewById(R.id.CapNew_TxtEnd);
		
		// setto l'activity
		connectButton.setOnClickListener(noopListener);
		measureButton.setOnClickListener(measureListener);
		calculateButton.setOnClickListener(calculateListener);
		
		Intent intent = getIntent();
		
		// getLong and getBoolean return 0 or false for a missing key, so a pointToCalc of 0 is
		// treated below as the case with no point to calculate.
		pointToCalc = intent.getExtras().getLong("PunToCalc");
		calcPoint = intent.getExtras().getLong("CalcPoint");
		bIsSecond = intent.getExtras().getBoolean("bIsSecond");
		
		nameEdit.setEnabled(pointToCalc != 0);
		if(pointToCalc != 0)
		{
			String name = NativeLibGmw2dtgn.Egn_GetNome(pointToCalc);
			nameEdit.setText(name);
		}
		
		// With a non-zero point handle the type spinner starts at position 0, the only position
		// for which onEpochProcessed fills the distance. With 0 it starts at position 1. When
		// bIsSecond is true the user cannot change it.
		int idType = (pointToCalc == 0) ? 1 : 0;
		typeSpinner.setSelection(idType);
		typeSpinner.setEnabled(!bIsSecond);
		
		if(bIsSecond)
			endLabel.setText(R.string.CapNewTxtEndsLbl);
		else
			endLabel.setText(R.string.CapNewTxtDireLbl);
		
		populateSpinners();
		
		calculateButton.setEnabled(false);
		connectButton.setText(R.string.CapNewBtnConnRecLbl);
    	measureButton.setEnabled(true);
	
    }
    
    private void populateSpinners()
    {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		long PNT = NativeLibGmw8flce.GetLibPnt();
		
		int noGroups = NativeLibGmw3dtpn.LibPnt_GetNoGrps(PNT);
		
		// per ogni gruppo...
		for(int grp = 0; grp < noGroups; grp++)
		{
			// per ogni "punto di rete" all'interno del gruppo...
			int noPnuns = NativeLibGmw3dtpn.LibPnt_GetNoPtns(PNT, grp);
			
			for(int pnun = 0; pnun < noPnuns; pnun++)
			{
				long aNetPoint = NativeLibGmw3dtpn.LibPnt_GetPtnAt(PNT, grp, pnun);
				
				// Handles are compared, not names, so the point being calculated is left out of
				// its own reference lists even if another point has the same name.
				if (aNetPoint != pointToCalc)
				{
					// aggiungo il nome del punto di rete
					
					if(NativeLibGmw3dtpn.PunPnt_EstValidoXY(aNetPoint))
					{
						String aNetPointName = NativeLibGmw2dtgn.Egn_GetNome(aNetPoint);
						adapter.add(aNetPointName);
					}
				}
			}
		}
		
		ArrayAdapter<CharSequence> adapterDir =  ArrayAdapter.createFromResource(this, R.array.CapNewSpnDirContent, android.R.layout.simple_spinner_item);
		adapterDir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		
		startSpinner.setAdapter(adapter);
		// For the second point the end spinner shows the fixed direction entries instead of
		// points, matching the end label chosen in onCreate.
		if(bIsSecond)
			endSpinner.setAdapter(adapterDir);
		else
			endSpinner.setAdapter(adapter);
    }

    // Misc interface.
	
	@Override
	public void onStateChanged() {
		super.onStateChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:{
    		// The key is not passed on, and false is returned, so the event is reported as not
    		// handled.
    		setResult(RESULT_OK);
			finish();
			
			return(false);
		}
		default: return(super.onKeyDown(keyCode, event));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	    		setResult(RESULT_OK);
	    		finish();
	    		
	    		return(true);

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
    // handler. /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onEpochProcessed () 	// receiver.
    {
    	// Any non-zero flag drops the whole epoch, and only status 1 is acted on; every other
    	// status is ignored.
    	if(m_oEpochData.flags != 0) return;
	
    	switch(m_oEpochData.status)
    	{	
    		case 1:
    			// 1.7e200 indica un valore non disponibile
    			if(m_oEpochData.latitude != 1.7e200 &&
    				m_oEpochData.longitude != 1.7e200)
	    		{
    				// Calcolo la distanza orizzontale.
    				double alpha = (m_oEpochData.longitude * Math.PI) / 180.0;
    				double val = m_oEpochData.latitude * Math.cos(alpha);

    				int idType = typeSpinner.getSelectedItemPosition();
    					
    				if(idType == 0)
    					distanceEdit.setText(Double.toString(val));
    					// -- utilizzo la distanza orizzontale
    			}
    			else
    			{
					// When either value is unavailable, the latitude is written unchanged, without
					// the cosine factor.
					double val = m_oEpochData.latitude;
    				
    				int idType = typeSpinner.getSelectedItemPosition();
    					
    				if(idType == 0)
    					distanceEdit.setText(Double.toString(val));
				}
    		break;
    	}
    }
    
    // Listeners ///////////////////////////////////////////////////////////////////////////////////
    
    ThrottledClickListener noopListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
		}
	};
    
    ThrottledClickListener measureListener = new ThrottledClickListener()
    {
		@Override
		public void onThrottledClick(View v) 
		{
			// Richiedo la lettura della distanza.
			long strumenti = NativeLibGmw8flce.GetStrumentiTop ();
		
			boolean bIsConnected = NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(strumenti);
		
			// With no connection the click does nothing and no message is shown.
			if(bIsConnected)
				NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(strumenti);
		}
    };
    
    ThrottledClickListener calculateListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
		}
	};
}
