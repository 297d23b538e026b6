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
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticPosAngle;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

/** Gestione del dialogo per la visualizzazione delle informazioni su di un testo.
 * 
 */
public class JDlgShowCoordText extends ActionBarActivity {

    /**
     * Shows only values read from the intent extras and returns no data. No state of its own is
     * saved, because onCreate reads the extras again on recreation.
     */
    GStaticCoord1 coord1Label;
    GStaticCoord2 coord2Label;
    GStaticQuote quoteLabel;
    TextView contentText;
    GStaticDist heightLabel;
    GStaticPosAngle rotationLabel;
    TextView planeText;
    //---
	/** Metodo di costruzione. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //--- 
        super.onCreate(savedInstanceState);
        //---
        // imposta il tipo di layout da usare per la form dell'attività
        setContentView(R.layout.lcad_activity_mercurio_showtext);
        //---
        // evita la visualizzazione automatica della tastiera
        getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /* recupera i controlli */
        coord1Label = (GStaticCoord1) findViewById(R.id.dlgshowtext_txtvalCoord1);
        // Never written directly: the setCoordLabels call on coord1Label fills this view as well.
        coord2Label = (GStaticCoord2) findViewById(R.id.dlgshowtext_txtvalCoord2);
        quoteLabel = (GStaticQuote) findViewById(R.id.dlgshowtext_txtvalQuot);
        contentText = (TextView) findViewById(R.id.dlgshowtext_txtvalText);
        // Height goes through a distance component and rotation through an angle component, so
        // each is formatted by its own type rather than as plain text.
        heightLabel = (GStaticDist) findViewById(R.id.dlgshowtext_txtvalHeight);
        rotationLabel = (GStaticPosAngle) findViewById(R.id.dlgshowtext_txtvalAngRot);
        planeText = (TextView) findViewById(R.id.dlgshowtext_txtvalPlane);
        /** recupera i valori passati */
    	double coordX = getIntent().getDoubleExtra("dTxtCoordX", 0);
    	double coordY = getIntent().getDoubleExtra("dTxtCoordY", 0);
        double coordZ = getIntent().getDoubleExtra("dTxtCoordZ", 0);
        // A missing height or rotation extra reads as 0, just like a missing coordinate.
        double height = getIntent().getDoubleExtra("dTxtHeight", 0);
        double rotation = getIntent().getDoubleExtra("dTxtRotate", 0);
        // A missing text or plane extra reads as null.
        String content = getIntent().getStringExtra("sTxtText");
        String plane = getIntent().getStringExtra("sTxtPlane");
        // imposta i testi di prima istanza
        coord1Label.setCoordLabels(coordX, coordY, this.coord1Label, this.coord2Label, R.id.dlgshowtext_txtlblCoord1, R.id.dlgshowtext_txtlblCoord2, null, NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        quoteLabel.setValue(coordZ);
        contentText.setText(content);
        heightLabel.setValue(height);    
        rotationLabel.setValue(rotation);
        planeText.setText(plane);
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
