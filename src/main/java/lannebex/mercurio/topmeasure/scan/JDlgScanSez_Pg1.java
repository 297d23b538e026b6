/*
 * Holds three native handles shared with its child pages: handleT for scan options, handleU for
 * the picked line and handleV for a section calculator that this page creates. Choices are written
 * into handleT both as the direction spinner changes and again in onNext, after which
 * advanceToNextPage drops any earlier calculator and starts the branch for the stored direction.
 * Child results come back through onActivityResult, which either relays them to the caller with
 * all three handles or restarts a branch.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.libcommonbase.JDlgSelLineMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * First page of the section-scan wizard. It picks direction, scan mode and step type and writes
 * them into handleT. It then opens Pg2 for directions 0 and 1, or a line picker followed by Pg3
 * for direction 2.
 */
public class JDlgScanSez_Pg1 extends TopScanPrismWizard {

	Spinner         dirSpinner;
	Spinner 		modeSpinner;
	RadioGroup      stepTypeGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.ltm_activity_mercurio_scansez_pg1);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
		dirSpinner 		= (Spinner)        findViewById(R.id.acqtoposcansezpg1_spnDir);
		modeSpinner     = (Spinner)        findViewById(R.id.acqtoposcansezpg1_spnMode);
		stepTypeGroup   = (RadioGroup)      findViewById(R.id.acqtoposcansezpg1_radGroup);

		dirSpinner.setOnItemSelectedListener(dirSelectedListener);
		
		// The item positions are the direction values: the listener stores the selected position
		// as is, so 0 is horizontal, 1 vertical and 2 vertical offset.
		String[] items = new String[]{
			getResources().getString(R.string.acqtoposcansezpg1_spnDir_Horiz), 
			getResources().getString(R.string.acqtoposcansezpg1_spnDir_Vert), 
			getResources().getString(R.string.acqtoposcansezpg1_spnDir_VertOffset)
		};
		
		ArrayAdapter spnAdapterDir = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items);
        dirSpinner.setAdapter(spnAdapterDir);

		if( savedInstanceState == null ) {
			handleT   = getIntent().getLongExtra("pScanSezOpz", 0);
			handleU = getIntent().getLongExtra("pCalcLinePicc", 0);
		}
		
		// Only a stored direction of 1 or 2 is shown as is; 0 and any out-of-range value, such as
		// 5, select the first item.
		int tipoDir = NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(handleT);	
		
		if( tipoDir > 0 && tipoDir <= 2 )
			dirSpinner.setSelection(tipoDir);
		else
			dirSpinner.setSelection(0);

		// fillModeSpinner reads the direction from the spinner, so it must run after the selection
		// above.
		fillModeSpinner();
		
	    int stepMode = NativeLibGmw4uclc.CScanSezOption_GetStepType(handleT);

	    // Step type 0 checks the angle button and 1 the distance button; any other value leaves
	    // the group as the layout defines it.
	    switch( stepMode ) {
	    case 0:
			stepTypeGroup.check(R.id.acqtoposcansezpg1_radAng);
	    	break;
	    case 1:
			stepTypeGroup.check(R.id.acqtoposcansezpg1_radDist);
	    	break;
	    }
		
	    initButtons();
		
		prevButton.setEnabled(false);
	}
	
	AdapterView.OnItemSelectedListener dirSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// Each selection change stores the direction at once and rebuilds the mode list, which
			// also reselects the stored mode for that direction.
			NativeLibGmw4uclc.CScanSezOption_SetTipoDirez(handleT, i);
			fillModeSpinner();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) { }
	};
	
	/**
	 * A new sections calculator is built from handleT and the current station's Sta_GetAltStr
	 * value, then passed to Pg2 together with the other two handles.
	 */
	private void openNextPage() {
		long pStaz = NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
		handleV = NativeLibGmw4uclc.CCalcSezioni_Create(handleT, NativeLibGmw3dtlc.Sta_GetAltStr(pStaz));

		Intent intent = new Intent(this, JDlgScanSez_Pg2.class);
		intent.putExtra("pScanSezOpz",   handleT);
		intent.putExtra("pCalcLinePicc", handleU);
		intent.putExtra("pCalcSezioni",  handleV);
		startActivityForResult(intent, 16220);		
	}
	
	/**
	 * The line picker receives handleU under pCalcLinePick, the same key its result is read from.
	 */
	private void openLineSelection() {
		Intent intent = new Intent(this, JDlgSelLineMain.class);
		intent.putExtra("pCalcLinePick", handleU);
		startActivityForResult(intent, 16221);
	}
	
	private void onLinePicked(long hLinePick) {
		// The picked line replaces handleU before its end points are read.
		handleU = hLinePick;

		long pStaz = NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
		// Direction 2 uses the vertical-offset calculator, whose plane is set from the picked
		// line's two end points, index 0 and 1, and the current station before Pg3 opens.
		handleV = NativeLibGmw4uclc.CCalcSezioniVertOffset_Create(handleT, NativeLibGmw3dtlc.Sta_GetAltStr(pStaz));

		long pPnt1 = NativeLibGmw4uclc.CCalcLinePiccTop_GetEgn(handleU, 0);
		long pPnt2 = NativeLibGmw4uclc.CCalcLinePiccTop_GetEgn(handleU, 1);

		NativeLibGmw4uclc.CCalcSezioniVertOffset_SetPointPlane(handleV, pPnt1, pPnt2, pStaz);

		Intent intent = new Intent(JDlgScanSez_Pg1.this, JDlgScanSez_Pg3.class);
		intent.putExtra("pScanSezOpz",   handleT);
		intent.putExtra("pCalcLinePicc", handleU);
		intent.putExtra("pCalcSezioni",  handleV);
		startActivityForResult(intent, 16222);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Success from Pg2 or Pg3 ends this page with the child's bCanceled flag. A picked line
    	// handle of 0 is ignored and the page stays open. A cancel from Pg3 runs advanceToNextPage
    	// again, which deletes the calculator and reopens the line picker because the direction is
    	// still 2.
    	if( data != null && requestCode == 16220 && resultCode == Activity.RESULT_OK ) {
    		finishWithResult(data.getExtras().getBoolean("bCanceled", false));
    	} else if( data != null && requestCode == 16221 && resultCode == Activity.RESULT_OK ) {
    		long hLinePick = data.getExtras().getLong("pCalcLinePick");
    		if( hLinePick != 0 )
    			onLinePicked(hLinePick);
    	} else if( data != null && requestCode == 16222 && resultCode == Activity.RESULT_OK ) {
    		finishWithResult(data.getExtras().getBoolean("bCanceled", false));
    	} else if( data != null && requestCode == 16222 && resultCode == Activity.RESULT_CANCELED ) {
    		advanceToNextPage();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
	}	

	private void fillModeSpinner() {
	    // The direction is taken from the spinner, not from handleT.
	    int tipoDir = dirSpinner.getSelectedItemPosition();
	    String[] spnMode;
	    int mode; 
	    
	    // Each direction has its own mode list and stored mode: directions 0 and 1 offer two
	    // entries, direction 2 only one.
	    switch( tipoDir ) {
	    case 0:
	    	spnMode = new String[] { 
	    		getResources().getString(R.string.acqtoposcansezpg1_spnMode_Quote),
	    		getResources().getString(R.string.acqtoposcansezpg1_spnMode_Ang),
	    	};
	    	mode = NativeLibGmw4uclc.CScanSezOption_GetModeScan0(handleT);
	    	break;
	    case 1:
	    	spnMode = new String[] {
	    		getResources().getString(R.string.acqtoposcansezpg1_spnMode_Dir),
	    		getResources().getString(R.string.acqtoposcansezpg1_spnMode_Squadro)
	    	};
	    	mode = NativeLibGmw4uclc.CScanSezOption_GetModeScan1(handleT);
	    	break;
	    case 2:
	    	spnMode = new String[] {
	    		getResources().getString(R.string.acqtoposcansezpg1_spnMode_Dir)
	    	};
	    	mode = NativeLibGmw4uclc.CScanSezOption_GetModeScan2(handleT);
	    	break;
	    default:
	    	spnMode = new String[] { };
	    	mode = 0;
	    }
	    
	    ArrayAdapter spnAdapterMode = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spnMode);
        modeSpinner.setAdapter(spnAdapterMode);
        
        // A stored mode is used only when it lies inside the list; for example mode 1 selects the
        // second entry for direction 1, but for direction 2, with one entry, it falls back to 0.
        if( mode > 0 && mode < spnMode.length )
        	modeSpinner.setSelection(mode);
        else
        	modeSpinner.setSelection(0);
	}
	
	@Override
	protected void handleBack() {
		confirmCancel(true, true);
	}
	
	@Override
	protected void onNext() {
	    NativeLibGmw4uclc.CScanSezOption_SetTipoDirez(handleT, dirSpinner.getSelectedItemPosition());

	    // With no radio button checked the stored step type is -1.
	    int checkedId = stepTypeGroup.getCheckedRadioButtonId();
	    int stepType;
	    
    	if( checkedId == R.id.acqtoposcansezpg1_radAng )
    		stepType = 0;
    	else if( checkedId == R.id.acqtoposcansezpg1_radDist )
    		stepType = 1;
    	else
    		stepType = -1;
    	
	    NativeLibGmw4uclc.CScanSezOption_SetStepType(handleT, stepType);
	    
	    // The mode index is written only into the slot for the direction just stored, so modes
	    // chosen for other directions are kept.
	    int mode = modeSpinner.getSelectedItemPosition();
	    
	    switch( NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(handleT) ) {
	    case 0:
	    	NativeLibGmw4uclc.CScanSezOption_SetModeScan0(handleT, mode);
	    	break;
	    case 1:
	    	NativeLibGmw4uclc.CScanSezOption_SetModeScan1(handleT, mode);
	    	break;
	    case 2:
	    	NativeLibGmw4uclc.CScanSezOption_SetModeScan2(handleT, mode);
	    	break;
	    }
	    
		advanceToNextPage();
	}

	@Override
	protected void onPrev() { }
	
	private void advanceToNextPage() {
		// A calculator left by an earlier pass, for example after Pg2 returned cancelled, is
		// deleted and zeroed before a new one is created.
		if( handleV != 0 ) {
			NativeLibGmw4uclc.CCalcSezioni_Delete(handleV);
			handleV = 0;
		}
		
		// Directions 0 and 1 go straight to Pg2; 2 and any larger value go to the line picker
		// first.
		if( NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(handleT) < 2 )
			openNextPage();
		else
			openLineSelection();
	}
	
	@Override
	protected void finishWithResult() {
		finishWithResult(canceled);
	}
	
	/**
	 * All three handles are returned whether or not the wizard was cancelled, so the caller
	 * receives handleV even when it is 0.
	 */
	private void finishWithResult(boolean cancelled) {
		Intent intent = new Intent();
		intent.putExtra("pScanSezOpz",   handleT);
		intent.putExtra("pCalcLinePicc", handleU);
		intent.putExtra("pCalcSezioni",  handleV);
						
		if( cancelled ) {
			setResult(Activity.RESULT_CANCELED, intent);
		} else {
			setResult(Activity.RESULT_OK, intent);
		}				

		finish();
	}
}
