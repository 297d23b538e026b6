/*
 * Edits the layered-measurement options held in the native object whose handle arrives as
 * pMisStratiOption, and carries two other handles, pPunPfc and pPtDaSelezAr, through unchanged.
 * onCreate fills the three spinners with fixed item lists and loads every control from the options
 * object. Forward runs validateFields, which writes the controls back into that object only if
 * every check passes, and then returns RESULT_OK. The Back button and the hardware back key both
 * return RESULT_CANCELED without writing anything. All three handles go back in the result intent
 * and are kept in the saved-state bundle across recreation.
 */
package lannebex.mercurio.topmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

public class JDlgPFCStrati_Opz1 extends BaseCommActivity
{
    Spinner measSpinner;
    Spinner collSpinner;
    GEditInt numStratiEdit;
    Spinner seqSpinner;
    GEditTSDist tollLinEdit;
    GEditTSAngle tollAngEdit;
    Button backButton;
    Button fwdButton;

    /**
     * Native handles passed in by the caller; only misStratiOption is written through, and all
     * three handle values are handed back as received.
     */
    long punPfc;
    long ptDaSelezAr;
    long misStratiOption;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ltm_activity_mercurio_pfcstrati_opz1);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        measSpinner = (Spinner) findViewById(R.id.acqtopopfcstratiopt1_spnMeas);
        collSpinner = (Spinner) findViewById(R.id.acqtopopfcstratiopt1_spnColl);
        numStratiEdit = (GEditInt) findViewById(R.id.acqtopopfcstratiopt1_edtNumStrati);
        seqSpinner = (Spinner) findViewById(R.id.acqtopopfcstratiopt1_spnSeq);
        tollLinEdit = (GEditTSDist) findViewById(R.id.acqtopopfcstratiopt1_edtTollLin);
        tollAngEdit = (GEditTSAngle) findViewById(R.id.acqtopopfcstratiopt1_edtTollAng);
        backButton = (Button) findViewById(R.id.acqtopopfcstratiopt1_btnBack);
        fwdButton = (Button) findViewById(R.id.acqtopopfcstratiopt1_btnFwd);

        backButton.setOnClickListener(backListener);
        fwdButton.setOnClickListener(fwdListener);

        String spinner_To_00_13 = getResources().getString(R.string.acqtopopfcstratiopt1_spnMeas_Dir);
        String spinner_To_2_15 = getResources().getString(R.string.acqtopopfcstratiopt1_spnMeas_DirCap);

        // Item order matters: the spinner position is used directly as the native measurement-type
        // value, both when loading and when saving.
        String[] items = new String[]{ spinner_To_00_13, spinner_To_2_15 };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        measSpinner.setAdapter(adapter);

        String to_00_2 = getResources().getString(R.string.acqtopopfcdircapopt_spnColl_Auto);
        String to_0_4 = getResources().getString(R.string.acqtopopfcdircapopt_spnColl_AutoMan);
        String to_1_2 = getResources().getString(R.string.acqtopopfcdircapopt_spnColl_Man);

        // Positions 0, 1 and 2 of this list are stored directly as the native collimation-type
        // value.
        String[] items2 = new String[]{ to_00_2, to_0_4, to_1_2 };

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items2);
        collSpinner.setAdapter(adapter2);

        String to_1 = getResources().getString(R.string.acqtopopfcstratiopt1_spnSeq_1);
        String to_2 = getResources().getString(R.string.acqtopopfcstratiopt1_spnSeq_2);
        String to_3 = getResources().getString(R.string.acqtopopfcstratiopt1_spnSeq_3);
        String to_4 = getResources().getString(R.string.acqtopopfcstratiopt1_spnSeq_4);

        // Positions 0 to 3 of this list are stored directly as the native layer-sequence value.
        String[] items3 = new String[]{ to_1, to_2, to_3, to_4 };

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items3);
        seqSpinner.setAdapter(adapter3);

        // Handles come from the intent extras on first start and from the bundle after recreation;
        // a missing handle becomes 0.
        if(savedInstanceState == null)
        {
            punPfc = getIntent().getLongExtra("pPunPfc", 0);
            ptDaSelezAr = getIntent().getLongExtra("pPtDaSelezAr", 0);
            misStratiOption = getIntent().getLongExtra("pMisStratiOption", 0);
        }
        else
        {
            punPfc = savedInstanceState.getLong("pPunPfc", 0);
            ptDaSelezAr = savedInstanceState.getLong("pPtDaSelezAr", 0);
            misStratiOption = savedInstanceState.getLong("pMisStratiOption", 0);
        }

        //imposto valori di default
        measSpinner.setSelection(NativeLibGmw9obbp.CMisStratiOption_GetTipoMisura(misStratiOption));
        // Like the measurement spinner, each stored native value is used as the spinner position,
        // so it is expected to lie in 0..2 here and in 0..3 for the sequence spinner.
        collSpinner.setSelection(NativeLibGmw9obbp.CMisStratiOption_GetTipoColimaz(misStratiOption));
        numStratiEdit.setValue(NativeLibGmw9obbp.CMisStratiOption_GetNumStrati(misStratiOption));
        seqSpinner.setSelection(NativeLibGmw9obbp.CMisStratiOption_GetSequenzStrati(misStratiOption));
        tollLinEdit.setValue(NativeLibGmw9obbp.CMisStratiOption_GetTollStratiL(misStratiOption));
        tollAngEdit.setValue(NativeLibGmw9obbp.CMisStratiOption_GetTollStratiA(misStratiOption));
    }

    /**
     * Only the three handles are saved; the option values themselves live in the native object.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("pPunPfc", punPfc);
        savedInstanceState.putLong("pPtDaSelezAr", ptDaSelezAr);
        savedInstanceState.putLong("pMisStratiOption", misStratiOption);
    }

    /**
     * Back leaves misStratiOption untouched, because values are written only inside
     * validateFields; the caller still receives the three handles.
     */
    ThrottledClickListener backListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            Intent intdata = new Intent();
            intdata.putExtra("pPunPfc", punPfc);
            intdata.putExtra("pPtDaSelezAr", ptDaSelezAr);
            intdata.putExtra("pMisStratiOption", misStratiOption);

            JDlgPFCStrati_Opz1.this.setResult(RESULT_CANCELED, intdata);

            finish();
        }
    };

    ThrottledClickListener fwdListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // The result is set and the activity closes only when every field passes; otherwise
            // the dialog stays open.
            if(validateFields())
            {
                Intent intdata = new Intent();
                intdata.putExtra("pPunPfc", punPfc);
                intdata.putExtra("pPtDaSelezAr", ptDaSelezAr);
                intdata.putExtra("pMisStratiOption", misStratiOption);

                JDlgPFCStrati_Opz1.this.setResult(RESULT_OK, intdata);

                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key behaves exactly like the Back button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intdata = new Intent();
            intdata.putExtra("pPunPfc", punPfc);
            intdata.putExtra("pPtDaSelezAr", ptDaSelezAr);
            intdata.putExtra("pMisStratiOption", misStratiOption);

            JDlgPFCStrati_Opz1.this.setResult(RESULT_CANCELED, intdata);

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks all three edits for emptiness first and then for validity, stopping at the first
     * failure; only when every check passes are the six values written into the native options
     * object, so a failed check leaves it unchanged, and the return value tells whether the write
     * happened.
     */
    protected boolean validateFields()
    {
        String error = getString(R.string.ToastMsg_EmptyFields);
        if (!numStratiEdit.checkNotEmpty(error))
            return false;

        if (!tollLinEdit.checkNotEmpty(error))
            return false;

        if (!tollAngEdit.checkNotEmpty(error))
            return false;

        error = getString(R.string.ToastMsg_NoValidNumStrati);
        if (!numStratiEdit.checkValid(error))
            return false;

        error = getString(R.string.ToastMsg_NoValidNToll);
        if (!tollLinEdit.checkValid(error))
            return false;

        if (!tollAngEdit.checkValid(error))
            return false;

        // The integer edit's value is narrowed to int for the native setter.
        NativeLibGmw9obbp.CMisStratiOption_SetNumStrati(misStratiOption, (int)numStratiEdit.getValue());
        NativeLibGmw9obbp.CMisStratiOption_SetSequenzStrati(misStratiOption, seqSpinner.getSelectedItemPosition());
        NativeLibGmw9obbp.CMisStratiOption_SetTollStratiL(misStratiOption, tollLinEdit.getValue());
        NativeLibGmw9obbp.CMisStratiOption_SetTollStratiA(misStratiOption, tollAngEdit.getValue());

        // Spinner positions are stored as the native values, mirroring how onCreate turns those
        // values back into positions.
        NativeLibGmw9obbp.CMisStratiOption_SetTipoMisura(misStratiOption, measSpinner.getSelectedItemPosition());
        NativeLibGmw9obbp.CMisStratiOption_SetTipoColimaz(misStratiOption, collSpinner.getSelectedItemPosition());

        return true;
    }

}
