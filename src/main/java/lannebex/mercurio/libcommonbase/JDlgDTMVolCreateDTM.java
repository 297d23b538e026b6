/*
 * Lets the user pick, or create by name, the DTM projects to use as diff and spian DTM of a volume
 * calculation, and stores the choice in a native options object. onCreate reads the options handle
 * and two excluded projects from the intent, fills one shared adapter from the native DTM library
 * for both spinners, and restores selections after recreation. The OK listener reads the checked
 * rows and rejects picking the same DTM twice. It asks before overwriting any DTM that already has
 * triangles, diff first and then spian through confirmSpianDtm, and commitAndFinish writes both
 * handles and returns RESULT_OK.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgDTMVolCreateDTM extends lannebex.mercurio.basesupport.ActionBarActivity {

    private CheckBox diffCheckBox;
    private CheckBox levCheckBox;
    protected Button levDtmButton;
    protected Button diffDtmButton;
    protected Button okButton;
    protected GSpinner levDtmSpinner;
    protected GSpinner diffDtmSpinner;
    /**
     * One adapter instance backs both spinners, so a DTM created from either button appears in
     * both lists.
     */
    PairArrayAdapter<Long> dtmAdapter;
    /**
     * Spinner positions restored from the saved state; only positions above 0 are applied again,
     * since fillDtmAdapter already selects position 0.
     */
    int savedLevPos;
    int savedDiffPos;
    /**
     * Native DTM handles picked at OK; 0 means the row was unchecked or its spinner had no
     * selection, and commitAndFinish passes 0 through as it is.
     */
    long spianDtm;
    long diffDtm;


    /**
     * Checked states applied to the checkboxes at the end of onCreate; they are read from the
     * saved state and written back by onSaveInstanceState.
     */
    boolean levChecked;
    boolean diffChecked;


    protected long meridDati = NativeLibGmw8flce.GetMeridDati();
    /**
     * Projects left out of the list so neither can be chosen as a target; both are set from the
     * intent extras.
     */
    protected long prjUsed = 0;
    protected long prjDiff = 0;
    /**
     * Native volume-calculation options object that commitAndFinish writes both chosen DTMs into.
     */
    protected long opzCalcVolHandle = 0;
    int calcType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.lcb_activity_mercurio_dtmvol_createdtm);


        // The intent must carry an extras bundle; getLong and getInt return 0 for a key that is
        // missing from it.
        prjUsed = getIntent().getExtras().getLong("pPrjUsed");
        prjDiff =getIntent().getExtras().getLong("pPrjDiff");
        opzCalcVolHandle =getIntent().getExtras().getLong("pOpzCalcVol");
        calcType = getIntent().getExtras().getInt("iType");

        diffCheckBox =  findViewById(R.id.dtmvoldata_createdtm_chkDiff);
        levCheckBox = findViewById(R.id.dtmvoldata_createdtm_chkLev);
        diffDtmButton = findViewById(R.id.dtmvoldata_createdtm_btnDiffDtm);
        levDtmButton = findViewById(R.id.dtmvoldata_createdtm_btnLevDtm);
        okButton = findViewById(R.id.dtmvoldata_createdtm_btnOk);
        diffDtmSpinner = findViewById(R.id.dtmvoldata_createdtm_spnDiffDtm);
        levDtmSpinner = findViewById(R.id.dtmvoldata_createdtm_spnLevDtm);



        diffDtmButton.setOnClickListener(diffClickListener);
        levDtmButton.setOnClickListener(levClickListener);
        okButton.setOnClickListener(okClickListener);

        diffCheckBox.setOnCheckedChangeListener(diffCheckedListener);
        levCheckBox.setOnCheckedChangeListener(levCheckedListener);


        // Each item pairs a display name with the native project handle as its value.
        dtmAdapter = new PairArrayAdapter<Long>(this, android.R.layout.simple_spinner_item);

        savedLevPos = 0;
        savedDiffPos = 0;
        levChecked = false;
        diffChecked = false;

        // Every start disables the controls and fills the DTM list; the checkbox listeners
        // enable them again when checked.
        {
            diffDtmSpinner.setEnabled(false);
            levDtmSpinner.setEnabled(false);
            diffDtmButton.setEnabled(false);
            levDtmButton.setEnabled(false);


            // With iType 104 the lev row is hidden, so only the diff DTM is offered; its controls
            // were already disabled above.
            if (calcType == 104)
            {
                levCheckBox.setVisibility(View.INVISIBLE);
                levDtmSpinner.setVisibility(View.INVISIBLE);
                levDtmButton.setVisibility(View.INVISIBLE);
            }


            fillDtmAdapter();
        }
        // After recreation the saved positions and checked flags replace the defaults set above.
        if(savedInstanceState != null)
        {

            savedDiffPos = savedInstanceState.getInt("iDiffDtm", 0);
            savedLevPos = savedInstanceState.getInt("iLevDtm", 0);

            diffChecked = savedInstanceState.getBoolean("bDiffDtm", false);
            levChecked = savedInstanceState.getBoolean("bLevDtm", false);
        }

        if(savedDiffPos > 0)
            diffDtmSpinner.setSelection(savedDiffPos);

        if(savedLevPos > 0)
            levDtmSpinner.setSelection(savedLevPos);

        // setChecked fires the checked listeners only when the state changes, so false leaves the
        // controls disabled as set above and true enables them.
        diffCheckBox.setChecked(diffChecked);
        levCheckBox.setChecked(levChecked);

    }


    void fillDtmAdapter()
    {
        // Clearing first makes repeated calls rebuild the list instead of appending duplicates.
        dtmAdapter.clear();

        long libDtm = NativeLibGmw8flce.GetLibDtm();
        int noPrjs = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(libDtm);
        for (int i = 0; i < noPrjs; i++)
        {
            long prj = NativeLibGmw3dtcl.LibDtm_GetDtmPrj(libDtm, i);

            // Skips the two projects passed in; e.g. with library projects A, B and C and prjUsed
            // equal to B, the list holds A and C.
            if ((prj == prjUsed) || (prj == prjDiff))
                continue;

            String dtmName  = NativeLibGmw3dtcl.DtmPrj_GetName(prj);
            dtmAdapter.addItem(dtmName, prj);

        }
        diffDtmSpinner.setAdapterItemValue(dtmAdapter);
        levDtmSpinner.setAdapterItemValue(dtmAdapter);

        // On an empty list nothing is selected, and the OK listener ignores a negative position.
        if(!dtmAdapter.isEmpty())
        {
            levDtmSpinner.setSelection(0);
            diffDtmSpinner.setSelection(0);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        // Positions are read from the spinners at save time, while the checked flags are stored as
        // the fields hold them.
        savedDiffPos = diffDtmSpinner.getSelectedItemPosition();
        savedLevPos = levDtmSpinner.getSelectedItemPosition();
        outState.putInt("iDiffDtm", savedDiffPos);
        outState.putInt("iLevDtm", savedLevPos);
        outState.putBoolean("bDiffDtm", diffChecked);
        outState.putBoolean("bLevDtm", levChecked);

        super.onSaveInstanceState(outState);
    }

    //   0 tutto bene --> ok
    //  -1 nome non valido
    //  -2 il nome  esiste già
    int checkDtmName(String name)
    {
        // Only the empty string is rejected here; a name made of spaces goes on to the duplicate
        // check.
        if(name.isEmpty())
            return -1;

        long libDtm = NativeLibGmw8flce.GetLibDtm();
        int noPrjs = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(libDtm);
        // Checks every project in the library, including prjUsed and prjDiff which the list hides,
        // and ignores case: with an existing "Terra", the name "TERRA" returns -2.
        for (int i = 0; i < noPrjs; i++)
        {
            long prj = NativeLibGmw3dtcl.LibDtm_GetDtmPrj(libDtm, i);

            String dtmName  = NativeLibGmw3dtcl.DtmPrj_GetName(prj);
            if(dtmName.equalsIgnoreCase(name))
                return -2;
        }
        return 0;
    }

    /**
     * Shows a name-entry dialog. A valid name creates the DTM in the native library, appends it to
     * the shared adapter and selects it in the given spinner, while an invalid one leads through
     * showRetryDialog back here. v is the clicked button or, on retry, the previous EditText, and
     * supplies the context.
     */
    public void showNewDtmDialog(final View v, final GSpinner spinner) {

        // The cast needs v to belong to an Activity, as both the buttons and the retry's EditText
        // do.
        Activity activity = (Activity)v.getContext();
        // Build an alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(R.string.DlgEditNewDtmName);
        alertDialogBuilder.setView(v);

        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0);
        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        lLayout.setLayoutParams(lp);
        lp.setMargins(30, 20, 30, 20);

        final EditText editText = new EditText(activity);
        editText.setLayoutParams(lp);
        editText.setText(new String(""));
        editText.setTag(v);
        editText.setSingleLine();
        editText.setSelection( editText.getText().length());

        lLayout.addView(editText);

        // This view replaces the one set above, since the builder keeps only the last setView.
        alertDialogBuilder.setView(lLayout);

        alertDialogBuilder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                String prjName = editText.getText().toString();


                // A result of 0 creates the DTM; -1 or -2 picks the warning message for the retry
                // dialog.
                int res = checkDtmName(prjName);
                if(res == 0)
                {
                    long prjPrv = 0;

                    long libDtm = NativeLibGmw8flce.GetLibDtm();
                    // prjPrv starts at 0 and is replaced by the handle the call returns, which
                    // becomes the adapter value.
                    prjPrv = NativeLibGmw3dtcl.LibDtm_AddDtm(libDtm, prjPrv, prjName);

                    dtmAdapter.addItem(prjName, prjPrv);
                    spinner.setAdapterItemValue(dtmAdapter);
                    // The new item is last, so with three existing items it lands at position 3
                    // and is selected.
                    spinner.setSelection(dtmAdapter.getCount()-1);
                }
                else
                {
                    int resId = 0;
                    if(res == -1)
                        resId = R.string.Dtms_NoLen;
                    else
                        resId = R.string.Dtms_NotUnique;

                    // The warning's OK reopens the name dialog for the same spinner, with an empty
                    // field.
                    showRetryDialog(editText, spinner, R.string.Warning, resId, true);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int id) {

                dialog.cancel();
            }
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Warning with a single OK button that reopens the name dialog; the typed name is not kept,
     * since showNewDtmDialog starts from empty text.
     */
    protected void showRetryDialog(final View view, final GSpinner spinner, int titleRes, int messageRes, boolean showYesNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setIcon(android.R.drawable.ic_dialog_alert);



        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                showNewDtmDialog(view, spinner);

            }

        });


        builder.create().show();
    }

    /**
     * Second confirmation step, reached once the diff DTM has no triangles or its overwrite was
     * accepted. If the spian DTM already has triangles, ask again; with checkTriangles false, Yes
     * then commits directly.
     */
    void confirmSpianDtm()
    {
        // A spian DTM with no triangles, or none chosen, needs no confirmation.
        if((spianDtm != 0) && (NativeLibGmw3dtcl.DtmPrj_GetNoTris(spianDtm)> 0))
        {
            showConfirmDialog(R.string.Warning, R.string.DtmCalcVol_Que2, true, false);
            return;
        }


        commitAndFinish();
    }

    void commitAndFinish()
    {
       // The choice reaches the caller only through the options object; the result intent carries
       // no extras.
       NativeLibGmw3dtcl.OpzCalcVol_SetDtmDiff(opzCalcVolHandle, diffDtm);
       NativeLibGmw3dtcl.OpzCalcVol_SetDtmSpian(opzCalcVolHandle, spianDtm);

        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

   /**
    * With showYesNo false the dialog has no buttons and only informs, and the user stays on this
    * screen. With Yes/No, No just closes the dialog, and Yes either runs the spian check
    * (checkTriangles true) or commits.
    */
   protected void showConfirmDialog(int titleRes, int messageRes, boolean showYesNo, final boolean checkTriangles) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        if (showYesNo) {
            builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (checkTriangles)
                        confirmSpianDtm();
                    else
                        commitAndFinish();
                }
            });
            builder.setNegativeButton(R.string.MsgResNo, null);
        }
        builder.show();
    }

    //###############################################################
    // Gestione Tastiera
    //###############################################################
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back leaves without writing anything to the options object, though DTMs already created
        // from the name dialog stay in the native library; returning true stops the default back
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, resultIntent);
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both add buttons open the same name dialog and differ only in the spinner that receives the
     * new DTM.
     */
    ThrottledClickListener diffClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v)
        {
            showNewDtmDialog(v, diffDtmSpinner);
        }
    };

    ThrottledClickListener levClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            showNewDtmDialog(v, levDtmSpinner);
        }
    };

    ThrottledClickListener okClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // Both handles are reset on each press, so an unchecked row always yields 0.
            diffDtm = 0;
            spianDtm = 0;
            if(diffCheckBox.isChecked())
            {
                int pos = diffDtmSpinner.getSelectedItemPosition();
                // A negative position means the spinner has no selection, e.g. an empty list, and
                // leaves the handle at 0.
                if(pos >= 0)
                    diffDtm = dtmAdapter.getItemValue(pos);
            }

            if(levCheckBox.isChecked())
            {
                int pos = levDtmSpinner.getSelectedItemPosition();
                if(pos >= 0)
                    spianDtm = dtmAdapter.getItemValue(pos);
            }

            // The same DTM cannot be both targets; two zeros pass, so with neither row checked the
            // press commits 0 for both.
            if((diffDtm == spianDtm) && (diffDtm != 0))
            {
                showConfirmDialog(R.string.Warning, R.string.DtmCalcVol_DtmMustDiff, false, false); // messaggio informativo
                return;
            }

            // The diff DTM is checked first and the spian DTM later in confirmSpianDtm, so an
            // existing DTM with triangles is never overwritten without a Yes.
            if((diffDtm != 0) && (NativeLibGmw3dtcl.DtmPrj_GetNoTris(diffDtm)> 0))
            {
                // Yes here continues to confirmSpianDtm instead of committing, so the spian DTM
                // still gets its own check.
                showConfirmDialog(R.string.Warning, R.string.DtmCalcVol_Que1, true, true);
                return;
            }


            // Diff DTM absent or without triangles: go straight to the spian check.
            confirmSpianDtm();
        }
    };

    /**
     * Each checkbox enables or disables only its own spinner and add button.
     */
    CompoundButton.OnCheckedChangeListener diffCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            diffDtmSpinner.setEnabled(isChecked);
            diffDtmButton.setEnabled(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener levCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            levDtmSpinner.setEnabled(isChecked);
            levDtmButton.setEnabled(isChecked);
        }
    };

}
