/*
 * Dialog activity that collects a point defined by two read-only labels, two real values and a
 * name. It runs in one of two modes, chosen by the "bInput" extra. In normal mode, onCreate scans
 * the native row array of the context handle for the last type '4' row and the next type '5' row
 * after it, then fills the fields from those rows. In input mode, the labels and name come from
 * intent extras, and the two value fields become editable. Confirming validates the fields, then
 * either writes the name back to the type '5' row or returns the two values, and finishes with
 * RESULT_OK; the back key and home button finish with RESULT_CANCELED. findLastRiga4 must run
 * before findNextRiga5, because the second scan starts from the index the first leaves in
 * rigaIndex.
 */
package lannebex.mercurio.gpsmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

//------------------------------------------------------------------------------------------------------------
public class JDlgGpsAcqPtPregeo extends BaseCommActivity {

//------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgm_activity_mercurio_acqptpregeo);

        // Stops the soft keyboard from opening on its own when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        allinea1Edit = findViewById(R.id.acqptpregeo_edtAllinea1);
        allinea2Edit = findViewById(R.id.acqptpregeo_edtAllinea2);
        distEdit     = findViewById(R.id.acqptpregeo_edtDist);
        squadroEdit  = findViewById(R.id.acqptpregeo_edtSquadro);
        nameEdit     = findViewById(R.id.acqptpregeo_edtNome);
        confirmButton = findViewById(R.id.acqptpregeo_btncConf);

        confirmButton.setOnClickListener(confirmListener);

        // morePoints is not used in this class beyond being echoed back unchanged in the confirm
        // result.
        morePoints = getIntent().getBooleanExtra("bMorePoint", false);
        inputMode  = getIntent().getBooleanExtra("bInput", false);

        // Fetched before the branch below because findLastRiga4, findNextRiga5 and loadFields all
        // read the native row array through this handle.
        ctsHandle  = NativeLibGmw8flce.GetCCts();

        if(savedInstanceState == null)
        {
            // Normal mode finds both rows first, because loadFields needs both handles the two
            // scans set.
            if(!inputMode) {
                findLastRiga4();
                findNextRiga5();
                loadFields();
            }
            else {
                    // Input mode takes the labels and name from the caller; the two value fields
                    // keep their initial content and are left editable.
                    allinea1Edit.setText(getIntent().getStringExtra("sAlli1"));
                    allinea2Edit.setText(getIntent().getStringExtra("sAlli2"));
                    nameEdit.setText(getIntent().getStringExtra("sNome"));
                }
           }
        else {
                // On recreation the row handles and index are found again by rescanning, because
                // native pointers do not outlive the process. ctsHandle is not saved because it is
                // fetched again above.
                if(!inputMode) {
                    findLastRiga4();
                    findNextRiga5();
                }
                allinea1Edit.setText(savedInstanceState.getString("sCurrAlli1"));
                allinea2Edit.setText(savedInstanceState.getString("sCurrAlli2"));
                distEdit.setTextValue  (savedInstanceState.getString("sCurrDist"));
                squadroEdit.setTextValue(savedInstanceState.getString("sCurrSquadro"));
                nameEdit.setText(savedInstanceState.getString("sCurrNome"));
             }

       // In normal mode only the name can be changed, which matches confirm writing only the name
       // back to the type '5' row.
       allinea1Edit.setEnabled(false);
       allinea2Edit.setEnabled(false);
        distEdit.setEnabled(inputMode);
     squadroEdit.setEnabled(inputMode);
       nameEdit.setEnabled(true);
    }

//------------------------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The handles and index are stored, but onCreate rebuilds them by rescanning and reads
        // back only the five field texts.
        outState.putLong("pRiga"     , rigaHandle );
        outState.putLong("pRiga5"    , riga5Handle );
        outState.putInt("iRiga4"     , rigaIndex );
        outState.putString("sCurrAlli1"   , allinea1Edit.getText().toString() );
        outState.putString("sCurrAlli2"   , allinea2Edit.getText().toString() );
        outState.putString("sCurrDist"    , distEdit.getTextValue() );
        outState.putString("sCurrSquadro" , squadroEdit.getTextValue() );
        outState.putString("sCurrNome"    , nameEdit.getText().toString() );

        super.onSaveInstanceState(outState);
    }

    //------------------------------------------------------------------------------------------------------------
    public void findLastRiga4()
    {
        int i;

        // Scans backwards so the highest-indexed type '4' row wins. For example, row types
        // 4,5,4,5,5 give i = 2. If no type '4' row exists, the loop ends at i = -1 and rigaHandle
        // keeps its value, which is 0 on a fresh activity.
        for(i = (NativeLibGmw3dtct.Riga456_GetRigArSize(ctsHandle) - 1); i >= 0; i--)
        {
            if( NativeLibGmw3dtct.Riga456_GetTipoRiga(ctsHandle, i) !=  '4')
                continue;

            rigaHandle = NativeLibGmw3dtct.Riga456_GetRigAt(ctsHandle, i);
            break;
        }

        // Holds the found row's index, or -1 if none; findNextRiga5 continues from the index after
        // it.
        rigaIndex = i;
    }

//------------------------------------------------------------------------------------------------------------
    public void findNextRiga5()
    {
        // Without a type '4' row there is nothing to search after, so riga5Handle stays 0 and
        // loadFields clears the fields.
        if(rigaHandle == 0)
            return;

        int i, numRighe;

        // Pre-increments rigaIndex so the scan starts just after the type '4' row. Continuing the
        // example 4,5,4,5,5, the scan starts at 3 and stops there. The scan does not stop at a
        // later type '4' row.
        for(i = ++rigaIndex, numRighe = NativeLibGmw3dtct.Riga456_GetRigArSize(ctsHandle); i < numRighe; i++)
        {
            if( NativeLibGmw3dtct.Riga456_GetTipoRiga(ctsHandle, i) !=  '5')
                continue;

            riga5Handle = NativeLibGmw3dtct.Riga456_GetRigAt(ctsHandle, i);
            break;
        }

        // Ends as the type '5' row index, or as the array size when none was found.
        rigaIndex = i;
    }

//------------------------------------------------------------------------------------------------------------
    public void loadFields() {

        // Both rows are needed: the labels come from the type '4' row and the two real values from
        // the type '5' row.
        if (rigaHandle != 0 && riga5Handle != 0) {

            allinea1Edit.setText(NativeLibGmw3dtct.Rig_GetLblNome1( rigaHandle ));
            allinea2Edit.setText(NativeLibGmw3dtct.Rig_GetLblNome2( rigaHandle ));
            distEdit.setValue   (NativeLibGmw3dtct.Rig_GetDatoRea1( riga5Handle ));
            squadroEdit.setValue(NativeLibGmw3dtct.Rig_GetDatoRea2( riga5Handle ));
            // The suggested name comes from the context handle, not from either row.
            nameEdit.setText(NativeLibGmw3dtct.Cts_GetNextNomeRiga5( ctsHandle ));
        }
        else {
            allinea1Edit.setText(String.valueOf(""));
            allinea2Edit.setText(String.valueOf(""));
            // 1.7E200 marks a missing value
            distEdit.setValue(1.7E200);
            squadroEdit.setValue(1.7E200);
            nameEdit.setText(String.valueOf(""));
        }
    }

/*
 **************** CLICK ON CONTROL *****************************************************************
 */
    //================================ confirmListener ========================================================
    ThrottledClickListener confirmListener= new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {

            final String msg = getResources().getString(R.string.ToastMsgDataErr);

            // The && chain stops at the first failing check, so later fields are not checked, and
            // the dialog stays open until all three pass.
            if ((distEdit.checkValid(msg)) && (squadroEdit.checkValid(msg)) && (nameEdit.checkNotEmpty(msg))) {

                final Intent intent = new Intent();

                // In normal mode the entered name goes straight into label 1 of the type '5' row
                // in native data; if no such row was found, the name is only returned in the
                // intent.
                if (!inputMode) {
                    if (riga5Handle != 0) {

                        NativeLibGmw3dtct.Rig_SetLblNome1 ( riga5Handle ,nameEdit.getText().toString());
                   }
                }
                else {
                         // Input mode never scans for rows, so the two values go back to the
                         // caller as extras instead.
                         intent.putExtra("sDist", distEdit.getValue());
                         intent.putExtra("sSquadro", squadroEdit.getValue());
                }

                // Name, mode and morePoints are returned in both modes, letting the caller tell
                // which path produced the result.
                intent.putExtra("sNome"  , nameEdit.getText().toString() );
                intent.putExtra("bInput" , inputMode );
                intent.putExtra("bMorePoint", morePoints );

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

//------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back cancels: only bInput is returned, and nothing is written to the native rows.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);

        final Intent intent = new Intent();
        intent.putExtra("bInput" , inputMode );

        setResult(RESULT_CANCELED, intent);
        finish();
        return true;
    }

//------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar home button cancels in the same way as the back key.
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);

        final Intent intent = new Intent();
        intent.putExtra("bInput" , inputMode );

        setResult(RESULT_CANCELED, intent);
        finish();
        return true;
    }

    //------------------------------------------------------------------------------------------------------------
    protected GEditTxt  allinea1Edit;
    protected GEditTxt  allinea2Edit;
    protected GEditDist distEdit;
    protected GEditDist squadroEdit;
    protected GEditTxt  nameEdit;

    protected Button    confirmButton;

    /**
     * Context handle whose row array the two find methods scan.
     */
    protected long  ctsHandle;
    /**
     * Stays 0 when no type '4' row was found; loadFields and findNextRiga5 test this.
     */
    protected long  rigaHandle;
    protected long  riga5Handle;
    /**
     * Starts at -1; after the scans, holds the index where the last scan stopped.
     */
    protected int   rigaIndex = -1;
    protected boolean morePoints;
    protected boolean inputMode;
};
