/*
 * Lets the user keep or re-measure two angle pairs, points A and B, that bound a rectangular scan
 * area, then hands a configured native scan-area calculator to the scan page. The measure handles
 * and the calculator handle come from the launching intent, or from the bundle after recreation.
 * Each measure button marks which point the next instrument angle belongs to and sends an angle
 * request, and onEpochProcessed writes the reading into that point. onNext checks the four angles,
 * loads the calculator and starts the scan page, whose successful result goes to confirmCancel.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgScanArea_Rett extends TopScanWizard {

	// 0 = point A, 1 = point B, -1 = no measure pending
	private int measureTarget = -1;
	
	/**
	 * Native handle of the scan-area calculator; it is never created here, only configured in
	 * onNext and forwarded to the scan page.
	 */
	private long calcScanArea = 0;
	/**
	 * Native measure handles; indices 0 to 2 are read, so the array must hold at least three
	 * entries.
	 */
	private long[] measures = null;
	
	private double firstOriz;
	private double firstVert;
	private double secondOriz;
	private double secondVert;
	
	private GStaticTSAngle angleOrizA;
	private GStaticTSAngle angleVertA;
	private GStaticTSAngle angleOrizB;
	private GStaticTSAngle angleVertB;
	
	private ImageButton btnMisA;
	private ImageButton btnMisB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ltm_activity_mercurio_scanarea_rett);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		angleOrizA = (GStaticTSAngle)findViewById(R.id.acqtoposcanarearett_txtAngO_A);
		angleVertA = (GStaticTSAngle)findViewById(R.id.acqtoposcanarearett_txtAngV_A);
		
		angleOrizB = (GStaticTSAngle)findViewById(R.id.acqtoposcanarearett_txtAngO_B);
		angleVertB = (GStaticTSAngle)findViewById(R.id.acqtoposcanarearett_txtAngV_B);
	
		btnMisA = (ImageButton)findViewById(R.id.acqtoposcanarearett_btnMis_A);
		btnMisB	= (ImageButton)findViewById(R.id.acqtoposcanarearett_btnMis_B);
		
		btnMisA.setOnClickListener(measureAListener);
		btnMisB.setOnClickListener(measureBListener);
		
		initButtons();
		
		// A fresh start reads both values from the intent; a recreated activity reads what
		// onSaveInstanceState stored under the same keys.
		if( savedInstanceState == null ) {
			measures 	 = getIntent().getLongArrayExtra("vMeasures");
			calcScanArea = getIntent().getLongExtra("pCalcScanArea", 0);
		} else {
			measures 	 = savedInstanceState.getLongArray("vMeasures");
			calcScanArea = savedInstanceState.getLong("pCalcScanArea", 0);
		}

		// Point A always starts from the first measure, whether or not it is valid.
		firstOriz  = NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(measures[0]);
		firstVert  = NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(measures[0]);
		
		// the second point is the third measure when valid, otherwise the second one
		boolean thirdValid = NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[2]);
		
		secondOriz = NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(thirdValid ? measures[2] : measures[1]);
		secondVert = NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(thirdValid ? measures[2] : measures[1]);
		
		angleOrizA.setValue(firstOriz);
		angleVertA.setValue(firstVert);
		angleOrizB.setValue(secondOriz);
		angleVertB.setValue(secondVert);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLongArray("vMeasures", measures);
        savedInstanceState.putLong("pCalcScanArea", calcScanArea);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful return from the scan page started in onNext, under the same request
    	// code, is handled; its bCanceled flag, false when absent, goes to confirmCancel.
    	if( data != null && requestCode == 16106 && resultCode == Activity.RESULT_OK ) {
    		confirmCancel(false, data.getExtras().getBoolean("bCanceled", false));
    	}
    	super.onActivityResult(requestCode, resultCode, data);
	}	
    
	@Override
	public void onEpochProcessed() {
		super.onEpochProcessed();
		
		// A flagged epoch is dropped before measureTarget is checked, so a pending measure stays
		// pending until a clean epoch arrives.
		if( m_oEpochData.flags != 0 )
			return;
		
		// Only status 2 completes a measure; resetting measureTarget afterwards makes later epochs
		// leave the points alone, and with no target pending the switch does nothing.
		if( m_oEpochData.status == 2 ) {
			switch( measureTarget ) {
			case 0:
				// The horizontal angle is taken from the altitude field and the vertical one from
				// longitude, and the labels are refreshed at once.
				firstOriz = m_oEpochData.altitude;
				firstVert = m_oEpochData.longitude;
				angleOrizA.setValue(firstOriz);
				angleVertA.setValue(firstVert);
				break;
			case 1:
				secondOriz = m_oEpochData.altitude;
				secondVert = m_oEpochData.longitude;
				angleOrizB.setValue(secondOriz);
				angleVertB.setValue(secondVert);
				break;
			}
			measureTarget = -1;	
		}
	}
	
	/**
	 * The target is set before the request is sent, because onEpochProcessed uses it to decide
	 * which point the returned angle fills.
	 */
	ThrottledClickListener measureAListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			measureTarget = 0;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
		}
	};
	
	ThrottledClickListener measureBListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			measureTarget = 1;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
		}
	};
	
	@Override
	protected void onNext() {
		
		// Every angle must be strictly greater than zero and pass isWithinLimit; an angle of
		// exactly 0, for example, fails and only the error toast is shown.
		if( firstOriz > 0 && 
			firstVert > 0 && 
			secondOriz > 0 &&
			secondVert > 0 && 
			NativeLibMercurio.isWithinLimit(firstOriz) && 
			NativeLibMercurio.isWithinLimit(firstVert) && 
			NativeLibMercurio.isWithinLimit(secondOriz) && 
			NativeLibMercurio.isWithinLimit(secondVert)) {
			// Step options come from the OPZ_SCAN_AREA ini section, with false and 1 as defaults;
			// TipoStep is passed negated, so the default gives true.
			boolean tStep = NativeLibGdk1io.GetBoolValueFromIni("OPZ_SCAN_AREA", "TipoStep", false);		
			double stepO = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_SCAN_AREA", "StepOrizzontale", 1);
			double stepV = NativeLibGdk1io.GetDoubleValueFromIni("OPZ_SCAN_AREA", "StepVerticale", 1);
    	    NativeLibGmw4uclc.CCalcScanAreaP_SetInitVars(calcScanArea, !tStep, true, stepO, stepV);
    	    
    	    // Each valid measure among the first three becomes a plane vertex with its own
    	    // distance; an invalid one, such as an unused third measure, adds nothing.
    	    for( int i = 0; i < 3; i++ ) {
				if( NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(measures[i]) ) {
					double oriz = NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(measures[i]);
					double vert = NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(measures[i]);
					double dist = NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(measures[i]);
					
					NativeLibGmw4uclc.CCalcScanAreaP_AddVertexPiano(calcScanArea, oriz, vert, dist);
				}
			}    	    
    	    
    	    // Points A and B are added as perimeter vertices in that order with distance 0.
    	    NativeLibGmw4uclc.CCalcScanAreaP_AddVertexPerim(calcScanArea, firstOriz, firstVert, 0d);
    	    NativeLibGmw4uclc.CCalcScanAreaP_AddVertexPerim(calcScanArea, secondOriz, secondVert, 0d);
    	    
			Intent intent = new Intent(this, JDlgScanArea_Scan.class);
			intent.putExtra("pCalcScanArea", calcScanArea);
	        startActivityForResult(intent, 16106);	
		} else {
			CustomToast.makeErrorToast(this, R.string.toast_novalidmeas, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onPrev() {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
}
