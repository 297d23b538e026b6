package lannebex.mercurio.libcad;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

/** Gestione del dialogo per la visualizzazione delle informazioni su di una stazione topografica.
 * 
 */
public class JDlgShowCoordStation extends ActionBarActivity {

    /**
     * Shows only values read from the intent extras and returns no data. No state of its own is
     * saved, because onCreate reads the extras again on recreation.
     */
    GStaticCoord1 coord1Label;
    GStaticCoord2 coord2Label;
    GStaticQuote quoteLabel;
    TextView nameText;
    TextView identText;

    /** Metodo di costruzione. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---
        // imposta il tipo di layout da usare per la form dell'attività
        setContentView(R.layout.lcad_activity_mercurio_showstaz);
        //---
        // evita la visualizzazione automatica della tastiera
        getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /* recupera i controlli */
        coord1Label = (GStaticCoord1) findViewById(R.id.dlgshowstaz_txtvalCoord1);
        // Never written directly: the setCoordLabels call on coord1Label fills this view as well.
        coord2Label = (GStaticCoord2) findViewById(R.id.dlgshowstaz_txtvalCoord2);
        quoteLabel = (GStaticQuote) findViewById(R.id.dlgshowstaz_txtvalQuot);
        nameText = (TextView) findViewById(R.id.dlgshowstaz_txtvalName);
        identText = (TextView) findViewById(R.id.dlgshowstaz_txtvalIdent);
        /** recupera i valori passati */
    	double coordX = getIntent().getDoubleExtra("dStaCoordX", 0);
    	// A missing coordinate extra reads as 0, so the station is shown at that value rather than
    	// causing a failure.
    	double coordY = getIntent().getDoubleExtra("dStaCoordY", 0);
        double coordZ = getIntent().getDoubleExtra("dStaCoordZ", 0);
        // A missing name or identifier extra reads as null.
        String name = getIntent().getStringExtra("sStaName");
        String ident = getIntent().getStringExtra("sStaIdent");
        // imposta i testi di prima istanza
        coord1Label.setCoordLabels(coordX, coordY, this.coord1Label, this.coord2Label, R.id.dlgshowstaz_txtlblCoord1, R.id.dlgshowstaz_txtlblCoord2, null, NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        quoteLabel.setValue(coordZ);
        nameText.setText(name);
        identText.setText(ident);
    }

    /** metodo che salva lo stato dell'istanza, salvando lo stato attuale dei controlli
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Esegue il salvataggio...
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /** Chiusura del dialogo mediante BACK button. */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with a canceled result and no data. False is returned even though the
        // activity is already finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // chiusura dialogo...
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            return false;
        }
        //---
        return super.onKeyDown(keyCode, event);
    } 

    /** Funzionalità aggiuntive: gestione delle azioni associate ai menu.
     * @param A_MenuItem [in]: voce di menu che ha generato l'evento.
     * @return <b>true</b> se la voce "home" è stata gestita chiudendo il dialogo,
     * altrimenti il risultato della gestione standard
     */  
   @Override
    public boolean onOptionsItemSelected( MenuItem A_MenuItem )
    {
    //---
    // --->>GESTIONE dei ritorni standard dei menu
    int itemId = A_MenuItem.getItemId();
    // Home closes the dialog the same way as Back.
    if (itemId == android.R.id.home) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        return true;
    }
    //---
    return super.onOptionsItemSelected( A_MenuItem );
    }//fine
	
}
