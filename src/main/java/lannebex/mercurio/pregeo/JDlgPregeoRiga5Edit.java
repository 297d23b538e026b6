/*
 * An Android screen that edits one native riga record, whose handle arrives in the intent extra
 * "pRiga5". Rig_GetSpecRiga picks the layout: spec 0 shows two numeric fields plus computed north,
 * east and elevation, and any other spec shows one numeric field. Text watchers write each numeric
 * edit straight into the record and recompute coordinates, so the record changes while the user
 * types. A backup record made in onCreate lets cancel, the back key and the home arrow restore it.
 * OK validates, writes the fields, finishes with RESULT_OK, and onExit frees the backup.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Shared state is the two native handles below: riga is edited in place, and rigaOrig holds the
 * copy that cancel restores from.
 */
public class JDlgPregeoRiga5Edit extends ActionBarActivity {
    /* Controls */
    protected EditText    ptOssEdit;
    protected TextView    dato1Label;
    protected EditText    dato1Edit;
    protected TextView    dato2Label;
    protected EditText    dato2Edit;
    protected TextView    notaLabel;
    protected EditText    notaEdit;
    protected TextView    nordLabel;
    protected TextView    nordValue;
    protected TextView    estLabel;
    protected TextView    estValue;
    protected TextView    quotaLabel;
    protected TextView    quotaValue;
    protected Button      okButton;
    protected Button      cancelButton;

    /**
     * Dato 1 text changed listener
     */
    TextWatcher dato1Watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Writes into riga on every keystroke, before OK is pressed, which is why cancel must
            // copy the saved values back from rigaOrig. Because the watchers are attached before
            // showType5/showType5l fill the fields, those setText calls also run this code and
            // recalcCoords.
            final double dValue = NativeLibMercurio.parseDoubleOrDefault(s.toString());
            NativeLibGmw3dtct.Rig_SetDatoRea1(riga, dValue);
            recalcCoords();
        }
    };

    /**
     * Dato 2 text changed listener
     */
    TextWatcher dato2Watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Same live write-through as dato1Watcher, but for the second numeric value. Only the
            // type 5 layout fills or shows this field, so in type 5l it fires only on restored
            // instance state.
            final double dValue = NativeLibMercurio.parseDoubleOrDefault(s.toString());
            NativeLibGmw3dtct.Rig_SetDatoRea2(riga, dValue);
            recalcCoords();
        }
    };

    /**
     * onClick listener for ok button
     */
    ThrottledClickListener okClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View view) {
            // Spec 0 selects the two-value type 5 rules and anything else the single-value type 5l
            // rules. On a validation failure the save method has already shown a toast, and the
            // screen stays open.
            final boolean opOK = NativeLibGmw3dtct.Rig_GetSpecRiga(riga) == 0
                    ? saveType5()
                    : saveType5l();

            if (opOK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    /**
     * onClick listener for cancel button
     */
    ThrottledClickListener cancelClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View view) {
            // Restores the same four fields the backup copied: name, note and both numeric values.
            // recalcCoords then runs so the stored coordinates match the restored numbers, not the
            // abandoned edits.
            NativeLibGmw3dtct.Rig_SetLblNome1(riga, NativeLibGmw3dtct.Rig_GetLblNome1(rigaOrig));
            NativeLibGmw3dtct.Rig_SetLblMater(riga, NativeLibGmw3dtct.Rig_GetLblMater(rigaOrig));
            NativeLibGmw3dtct.Rig_SetDatoRea1(riga, NativeLibGmw3dtct.Rig_GetDatoRea1(rigaOrig));
            NativeLibGmw3dtct.Rig_SetDatoRea2(riga, NativeLibGmw3dtct.Rig_GetDatoRea2(rigaOrig));
            recalcCoords();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    //////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////
    protected long riga = 0;      // pRiga5
    /**
     * Allocated in onCreate with Rig_New and deleted in onExit. riga is never deleted here, so the
     * caller keeps ownership of it.
     */
    protected long rigaOrig = 0;  // pRiga5Orig

    //////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpg_activity_mercurio_riga5_edit);

        // Make sure the soft keyboard doesn't start automatically
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Assign variables
        ptOssEdit     = (EditText) findViewById(R.id.riga5edit_edtPtOss);
        dato1Label    = (TextView) findViewById(R.id.riga5edit_lblDato1);
        dato1Edit     = (EditText) findViewById(R.id.riga5edit_edtDato1);
        dato2Label    = (TextView) findViewById(R.id.riga5edit_lblDato2);
        dato2Edit     = (EditText) findViewById(R.id.riga5edit_edtDato2);
        notaLabel     = (TextView) findViewById(R.id.riga5edit_lblNota);
        notaEdit      = (EditText) findViewById(R.id.riga5edit_edtNota);
        nordLabel     = (TextView) findViewById(R.id.riga5edit_lblNord);
        nordValue     = (TextView) findViewById(R.id.riga5edit_lblNordVal);
        estLabel      = (TextView) findViewById(R.id.riga5edit_lblEst);
        estValue      = (TextView) findViewById(R.id.riga5edit_lblEstVal);
        quotaLabel    = (TextView) findViewById(R.id.riga5edit_lblQuota);
        quotaValue    = (TextView) findViewById(R.id.riga5edit_lblQuotaVal);
        okButton      = (Button) findViewById(R.id.riga5edit_btnOk);
        cancelButton  = (Button) findViewById(R.id.riga5edit_btnCanc);

        // Attach event handlers
        dato1Edit.addTextChangedListener(dato1Watcher);
        dato2Edit.addTextChangedListener(dato2Watcher);
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        // Falls back to 0 when the extra is missing; nothing below checks for that value before
        // using it as a handle.
        riga = getIntent().getLongExtra("pRiga5", 0); // by default expect riga pointer
        // Spec 0 marks the type 5 layout with coordinates; the same test is repeated in
        // recalcCoords and in the OK listener.
        final boolean registerUnregistered = NativeLibGmw3dtct.Rig_GetSpecRiga(riga) == 0;

        if (registerUnregistered) {
            showType5();
        } else {
            showType5l();
        }

        // Runs after showType5/showType5l, so texts saved in the bundle overwrite the values just
        // read from riga. Each restored setText on a numeric field fires its watcher and writes
        // that text back into riga.
        if (savedInstanceState != null) {
            /* Recover stored valued after application is recalled */
            rigaOrig = savedInstanceState.getLong("pRiga5Orig");
            ptOssEdit.setText(savedInstanceState.getString("sPtOss"));
            dato1Edit.setText(savedInstanceState.getString("sDato1"));
            dato2Edit.setText(savedInstanceState.getString("sDato2"));
            notaEdit.setText(savedInstanceState.getString("sNota"));
            nordValue.setText(savedInstanceState.getString("sNord"));
            estValue.setText(savedInstanceState.getString("sEst"));
            quotaValue.setText(savedInstanceState.getString("sQuota"));
        } else {
            /* Make backup of riga before we use it. */
            rigaOrig = NativeLibGmw3dtct.Rig_New();
            NativeLibGmw3dtct.Rig_SetLblMater(rigaOrig, NativeLibGmw3dtct.Rig_GetLblMater(riga));
            NativeLibGmw3dtct.Rig_SetLblNome1(rigaOrig, NativeLibGmw3dtct.Rig_GetLblNome1(riga));
            NativeLibGmw3dtct.Rig_SetDatoRea1(rigaOrig, NativeLibGmw3dtct.Rig_GetDatoRea1(riga));
            NativeLibGmw3dtct.Rig_SetDatoRea2(rigaOrig, NativeLibGmw3dtct.Rig_GetDatoRea2(riga));
        }
    }


    /**
     * Sets up the form for a type 5 line
     */
    protected void showType5() {
        // Every widget hidden by showType5l is made visible again, so both setup methods leave a
        // consistent form whichever one ran.
        setTitle(getResources().getString(R.string.Riga5Edit_LblMainType5));
        dato1Label.setText(getResources().getString(R.string.Riga5Edit_LblDato1Type5));

        dato2Label.setVisibility(View.VISIBLE);
        dato2Edit.setVisibility(View.VISIBLE);

        nordLabel.setVisibility(View.VISIBLE);
        estLabel.setVisibility(View.VISIBLE);
        quotaLabel.setVisibility(View.VISIBLE);

        nordValue.setVisibility(View.VISIBLE);
        estValue.setVisibility(View.VISIBLE);
        quotaValue.setVisibility(View.VISIBLE);

        ptOssEdit.setText(NativeLibGmw3dtct.Rig_GetLblNome1(riga));
        // formatDouble is called with arguments 0 and 3 here and for every other displayed number
        // in this class.
        dato1Edit.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtct.Rig_GetDatoRea1(riga), 0, 3));
        dato2Edit.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtct.Rig_GetDatoRea2(riga), 0, 3));
        notaEdit.setText(NativeLibGmw3dtct.Rig_GetLblMater(riga));

        // Y is shown as north, X as east and Z as elevation. These are the coordinates already
        // stored on riga, not a fresh calculation.
        nordValue.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(riga), 0, 3));
        estValue.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(riga), 0, 3));
        quotaValue.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(riga), 0, 3));
    }

    /**
     * Sets up the form for a type 5l line, hiding the second value and the coordinates
     */
    protected void showType5l() {
        setTitle(getResources().getString(R.string.Riga5Edit_LblMainType5l));
        // Uses the title string as the first field's label, so the title and the label read the
        // same in this layout.
        dato1Label.setText(getResources().getString(R.string.Riga5Edit_LblMainType5l));

        // INVISIBLE hides these views but keeps their layout space. dato2Edit is not filled here,
        // so it keeps whatever text it already had.
        dato2Label.setVisibility(View.INVISIBLE);
        dato2Edit.setVisibility(View.INVISIBLE);

        nordLabel.setVisibility(View.INVISIBLE);
        estLabel.setVisibility(View.INVISIBLE);
        quotaLabel.setVisibility(View.INVISIBLE);

        nordValue.setVisibility(View.INVISIBLE);
        estValue.setVisibility(View.INVISIBLE);
        quotaValue.setVisibility(View.INVISIBLE);

        ptOssEdit.setText(NativeLibGmw3dtct.Rig_GetLblNome1(riga));
        dato1Edit.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtct.Rig_GetDatoRea1(riga), 0, 3));
        notaEdit.setText(NativeLibGmw3dtct.Rig_GetLblMater(riga));
    }

    /**
     * For type 5 lines, recomputes the coordinates and shows them ("---" if the calculation fails).
     */
    protected void recalcCoords() {
        // Only spec 0 records get coordinates; for other specs this method does nothing.
        final boolean prLR = NativeLibGmw3dtct.Rig_GetSpecRiga(riga) == 0;
        if (prLR) {
            // Clears the stored coordinates and then runs the single-line calculation on a
            // calculator created for this call only. The calculator is deleted afterwards on both
            // the success and failure paths.
            NativeLibGmw2dtgn.Egn_AnnullaCoor(riga);
            final long calcPregeo = NativeLibGmw4dsgn.CalcRighePregeo_New();

            if (NativeLibGmw4dsgn.CalcRighePregeo_CalcolaSngRiga45(calcPregeo, riga)) {
                nordValue.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(riga), 0, 3));
                estValue.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(riga), 0, 3));
                quotaValue.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(riga), 0, 3));
            } else {
                // These placeholder texts are also what onSaveInstanceState stores and later
                // restores when the calculation failed.
                nordValue.setText("---");
                estValue.setText("---");
                quotaValue.setText("---");
            }
            NativeLibGmw4dsgn.CalcRighePregeo_Delete(calcPregeo);
        }
    }

    /**
     * Validates the type 5 form and stores the values in riga.
     */
    protected boolean saveType5() {
        // The name check below reads as empty OR (FControlloNome not -1 AND no "PF" prefix),
        // because && binds tighter than ||. For example, "PF1" passes whatever FControlloNome
        // returns, while an empty name always fails.
        final String pOss       = ptOssEdit.getText().toString();
        final String sNota      = notaEdit.getText().toString();
        final double dDato1     = NativeLibMercurio.parseDoubleOrDefault(dato1Edit.getText().toString());
        final double dDato2     = NativeLibMercurio.parseDoubleOrDefault(dato2Edit.getText().toString());

        // Check pOss
        if (pOss.isEmpty() || NativeLibGmw5stct.FControlloNome(pOss) != -1 && !pOss.startsWith("PF")) {
            CustomToast.makeCadToastPlain(this, R.string.ToastMsgRiga5NomeLength, Toast.LENGTH_LONG).show();
            return false;
        }

        // Check nota
        if (sNota.length() > 40) {
            // Reached only for notes longer than 40 characters; exactly 40 is accepted.
            CustomToast.makeCadToastPlain(this, R.string.ToastMsgRiga5NotaLength, Toast.LENGTH_LONG).show();
            return false;
        }

        // Check numeric values
        if (dDato1 >= 10000 || dDato1 <= -10000) {
            // Both bounds are exclusive: 9999.999 and -9999.999 pass, while 10000 and -10000 are
            // rejected. Text that does not parse becomes parseDoubleOrDefault's default before
            // this check.
            CustomToast.makeCadToastPlain(this, R.string.ToastMsgRiga5Dato1Err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (dDato2 >= 10000 || dDato2 <= -10000) {
            CustomToast.makeCadToastPlain(this, R.string.ToastMsgRiga5Dato2Err, Toast.LENGTH_LONG).show();
            return false;
        }

        // Fields are written only after every check passes, although the watchers have already
        // written both numbers into riga during typing.
        NativeLibGmw3dtct.Rig_SetLblNome1(riga, pOss);
        NativeLibGmw3dtct.Rig_SetLblMater(riga, sNota);
        NativeLibGmw3dtct.Rig_SetDatoRea1(riga, dDato1);
        NativeLibGmw3dtct.Rig_SetDatoRea2(riga, dDato2);
        // Recomputes the coordinates from the values just written, so riga's coordinates match the
        // saved numbers when the activity returns RESULT_OK.
        recalcCoords(); // Recompute the coordinates
        return true;
    }

    /**
     * Validates the type 5l form and stores the values in riga.
     */
    protected boolean saveType5l() {
        final String pOss   = ptOssEdit.getText().toString();
        final String sNota  = notaEdit.getText().toString();
        // Only one numeric value is read, because this layout has no second field and no
        // coordinates.
        final double dDato1 = NativeLibMercurio.parseDoubleOrDefault(dato1Edit.getText().toString());

        // Check pOss
        if (pOss.isEmpty() || NativeLibGmw5stct.FControlloNome(pOss) != -1 && !pOss.startsWith("PF")) {
            CustomToast.makeCadToastPlain(this, R.string.ToastMsgRiga5NomeLength, Toast.LENGTH_LONG).show();
            return false;
        }

        // Check nota
        if (sNota.length() > 40) {
            CustomToast.makeCadToastPlain(this, R.string.ToastMsgRiga5NotaLength, Toast.LENGTH_LONG).show();
            return false;
        }

        // Check numberic values
        if (NativeLibMercurio.isAboveLimit(dDato1)) {
            // The range is decided by NativeLibMercurio.isAboveLimit rather than by the ±10000
            // bounds used for type 5.
            CustomToast.makeCadToastPlain(this, R.string.ToastMsgRiga5lDato1Err, Toast.LENGTH_LONG).show();
            return false;
        }

        NativeLibGmw3dtct.Rig_SetLblNome1(riga, pOss);
        NativeLibGmw3dtct.Rig_SetLblMater(riga, sNota);
        NativeLibGmw3dtct.Rig_SetDatoRea1(riga, dDato1);
        // No recalcCoords call is needed, because that method does nothing for non-zero spec
        // records.
        return true;
    }

    //////////////////////////////////////////////////
    // Events
    //////////////////////////////////////////////////
    /**
     * onSaveInstanceState------ saves form variables for later recovery
     * @param outState bundle to save
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the backup handle as a plain long, so the same native backup survives activity
        // recreation. Coordinate labels are saved as displayed text, including "---" after a
        // failed calculation.
        outState.putLong("pRiga5Orig", rigaOrig);
        outState.putString("sPtOss", ptOssEdit.getText().toString());
        outState.putString("sDato1", dato1Edit.getText().toString());
        outState.putString("sDato2", dato2Edit.getText().toString());
        outState.putString("sNota", notaEdit.getText().toString());
        outState.putString("sNord", nordValue.getText().toString());
        outState.putString("sEst", estValue.getText().toString());
        outState.putString("sQuota", quotaValue.getText().toString());
        super.onSaveInstanceState(outState);
    }


    /**
     * onKeyDown event
     *
     * @param keyCode the key code
     * @param event how the key was pressed
     * @return value to indicate the event was handled (false = unhandled)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Test if back key was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Runs the cancel path directly: the record is restored and the activity finishes. The
            // method then returns false rather than passing the key to the superclass.
            cancelClickListener.onThrottledClick(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onOptionsItemSelected event
     *
     * @param item the selected menu item
     * @return the flag indicating whether the event was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get selected menu item id
        int id = item.getItemId();

        // Check if back arrow selected
        if (id == android.R.id.home) {
            // The action bar home arrow uses the same restore-and-cancel path as the back key and
            // the cancel button.
            cancelClickListener.onThrottledClick(null);
            return true;   // handled
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Close activity, freeing allocated memory.
     * */
    @Override
    protected void onExit() {
        // Frees only the backup copy made by this screen; riga stays allocated for the caller that
        // passed it in.
        NativeLibGmw3dtct.Rig_Delete(rigaOrig);
        super.onExit();
    }
}
