/*
 * Lets the user measure the left and right tangent angles of a column from a station and work out
 * the column's centre from them, starting from a point passed in by the caller. onCreate reads the
 * station and point handles and loads them into the native calculator held in calcHandle. Each
 * measure button records a side in measureMode and requests an angle from the instrument.
 * onEpochProcessed then writes the returned altitude into that side and recomputes the centre once
 * both sides show a value. The store button saves a centre point built from that calculation, and
 * onExit deletes the calculator.
 */
package lannebex.mercurio.topmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgPFCType5 extends BaseCommActivity {

	Button memButton;
	Button cancelButton;
	GStaticTSDist pointDist;
	GStaticTSAngle pointAngleO;
	GStaticTSAngle pointAngleV;
	GStaticTSDist colDist;
	GStaticTSAngle colAngleO;
	GStaticTSAngle colAngleV;
	GStaticDist colRadius;
	GStaticTSAngle tangentLeft;
	GStaticTSAngle tangentRight;
	Button measureLeftButton;
	Button measureRightButton;
	/**
	 * Selects which tangent the next received angle fills: 0 ignores it, 1 goes to the right
	 * tangent and 2 goes to the left tangent.
	 */
	int measureMode = 0;
	long currentStation;
	/**
	 * Created with the activity and released in onExit; every native calculation call
	 * below uses this handle.
	 */
	long calcHandle = NativeLibGmw4uclc.CCalcColonna_Create();
	long pfcPoint;
	/**
	 * Both tangent values keep this initial value until onEpochProcessed replaces them with an
	 * angle from the instrument.
	 */
	double tangentLeftValue = 2.147483647E09;
	double tangentRightValue = 2.147483647E09;
	
	/**
	 * Sets the mode to 2 before sending the request, so the reply handled in onEpochProcessed is
	 * written to the left tangent.
	 */
	ThrottledClickListener measureLeftListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			measureMode = 2;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
		}
	};
	
	/**
	 * Same as the left listener but uses mode 1, so the reply is written to the right tangent.
	 */
	ThrottledClickListener measureRightListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			measureMode = 1;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
		}
	};

	/**
	 * Only reachable after onEpochProcessed has enabled the button, which happens once both
	 * tangents are set and the centre distance passes the limit check.
	 */
	ThrottledClickListener memListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
	    long pLibCmp = NativeLibGmw8flce.GetLibCmp();
	    long pCmpEvet = NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(pLibCmp);
	    // The sentinel is created before the library edits and deleted after the temporary saves,
	    // so it brackets all the changes made here.
	    long pSourceEvent = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(pCmpEvet);
			// Builds the new point from the station and the PFC point, then gives it to the
			// calculator so that CalcFinalePunto can fill in its final position.
			long pCenter = NativeLibGmw3dtlc.LibCmp_AddPunFromPun(pLibCmp, currentStation, pfcPoint, true);
			NativeLibGmw4uclc.CCalcColonna_SetPunto(calcHandle, pCenter);
			NativeLibGmw4uclc.CCalcColonna_CalcFinalePunto(calcHandle);
			// Appends a note to the point's existing note: the right tangent, then the left
			// tangent, then the radius, each formatted through the native unit helpers.
			String Nota = NativeLibGmw2dtgn.Egn_GetNote(pCenter) + "\n";
			Nota += getResources().getString(R.string.acqtopopfctype5_notapfc5_rowa);
			Nota += NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(tangentRightValue) + getResources().getString(R.string.acqtopopfctype5_notapfc5_rowb) + NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(tangentLeftValue);
			Nota += getResources().getString(R.string.acqtopopfctype5_notapfc5_rowc) + NativeLibGdk0lang.MeasUnitUtils_DistToString(NativeLibGmw4uclc.CCalcColonna_GetRaggio(calcHandle), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false) + "\n";
			NativeLibGmw2dtgn.Egn_SetNote(pCenter, Nota);
			// Writes the new point's name into the station as its progressive, then saves the
			// station and the point to the temporary library.
			NativeLibGmw3dtlc.Sta_SetStrProgr(currentStation, NativeLibGmw2dtgn.Egn_GetNome(pCenter));
			NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(pLibCmp, currentStation);
			NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(pLibCmp, pCenter);
      NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSourceEvent);
			Intent iNew = new Intent();
			// Returns the original PFC point handle to the caller, not the new centre point.
			iNew.putExtra("pPunPFC", pfcPoint);
			setResult(RESULT_OK, iNew);
			finish();
		}
	};
	
	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			Intent iReturn = new Intent();
			setResult(RESULT_CANCELED, iReturn);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltm_activity_mercurio_pfctype5);

        pointDist = (GStaticTSDist) findViewById(R.id.acqtopopfctype5_lblPnt_Dist);
        pointAngleO = (GStaticTSAngle) findViewById(R.id.acqtopopfctype5_lblPnt_AngO);
        pointAngleV = (GStaticTSAngle) findViewById(R.id.acqtopopfctype5_lblPnt_AngV);
        colDist = (GStaticTSDist) findViewById(R.id.acqtopopfctype5_lblCol_Dist);
        colAngleO = (GStaticTSAngle) findViewById(R.id.acqtopopfctype5_lblCol_AngO);
        colAngleV = (GStaticTSAngle) findViewById(R.id.acqtopopfctype5_lblCol_AngV);
        colRadius = (GStaticDist) findViewById(R.id.acqtopopfctype5_lblCol_Rad);
        tangentLeft = (GStaticTSAngle) findViewById(R.id.acqtopopfctype5_lblTang_Sx);
        tangentRight = (GStaticTSAngle) findViewById(R.id.acqtopopfctype5_lblTang_Dx);
        
        measureLeftButton = (Button) findViewById(R.id.acqtopopfctype5_btnMisSx);
        measureRightButton = (Button) findViewById(R.id.acqtopopfctype5_btnMisDx);
        memButton = (Button) findViewById(R.id.acqtopopfctype5_btnMem);
        cancelButton = (Button) findViewById(R.id.acqtopopfctype5_btnCancel);

        measureLeftButton.setOnClickListener(measureLeftListener);
        measureRightButton.setOnClickListener(measureRightListener);
        memButton.setOnClickListener(memListener);
        cancelButton.setOnClickListener(cancelListener);
        
        // On a first start the handles come from the intent; after a restart they come from the
        // saved state. A missing key yields 0.
        if(savedInstanceState==null) {
          currentStation = getIntent().getLongExtra("pCurSta", 0);
          pfcPoint = getIntent().getLongExtra("pPunPFC", 0);
        } else {
          currentStation = savedInstanceState.getLong("pCurSta", 0);
          pfcPoint = savedInstanceState.getLong("pPunPFC", 0);
        }
        
        // With a PFC point, its three values fill the point labels and the calculator gets the
        // reference station and the point. Without one, both measure buttons are disabled, so no
        // tangent can be requested.
        if(pfcPoint!=0) {
          NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(NativeLibGmw8flce.GetUserProf());
          pointAngleO.setValue(NativeLibGmw3dtlc.Pun_GetDato2(pfcPoint));
          pointAngleV.setValue(NativeLibGmw3dtlc.Pun_GetDato1(pfcPoint));
          pointDist.setValue(NativeLibGmw3dtlc.Pun_GetDato0(pfcPoint));

          long pLibCmp = NativeLibGmw8flce.GetLibCmp();
          NativeLibGmw4uclc.CCalcColonna_SetValRiferim(calcHandle, pLibCmp, currentStation);
          NativeLibGmw4uclc.CCalcColonna_SetPunto(calcHandle, pfcPoint);
        } else {
          measureRightButton.setEnabled(false);
          measureLeftButton.setEnabled(false);
        } 
        
        // When the instrument cannot be asked for data, mode 1 is set at once and both buttons get
        // the select label.
        if (NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(NativeLibGmw8flce.GetStrumentiTop())==false) {
        	measureMode = 1;
        	String selectText = getResources().getString(R.string.acqtopopfctype5_PfcT5Sel);
        	measureRightButton.setText(selectText);
        	measureLeftButton.setText(selectText);
        }

        // Stays disabled until onEpochProcessed has both tangents and a centre distance that
        // passes isWithinLimit.
        memButton.setEnabled(false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the two handles so that onCreate can restore them after the activity is recreated.
		outState.putLong("pCurSta", currentStation);
		outState.putLong("pPunPFC", pfcPoint);
	}
	
	@Override
	protected void onExit() {
		// Deletes the calculator created with the activity before the base class exits.
		NativeLibGmw4uclc.CCalcColonna_Delete(calcHandle);
		super.onExit();
	}
	
	@Override
	public void onEpochProcessed() {
	  boolean dataReceived = false;
		super.onEpochProcessed();
    long pTop = NativeLibGmw8flce.GetStrumentiTop();
    // Any nonzero flag drops the epoch, skipping the tangent update and the recalculation.
    if (m_oEpochData.flags!=0)
      return;
    // Status 2 always counts as received data. Status 1 counts only when the instrument cannot be
    // asked for data.
    switch(m_oEpochData.status) {
    case 2:
      dataReceived = true;
      break;
    case 1:
      if(!NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pTop))
        dataReceived = true;
    }
    
    if(dataReceived) {        
      switch(measureMode) {
      case 0:
        break;
      case 1:
      	tangentRightValue = m_oEpochData.altitude;
        tangentRight.setValue(tangentRightValue);
        break;
      case 2:
      	tangentLeftValue = m_oEpochData.altitude;
        tangentLeft.setValue(tangentLeftValue);
        break;      
      }
      
      // Resets the mode after a reply only when data can be requested. Otherwise the last mode
      // stays in place for the next epoch.
      if(NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pTop))
        measureMode = 0;
    }
    
    String sRig = tangentRight.getText().toString();
    String sLef = tangentLeft.getText().toString();
    // The centre is recomputed only when both tangent labels show text, so a single measured side
    // leaves the store button disabled.
    if ((!sRig.isEmpty()) && (!sLef.isEmpty())) {
      NativeLibGmw4uclc.CCalcColonna_SetValAngoliTang(calcHandle, tangentRightValue, tangentLeftValue);
      colAngleO.setValue(NativeLibGmw4uclc.CCalcColonna_GetAngConCentr(calcHandle));
      colAngleV.setValue(NativeLibGmw4uclc.CCalcColonna_GetNewAngVert(calcHandle));
      colDist.setValue(NativeLibGmw4uclc.CCalcColonna_GetDistDaCentr(calcHandle));
      colRadius.setValue(NativeLibGmw4uclc.CCalcColonna_GetRaggio(calcHandle));
      // Enables storing only if the computed distance from the centre passes
      // NativeLibMercurio.isWithinLimit.
      if (NativeLibMercurio.isWithinLimit(NativeLibGmw4uclc.CCalcColonna_GetDistDaCentr(calcHandle)))
        memButton.setEnabled(true);
      else
        memButton.setEnabled(false);
    } else {
      memButton.setEnabled(false);
    }
	}
}
