package lannebex.mercurio.topmeasure.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

/**
 * Quarta pagina del wizard di scansione sezioni: numero e distanza delle sezioni sui due lati.
 *
 */
public class JDlgScanSez_Pg4 extends TopScanPrismWizard {
	TextView titSez1;
	TextView titSez2;
	GEditInt numSezDA;
	GEditTSDist distanzaDA;
	GEditInt numSezDB;
	GEditTSDist distanzaDB;

	/**
	 * Costruttore.
	 */
	public JDlgScanSez_Pg4() {
	}

	/*
	 * Creazione dell'activity e inizializzazione della schermata
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltm_activity_mercurio_scansez_pg4);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    // Recupero delle componenti grafiche della schermata
		titSez1 = (TextView) findViewById(R.id.acqtoposcansezpg4_titSection1);
		numSezDA = (GEditInt) findViewById(R.id.acqtoposcansezpg4_edtNum1);
		distanzaDA = (GEditTSDist) findViewById(R.id.acqtoposcansezpg4_edtDist1);

		titSez2 = (TextView) findViewById(R.id.acqtoposcansezpg4_titSection2);
		numSezDB = (GEditInt) findViewById(R.id.acqtoposcansezpg4_edtNum2);
		distanzaDB = (GEditTSDist) findViewById(R.id.acqtoposcansezpg4_edtDist2);

	    if (savedInstanceState==null) {
		    // Recupero degli handle passati dalla pagina precedente
		    handleT = getIntent().getLongExtra("pScanSezOpz", 0L);
		    handleU = getIntent().getLongExtra("pCalcLinePicc", 0L);
		    handleV = getIntent().getLongExtra("pCalcSezioni", 0L);
	    }
		// Direction type 0 selects the Su/In section titles, any other value Dx/Sx.
		int tipoDirez = NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(handleT);
		String sezTit1 = getResources().getString(
			(tipoDirez==0)
				?R.string.acqtoposcansezpg4_lab4Su
				:R.string.acqtoposcansezpg4_lab4Dx
		);
		String sezTit2 = getResources().getString(
			(tipoDirez==0)
				?R.string.acqtoposcansezpg4_lab5In
				:R.string.acqtoposcansezpg4_lab5Sx
		);
		titSez1.setText(sezTit1);
		titSez2.setText(sezTit2);
		// numSezA is the section count for side A, numSezB for side B.
		int numSezA = NativeLibGmw4uclc.CScanSezOption_GetNSezA(handleT);
		int numSezB = NativeLibGmw4uclc.CScanSezOption_GetNSezB(handleT);
		double dA = NativeLibGmw4uclc.CScanSezOption_GetDistA(handleT);
		double dB = NativeLibGmw4uclc.CScanSezOption_GetDistB(handleT);
		numSezDA.setValue(numSezA);
		numSezDB.setValue(numSezB);
		distanzaDA.setValue(dA);
		distanzaDB.setValue(dB);

		initButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Callback eseguita al termine della visualizzazione dell'activity figlia.
     */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code matches openNextPage; only an OK result with data passes the
		// child's "bCanceled" flag on.
		if ((data!=null && requestCode==16240) && (resultCode==RESULT_OK))
			confirmCancel(false, data.getExtras().getBoolean("bCanceled", false));
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Metodo che apre la pagina successiva del wizard.
	 */
	private void openNextPage() {
		Intent intent = new Intent(this, JDlgScanSez_Pg5_Sheet.class);
    	intent.putExtra("pScanSezOpz", handleT);
	    intent.putExtra("pCalcLinePicc", handleU);
	    intent.putExtra("pCalcSezioni", handleV);
    	startActivityForResult(intent, 16240);
	}

	/**
	 * Metodo che salva i valori inseriti nelle opzioni di scansione.
	 */
	private void saveOptions() {
		// Saves counts and distances to the scan options on both next and prev. An empty count
		// field is stored as 0, a filled one is truncated by the int cast, so 3.9 becomes 3.
		// Distances are stored with no emptiness check.
		int numSezA = numSezDA.isTextEmpty() ? 0 : (int)numSezDA.getValue();
		int numSezB = numSezDB.isTextEmpty() ? 0 : (int)numSezDB.getValue();
		double distA = distanzaDA.getValue();
		double distB = distanzaDB.getValue();
		NativeLibGmw4uclc.CScanSezOption_SetNSezA(handleT, numSezA);
		NativeLibGmw4uclc.CScanSezOption_SetNSezB(handleT, numSezB);
		NativeLibGmw4uclc.CScanSezOption_SetDistA(handleT, distA);
		NativeLibGmw4uclc.CScanSezOption_SetDistB(handleT, distB);
	}

	@Override
	protected void onNext() {
		saveOptions();
		openNextPage();
	}

	@Override
	protected void onPrev() {
		saveOptions();
		// With RESULT_CANCELED, JDlgScanSez_Pg3.onActivityResult skips confirmCancel, so page 3
		// stays open and the values saved just above are kept.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
