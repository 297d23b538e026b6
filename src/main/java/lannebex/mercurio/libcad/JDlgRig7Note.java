/*
 * Lets the user type one free-text note, offers the distinct comment lines returned by the native
 * library as autocomplete suggestions, and hands the note back to the caller. The note field is
 * the shared state between the screen and the result: syncNote(false) copies it into the edit box,
 * and syncNote(true) copies the typed text back into it. That copy-back runs before the note is
 * saved under "sNote" across recreation and before it is returned under "sIntentNote". OK ends
 * with RESULT_OK and the caller's own intent as data; Back ends with RESULT_CANCELED and no data.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgRig7Note extends ActionBarActivity {

    protected JAutoFromFileEditTextView noteEdit;
    protected Button okButton;						//pulsante di ok
    protected ArrayAdapter<String> suggestionAdapter;

    /**
     * Matches the edit box only right after a syncNote call; read the box through syncNote(true)
     * before using it.
     */
    String note;

    //bottone Ok, fine colloquio
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            //metto il testo della nota nella relativa variabile
            syncNote(true);
            // The launching intent is reused as the result, so any extras the caller put in come
            // back together with the note.
            Intent intent = getIntent();
            intent.putExtra("sIntentNote", note);
            setResult(RESULT_OK, intent);		//in caso di ok(resultcode = RESULT_OK)
            finish();							//e' possibile testare il risultato nell'activity chiamante
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_rig7note);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        noteEdit = (JAutoFromFileEditTextView) findViewById(R.id.rig7note_edtNote);
        okButton = (Button) findViewById(R.id.rig7note_btnOk);

        okButton.setOnClickListener(okListener);
        // Suggestions are built once here, so comments added natively while the screen is open are
        // not offered.
        suggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getComments());
        noteEdit.setAdapter(suggestionAdapter);
        // With a threshold of 1 the dropdown opens after the first typed character.
        noteEdit.setThreshold(1);

        // A first start begins empty; after recreation the text saved in onSaveInstanceState is
        // put back, so unconfirmed edits survive.
        if (savedInstanceState == null) {
            note = new String("");
        } else {    //restore from saved
            note = savedInstanceState.getString("sNote");
        }
        // Must follow the choice of note, because it writes note into the edit box.
        syncNote(false);
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Reads the edit box first, so the saved value is what is on screen and not the value from
        // the last sync.
        syncNote(true);
        savedInstanceState.putString("sNote", note);
    }


    //elenco dei commenti dei rilievi (una riga ciascuno), senza duplicati
    public ArrayList<String> getComments() {
        ArrayList<String> notesList = new ArrayList<>();
        String noteStr = NativeLibGmw3dtct.Cts_GetAllRigComment(NativeLibGmw8flce.GetCCts());
        // Start index of the segment now being scanned; it moves past each newline.
        int firstInd = 0;
        for (int i = 0; i < noteStr.length(); i++) {
            if (noteStr.charAt(i) == '\n') {
                // A newline at index 0 adds nothing. Later consecutive newlines add one empty
                // entry. Text after the last newline is not added: "a\nb\na\nc" gives [a, b].
                if (i > 0) {
                    String note = noteStr.substring(firstInd, i);
                    if (!notesList.contains(note))
                        notesList.add(note);
                }
                firstInd = i + 1;
            }
        }
        return notesList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //intercetto il tasto back ed esco
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back ends with an explicit RESULT_CANCELED; returning false skips the superclass
            // handling of the key.
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * true copies the edit box into note; false enables the box and shows note in it.
     */
    private void syncNote(boolean bWrite) {

        if (bWrite)
            note = noteEdit.getText().toString();
        else {
            noteEdit.setEnabled(true);
            noteEdit.setText(note);
        }
    }


}
