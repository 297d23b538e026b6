/*
 * Lets the user pick a line type and a colour from two spinners, with a preview label and colour
 * button refreshed on each pick, and returns both as char extras. The caller sends letter codes
 * ('C', 'P', 'T' for the type, 'N', 'R', 'V' for the colour). mapCodes(false) turns them into
 * spinner indices 0 to 2, and mapCodes(true) turns indices back into letters just before the
 * result is set. The lineType and color fields hold indices at all other times, and saved state
 * stores indices too. trat and maxTrat come from the caller and are only shown as information
 * text.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonColor;
import lannebex.mercurio.main.R;

import java.util.Locale;

public class JDlgRig7Type extends ActionBarActivity {

    protected Spinner lineTypeSpinner;
    protected Spinner colorSpinner;
    protected TextView sampleText;
    protected GButtonColor colorButton;
    protected Button okButton;						//pulsante di ok


    /**
     * Both hold a spinner index 0 to 2 stored in a char, except at entry and in the OK handler,
     * where they hold letter codes.
     */
    char lineType;								    //tipo linea
    char color;                                     //colore linea colloquio
    /**
     * trat and maxTrat are only displayed and kept across recreation; they are not returned.
     */
    int trat;                                       //numero del trattamento
    int maxTrat;                                    //quanti ne ho paralleli

    //selezione tipo linea
    OnItemSelectedListener lineTypeListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, final int pos, long arg3) {

            //se ho fatto cambiamenti alle spinner aggiorno l'anteprima
            lineType = (char) pos;
            updateSample();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    //selezione colore
    OnItemSelectedListener colorListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, final int pos, long arg3) {

            //se ho fatto cambiamenti alle spinner aggiorno l'anteprima
            color = (char) pos;
            updateSample();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };


    //bottone Ok, fine colloquio
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            //metto i valori che sono nelle 2 spinner nelle relative variabili
            syncSpinners(true);
            Intent intent = getIntent();
            // The order matters: syncSpinners first loads the on-screen indices, then mapCodes
            // turns them into letters, e.g. type 1 and colour 2 become 'P' and 'V'. Mapping first
            // would convert stale values that the sync then overwrites.
            mapCodes(true);

            // Both values are put as char, so the caller must read them as chars.
            intent.putExtra("iIntentLt", lineType);
            intent.putExtra("iIntentCol", color);
            setResult(RESULT_OK, intent);		//in caso di ok(resultcode = RESULT_OK)
            finish();							//e' possibile testare il risultato nell'activity chiamante
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_rig7type);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        lineTypeSpinner = (Spinner) findViewById(R.id.rig7type_spnTipoLinea);
        colorSpinner = (Spinner) findViewById(R.id.rig7type_spnColore);
        colorButton = (GButtonColor) findViewById(R.id.rig7type_btnColore);
        sampleText = (TextView) findViewById(R.id.rig7type_txtTipoLineaSample);

        okButton = (Button) findViewById(R.id.rig7type_btnOk);


        okButton.setOnClickListener(okListener);
        // setSelection in syncSpinners can fire these listeners; they only store the same index
        // again and redraw the preview.
        lineTypeSpinner.setOnItemSelectedListener(lineTypeListener);
        colorSpinner.setOnItemSelectedListener(colorListener);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The defaults 'C' and 'N' both map to index 0.
            lineType = intent.getCharExtra("iIntentLt", 'C');
            color = intent.getCharExtra("iIntentCol", 'N');
            trat = intent.getIntExtra("iIntentTrat", 1);
            maxTrat = intent.getIntExtra("iIntentMaxTrat", 1);
            // Only intent values need mapping, because saved state already holds indices.
            mapCodes(false);
        } else {    //restore from saved
            lineType = savedInstanceState.getChar("iLt");
            color = savedInstanceState.getChar("iCol");
            trat = savedInstanceState.getInt("iTrat", 1);
            maxTrat = savedInstanceState.getInt("iMaxTrat", 1);
        }
        syncSpinners(false);


        updateSample();

    }

    //rimappo i codici in numeri consecutivi da utilizzare come indici spinner
    private void mapCodes(boolean bLibeg2Graph) {
        if (bLibeg2Graph) {
            // Index to letter: 0 and 1 pick the first two letters, and any other index falls to
            // 'V' for colour or 'T' for type.
            if (color == 0) color = 'N';
            else if (color == 1) color = 'R';
            else color = 'V';
            if (lineType == 0) lineType = 'C';
            else if (lineType == 1) lineType = 'P';
            else lineType = 'T';
        } else {
            // Letter to index: any colour letter other than 'N' or 'R' becomes 2, while a type
            // letter other than 'C', 'P' or 'T' stays unchanged.
            if (color == 'N') color = 0;
            else if (color == 'R') color = 1;
            else color = 2;
            if (lineType == 'C') lineType = 0;
            else if (lineType == 'P') lineType = 1;
            else if (lineType == 'T') lineType = 2;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The spinners are read first, so the saved indices are what is on screen.
        syncSpinners(true);
        savedInstanceState.putChar("iLt", lineType);
        savedInstanceState.putChar("iCol", color);
        savedInstanceState.putInt("iTrat", trat);
        savedInstanceState.putInt("iMaxTrat", maxTrat);
    }


    protected void updateSample() {
        int typeStringID;
        // Index 0 and 1 pick the first two label strings; any higher value shows the third.
        if (lineType == 0)
            typeStringID = R.string.rig7type_lblLtypeCont;
        else if (lineType == 1)
            typeStringID = R.string.rig7type_lblLtypePunt;
        else
            typeStringID = R.string.rig7type_lblLtypeTrat;
        sampleText.setText(typeStringID);
        int colorID;
        // Colour index 0 is black, 1 is red and any other value is green.
        if (color == 0) colorID = Color.BLACK;
        else if (color == 1) colorID = Color.RED;
        else colorID = Color.GREEN;
        colorButton.setColor(colorID);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //intercetto il tasto back ed esco
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            setResult(RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void syncSpinners(boolean bWrite) {

        // true reads both spinner positions into the fields; false selects the stored indices and
        // writes the information text.
        if (bWrite) {
            lineType = (char) lineTypeSpinner.getSelectedItemPosition();
            color = (char) colorSpinner.getSelectedItemPosition();
        } else {
            //imposto le spinner
            lineTypeSpinner.setSelection(lineType);
            colorSpinner.setSelection(color);
            TextView t = (TextView) findViewById(R.id.rig7type_txtNote);
            // Locale.US keeps the number format the same on every device; with trat 2 and maxTrat
            // 3 the text reads "<label1> 2 <label2> 3".
            t.setText(String.format(Locale.US, "%s %d %s %d", getString(R.string.rig7type_lblDataType1), trat, getString(R.string.rig7type_lblDataType2), maxTrat));
        }
    }


}
