/*
 * Third page of the section-scan wizard, editing the start, end and step of the scan options held
 * behind the native handle handleT. onCreate takes the three handles from the intent on first
 * creation. It then picks a distance or angle unit for the step from the stored step type and
 * fills the fields from the options. Each measure button records which side it serves and asks the
 * instrument for a distance, and onEpochProcessed writes the converted reply into that side's
 * fields. onNext and onPrev both write the fields back through saveOptions before opening page
 * four or closing.
 */
package lannebex.mercurio.topmeasure.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Terza pagina del wizard di scansione sezioni: inizio, fine e passo della scansione.
 *
 */
public class JDlgScanSez_Pg3 extends TopScanPrismWizard {
	TextView measTextDA;
	GEditTSAngle angVertDA;
	GEditTSDist distanzaDA;

	GEditMultiType stepEdit;
	TextView stepText;
	TextView measTextDB;
	GEditTSAngle angVertDB;
	GEditTSDist distanzaDB;

	/**
	 * Costruttore.
	 */
	public JDlgScanSez_Pg3() {
	}

	/**
	 * Side the next measurement fills: 0 is start, 1 is end, -1 means no request is pending.
	 */
	int measTarget = -1;

	Button btnMeasDA;
	ThrottledClickListener measDAClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			// The target is set before the request so that the reply epoch lands in the start
			// fields.
			measTarget = 0;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
		}
	};
	Button btnPosDA;
	ThrottledClickListener posDAClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
		}
	};
	Button btnMeasDB;
	ThrottledClickListener measDBClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			measTarget = 1;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
		}
	};
	Button btnPosDB;
	ThrottledClickListener posDBClick = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
		}
	};

	/*
	 * Creazione dell'activity e inizializzazione della schermata
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltm_activity_mercurio_scansez_pg3);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    // Recupero dell'id della componente grafica corrispondente al campo 'Angolo Verticale'
		angVertDA = (GEditTSAngle) findViewById(R.id.acqtoposcansezpg3_edtAngVert_S);
		btnMeasDA = (Button) findViewById(R.id.acqtoposcansezpg3_btnMeas_S);
		distanzaDA = (GEditTSDist) findViewById(R.id.acqtoposcansezpg3_edtDist_S);
		btnPosDA = (Button) findViewById(R.id.acqtoposcansezpg3_btnPos_S);
		measTextDA = (TextView) findViewById(R.id.acqtoposcansezpg3_txtMeas_S);

		stepText = (TextView) findViewById(R.id.acqtoposcansezpg3_txtStep);
		stepEdit = (GEditMultiType) findViewById(R.id.acqtoposcansezpg3_edtStep);

		angVertDB = (GEditTSAngle) findViewById(R.id.acqtoposcansezpg3_edtAngVert_E);
		btnMeasDB = (Button) findViewById(R.id.acqtoposcansezpg3_btnMeas_E);
		distanzaDB = (GEditTSDist) findViewById(R.id.acqtoposcansezpg3_edtDist_E);
		btnPosDB = (Button) findViewById(R.id.acqtoposcansezpg3_btnPos_E);
		measTextDB = (TextView) findViewById(R.id.acqtoposcansezpg3_txtMeas_E);

		btnMeasDA.setOnClickListener(measDAClick);
		btnPosDA.setOnClickListener(posDAClick);
		btnMeasDB.setOnClickListener(measDBClick);
		btnPosDB.setOnClickListener(posDBClick);

	    // Handles are read from the intent only on first creation; with a saved state
	    // TopScanPrismWizard.onCreate has taken them back.
	    if (savedInstanceState==null) {
		    // Recupero degli handle passati dalla pagina precedente
		    handleT = getIntent().getLongExtra("pScanSezOpz", 0L);
		    handleU = getIntent().getLongExtra("pCalcLinePicc", 0L);
		    handleV = getIntent().getLongExtra("pCalcSezioni", 0L);
	    }

		// A step type above zero means a distance step; for example, type 1 selects the distance
		// label and eMuvDist, while 0 or a negative type selects the angle label and eMuvLenAngle.
		boolean scanLen = (NativeLibGmw4uclc.CScanSezOption_GetStepType(handleT)>0);
		int titleRes = scanLen
			?R.string.acqtoposcansezpg2_lab3dist
			:R.string.acqtoposcansezpg2_lab3ang;
		stepEdit.setEditType(
			scanLen
				?NativeLibGdk0lang.enumMeasUnitValue.eMuvDist
				:NativeLibGdk0lang.enumMeasUnitValue.eMuvLenAngle);
		String s = getResources().getString(titleRes);
		stepText.setText(s);

		measTextDA.setText("");
		measTextDB.setText("");
	    
		// Start and end from the options fill only the vertical-angle fields; the distance fields
		// are set only by a measurement.
		double d = NativeLibGmw4uclc.CScanSezOption_GetStart(handleT);
		angVertDA.setValue(d);
		
		d = NativeLibGmw4uclc.CScanSezOption_GetEnd(handleT);
		angVertDB.setValue(d);

		d = NativeLibGmw4uclc.CScanSezOption_GetStep(handleT);
		stepEdit.setValue(d);
	    
		initButtons();
		initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    }

    /*
     * Gestisce la misura ricevuta dallo strumento e la riporta sul punto selezionato.
     */
    @Override
	public void onEpochProcessed() {
		super.onEpochProcessed();
		// An epoch with any nonzero flag is dropped without resetting measTarget, so a later valid
		// epoch still reaches the pending side.
		if (m_oEpochData.flags!=0) return;
		// Status 0 and any status other than 1 change nothing; only status 1 carries a measurement
		// and clears the pending target.
		switch (m_oEpochData.status) {
		case 0:
			break;

		case 1:
			double[] meanMeas = new double[] { 0.0, 0.0 };
			// meanMeas is an output array that receives the vertical angle in slot 0 and the
			// distance in slot 1, and the boolean tells the native side whether the start is being
			// measured; the fields change only when the call returns true.
			if (NativeLibGmw4uclc.CCalcSezioniVertOffset_GetReferenceFromPlane(handleV, m_oEpochData.altitude, m_oEpochData.longitude, m_oEpochData.latitude, measTarget==0, meanMeas)) {
				String measText = "Ao=" + NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(m_oEpochData.altitude)+
						" - Av=" + NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(m_oEpochData.longitude) +
						" - Ds=" + NativeLibGdk0lang.MeasUnitUtils_TSDistToString(m_oEpochData.latitude);
				// With measTarget at -1, no case matches, so an unrequested epoch updates no
				// field.
				switch (measTarget) {
					case 0:
						measTextDA.setText(measText);
						angVertDA.setValue(meanMeas[0]);
						distanzaDA.setValue(meanMeas[1]);
						break;
					case 1:
						measTextDB.setText(measText);
						angVertDB.setValue(meanMeas[0]);
						distanzaDB.setValue(meanMeas[1]);
						break;
				}
			}
			// The target is cleared even when the reference could not be computed, so the user
			// must press the button again.
			measTarget = -1;
			break;
		}
	}

	/**
	 * Metodo che apre la pagina successiva del wizard.
	 */
	private void openNextPage() {
		Intent intent = new Intent(this, JDlgScanSez_Pg4.class);
    	intent.putExtra("pScanSezOpz", handleT);
	    intent.putExtra("pCalcLinePicc", handleU);
	    intent.putExtra("pCalcSezioni", handleV);
    	// Request code 16230 is the one onActivityResult checks.
    	startActivityForResult(intent, 16230);
	}

    /**
     * Callback eseguita al termine della visualizzazione dell'activity figlia.
     */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with data for this request passes the child's bCanceled flag to
		// confirmCancel; the base handler runs for every result.
		if ((data!=null && requestCode==16230) && (resultCode==RESULT_OK))
			confirmCancel(false, data.getExtras().getBoolean("bCanceled", false));
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Metodo che salva i valori inseriti nelle opzioni di scansione.
	 */
	private void saveOptions() {
		double startAngle = angVertDA.getValue();
		double endAngle = angVertDB.getValue();
		double step = stepEdit.getValue();
		NativeLibGmw4uclc.CScanSezOption_SetStart(handleT, startAngle);
		NativeLibGmw4uclc.CScanSezOption_SetEnd(handleT, endAngle);
		NativeLibGmw4uclc.CScanSezOption_SetStep(handleT, step);
	}

	@Override
	protected void onNext() {
		// Saving first means page four reads the updated options through the same handleT.
		saveOptions();
		openNextPage();
	}

	@Override
	protected void onPrev() {
		// Edits are saved on the way back too, and the caller gets RESULT_CANCELED with an empty
		// intent that carries no bCanceled extra.
		saveOptions();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
