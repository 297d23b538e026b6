package lannebex.mercurio.topmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

/**
 * Options dialog for the caller's measurement options. All edits go through the native handle
 * misStratiOption. Both handles are returned unchanged in the result intent, and RESULT_OK is set
 * only after validateAndApply succeeds.
 */
public class JDlgPFCDirCap_Opz extends BaseCommActivity {

	// Controlli della maschera
	Spinner collimTypeSpinner;
	GEditInt numCollEdit;
	Spinner memberSpinner;
	Spinner sequenceSpinner;
	GEditTSDist tollLinEdit;
	GEditTSAngle tollAngEdit;
	GEditInt numRepEdit;
	Button cancelButton;
	Button okButton;

	/**
	 * Both handles belong to the caller. This activity reads and writes through them but never
	 * creates them.
	 */
	long misStratiOption;	// handle del gmwobbp
	long punPfc;	// handle pun del ptfeaturecenter

	TextView.OnEditorActionListener editorActionListener =
	new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

				// Aggiorna lo stato di abilitazione dei campi
				updateFieldStates();
			}
			// Returning false keeps the default IME action, such as moving focus or closing the
			// keyboard.
			return false;
		}
	};
	AdapterView.OnItemSelectedListener memberSelectedListener =
	new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			updateFieldStates();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Carica il layout associato alla Activity (tramite il Parser XML)
		setContentView(R.layout.ltm_activity_mercurio_pfcdircap_opz);

		//Nasconde la tastiera software automaticamente
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Recupera i riferimenti ai controlli della form
		collimTypeSpinner = (Spinner)findViewById(R.id.acqtopopfcdircapopt_spnColl);
		numCollEdit = (GEditInt)findViewById(R.id.acqtopopfcdircapopt_edtNumColl);
		memberSpinner = (Spinner)findViewById(R.id.acqtopopfcdircapopt_spnMem);
		sequenceSpinner = (Spinner)findViewById(R.id.acqtopopfcdircapopt_spnSeq);
		tollLinEdit = (GEditTSDist)findViewById(R.id.acqtopopfcdircapopt_edtTollLin);
		tollAngEdit = (GEditTSAngle)findViewById(R.id.acqtopopfcdircapopt_edtTollAng);
		numRepEdit = (GEditInt)findViewById(R.id.acqtopopfcdircapopt_edtNumRep);
		cancelButton = (Button)findViewById(R.id.acqtopopfcdircapopt_btnCanc);
		okButton = (Button)findViewById(R.id.acqtopopfcdircapopt_btnOk);

		// Crea i listeners sui controlli
		numCollEdit.setOnEditorActionListener(editorActionListener);
		memberSpinner.setOnItemSelectedListener(memberSelectedListener);
		cancelButton.setOnClickListener(cancelClickListener);
		okButton.setOnClickListener(okClickListener);

		// Inizializza il contenuto della combo di tipo collimazione
		String[] arraySpinner = new String[] {
				getResources().getString(R.string.acqtopopfcdircapopt_spnColl_Auto),
				getResources().getString(R.string.acqtopopfcdircapopt_spnColl_AutoMan),
				getResources().getString(R.string.acqtopopfcdircapopt_spnColl_Man)
			};
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_dropdown_item, arraySpinner);
		collimTypeSpinner.setAdapter(adapter);

		// Inizializza il contenuto della combo di tipo membro
		arraySpinner = new String[] {
				getResources().getString(R.string.acqtopopfcdircapopt_spnMem_All),
				getResources().getString(R.string.acqtopopfcdircapopt_spnMem_Av)
			};
		adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_dropdown_item, arraySpinner);
		memberSpinner.setAdapter(adapter);

		// Inizializza il contenuto della combo di tipo sequenza
		arraySpinner = new String[] {
				getResources().getString(R.string.acqtopopfcdircapopt_spnSeq_1),
				getResources().getString(R.string.acqtopopfcdircapopt_spnSeq_2),
				getResources().getString(R.string.acqtopopfcdircapopt_spnSeq_3)
			};
		adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_dropdown_item, arraySpinner);
		sequenceSpinner.setAdapter(adapter);

		// alla prima creazione legge gli handle dall'intent
		if (savedInstanceState == null) {

			// A missing extra leaves the handle at 0, and every native getter below is then called
			// with 0.
			punPfc = getIntent().getLongExtra("pPunPfc", 0);
			misStratiOption = getIntent().getLongExtra("pMisStratiOption", 0);
		}
		else {
			punPfc = savedInstanceState.getLong("pPunPfc", 0);
			misStratiOption = savedInstanceState.getLong("pMisStratiOption", 0);
		}

		// Inizializza i campi dai valori del gmwobbp
		int numMisure = NativeLibGmw9obbp.CMisStratiOption_GetNumMisure(misStratiOption);
		int numCollim = NativeLibGmw9obbp.CMisStratiOption_GetNumCollimaz(misStratiOption);
		
		int tipoCollim = NativeLibGmw9obbp.CMisStratiOption_GetTipoColimaz(misStratiOption);
		collimTypeSpinner.setSelection(tipoCollim);
		
		int sequenzSngPt = NativeLibGmw9obbp.CMisStratiOption_GetSequenzSngPt(misStratiOption);
		sequenceSpinner.setSelection(sequenzSngPt);
		
		double tollCollimL = NativeLibGmw9obbp.CMisStratiOption_GetTollCollimL(misStratiOption);
		tollLinEdit.setValue(tollCollimL);
		
		double tollCollimA = NativeLibGmw9obbp.CMisStratiOption_GetTollCollimA(misStratiOption);
		tollAngEdit.setValue(tollCollimA);
		
		int numRipetCol = NativeLibGmw9obbp.CMisStratiOption_GetNumRipetCol(misStratiOption);
		numRepEdit.setValue(numRipetCol);

		// This maps the native counts back to the two member modes. Example: 1 measure with 3
		// collimations shows member 1 and 3 in the field. 3 measures with 1 collimation shows
		// member 0 and 3. A pair such as 2 measures with 2 collimations falls to member 0 and
		// shows only numMisure.
		if (numMisure == 1 && numCollim > 1)
		{
			memberSpinner.setSelection(1);
			numCollEdit.setValue(numCollim);
		}
		else
		{
			memberSpinner.setSelection(0);
			numCollEdit.setValue(numMisure);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("pPunPfc", punPfc);
		outState.putLong("pMisStratiOption", misStratiOption);
	}

	/**
	 * Aggiorna lo stato di abilitazione dei campi in base al numero di collimazioni e al membro scelto
	 */
	protected void updateFieldStates() {

		// An empty field counts as not multiple. At 1 or less, the member, sequence and repetition
		// controls are all disabled. Above 1, member 0 enables only the sequence and member 1
		// enables only the repetitions.
		boolean numMultiple = !numCollEdit.isTextEmpty() && (int)numCollEdit.getValue() > 1;
		memberSpinner.setEnabled(numMultiple);
		boolean sequRip = memberSpinner.getSelectedItemPosition() == 0;
		sequenceSpinner.setEnabled(numMultiple && sequRip);
		numRepEdit.setEnabled(numMultiple && !sequRip);
		// Member 1 always writes sequence 0 in validateAndApply, so the spinner is reset to match.
		if (!sequRip) {	// pare che rimanga l'ultima sequenza scelta quindi forza la sequenza iniziale
			sequenceSpinner.setSelection(0);
		}
	}

	/**
	 * Back returns the same handles as Annulla and consumes the key, so super never handles it as
	 * well.
	 */
	@Override   // Se preme il tasto BACK esce come con Annulla
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			// premuto il tasto indietro del sistema -> come premere Annulla
			// Salva il risultato prima di uscire
			Intent data = new Intent();
			data.putExtra("pPunPfc", punPfc);
			data.putExtra("pMisStratiOption", misStratiOption);
			setResult(RESULT_CANCELED, data);
			finish();
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

    /// Verifica la validità dei campi e aggiorna le opzioni di misura del gmwobbp
    protected boolean validateAndApply()
    {
    	// Every check runs before the first native setter, so a failed check leaves the options
    	// untouched.
    	int indexMem = memberSpinner.getSelectedItemPosition();
    	
		String msg = getResources().getString(R.string.ToastMsg_EmptyFields);
    	// Controlla il campo numero collimazioni
        if (!numCollEdit.checkNotEmpty(msg)) {
			return false;
		}
		msg = getResources().getString(R.string.ToastMsg_NoValidNColl);
		if (!numCollEdit.checkPositive(msg)) {
			return false;
		}

		msg = getResources().getString(R.string.ToastMsg_EmptyFields);
		if (!tollLinEdit.checkNotEmpty(msg) || !tollAngEdit.checkNotEmpty(msg)) {
			return false;
		}
		msg = getResources().getString(R.string.ToastMsg_NoValidNToll);
		if (!tollLinEdit.checkPositive(msg) || !tollAngEdit.checkPositive(msg)) {
			return false;
		}
		
		// con collimazioni multiple sullo stesso membro controlla anche il numero di ripetizioni
    	if (numCollEdit.getValue() > 1 && indexMem == 1)
    	{
    		msg = getResources().getString(R.string.ToastMsg_EmptyFields);
    		if (!numRepEdit.checkNotEmpty(msg)) {
    			return false;
    		}
    		msg = getResources().getString(R.string.ToastMsg_NoValidNRipT);
    		if (!numRepEdit.checkPositive(msg)) {
    			return false;
    		}
    	}
    	
    	// aggiorna i campi del gmwobbp
    	NativeLibGmw9obbp.CMisStratiOption_SetTipoMisura(misStratiOption, 1);

    	// modifica il tipo collimazione
    	NativeLibGmw9obbp.CMisStratiOption_SetTipoColimaz(misStratiOption, collimTypeSpinner.getSelectedItemPosition());
    	
    	// Gestione del numero di collimazioni ...
    	if (numCollEdit.getValue() > 1 && indexMem ==  1)
    	{	
    		NativeLibGmw9obbp.CMisStratiOption_SetNumMisure(misStratiOption, 1);
			// le collimazioni all'interno della misura
			NativeLibGmw9obbp.CMisStratiOption_SetNumCollimaz(misStratiOption, (int)numCollEdit.getValue());
			// il numero di ripetizioni da effettuare
			NativeLibGmw9obbp.CMisStratiOption_SetNumRipetCol(misStratiOption, (int)numRepEdit.getValue());
			NativeLibGmw9obbp.CMisStratiOption_SetSequenzSngPt(misStratiOption, 0);
    	}
    	else
    	{
    		NativeLibGmw9obbp.CMisStratiOption_SetNumMisure(misStratiOption, (int)numCollEdit.getValue());
			NativeLibGmw9obbp.CMisStratiOption_SetNumCollimaz(misStratiOption, 1);	// la singola misura contiene solo una collimazione
			NativeLibGmw9obbp.CMisStratiOption_SetNumRipetCol(misStratiOption, 1);	// una sola ripetizione 
			NativeLibGmw9obbp.CMisStratiOption_SetSequenzSngPt(misStratiOption, sequenceSpinner.getSelectedItemPosition());
    	}
    	
    	NativeLibGmw9obbp.CMisStratiOption_SetTollCollimA(misStratiOption, tollAngEdit.getValue());
    	
    	NativeLibGmw9obbp.CMisStratiOption_SetTollCollimL(misStratiOption, tollLinEdit.getValue());
    	
    	// The layer tolerances reuse the collimation tolerances, and a single layer with sequence
    	// 0 is always written.
    	NativeLibGmw9obbp.CMisStratiOption_SetTollStratiA(misStratiOption, tollAngEdit.getValue());
    	
    	NativeLibGmw9obbp.CMisStratiOption_SetTollStratiL(misStratiOption, tollLinEdit.getValue());

    	NativeLibGmw9obbp.CMisStratiOption_SetNumStrati(misStratiOption, 1);
    	NativeLibGmw9obbp.CMisStratiOption_SetSequenzStrati(misStratiOption, 0);
    	
    	// nessun calcolo finale
    	NativeLibGmw9obbp.CMisStratiOption_SetEffettuaCalc(misStratiOption, false);

        return true;
    }

	/**
	 * Cancel never calls validateAndApply, so edits in the form are not written to the native
	 * options.
	 */
	ThrottledClickListener cancelClickListener =
			new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {

			// Salva il risultato prima di uscire
			Intent data = new Intent();
			data.putExtra("pPunPfc", punPfc);
			data.putExtra("pMisStratiOption", misStratiOption);
			setResult(RESULT_CANCELED, data);
			finish();
		}
	};

	ThrottledClickListener okClickListener =
			new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {

	        // If a check fails, the dialog stays open and no result is set.
	        if (validateAndApply())
	        {
	        	// Salva il risultato prima di uscire
	    		Intent data = new Intent();
				data.putExtra("pPunPfc", punPfc);
				data.putExtra("pMisStratiOption", misStratiOption);
				setResult(RESULT_OK, data);
				finish();
	        }
		}
	};

}
