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

/** Gestione del dialogo per la visualizzazione delle informazioni su di un punto di dettaglio.
 * 
 */
public class JDlgShowCoordPtDett extends ActionBarActivity {

	/**
	 * Bound in onCreate. parentLabel holds the caption of the containing element and parentText
	 * holds its value. No state of its own is saved, because onCreate reads everything again from
	 * the intent.
	 */
	TextView headerText;
    GStaticCoord1 coord1Label;
    GStaticCoord2 coord2Label;
    GStaticQuote quoteLabel;
    TextView nameText;
    TextView codeText;
    TextView parentText;
    TextView parentLabel;
   //---
	/** Metodo di costruzione. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are assigned in every branch of the switch on the point type.
        String header; 
        String textLabel; 
        //--- 
        super.onCreate(savedInstanceState);
        //---
        // imposta il tipo di layout da usare per la form dell'attività
        setContentView(R.layout.lcad_activity_mercurio_showptdett);
        //---
        // evita la visualizzazione automatica della tastiera
        getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /* recupera i controlli */
        headerText = (TextView) findViewById(R.id.dlgshowptdett_txtHeader);
        coord1Label = (GStaticCoord1) findViewById(R.id.dlgshowptdett_txtvalCoord1);
        coord2Label = (GStaticCoord2) findViewById(R.id.dlgshowptdett_txtvalCoord2);
        quoteLabel = (GStaticQuote) findViewById(R.id.dlgshowptdett_txtvalQuot);
        nameText = (TextView) findViewById(R.id.dlgshowptdett_txtvalName);
        codeText = (TextView) findViewById(R.id.dlgshowptdett_txtvalCode);
        parentText = (TextView) findViewById(R.id.dlgshowptdett_txtvalInSta);
        parentLabel = (TextView) findViewById(R.id.dlgshowptdett_txtlblInSta);
        /** recupera i valori passati */
    	double coordX = getIntent().getDoubleExtra("dPtDettCoordX", 0);
    	// A missing coordinate extra reads as 0, and a missing string extra reads as null.
    	double coordY = getIntent().getDoubleExtra("dPtDettCoordY", 0);
        double coordZ = getIntent().getDoubleExtra("dPtDettCoordZ", 0);
        // A missing type reads as 0 and falls into the default branch.
        int type = getIntent().getIntExtra("nPtDettType", 0);
        String name = getIntent().getStringExtra("sPtDettName");
        String code = getIntent().getStringExtra("sPtDettCode");
        String parent = getIntent().getStringExtra("sPtDettParent");
        // imposta i testi di prima istanza
        coord1Label.setCoordLabels(coordX, coordY, this.coord1Label, this.coord2Label, R.id.dlgshowptdett_txtlblCoord1, R.id.dlgshowptdett_txtlblCoord2, null, NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        quoteLabel.setValue(coordZ);
        // intestazione ed etichetta del contenitore in base al tipo di punto
        switch( type ){
		// Type 10 pairs headerTOP with the inSta caption. Types 11 and 12 share the inGrp caption
		// and differ only in their header.
		case 10:
			header = getResources().getString(R.string.dlgShowPtDett_headerTOP);
			textLabel = getResources().getString(R.string.dlgShowPtDett_inSta);
			break;	
		case 11:
			header = getResources().getString(R.string.dlgShowPtDett_headerGPS);
			textLabel = getResources().getString(R.string.dlgShowPtDett_inGrp);
			break;	
		case 12:
			header = getResources().getString(R.string.dlgShowPtDett_headerPNT);
			textLabel = getResources().getString(R.string.dlgShowPtDett_inGrp);
			break;
		// Any other type blanks the header and the caption, but the coordinates, name, code and
		// parent are still shown.
		default:
			header = "";
			textLabel = "";
			break;
		}
        // The caption depends on the type, while parentText always shows sPtDettParent as passed.
        headerText.setText(header);
        parentLabel.setText(textLabel);
        nameText.setText(name);
        codeText.setText(code);
        parentText.setText(parent);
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
