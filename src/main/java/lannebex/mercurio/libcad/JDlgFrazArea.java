/*
 * Shows a dialog for dividing an area: the caller passes the total area, the default division
 * settings and flags, and the user picks a ratio or an absolute area, a segment type, whether to
 * create a point and a line, and a point source. Station and GPS group names are read once from
 * the native libraries into two spinners, and their counts drive which point-source buttons can be
 * enabled. The radio and check listeners only update the state fields and then call
 * updateEnabledStates, which derives every widget's enabled state from those fields. On OK the
 * choices are written back as extras on the launching intent and returned with RESULT_OK; Back
 * returns RESULT_CANCELED.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditArea;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.label.GStaticArea;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgFrazArea extends ActionBarActivity {
	/**
	 * Spinner positions of the chosen station and GPS group (-1 when nothing is chosen), and how
	 * many names fillSourceSpinners added to each spinner.
	 */
	int         groupIndex   , stationIndex;
	int         groupCount   , stationCount;
	
	/**
	 * totalArea comes from the caller and never changes here; area is the target part, derived
	 * from ratio when frazType is 0.
	 */
	double      area, ratio, totalArea;
	
	boolean     createPoint;
	boolean     createLine;
	/**
	 * Read from the intent or saved state and never changed by the dialog; questionValid gates the
	 * line check box and the third point-type button, lineExists picks the line check box label.
	 */
	boolean     lineExists;
	boolean     questionValid;
	
	/**
	 * Integer codes of the checked radio buttons, set by the listeners and used to re-check the
	 * groups after restore.
	 */
	int         segmentType, frazType, pointType;
	
	ArrayAdapter<String>         stationAdapter;
	ArrayAdapter<String>         groupAdapter;
	
	RadioGroup.OnCheckedChangeListener pointTypeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked button to 0 (frazarea_radPtCel), 1 (frazarea_radPtGps) or 2 for any
			// other id.
			pointType = (checkedId == R.id.frazarea_radPtCel) ? 0 : ((checkedId == R.id.frazarea_radPtGps) ? 1 : 2);
			
			updateEnabledStates ();
		}
	};
	
	RadioGroup.OnCheckedChangeListener segmentTypeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Parallel button gives 0, perpendicular 1, and any other id 2.
			segmentType = (checkedId == R.id.frazarea_radFrazAreaParal) ? 0 : ((checkedId == R.id.frazarea_radFrazAreaPerp) ? 1 : 2);
			
			updateEnabledStates ();
		}
	};
	
	
	RadioGroup.OnCheckedChangeListener areaTypeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 0 means the part is given as a ratio of the total, 1 as an absolute area value.
			frazType = (checkedId == R.id.frazarea_radAreaRapp) ? 0 : 1;
			
			updateEnabledStates ();
		}
	};

	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Toggle the flag bound to the changed check box, then resync the UI
			int id = buttonView.getId();
			if (id == R.id.frazarea_chkCreaPt) {
				createPoint ^= true;
			} else if (id == R.id.frazarea_chkCreaRighe7) {
				createLine ^= true;
			}	
			
			// Pushes both flags back onto the check boxes; setChecked only notifies listeners when
			// the state actually changes.
			updateCreateChecks ();
			updateEnabledStates ();
		}
	};
	
	
	ThrottledClickListener okClickListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
			// Only the edit that matches the current division type must hold a valid number; the
			// other one is read anyway and may be stale.
			if ((frazType == 0 && !ratioEdit.checkValid("")) || (frazType == 1 && !areaEdit.checkValid("")))
				return;
			
			ratio  = ratioEdit.getValue();
			area   = areaEdit.getValue();
			
			// A spinner with no items reports -1 here, which is handled when the names are looked
			// up below.
			stationIndex = stationSpinner.getSelectedItemPosition();
			groupIndex   = groupSpinner  .getSelectedItemPosition();

			createPoint  = createPointCheck.isChecked();
			createLine   = createLineCheck .isChecked();
			
			// In ratio mode the area is recomputed from the total, e.g. totalArea 1200 and ratio
			// 0.25 give area 300; in value mode the typed area is kept as is.
			if (frazType == 0)
				area = totalArea * ratio;
			
			// The result is written into the launching intent, so the extras the caller passed in
			// are returned along with the new ones.
			Intent intent = getIntent();
			intent.putExtra("iIntentTpFraz"   , frazType  );
			intent.putExtra("dIntentRappFraz" , ratio     );
			intent.putExtra("dIntentAreaFraz" , area      );
			
			intent.putExtra("iIntentTpSegm"   , segmentType);
			intent.putExtra("bIntentTrasfRig7", createLine );			
			intent.putExtra("bIntentCreoPt"   , createPoint);
			intent.putExtra("iIntentTpPunti"  , pointType );
			
			String szStation, szGroup;
			// An empty name is sent when the spinner has no selection, so the caller always
			// receives both name extras.
			szStation = stationIndex >= 0 ? stationAdapter.getItem(stationIndex) : new String("");
			szGroup   = groupIndex   >= 0 ? groupAdapter  .getItem(groupIndex  ) : new String("");
			
			intent.putExtra("sIntentNomeStaz", szStation);
			intent.putExtra("sIntentNomeGrup", szGroup  );
			
			
			setResult(RESULT_OK, intent);
			finish();

		}
	};
	
    GEditDouble ratioEdit;
    GEditArea areaEdit;

	GStaticArea totalAreaLabel;
	
	CheckBox   createPointCheck, createLineCheck;
	RadioGroup pointTypeGroup;
	RadioGroup segmentTypeGroup;
	RadioGroup areaTypeGroup;
	RadioButton pointCelButton;
	RadioButton pointGpsButton;
	RadioButton point45Button;

	Spinner stationSpinner, groupSpinner;

	Button  okButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_frazarea);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	    ratioEdit = findViewById(R.id.frazarea_editAreaRapp);
	    areaEdit  = findViewById(R.id.frazarea_editAreaVal );

	    totalAreaLabel   = findViewById(R.id.frazarea_txtAreaTot );
	    
	    createPointCheck  = findViewById(R.id.frazarea_chkCreaPt );
	    createLineCheck   = findViewById(R.id.frazarea_chkCreaRighe7);
	    pointTypeGroup    = findViewById(R.id.frazarea_rdGrpTpPt );
	    segmentTypeGroup  = findViewById(R.id.frazarea_rdGrpTpSegm);
	    areaTypeGroup     = findViewById(R.id.frazarea_rdGrpTpArea);
	    pointCelButton    = findViewById(R.id.frazarea_radPtCel);
		pointGpsButton    = findViewById(R.id.frazarea_radPtGps);
		point45Button     = findViewById(R.id.frazarea_radPt45 );  
		
		stationSpinner = findViewById(R.id.frazarea_spnStaz);
    	groupSpinner   = findViewById(R.id.frazarea_spnGrp  );

	    okButton   = findViewById(R.id.frazarea_btnOk    );

		createPointCheck .setOnCheckedChangeListener(checkListener);
		createLineCheck  .setOnCheckedChangeListener(checkListener);
		
		pointTypeGroup   .setOnCheckedChangeListener(pointTypeListener);
		segmentTypeGroup .setOnCheckedChangeListener(segmentTypeListener);
		areaTypeGroup    .setOnCheckedChangeListener(areaTypeListener);
		
	    stationAdapter = new ArrayAdapter<>(this, R.layout.lcad_listrow);
	    groupAdapter   = new ArrayAdapter<>(this, R.layout.lcad_listrow);
	    
	    okButton.setOnClickListener(okClickListener);
	    
        fillSourceSpinners();
		
        // Both indices start at -1 and only become 0 on a fresh start if the matching spinner has
        // entries.
        groupIndex = -1;
        stationIndex = -1;
        
		// A null bundle means a fresh start, so state comes from the caller's intent; otherwise it
		// comes from the keys written in onSaveInstanceState.
		if (savedInstanceState==null) {
			Intent intent = getIntent();
    	
	    	totalArea = intent.getDoubleExtra("dIntentAreaTot", 0.0d);
	    	ratio = intent.getDoubleExtra("dIntentRappFraz", 0.5d);
	    	// The initial area follows the ratio, e.g. a total of 800 with the default ratio 0.5
	    	// gives 400.
	    	area  = totalArea * ratio;
	    	
	    	segmentType = intent.getIntExtra("iIntentTpSegm", 0);
	    	frazType = intent.getIntExtra("iIntentTpFraz", 0);			
	    	createLine = intent.getBooleanExtra("bIntentTrasfRig7", false);
	    	createPoint = intent.getBooleanExtra("bIntentCreoPt", false);
	    	pointType = intent.getIntExtra("iIntentTpPunti", 0);

	    	lineExists    = intent.getBooleanExtra("bIntentExistRig7", false);
	    	questionValid = intent.getBooleanExtra("bIntentValidPreg", false);
	    	
	    	// Line creation is forced off when the question is not valid, matching the disabled
	    	// check box in updateEnabledStates.
	    	if (!questionValid) {
	    		createLine = false;
	    	}
	    	
	    	if (stationCount > 0) 
	    		stationIndex = 0;
	    	
	    	if (groupCount > 0) 
	    		groupIndex   = 0;
	    	
		} else {
	    	totalArea = savedInstanceState.getDouble("dAreaTot", 0.0d);
	    	ratio = savedInstanceState.getDouble("dRappFraz");
	    	area  = savedInstanceState.getDouble("dAreaFraz");
	    	
	    	segmentType = savedInstanceState.getInt("iTpSegm", 0);
	    	frazType = savedInstanceState.getInt("iTpFraz", 0);			
	    	createLine = savedInstanceState.getBoolean("bTrasfRig7", false);
	    	createPoint = savedInstanceState.getBoolean("bCreoPt", false);
	    	pointType = savedInstanceState.getInt("iTpPunti", 0);

	    	lineExists    = savedInstanceState.getBoolean("bExistRig7", false);
	    	questionValid = savedInstanceState.getBoolean("bValidPreg", false);
	    	
	    	// A restored index is applied below only if the spinner has entries, since
	    	// fillSourceSpinners has already rebuilt both lists.
	    	stationIndex = savedInstanceState.getInt("iCurSta", 0);
	    	groupIndex   = savedInstanceState.getInt("iCurGrp", 0);
		}
		 
		// Skipped when no station was found, leaving the spinner empty.
		if (stationCount > 0)
			stationSpinner.setSelection(stationIndex);
		
		if (groupCount > 0)
			groupSpinner.setSelection(groupIndex);
				
		// Sync the check boxes with the flags before the radio groups are checked, because each
		// check() fires a listener that calls updateEnabledStates.
		updateCreateChecks ();
		
		pointTypeGroup.check(pointType == 0 ? R.id.frazarea_radPtCel : (pointType == 1 ? R.id.frazarea_radPtGps : R.id.frazarea_radPt45));
		segmentTypeGroup.check(segmentType == 0 ? R.id.frazarea_radFrazAreaParal : (segmentType == 1 ? R.id.frazarea_radFrazAreaPerp : R.id.frazarea_radFrazAreaVert));
		areaTypeGroup.check(frazType == 0 ? R.id.frazarea_radAreaRapp : R.id.frazarea_radAreaVal);
		
		ratioEdit.setValue(ratio);
		areaEdit.setValue(area);
		
		totalAreaLabel.setValue(totalArea);
		
		// When no line exists yet, the check box label depends on whether the question is valid;
		// otherwise the layout's own text stays.
		if (!lineExists) {
			createLineCheck.setText(questionValid ? R.string.frazarea_lblCreaRighe7 : R.string.frazarea_lblCreaRighe7No);
		}
		
        updateEnabledStates();
	}
	
	/**
	 * Copies the createPoint and createLine flags onto the two check boxes.
	 */
	private void updateCreateChecks() {
		createPointCheck.setChecked(createPoint);
		createLineCheck .setChecked(createLine );
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
		
		// Reads the current widget values back into the fields first, so the bundle holds what the
		// user has edited and not the values from onCreate.
		ratio = ratioEdit.getValue();
		area  = areaEdit.getValue();
		
		stationIndex = stationSpinner.getSelectedItemPosition();
		groupIndex   = groupSpinner  .getSelectedItemPosition();

		createPoint  = createPointCheck.isChecked();
		createLine   = createLineCheck .isChecked();
		
    	outState.putDouble("dAreaTot"   , totalArea);	
    	outState.putDouble("dRappFraz"  , ratio);
    	outState.putDouble("dAreaFraz"  , area);
    	
    	outState.putInt   ("iTpSegm"    , segmentType);
    	outState.putInt   ("iTpFraz"    , frazType);
    	outState.putBoolean("bTrasfRig7", createLine);
    	outState.putBoolean("bCreoPt"   , createPoint);
    	outState.putInt   ("iTpPunti"   , pointType); 
    	outState.putBoolean("bExistRig7", lineExists);	
    	outState.putBoolean("bValidPreg", questionValid);  

    	outState.putInt("iCurSta", stationIndex);
    	outState.putInt("iCurGrp", groupIndex  ); 
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the dialog with RESULT_CANCELED and no result intent, so none of the edited
        // values reach the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
    		setResult(RESULT_CANCELED);
        	finish();

        	return false;
        }
        
        return super.onKeyDown(keyCode,event);
    }
	
    protected void updateEnabledStates () {
		// Each point-source button needs point creation on plus an available source: stations, GPS
		// groups, or a valid question for the third one.
		pointCelButton.setEnabled(createPoint && stationCount > 0);
		pointGpsButton.setEnabled(createPoint && groupCount > 0);
		point45Button.setEnabled(createPoint && questionValid);
		
		// Only the edit matching the division type accepts input.
		ratioEdit.setEnabled(frazType == 0);
		areaEdit .setEnabled(frazType == 1);
		
		// Each spinner is usable only while its point type is selected; with type 2 both are
		// disabled.
		stationSpinner.setEnabled(pointType==0);
		groupSpinner  .setEnabled(pointType==1);
		
		// A line can only be chosen together with point creation and a valid question.
		createLineCheck.setEnabled(createPoint && questionValid);
    }
    
    // Fills the station and GPS group spinners with the valid entries
    private void fillSourceSpinners() {
        // Handles returned by the native libraries; both counts are reset before adding.
        long    lib, job, group, sta;

        stationCount = 0;
        groupCount   = 0;
  	    
  		lib = NativeLibGmw8flce.GetLibCmp();
  		
  		int i, count;
  		
  		count = NativeLibGmw3dtlc.LibCmp_GetJobArSize(lib);
  		for (i=0; i<count; ++i) {
  			job = NativeLibGmw3dtlc.LibCmp_GetJobAt(lib, i);
  			// Stations are taken only from jobs that pass Job_IsCdElabValid, and within those only
  			// stations with valid XY that Sta_EstDupp does not flag.
  			if (NativeLibGmw3dtlc.Job_IsCdElabValid(job)) {
  				int j, countSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(lib, i);
  				for (j=0; j<countSta; ++j) {
          			sta = NativeLibGmw3dtlc.LibCmp_GetStaAt(lib, job, j);
  					if (NativeLibGmw3dtlc.Sta_EstValidoXY(sta)) {
  						if (!NativeLibGmw3dtlc.Sta_EstDupp(sta)) {
  							String szNomeStaz = NativeLibGmw3dtlc.Sta_GetNome(sta);
  							stationAdapter.add(szNomeStaz);
  							++stationCount;
  						}
  					}
  				}
  			}
  		}

  		// The same lib variable is reused for the GPS library handle.
  		lib = NativeLibGmw8flce.GetLibGps();
  		count = NativeLibGmw3dtgp.LibGps_GetGrpArSize(lib);

        for(i=0; i<count; i++) {
      	    group = NativeLibGmw3dtgp.LibGps_GetGrpAt(lib, i);
    	    if (NativeLibGmw3dtgp.GrpGps_IsCdElabValid(group)) {
	    	    String szNomeGrp = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(group);
	    	    
	    	    groupAdapter  .add(szNomeGrp);
      		
	    	    ++groupCount;
    	    }
         }
        
        // The adapters are attached only after filling, so each spinner starts from its complete
        // list.
        stationSpinner.setAdapter(stationAdapter);
        groupSpinner  .setAdapter(groupAdapter );
    }
}
