package lannebex.mercurio.libcad;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

import java.util.Locale;

/** Gestione del dialogo per la visualizzazione delle informazioni su di una polilinea.
 * 
 */
public class JDlgShowCoordPolyline extends ActionBarActivity {

    /**
     * These views are bound in onCreate and must be set before updateVertexControls runs, because it
     * writes to all of them.
     */
    GStaticCoord1 coord1Label;
    GStaticCoord2 coord2Label;
    GStaticQuote quoteLabel;
    TextView vertexText;
    TextView planeText;
    Button prevButton;
    Button nextButton;
    //---
	/** Handle del vettore di punti da visualizzare. */
	protected long pointVectorHandle = 0;
	/** Vertice attuale. */
	protected int currentVertex = 0;
    /** Listener per "click" su "Precedente". */
    ThrottledClickListener prevListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // There is no bound check here. The index stays at 0 or above only because
            // updateVertexControls disables this button on the first vertex.
            currentVertex--;
            updateVertexControls();
        }
    };
    /** Listener per "click" su "Successivo". */
    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // This is unchecked as well. updateVertexControls disables the Next button on the last
            // vertex, which keeps the index below the point count.
            currentVertex++;
            updateVertexControls();
        }
    };

    /** Metodo di costruzione. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Holds the sPolyPlane extra, which is null when the caller did not pass it.
        String plane;
        //--- 
        super.onCreate(savedInstanceState);
        //---
        // imposta il tipo di layout da usare per la form dell'attività
        setContentView(R.layout.lcad_activity_mercurio_showpoly);
        //---
        // evita la visualizzazione automatica della tastiera
        getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /* recupera i controlli */
        coord1Label = (GStaticCoord1) findViewById(R.id.dlgshowpoly_txtvalCoord1);
        coord2Label = (GStaticCoord2) findViewById(R.id.dlgshowpoly_txtvalCoord2);
        quoteLabel = (GStaticQuote) findViewById(R.id.dlgshowpoly_txtvalQuot);
        vertexText = (TextView) findViewById(R.id.dlgshowpoly_txtvalVertex);
        planeText = (TextView) findViewById(R.id.dlgshowpoly_txtvalPlane);
        prevButton = (Button) findViewById(R.id.dlgshowpoly_btnPrev);
        nextButton = (Button) findViewById(R.id.dlgshowpoly_btnNext);
        /* gestione controlli */
        // pulsante "Precedente"
        prevButton.setOnClickListener( prevListener );
        // pulsante "Successivo"
        nextButton.setOnClickListener( nextListener );
        /** recupera i valori passati */
        // handle vettore di punti
        pointVectorHandle = getIntent().getLongExtra("pPointVector", 0);
        // piano di esistenza
        plane = getIntent().getStringExtra("sPolyPlane");
        planeText.setText(plane);
        // recupera il vertice da cui partire
        currentVertex = 0;
        // A recreated activity resumes at the vertex saved by onSaveInstanceState under the same
        // key. A first launch starts at 0.
        if (savedInstanceState != null) {
            currentVertex = savedInstanceState.getInt("SavedCurrentVtx");
        }
        // inizio visualizzazione
        updateVertexControls();
    }

    /** Aggiorna i controlli con i dati del vertice attuale. */
    private void updateVertexControls() {
    	// A handle of 0 means no vector was passed, since 0 is the getLongExtra default. In that
    	// case no native call is made and the controls keep their layout contents.
    	if( pointVectorHandle != 0 ){
	        //---
        	int nPts = NativeLibGdk0lang.Point3DVector_GetNoPoints(pointVectorHandle);
	        /* imposta il testo da inviare ai controlli */
	        String vtx = String.format( Locale.US, "%d / %d", currentVertex+1, nPts );
	        vertexText.setText(vtx);
	        // The index is 0-based into the native vector. A restored index is not checked again
	        // against nPts.
	        double coordX = NativeLibGdk0lang.Point3DVector_GetXCoordAt(pointVectorHandle, currentVertex );
	        double coordY = NativeLibGdk0lang.Point3DVector_GetYCoordAt(pointVectorHandle, currentVertex );
	        double coordZ = NativeLibGdk0lang.Point3DVector_GetZCoordAt(pointVectorHandle, currentVertex );
	        // This single call on coord1Label receives both coordinate views and both caption ids,
	        // so coord2Label gets no call of its own.
	        coord1Label.setCoordLabels(coordX, coordY, this.coord1Label, this.coord2Label, R.id.dlgshowpoly_txtlblCoord1, R.id.dlgshowpoly_txtlblCoord2, null, NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
	        quoteLabel.setValue(coordZ);
	        //---
	        // abilita/disabilita i pulsanti di navigazione in base alla posizione
	        nextButton.setEnabled( currentVertex < nPts-1 );
	        // With 5 points, Next is enabled for indices 0 to 3 and Previous for 1 to 4. A single
	        // point disables both.
	        prevButton.setEnabled( currentVertex > 0 );
    	}
    }

    /** metodo che salva lo stato dell'istanza, salvando lo stato attuale dei controlli
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Salva le variabili di istanza 
        savedInstanceState.putInt("SavedCurrentVtx", currentVertex);
        // Esegue il salvataggio...
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /** Chiusura del dialogo mediante BACK button. */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // chiusura dialogo...
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            // Returns false even though the activity is already finishing with a canceled result
            // and no data.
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
    // The action-bar Home item closes the dialog the same way as Back, with a canceled result.
    if (itemId == android.R.id.home) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        return true;
    }
    //---
    return super.onOptionsItemSelected( A_MenuItem );
    }//fine
	
}
