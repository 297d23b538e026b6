/*
 * Edits the start, end, fixed value and step of the scan options in handleT for the horizontal and
 * vertical section directions. The edits are filled from handleT on creation, and initLabels picks
 * titles and units from the stored direction, mode and step type. Each measure button marks the
 * start or end field as target and asks the instrument for an angle; onEpochProcessed writes the
 * reading into the edits. saveOptions copies the edits back before Pg4 opens or the page closes,
 * and a successful Pg4 result is passed to confirmCancel.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgScanSez_Pg2 extends TopScanPrismWizard {

	TextView        titleSection;
	TextView        angleLabel;
	TextView        fixedAngleLabel;
	TextView        stepLabel;
	GEditTSAngle      startAngleEdit;
	GEditTSAngle      endAngleEdit;
	GEditMultiType  fixedEdit;
	GEditMultiType  stepEdit;
	
	Button			btnMeasStart;
	Button			btnMeasEnd;
	
	// 0 = start angle, 1 = end angle, -1 = no measure pending
	int measureTarget = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ltm_activity_mercurio_scansez_pg2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		titleSection    = (TextView)       findViewById(R.id.acqtoposcansezpg2_titSection);
		angleLabel      = (TextView)       findViewById(R.id.acqtoposcansezpg2_txtAngO);
		startAngleEdit = (GEditTSAngle)     findViewById(R.id.acqtoposcansezpg2_edtAngStart);
		btnMeasStart	= (Button)			findViewById(R.id.acqtoposcansezpg2_btnMeasStart);
		endAngleEdit   = (GEditTSAngle)     findViewById(R.id.acqtoposcansezpg2_edtAngEnd);
		btnMeasEnd		= (Button)			findViewById(R.id.acqtoposcansezpg2_btnMeasEnd);
		fixedAngleLabel = (TextView)       findViewById(R.id.acqtoposcansezpg2_txtAngFixed);
		fixedEdit      = (GEditMultiType) findViewById(R.id.acqtoposcansezpg2_edtAngFixed);
		stepLabel       = (TextView)       findViewById(R.id.acqtoposcansezpg2_txtStep);
		stepEdit       = (GEditMultiType) findViewById(R.id.acqtoposcansezpg2_edtStep);
	
		btnMeasStart.setOnClickListener(startMeasureListener);
		btnMeasEnd.setOnClickListener(endMeasureListener);
		
		if( savedInstanceState == null ) {
			handleT   = getIntent().getLongExtra("pScanSezOpz",    0);
			handleU = getIntent().getLongExtra("pCalcLinePicc",  0);
			handleV  = getIntent().getLongExtra("pCalcSezioni",   0);
		}
		
		double start = NativeLibGmw4uclc.CScanSezOption_GetStart(handleT);
		double end   = NativeLibGmw4uclc.CScanSezOption_GetEnd(handleT);
		double fixed = NativeLibGmw4uclc.CScanSezOption_GetFixed(handleT);
		double step  = NativeLibGmw4uclc.CScanSezOption_GetStep(handleT);
		
		startAngleEdit.setValue(start);
		endAngleEdit.setValue(end);
		fixedEdit.setValue(fixed);
		stepEdit.setValue(step);
		
		initLabels();
		initButtons();
		initViews();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * The target is set before the angle request so that onEpochProcessed knows which field the
	 * reading fills.
	 */
	ThrottledClickListener startMeasureListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			measureTarget = 0;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
		}
	};
	
	ThrottledClickListener endMeasureListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			measureTarget = 1;
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(NativeLibGmw8flce.GetStrumentiTop());
		}
	};
	
	@Override
	public void onEpochProcessed() {
		super.onEpochProcessed();
		
		// Flagged epochs return before anything is read, keeping a pending target for the next
		// clean epoch.
		if( m_oEpochData.flags != 0 )
			return;
		
		// The edits are read first and written back at the end, so any unflagged epoch rewrites
		// them, and fields that are not measured keep the user's values.
		double fixed = fixedEdit.getValue();
		double start = startAngleEdit.getValue();
		double end   = endAngleEdit.getValue();

		if( m_oEpochData.status == 2 ) {
			// The horizontal direction (0) takes start and end from altitude, and in a mode above
			// 0 the start measure also sets the fixed value from longitude. The vertical direction
			// (1) takes them from longitude, and in mode 0 the fixed value from altitude.
			// Direction 2 changes nothing, but the target is still cleared.
			int    tipo  = NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(handleT); 
			if( tipo == 0 ) {
				switch( measureTarget ) {
				case 0:
					if( NativeLibGmw4uclc.CScanSezOption_GetModeScan0(handleT) > 0 )
						fixed = m_oEpochData.longitude;
					start = m_oEpochData.altitude;
					break;
				case 1:
					end = m_oEpochData.altitude;
					break;
				}
			} else if( tipo == 1 ) {
				switch( measureTarget ) {
				case 0:
					if( NativeLibGmw4uclc.CScanSezOption_GetModeScan1(handleT) == 0 )
						fixed = m_oEpochData.altitude;
					start = m_oEpochData.longitude;
					break;
				case 1:
					end = m_oEpochData.longitude;
					break;
				}				
			}
			// Clearing the target only on status 2 means an epoch with another status leaves the
			// request pending.
			measureTarget = -1;
		}
		
		startAngleEdit.setValue(start);
		endAngleEdit.setValue(end);
		fixedEdit.setValue(fixed);
	}
	
	private void openNextPage() {
		// Pg4 receives the same three handles; request code 16230 is matched in onActivityResult.
		Intent intent = new Intent(this,   JDlgScanSez_Pg4.class);
		intent.putExtra("pScanSezOpz",   handleT);
		intent.putExtra("pCalcLinePicc", handleU);
		intent.putExtra("pCalcSezioni",  handleV);
		startActivityForResult(intent, 16230);		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful Pg4 return with data is handled; its bCanceled flag, false when
    	// absent, goes to confirmCancel.
    	if( data != null && requestCode == 16230 && resultCode == Activity.RESULT_OK ) {
    		confirmCancel(false, data.getExtras().getBoolean("bCanceled", false));
    	}
    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initLabels() {
	    // Any step type above 0 counts as distance; 0 and negative values count as angle.
	    int stepMode = 0;
	    
	    if( NativeLibGmw4uclc.CScanSezOption_GetStepType(handleT) > 0 )
	    	stepMode = 1;
	    
	    String title   =  "";
	    String lab1    =  "";
	    String lab2    =  "";
	    String lab3    =  "";
	    
	    // Direction 2 leaves the title and the first two labels empty and the fixed edit's unit
	    // unchanged.
	    switch( NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(handleT) ) {
	    case 0: {
	    	title   = getResources().getString(R.string.acqtoposcansezpg2_box1h);
	    	lab1    = getResources().getString(R.string.acqtoposcansezpg2_lab1h);
	    	// In the horizontal direction a mode above 0 makes the fixed value an angle, mode 0 a
	    	// distance.
	    	boolean angleMode = NativeLibGmw4uclc.CScanSezOption_GetModeScan0(handleT) > 0;
	    	lab2    = angleMode ? 
	    		getResources().getString(R.string.acqtoposcansezpg2_lab2va) : 
	    		getResources().getString(R.string.acqtoposcansezpg2_lab2vq);
	    	fixedEdit.setEditType(angleMode ? NativeLibGdk0lang.enumMeasUnitValue.eMuvTSAngle : NativeLibGdk0lang.enumMeasUnitValue.eMuvDist);
	    	break;
	    }
	    case 1:
	    	title   = getResources().getString(R.string.acqtoposcansezpg2_box1v);
	    	lab1    = getResources().getString(R.string.acqtoposcansezpg2_lab1v);
	    	lab2    = NativeLibGmw4uclc.CScanSezOption_GetModeScan1(handleT) > 0 ?
	    			  getResources().getString(R.string.acqtoposcansezpg2_lab2ho) : 
	    			  getResources().getString(R.string.acqtoposcansezpg2_lab2hl);
	    	// In the vertical direction the fixed value is always an angle, whatever the mode.
	    	fixedEdit.setEditType(NativeLibGdk0lang.enumMeasUnitValue.eMuvTSAngle);
	    	break;
	    case 2:
	    	break;
	    }
	    
	    lab3 = stepMode > 0 ? 
	    	   		getResources().getString(R.string.acqtoposcansezpg2_lab3dist) : 
	    	   		getResources().getString(R.string.acqtoposcansezpg2_lab3ang);
	    
	    // The step edit takes a distance unit in distance mode and an angular length otherwise,
	    // matching the label chosen above.
	    stepEdit.setEditType(stepMode > 0 ? NativeLibGdk0lang.enumMeasUnitValue.eMuvDist : NativeLibGdk0lang.enumMeasUnitValue.eMuvLenAngle);
	    titleSection.setText(title);
	    angleLabel.setText(lab1);
	    fixedAngleLabel.setText(lab2);
	    stepLabel.setText(lab3);
	}

	private void saveOptions() {	    
	    // Copies all four edits into handleT. It runs before leaving in either direction, so
	    // the values persist.
	    double start 	  = startAngleEdit.getValue();
	    double end   	  = endAngleEdit.getValue();
	    double fixed 	  = fixedEdit.getValue();
	    double step  	  = stepEdit.getValue();

	    NativeLibGmw4uclc.CScanSezOption_SetStart(handleT, start);
	    NativeLibGmw4uclc.CScanSezOption_SetEnd(handleT, end);
	    NativeLibGmw4uclc.CScanSezOption_SetFixed(handleT, fixed);
	    NativeLibGmw4uclc.CScanSezOption_SetStep(handleT, step);
	}
	
	@Override
	protected void onNext() {
		// Saving first makes handleT hold the edited values when it is passed to Pg4.
		saveOptions();
		openNextPage();
	}

	@Override
	protected void onPrev() { 
		saveOptions();
		// Pg1 handles request 16220 only on RESULT_OK, so this cancel leaves Pg1 open with its
		// choices, and its calculator is replaced on the next onNext.
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
	
}
