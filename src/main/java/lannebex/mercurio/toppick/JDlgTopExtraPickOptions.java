/*
 * Edits a PickOptions parcel received in the launching intent, together with the prism archive's
 * current Asta height. The form is filled from these on first creation, or from the saved bundle
 * after recreation. Confirm copies the form back through storeFormValues and returns the options
 * with RESULT_OK. The BACK key and the ActionBar home item return RESULT_CANCELED with no data
 * intent.
 */
package lannebex.mercurio.toppick;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditSimpleCoord;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgTopExtraPickOptions extends BaseCommActivity
{
	// ---------- campi ----------
	protected RadioGroup angRelGroup; 	
	
	/**
	 * Shows and edits the archive's current Asta height, which is not a field of options.
	 */
	protected GEditDist altitudeEdit;
	
    protected GEditSimpleCoord zoomEdit;	    
		
    protected GEditTSAngle tollAngleEdit;
    
    protected GEditSimpleCoord tollDistEdit;
    
    protected GEditQuote tollQuoteEdit;  
	
    protected Spinner memPointSpinner;
    
	protected Button confirmButton;    
	
	/**
	 * Parcel read from the intent under "pOption"; storeFormValues writes into it, and confirm
	 * sends it back under the same key.
	 */
	protected PickOptions options;
	
	// ---------- click listeners ----------
	ThrottledClickListener confirmListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// write form values into options structure
			storeFormValues(); 		
			
            // build intent and return the accept result
            Intent data = new Intent();
            // The options object goes back after storeFormValues has written the form into it.
            data.putExtra("pOption", options);
            setResult(RESULT_OK, data);
            finish();
		}
	};	
	
	// ---------- onCreate ----------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // base gui setup
        setContentView(R.layout.ltp_activity_mercurio_extrapickoptions);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        angRelGroup = (RadioGroup) findViewById(R.id.toppickopz_radgrpAngRel);
        	        
        altitudeEdit = (GEditDist) findViewById(R.id.toppickopz_edtAltPri);
	        
        zoomEdit = (GEditSimpleCoord) findViewById(R.id.toppickopz_edtZoom);
        
        tollAngleEdit = (GEditTSAngle) findViewById(R.id.toppickopz_edtTollAng);
        
        tollDistEdit = (GEditSimpleCoord) findViewById(R.id.toppickopz_edtTollDst);
        
        tollQuoteEdit = (GEditQuote) findViewById(R.id.toppickopz_edtTollQuo);
        
        memPointSpinner = (Spinner) findViewById(R.id.toppickopz_spnMem);
        
        confirmButton = (Button) findViewById(R.id.toppickopz_btnConf);
        
		// leggo component options dall'extra dell'intent di invocazione
		options = (PickOptions)getIntent().getParcelableExtra("pOption");		
		
		// inizializzo i valori a partire dalle opzioni (o dal salvataggio della dialog)
		int angRel;
		double prismAlt;
		double jumpZoom;  	
		double tollAngle;	
		double tollDist;	
		double tollQuo;  		
		int memType;
   	        	
		// First creation reads the options and the archive height. Recreation reads the bundle,
		// where a missing key gives 0, except memType, which defaults to 2.
		if(savedInstanceState == null)
        {	     
	
			angRel = options.azim ? 1 : 0;
			prismAlt = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight();		
		    jumpZoom = options.jumpZoom;  	
			tollAngle = options.tollTrasv;	
			tollDist = options.tollDist;	
			tollQuo = options.tollQuo;  		
			memType = options.memType;
        }
        else
        {
        	// leggo variabili per il ciclo di vita della dialog
        	angRel = savedInstanceState.getInt("nRadAngRel", 0);
        	prismAlt = savedInstanceState.getDouble("dAltPrisma", 0);
        	jumpZoom = savedInstanceState.getDouble("dJumpZoom", 0);
        	tollAngle = savedInstanceState.getDouble("dTollAng", 0);
        	tollDist = savedInstanceState.getDouble("dTollDist", 0);
        	tollQuo = savedInstanceState.getDouble("dTollQuot", 0);
        	memType = savedInstanceState.getInt("nMemPoint", 2);
        }       
		
		// apply initial values to form		
        angRelGroup.check(angRel == 1 ? R.id.toppickopz_radAzim : R.id.toppickopz_radAngMis);
        altitudeEdit.setValue(prismAlt);
        zoomEdit.setValue(jumpZoom);
        tollAngleEdit.setValue(tollAngle);
        tollDistEdit.setValue(tollDist);
        tollQuoteEdit.setValue(tollQuo);
        // memType is used as a spinner position, and storeFormValues reads it back with
        // getSelectedItemPosition.
        memPointSpinner.setSelection(memType);
        
        // The listener is attached only after the form holds its initial values.
        confirmButton.setOnClickListener(confirmListener);
	}
	
	@Override
	public void	onSaveInstanceState(Bundle outState)
	{
		// write form values into options structure and save all data
		double archiveHeight = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight();
		// storeFormValues also writes the form height into the archive, so the height read just
		// before is needed to undo that write below. The options fields stay updated.
		storeFormValues();
		double editedHeight = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight();
		NativeLibGmw6cmsa.PrismArchive_SetCurrAstaHeight(archiveHeight);
		outState.putInt("nRadAngRel", options.azim ? 1 : 0);	  		  		  
		// The edited height goes only into the saved state; the archive keeps its height until confirm.
		outState.putDouble("dAltPrisma", editedHeight);
		outState.putDouble("dJumpZoom", options.jumpZoom);  	
		outState.putDouble("dTollAng", options.tollTrasv);
		outState.putDouble("dTollDist", options.tollDist);  	
		outState.putDouble("dTollQuot", options.tollQuo);  		
		outState.putInt("nMemPoint", options.memType);  		
		
		super.onSaveInstanceState(outState);			
	}	
	
	// ---------- helper methods ----------
	public boolean storeFormValues() // scrive i valori del form nelle opzioni di salvataggio
	{
		// ---------- valori lineari ----------
		boolean useAzim = (angRelGroup.getCheckedRadioButtonId() == R.id.toppickopz_radAzim);
		
		// Copies every form field into options and the altitude into the prism archive. Any value
		// above the limit is stored as 0.0, so an out-of-limit zoom gives jumpZoom 0.0, while a
		// zoom of 2.5 is kept. The method always returns true.
		double altitude = altitudeEdit.getValue();
		double zoom = zoomEdit.getValue();
		
		double tollAngle = tollAngleEdit.getValue();
		double tollDist = tollDistEdit.getValue();
		double tollQuote = tollQuoteEdit.getValue();
		
		int memType = memPointSpinner.getSelectedItemPosition();
		
		// ---------- scrivo nella struttura salvataggio ----------
		options.azim = useAzim;
		options.jumpZoom = NativeLibMercurio.isAboveLimit(zoom) ? 0.0 : zoom;
		options.tollTrasv = NativeLibMercurio.isAboveLimit(tollAngle) ? 0.0 : tollAngle;
		options.tollDist = NativeLibMercurio.isAboveLimit(tollDist) ? 0.0 : tollDist;
		options.tollQuo = NativeLibMercurio.isAboveLimit(tollQuote) ? 0.0 : tollQuote;
		options.memType = memType;
		
		// The height is written to the archive at once rather than kept in options, which is why
		// onSaveInstanceState saves the previous value and puts it back.
		NativeLibGmw6cmsa.PrismArchive_SetCurrAstaHeight(NativeLibMercurio.isAboveLimit(altitude) ? 0.0 : altitude);
		
		// ---------- ritorna DONE ----------
		return true;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
	    // Cancel sends no data intent, so the caller receives no options.
	    if(keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	// ---------- gestisco il tasto "indietro" del device ----------
	        setResult(RESULT_CANCELED, null);
	        finish();
	        
	        return false;
	    }
	    else  return super.onKeyDown(keyCode,e);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemid = item.getItemId();
		
		if (itemid == android.R.id.home)
        {
            setResult(RESULT_CANCELED, null);
            finish();
            
            // Home is consumed with the same cancel result as the BACK key.
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
	}	
}
