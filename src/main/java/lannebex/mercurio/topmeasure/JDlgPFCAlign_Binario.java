/*
 * Shows and stores a rail alignment point set held by a native options object whose handle comes
 * from the launching intent under "pAlignOpt". The two spinners write the measure type and the
 * quote type into that object, then refreshValues reads back the computed width, slope and rail
 * quotes. The three code buttons open JDlgCodeManager, and onActivityResult puts the chosen code
 * into the matching description field by request code. The memorize button sends the three
 * descriptions to the native object and asks it to store the point; only on success does the
 * activity close with RESULT_OK, while Back always closes with RESULT_CANCELED.
 */
package lannebex.mercurio.topmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.libcommonbase.JDlgCodeManager;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

//==============================================================================================
public class JDlgPFCAlign_Binario extends BaseCommActivity {

	// widgets
	private Spinner measTypeSpinner;
	private GStaticDist widthField;
	private GStaticDouble slopeField;
	private Spinner quoteTypeSpinner;
	/**
	 * Six quote labels laid out as rows 1, mid and 2 by columns A and B; each refresh fills at
	 * most three of them, two rail quotes and one mid quote, and the rest show the unset marker.
	 */
	private GStaticQuote quote1A;
	private GStaticQuote quoteAM;
	private GStaticQuote quote2A;
	private GStaticQuote quote1B;
	private GStaticQuote quoteAB;
	private GStaticQuote quote2B;
	/**
	 * Description fields for rail 1, rail 2 and the axis, whose suggestion lists are loaded from
	 * and saved to the descriptions file named by StoreOpzGeneral_GetFileDesc.
	 */
	private JAutoFromFileDescrEditTextView rot1Field;
	private JAutoFromFileDescrEditTextView rot2Field;
	private JAutoFromFileDescrEditTextView axisField;
	private ImageButton code1Button;
	private ImageButton code2Button;
	private ImageButton codeAxisButton;
	private Button memButton;
	private Button backButton;

	// global
	private long alignOptionsHandle;
	/**
	 * Created in onCreate, used for the success sound in memorize, and released in onExit.
	 */
	private SoundPlayer soundPlayer;

	//---------------------------------------------------------------
	AdapterView.OnItemSelectedListener measTypeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The spinner position is passed on as the native measure type, so item order in
			// onCreate must match the native values; the refresh shows the width, slope and quotes
			// recomputed for the new type.
			NativeLibGmw9obbp.CAlignOptions_SetTypeBinMis(alignOptionsHandle, position);
			refreshValues();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	AdapterView.OnItemSelectedListener quoteTypeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Position 0 (the first quote-type item) makes refreshValues show the mid quote in the
			// AM label, and any other position uses the AB label.
			NativeLibGmw9obbp.CAlignOptions_SetTypeBinQuo(alignOptionsHandle, position);
			refreshValues();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	//---------------------------------------------------------------
	// Multi-button handler
	ThrottledClickListener codeClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			// These defaults stay in place only if the clicked view matches none of the three code
			// buttons.
			String sCodeSel = "";
			int idCode = 0;

			// Determine which button has been pushed
			switch (view.getId()) {
			case R.id.acqtopopfcalignbinario_btnCode1:
				sCodeSel = rot1Field.getText().toString();
				// Request codes 1000, 1001 and 1002 are matched again in onActivityResult to
				// choose which field receives the selected code.
				idCode = 1000;
				break;
			case R.id.acqtopopfcalignbinario_btnCode2:
				sCodeSel = rot2Field.getText().toString();
				idCode = 1001;
				break;
			case R.id.acqtopopfcalignbinario_btnCodeAxis:
				sCodeSel = axisField.getText().toString();
				idCode = 1002;
				break;
			}

			// A zero handle means no options object was found in the intent or saved state, so the
			// code picker is not opened.
			if (alignOptionsHandle != 0) {
				// The current field text is passed as "sCodeSel" so the picker can start from the
				// code already typed.
				Intent intent = new Intent(JDlgPFCAlign_Binario.this, JDlgCodeManager.class);
				intent.putExtra("sCodeSel", sCodeSel);
				startActivityForResult(intent, idCode);
			}
		}
	};

	// Memorizza
	ThrottledClickListener memClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			boolean stored;

			String r1Desc = rot1Field.getText().toString();
			String r2Desc = rot2Field.getText().toString();
			String axisDesc = axisField.getText().toString();

			// The descriptions are written to the native object before MemorizzaBinario, so the
			// stored point uses the text now on screen rather than the text loaded in onCreate.
			NativeLibGmw9obbp.CAlignOptions_SetPointNewDesR1(alignOptionsHandle, r1Desc);
			NativeLibGmw9obbp.CAlignOptions_SetPointNewDesR2(alignOptionsHandle, r2Desc);
			NativeLibGmw9obbp.CAlignOptions_SetPointNewDesAS(alignOptionsHandle, axisDesc);

			// MEM
			stored = NativeLibGmw9obbp.CAlignOptions_MemorizzaBinario(alignOptionsHandle);
			// When storing fails, nothing is recorded in the suggestion lists and the activity
			// stays open so the user can change the data and try again.
			if (stored) {
				//aggiorna auto-text
				rot1Field.recordUse(r1Desc);
				// Each field records its own text as used and then writes its suggestions to the
				// shared descriptions file, which keeps typed descriptions offered next time.
				rot1Field.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc()); // persistence
				rot2Field.recordUse(r2Desc);
				rot2Field.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc()); // persistence
				axisField.recordUse(axisDesc);
				axisField.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc()); // persistence
				// Sound feedback
				soundPlayer.playAcqPoint();
				// Chiude e termina
				Intent intent = new Intent();
				// RESULT_OK tells the caller that the point was stored; Back returns
				// RESULT_CANCELED for the same request.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	// Back
	ThrottledClickListener backClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	//---------------------------------------------------------------
	/** onCreate: inserisce tutti i dati */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.ltm_activity_mercurio_pfcalign_binario);
		// Inibisce la apertura automatica della tastiera software
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Initializes the soundPlayer!
		soundPlayer = new SoundPlayer();

		// Recupera i puntatori agli oggetti grafici costruiti
		measTypeSpinner = (Spinner)findViewById(R.id.acqtopopfcalignbinario_spnMeas);
		widthField = (GStaticDist)findViewById(R.id.acqtopopfcalignbinario_txtWidth);
		slopeField = (GStaticDouble)findViewById(R.id.acqtopopfcalignbinario_txtSlope);
		quoteTypeSpinner = (Spinner)findViewById(R.id.acqtopopfcalignbinario_spnQuote);
		quote1A = (GStaticQuote)findViewById(R.id.acqtopopfcalignbinario_txtQuote1A);
		quoteAM = (GStaticQuote)findViewById(R.id.acqtopopfcalignbinario_txtQuoteAM);
		quote2A = (GStaticQuote)findViewById(R.id.acqtopopfcalignbinario_txtQuote2A);
		quote1B = (GStaticQuote)findViewById(R.id.acqtopopfcalignbinario_txtQuote1B);
		quoteAB = (GStaticQuote)findViewById(R.id.acqtopopfcalignbinario_txtQuoteAB);
		quote2B = (GStaticQuote)findViewById(R.id.acqtopopfcalignbinario_txtQuote2B);
		rot1Field = (JAutoFromFileDescrEditTextView)findViewById(R.id.acqtopopfcalignbinario_edtRot1);
		rot2Field = (JAutoFromFileDescrEditTextView)findViewById(R.id.acqtopopfcalignbinario_edtRot2);
		axisField = (JAutoFromFileDescrEditTextView)findViewById(R.id.acqtopopfcalignbinario_edtAxis);
		code1Button = (ImageButton)findViewById(R.id.acqtopopfcalignbinario_btnCode1);
		code2Button = (ImageButton)findViewById(R.id.acqtopopfcalignbinario_btnCode2);
		codeAxisButton = (ImageButton)findViewById(R.id.acqtopopfcalignbinario_btnCodeAxis);
		memButton = (Button)findViewById(R.id.acqtopopfcalignbinario_btnMem);
		backButton = (Button)findViewById(R.id.acqtopopfcalignbinario_btnBack);

		// Attach Spinner Listeners
		measTypeSpinner.setOnItemSelectedListener(measTypeListener);
		quoteTypeSpinner.setOnItemSelectedListener(quoteTypeListener);
		// Attach Button Listeners
		code1Button.setOnClickListener(codeClickListener);		// Code Button 1
		code2Button.setOnClickListener(codeClickListener);		// Code Button 2
		codeAxisButton.setOnClickListener(codeClickListener);	// Code Button Axis
		memButton.setOnClickListener(memClickListener);			// Memorize Button
		backButton.setOnClickListener(backClickListener);		// Back Button

		// Spinner 1 Meas Type
		String[] items1 = {getResources().getString(R.string.acqtopopfcalignbinario_spnMeas_Prismi),
				getResources().getString(R.string.acqtopopfcalignbinario_spnMeas_Rotaia)};
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items1);
		measTypeSpinner.setAdapter(adapter1);
		// Spinner 2 Quote Type
		String[] items2 = {getResources().getString(R.string.acqtopopfcalignbinario_spnQuote_Av),
				getResources().getString(R.string.acqtopopfcalignbinario_spnQuote_Lower)};
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items2);
		quoteTypeSpinner.setAdapter(adapter2);

		// === Connect to the JNI Library ===
		// Passage Mode
		if (savedInstanceState == null) {
			// A fresh start reads the handle from the launching intent, while a recreated activity
			// reads it from the bundle written in onSaveInstanceState; both use key "pAlignOpt"
			// and fall back to 0.
			alignOptionsHandle = getIntent().getLongExtra("pAlignOpt", 0);
		} else {
			alignOptionsHandle = savedInstanceState.getLong("pAlignOpt", 0);
		}

		// Load the new point descriptions
		String rot1Desc = NativeLibGmw9obbp.CAlignOptions_GetNewDescR1(alignOptionsHandle);
		String rot2Desc = NativeLibGmw9obbp.CAlignOptions_GetNewDescR2(alignOptionsHandle);
		String axisDesc = NativeLibGmw9obbp.CAlignOptions_GetNewDescAS(alignOptionsHandle);
		rot1Field.setText(rot1Desc);
		rot2Field.setText(rot2Desc);
		axisField.setText(axisDesc);

		// Imposta tipo e suggerimenti
		rot1Field.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
		rot1Field.setSuggestionsAndText(this, rot1Desc, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		rot2Field.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
		rot2Field.setSuggestionsAndText(this, rot2Desc, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		// Rail fields use eEdit mode, while the axis field uses eMeasure mode.
		axisField.setType(JAutoFromFileDescrEditTextView.Mode.eMeasure);
		axisField.setSuggestionsAndText(this, axisDesc, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());

		// === Imposta i tipi selezionati ===
		int type = NativeLibGmw9obbp.CAlignOptions_GetTypeBinMis(alignOptionsHandle);
		// The native type values are used directly as spinner indices, which also shows the stored
		// choice instead of the default first item.
		measTypeSpinner.setSelection(type);
		type = NativeLibGmw9obbp.CAlignOptions_GetTypeBinQuo(alignOptionsHandle);
		quoteTypeSpinner.setSelection(type);

		// The initial refresh fills the labels before any user interaction.
		refreshValues();
	}
	//---------------------------------------------------------------
	/** Overriden method called on exiting */
	@Override
	protected void onExit() {
		// Release the sound player
		if (soundPlayer != null) {
			// The null check covers an exit that happens before onCreate has created the player.
			soundPlayer.release();
		}
		super.onExit();
	}
	//---------------------------------------------------------------
	/** Funzione di aggiornamento di tutti i dati */
	protected void refreshValues() {
		// Width and slope are read again on every refresh because both spinner choices can change
		// what the native object computes.
		widthField.setValue(NativeLibGmw9obbp.CAlignOptions_Binario_GetLarg(alignOptionsHandle));
		slopeField.setValue(NativeLibGmw9obbp.CAlignOptions_Binario_GetPend(alignOptionsHandle));
		// 1.7E200 marks a quote as not set
		quote1A.setValue(1.7E200);
		quote2A.setValue(1.7E200);
		quote1B.setValue(1.7E200);
		quote2B.setValue(1.7E200);
		quoteAM.setValue(1.7E200);
		quoteAB.setValue(1.7E200);

		// Assegna le quote alle rotaie
		double zA = NativeLibGmw9obbp.CAlignOptions_Binario_GetRot1Z(alignOptionsHandle);
		double zB = NativeLibGmw9obbp.CAlignOptions_Binario_GetRot2Z(alignOptionsHandle);
		// The higher rail quote goes in column A, for example rot1Z=10.50 and rot2Z=10.20 fills 1A
		// and 2B, while equal or lower rot1Z values fill 1B and 2A; the other pair keeps the unset
		// marker set just above.
		boolean zAinA = (zA > zB);
		if (zAinA) {
			quote1A.setValue(zA);
			quote2B.setValue(zB);
		} else {
			quote1B.setValue(zA);
			quote2A.setValue(zB);
		}
		// Quota centrale
		boolean zAinAC = (NativeLibGmw9obbp.CAlignOptions_GetTypeBinQuo(alignOptionsHandle) == 0);
		double zAB = NativeLibGmw9obbp.CAlignOptions_Binario_GetRotMidZ(alignOptionsHandle);
		if (zAinAC) {
			quoteAM.setValue(zAB);
		} else {
			quoteAB.setValue(zAB);
		}
	}

	//---------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The handle is saved under the same key used by the intent so that onCreate can restore
		// it after the activity is recreated.
		savedInstanceState.putLong("pAlignOpt", alignOptionsHandle);
	}
	//---------------------------------------------------------------
	/** Chiamata quando una attività ritorna al chiamante */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the three request codes from the code buttons are handled here; any other result
		// just goes to the superclass.
		if (requestCode == 1000 || requestCode == 1001 || requestCode == 1002) {
			String sCode = "";
			// Only an OK result gives a code from extra "sCodeSel"; otherwise the field is set
			// with an empty string.
			if (resultCode == RESULT_OK) {
				sCode = intent.getStringExtra("sCodeSel");
			}
			if (requestCode == 1000) {
				rot1Field.setSuggestionsAndText(this, sCode, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
			} else if (requestCode == 1001) {
				rot2Field.setSuggestionsAndText(this, sCode, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
			} else if (requestCode == 1002) {
				axisField.setSuggestionsAndText(this, sCode, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
			}
		}
		// The superclass is called for every request code, including the three handled above.
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
//==============================================================================================
