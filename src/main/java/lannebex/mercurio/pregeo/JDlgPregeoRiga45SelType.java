/*
 * Lets the user choose the type and spec of the row handle passed in "pNewRiga45", writes them to
 * that native row, then opens the matching editor with request 500. Only an OK from the editor
 * ends this screen with RESULT_OK. The cancel button, back key and home button end it with
 * RESULT_CANCELED, which the archive screen treats as discarding the new row.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;

public class JDlgPregeoRiga45SelType extends ActionBarActivity {

    protected RadioGroup typeGroup;

    protected RadioButton type4Radio, type4lMidRadio, type4lExtRadio, type5Radio, type5lRadio;

    protected Button okButton, cancelButton;

    ThrottledClickListener selectListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            // Each radio maps to a code: the first three give type '4' with spec 0, 1 or 2, and
            // the last two give type '5' with spec 0 or 1 (iType minus 3). The archive screen
            // later reads this spec back to pick a row label.
            int iType = -1;

            // definire e mappare la selezione radioboxes->tipo
            if (typeGroup.getCheckedRadioButtonId() == R.id.riga45seltype_radType4)
                iType = 0;
            else if (typeGroup.getCheckedRadioButtonId() == R.id.riga45seltype_radType4lMid)
                iType = 2;
            else if (typeGroup.getCheckedRadioButtonId() == R.id.riga45seltype_radType4lExt)
                iType = 1;
            else if (typeGroup.getCheckedRadioButtonId() == R.id.riga45seltype_radType5)
                iType = 3;
            else if (typeGroup.getCheckedRadioButtonId() == R.id.riga45seltype_radType5l)
                iType = 4;

            // a seconda del tipo e sottotipo lancio l'editing dell'entita'
            if (iType < 3) {// tipo4
                // Type and spec are written to the native row before the editor starts, so the
                // editor sees the chosen type.
                NativeLibGmw3dtct.Rig_SetTipoRiga(rigaPointer, '4');
                NativeLibGmw3dtct.Rig_SetSpecRiga(rigaPointer, (char) iType);
                Intent myIntent = new Intent(JDlgPregeoRiga45SelType.this, JDlgPregeoRiga4Edit.class);
                myIntent.putExtra("pRiga4", rigaPointer);
                // The result comes back in onActivityResult; if the editor is cancelled this
                // screen stays open for another choice.
                startActivityForResult(myIntent, 500);
            } else {// type 5
                NativeLibGmw3dtct.Rig_SetTipoRiga(rigaPointer, '5');
                NativeLibGmw3dtct.Rig_SetSpecRiga(rigaPointer, (char) (iType - 3));
                Intent myIntent = new Intent(JDlgPregeoRiga45SelType.this, JDlgPregeoRiga5Edit.class);
                myIntent.putExtra("pRiga5", rigaPointer);
                startActivityForResult(myIntent, 500);
            }
        }

    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    protected long rigaPointer = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpg_activity_mercurio_riga45_seltype);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        typeGroup = (RadioGroup) findViewById(R.id.riga45seltype_radGroupType);
        type4Radio = (RadioButton) findViewById(R.id.riga45seltype_radType4);
        type4lMidRadio = (RadioButton) findViewById(R.id.riga45seltype_radType4lMid);
        type4lExtRadio = (RadioButton) findViewById(R.id.riga45seltype_radType4lExt);
        type5Radio = (RadioButton) findViewById(R.id.riga45seltype_radType5);
        type5lRadio = (RadioButton) findViewById(R.id.riga45seltype_radType5l);

        okButton = (Button) findViewById(R.id.riga45seltype_btnOk);
        cancelButton = (Button) findViewById(R.id.riga45seltype_btnCanc);

        okButton.setOnClickListener(selectListener);
        cancelButton.setOnClickListener(cancelListener);
        // recupero la riga in corso di creazione
        rigaPointer = getIntent().getLongExtra("pNewRiga45", (long) 0);
        // restore layout savedInstanceState
        if (savedInstanceState != null) {
            // Restores the radio id saved in onSaveInstanceState; on first start the first type-4
            // option is preselected, so one option is always checked.
            typeGroup.check(savedInstanceState.getInt("iTypeSel"));
        } else {
            typeGroup.check(R.id.riga45seltype_radType4);
        }

        // se la riga 5 si puo' aggiungere allora abilito la selezione. True default.
        type5Radio.setEnabled(getIntent().getBooleanExtra("bCanAddRiga5", true));
        // Both type-5 options follow the same extra, which defaults to true when absent.
        type5lRadio.setEnabled(getIntent().getBooleanExtra("bCanAddRiga5", true));

    }

    /**
     * Saves only the chosen radio id; the row handle is read again from the launching intent when
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // salvo la selezione fatta dall'utente
        savedInstanceState.putInt("iTypeSel", typeGroup.getCheckedRadioButtonId());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK) {// ritorno con successo
                // Passes the editor's success up to the archive screen, whose request 100 then
                // stores the row.
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancelling here makes the archive screen delete the row created for this choice.
            setResult(RESULT_CANCELED, null);
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int iMenuID = item.getItemId();
        if (iMenuID == android.R.id.home) {// back
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
