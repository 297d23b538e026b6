package lannebex.mercurio.topmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgPrismHeight;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDistType;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/** Dialogo di misura PFC di tipo 3 con offset. */
public class JDlgPFCType3 extends ActionBarActivity
{
  /** Editor del campo Up. */
	GEditDist editUp;

  /** Editor del campo Right. */
	GEditDist editRight;

  /** Editor del campo Forward. */
	GEditDist editForward;

  /** Label degli angoli orizzontali battuta. */
	GStaticTSAngle batAngO;

  /** Label degli angoli verticali battuta. */
	GStaticTSAngle batAngV;

  /** Label delle distanze battuta. */
	GStaticTSDist batDist;

  /** Label degli angoli orizzontali calcolati. */
	GStaticTSAngle calcAngO;

  /** Label degli angoli verticali calcolati. */
	GStaticTSAngle calcAngV;

  /** Label delle distanze calcolate. */
	GStaticTSDist calcDist;

  Button m_btnPrismHeight;

	Button memButton;
	Button cancelButton;
	
  /** Fragment codice. */
	JFragCodePFC fragCode;

  /** Stazione corrente. */
	long curStation;

  /** Puntatore al punto PFC. */
	long punPfc;

  /** Flag modalità orientamento. */
	boolean oriMode;
	
  /** Listener per gli eventi sull’edit. */
	TextWatcher textWatcher = new TextWatcher() {
    /** Cattura l’evento onTextChanged degli stringedit. */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit in any of the three fields recomputes the result when a point exists.
			recalcIfPoint();
		}

    /** Cattura l’evento after. */
		@Override
		public void afterTextChanged(Editable s) {
		}
	
    /** Cattura l’evento before. */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
	};

  /** Listener sul bottone: richiede i dati al goniometro. */
  ThrottledClickListener getAngleListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v) {
      NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
    }
  };
	
	
  /** Listener sul bottone: apre il dialogo per l'impostazione dell’altezza del prisma. */
	ThrottledClickListener prismHeightListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// apre il dialog per l’impostazione dell’altezza prisma
			Intent intent = new Intent(JDlgPFCType3.this, JDlgPrismHeight.class);
			// This request code must match the one tested in onActivityResult.
			startActivityForResult(intent, 16072);
		}
	};

  /** Listener sul bottone: aggiunge un punto dipendente al DB. */
	ThrottledClickListener memListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			String programName = fragCode.getNameText();
			// With an empty name an error is shown and nothing is added or saved.
			if (programName.isEmpty()) {
				CustomToast.makeErrorToast(JDlgPFCType3.this, R.string.ToastMsgNoName, Toast.LENGTH_LONG).show();				
        return;
			}
			// Invalid code data also stops the save, with no message from here.
			if (fragCode.commitNewCode())
				return;
			// Changes are applied before the code data is read for the new point and returned to
			// the caller.
			fragCode.validateCodeName();
			long currSrc = NativeLibGmw8flce.GetLibCmp();
			// The sentinel is created before the point is added and deleted only after both saves,
			// so it spans every change below. A return between the two would leave it undeleted.
			long savedEvent = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(currSrc));
			// The new point is copied from punPfc and then recalculated with the offsets. This
			// relies on the reference values set in onCreate, which happens only when punPfc is
			// not 0; the save button is enabled only in that case.
			long newPnt = NativeLibGmw3dtlc.LibCmp_AddPunFromPun(currSrc, curStation, punPfc, true);
			NativeLibGmw4uclc.CCalcOffsetPun_SetPunto(offsetCalc, newPnt);
			NativeLibGmw4uclc.CCalcOffsetPun_CalcFinalePunto(offsetCalc);
			// The existing note is kept; the three offset rows are appended after a newline,
			// followed by a final newline.
			String note = NativeLibGmw2dtgn.Egn_GetNote(newPnt) + "\n";
			// salva il dettaglio degli offset nella nota del punto
			note += getResources().getString(R.string.acqtopopfctype3_notapfc3_rowa) + NativeLibGdk0lang.MeasUnitUtils_DistToString(
      			editUp.getValue(), enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
			note += getResources().getString(R.string.acqtopopfctype3_notapfc3_rowb) + NativeLibGdk0lang.MeasUnitUtils_DistToString(
      			editRight.getValue(), enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
			note += getResources().getString(R.string.acqtopopfctype3_notapfc3_rowc) + NativeLibGdk0lang.MeasUnitUtils_DistToString(
      			editForward.getValue(), enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
			note += "\n";
			NativeLibGmw2dtgn.Egn_SetNote(newPnt, note);
			int nCodes = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(fragCode.getCodeTmpData());
			for (int i = 0; i < nCodes; ++i)
			{
				NativeLibGmw2dtgn.Egn_AddCode(newPnt,
					NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(fragCode.getCodeTmpData(), i),
					NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(fragCode.getCodeTmpData(), i),
					NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetVrtType(fragCode.getCodeTmpData(), i));
			}
			// In orientation mode the station program name is left unchanged.
			if (!oriMode)
				NativeLibGmw3dtlc.Sta_SetStrProgr(curStation, programName);
			// The station is saved before the new point.
			NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(currSrc, curStation);
			NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(currSrc, newPnt);
			NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(savedEvent);
			
			Intent intent = new Intent();
      intent.putExtra("pPunPFC", punPfc); // ritorna il puntatore del punto PFC
      intent.putExtra("vCodeTmpdata", fragCode.getCodeTmpData());
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
  /** Listener sul bottone: esce senza salvare i valori. */
	ThrottledClickListener cancelListener = new ThrottledClickListener() {
    @Override
    public void onThrottledClick(View v) {
    	Intent intent = new Intent();
      // The code data is returned on cancel too, so the caller gets back any edits to it.
      intent.putExtra("vCodeTmpdata", fragCode.getCodeTmpData());
    	setResult(RESULT_CANCELED, intent);
    	finish();
    }
	};
	
  /** Calcolatrice coordinate punti dipendenti, creata sia che ci sia il punto o meno. */
	long offsetCalc = NativeLibGmw4uclc.CCalcOffsetPun_Create();
	
	
  /** Legge i dati e costruisce il calcolatore.
   * @param savedInstanceState lo stato del bundle precedente.
   */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltm_activity_mercurio_pfctype3);
	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // Evita il popup del keybard all’entrata sul dialog
	  
	  editUp = findViewById(R.id.acqtopopfctype3_edtUp);
	  editRight = findViewById(R.id.acqtopopfctype3_edtRight);
	  editForward = findViewById(R.id.acqtopopfctype3_edtForward);
	  
	  batAngO = findViewById(R.id.acqtopopfctype3_lblPntBat_AngO);
	  batAngV = findViewById(R.id.acqtopopfctype3_lblPntBat_AngV);
	  batDist = findViewById(R.id.acqtopopfctype3_lblPntBat_Dist);
	  calcAngO = findViewById(R.id.acqtopopfctype3_lblPntCalc_AngO);
	  calcAngV = findViewById(R.id.acqtopopfctype3_lblPntCalc_AngV);
	  calcDist = findViewById(R.id.acqtopopfctype3_lblPntCalc_Dist);
	  
	  m_btnPrismHeight = findViewById(R.id.acqtopopfctype3_btnPrismHeight);
	  memButton = findViewById(R.id.acqtopopfctype3_btnMem);
    cancelButton = findViewById(R.id.acqtopopfctype3_btnCancel);
		
		editUp.addTextChangedListener(textWatcher);
		editRight.addTextChangedListener(textWatcher);
		editForward.addTextChangedListener(textWatcher);
		
		// Collega i listeners ai bottoni
		m_btnPrismHeight.setOnClickListener(prismHeightListener);
		memButton.setOnClickListener(memListener);
		cancelButton.setOnClickListener(cancelListener);

		String themeName = "";
		long curTmpData = 0;
    // Extras are read only on first creation. On recreation station, point, theme, mode and
    // code data are restored from the saved state.
    if (savedInstanceState != null) {
      curStation = savedInstanceState.getLong("pCurSta", 0);
      punPfc = savedInstanceState.getLong("pPunPFC", 0);
      themeName = savedInstanceState.getString("sThemeName");
      oriMode = savedInstanceState.getBoolean("bOriMode", true);
      curTmpData = savedInstanceState.getLong("vCodeTmpdata", 0);
		} else {
	    curStation = getIntent().getLongExtra("pCurSta", 0);
	    punPfc = getIntent().getLongExtra("pPunPFC", 0);
			themeName = getIntent().getStringExtra("sThemeName");
			// Without the extra, orientation mode is assumed, so the station program name is not
			// changed on save.
			oriMode = getIntent().getBooleanExtra("bOriMode", true);
      curTmpData = getIntent().getLongExtra("vCodeTmpdata", 0);
			
		  editUp.setValue(0.0);
		  editRight.setValue(0.0);
		  editForward.setValue(0.0);
		}
		
    fragCode = (JFragCodePFC) getFragmentManager().findFragmentById(R.id.acqtopopfctype3_fragmentCode);
    fragCode.loadPoint(false, punPfc, themeName, curTmpData, 0, 0);

	  if (punPfc != 0)  { // il punto c’è
		  NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(NativeLibGmw8flce.GetUserProf());
			// Dato2 is shown as the horizontal angle, Dato1 as the vertical angle and Dato0 as the
			// distance.
			batAngO.setValue(NativeLibGmw3dtlc.Pun_GetDato2(punPfc));
			batAngV.setValue(NativeLibGmw3dtlc.Pun_GetDato1(punPfc));
			batDist.setValue(NativeLibGmw3dtlc.Pun_GetDato0(punPfc));
			long srcLcm = NativeLibGmw8flce.GetLibCmp();
			NativeLibGmw4uclc.CCalcOffsetPun_SetValRiferim(offsetCalc, srcLcm, curStation);
			NativeLibGmw4uclc.CCalcOffsetPun_SetPunto(offsetCalc, punPfc);
			// This computes the initial offset result once the point and reference are set.
			recalcPoint();
	  }
    showPrismHeight();
		// This runs after the initial calculation, so the button stays disabled until an offset
		// field changes, even when that calculation succeeded.
		memButton.setEnabled(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("pCurSta", curStation);
    outState.putLong("pPunPFC", punPfc);
    outState.putString("sThemeName", getIntent().getStringExtra("sThemeName"));
    outState.putBoolean("bOriMode", oriMode);
    outState.putLong("vCodeTmpdata", fragCode.getCodeTmpData());
	}
	
	@Override
	protected void onExit() {
    // cancella il calcolatore sia che ci sia il punto o meno
  	NativeLibGmw4uclc.CCalcOffsetPun_Delete(offsetCalc);
    super.onExit();
	}
	
	protected void recalcIfPoint() {
		// il punto c’è?
		if (punPfc != 0) {
			recalcPoint();
		}  
	}
	
	/** Ricalcola il punto con gli offset inseriti e aggiorna le label calcolate. */
	protected void recalcPoint() {
    double editRightValue = editRight.getValue();
    double editUpValue = editUp.getValue();
    double editForwardValue = editForward.getValue();
		// All three offsets must be within the limit and a point must exist; otherwise the
		// calculated labels are reset and saving is blocked.
		if (!NativeLibMercurio.isAboveLimit(editRightValue) && 
		  !NativeLibMercurio.isAboveLimit(editUpValue) && 
		  !NativeLibMercurio.isAboveLimit(editForwardValue) && 
	      punPfc != 0)
		{
			// se lo strumento è remoto inverte il segno dei valori inseriti
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(NativeLibGmw8flce.GetStrumentiTop()))
			{
				// Only right and forward change sign for a remote instrument; up keeps the entered
				// sign.
				editRightValue = -editRightValue;
				editForwardValue = -editForwardValue;
			}
	
			// The argument order is right, up, forward, not the order of the fields above.
			NativeLibGmw4uclc.CCalcOffsetPun_SetOffsetCoord(offsetCalc, editRightValue, editUpValue, editForwardValue);
		  calcAngO.setValue(NativeLibGmw4uclc.CCalcOffsetPun_GetAngOCalc(offsetCalc));
		  calcAngV.setValue(NativeLibGmw4uclc.CCalcOffsetPun_GetAngVCalc(offsetCalc));
		  calcDist.setValue(NativeLibGmw4uclc.CCalcOffsetPun_GetDiInCalc(offsetCalc));
			memButton.setEnabled(true);
		} else {
			// The same value is set on all three labels whenever no result can be computed.
			calcAngO.setValue(1.7E200);
			calcAngV.setValue(1.7E200);
			calcDist.setValue(1.7E200);
			memButton.setEnabled(false);
		}
	}
		
  /** Gestisce il risultato del dialogo dell'altezza prisma. */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
    // resultCode is not checked, so the prism height is refreshed even if that dialog was
    // cancelled.
    if (requestCode == 16072) {
    	showPrismHeight();
    	if (punPfc != 0) {
		    // forza il calcolo del punto che dipendeva dal prisma di valore corrente
		    NativeLibGmw3dtlc.Pun_SetAltPrisma(punPfc, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
	  		long srcLcm = NativeLibGmw8flce.GetLibCmp();
		    // After the prism height changes, the absolute coordinates are recomputed against the
		    // current library.
		    NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(punPfc, true, srcLcm);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }


	/** Mostra l'altezza corrente del prisma sul bottone. */
	private void showPrismHeight() {
		String newButtonText = NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
		m_btnPrismHeight.setText(newButtonText);
	}		
		
}
