/*
 * Lets the user choose the LatQuoteType of a point acquisition, kept in a native options object
 * addressed by the long handle from the intent extra "AcquisPtOptions". onCreate fills the spinner
 * and selects the value read from the native object. The confirm button writes the choice back
 * through saveOptions and finishes with RESULT_OK. The advanced button opens
 * JDlgGpsExtraAdvancedOptions on the same handle, so both screens edit one object.
 */
package lannebex.mercurio.gpsmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

public class JDlgGpsExtraOptions extends ActionBarActivity {

  private GSpinner             quoteSpinner;
  private Button               advancedButton;
  private Button               confirmButton;
  private PairArrayAdapter<Integer>  quoteAdapter; 
  
  private long acquisPt = 0; 
  
  public JDlgGpsExtraOptions()  {
    // Empty
  }
  
  /**
   * This listener is called when advancedButton is pressed
   */
  ThrottledClickListener advancedListener = new ThrottledClickListener() {
    @Override
    public void onThrottledClick(View view) {
      // The same handle is passed on and the activity is started without expecting a result.
      // Anything the advanced screen confirms therefore goes straight into the native object,
      // whether or not this screen is later confirmed.
      Intent intent = new Intent(JDlgGpsExtraOptions.this, JDlgGpsExtraAdvancedOptions.class);
      intent.putExtra( "AcquisPtOptions", acquisPt);
      startActivity( intent);
    }
  };

  /**
   * This listener is called when confirmButton is pressed
   */
  ThrottledClickListener confirmListener = new ThrottledClickListener() {
    @Override
    public void onThrottledClick(View view) {
      // saveOptions always returns true, so confirm always finishes with RESULT_OK.
      if ( saveOptions()) {
        setResult( android.app.Activity.RESULT_OK, null);
        finish();
      }
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState)   {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lgm_activity_mercurio_acqextraopz);

    getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    // Map the views
    
    quoteSpinner         = (GSpinner) findViewById( R.id.gpsextraopz_spnQuote);
    advancedButton       = (Button) findViewById( R.id.gpsextraopz_btnAdvanced);    
    confirmButton        = (Button) findViewById( R.id.gpsextraopz_btnConfirm);
    
    // Bind data listener with UI
    
    advancedButton.setOnClickListener( advancedListener);
    confirmButton.setOnClickListener( confirmListener);

    // Disegna la parte dei listbox
    
    quoteAdapter = new PairArrayAdapter<Integer>( this, android.R.layout.simple_spinner_item);
    // Each item's value equals its position (0, 1, 2). onCreate relies on this when it passes the
    // native value straight to setSelection as a position.
    quoteAdapter.addItem( getResources().getString( R.string.gpsextraopz_spnQuote_CentFas), 0);
    quoteAdapter.addItem( getResources().getString( R.string.gpsextraopz_spnQuote_Ter), 1);
    quoteAdapter.addItem( getResources().getString( R.string.gpsextraopz_spnQuote_Both), 2);
    quoteAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
    quoteSpinner.setAdapterItemValue( quoteAdapter);

    // Recupero il puntatore all'originale
    acquisPt = getIntent().getExtras().getLong( "AcquisPtOptions");

    // Leggo i valori correnti dal puntatore originale
    int nLatQuoteType = NativeLibGmw3dtsa.OpzAcquisPt_GetLatQuoteType( acquisPt);
    quoteSpinner.setSelection( nLatQuoteType);
  }  
  
  /**
   * Salva i dati di questa schermata nell'oggetto AcquisPt
   * 
   * @return true se il salvataggio è riuscito.
   */
  public boolean saveOptions() {

    // Leggo i valori dalla UI
    int indexSpinnerSelected   = quoteSpinner.getSelectedItemPosition();
    // Translates the selected position into its stored value through the adapter. With the current
    // items, position 2 yields value 2.
    int nLatQuoteType          = quoteAdapter.getItemValue( indexSpinnerSelected);
    
    // Li inserisco nell'AcquisPt associato all'Intent
    NativeLibGmw3dtsa.OpzAcquisPt_SetLatQuoteType( acquisPt, nLatQuoteType);
    
    return true;
  }    
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event){
    // Back cancels with RESULT_CANCELED and leaves LatQuoteType untouched, since only saveOptions
    // writes it. Values already confirmed in the advanced screen stay written.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult( android.app.Activity.RESULT_CANCELED, null);
      finish();
      return false;
    }
    
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
      switch (item.getItemId()) {
      // The action bar home button cancels exactly like the back key.
      case android.R.id.home:
        setResult( android.app.Activity.RESULT_CANCELED, null);
        finish();
        return true;

      }
      
    return super.onOptionsItemSelected(item);
  }
}
