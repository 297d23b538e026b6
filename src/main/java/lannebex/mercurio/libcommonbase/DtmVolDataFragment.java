/*
 * A data page of a volume-calculation dialog. It lets the user pick a terrain model (only models
 * with triangles are listed), a calculation type from 100 to 107, and the inputs that type needs:
 * an elevation or coefficient value, a second model, or three plane points. updateFieldsForType
 * shows the widgets for the chosen type, and updateElevationRange keeps the comparison-model list
 * and the min/max elevations in line with the selected model. isReady writes the choices into the
 * host dialog's volume options through native calls. The three plane points are native handles
 * owned by this fragment and copied to or from a plane object by setPlanePicc.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class DtmVolDataFragment extends BaseFragment  {

	/**
	 * Host activity, cast in onCreateView; every write of the calculation setup goes through it.
	 */
	JDlgDTMVol dialog;
	GSpinner typeSpinner;
	GSpinner dtmSpinner;
	GSpinner diffSpinner;
	TextView planeLabel;
	TextView paramsLabel;
	TextView elevLabel;
	TextView diffLabel;
	GEditMultiType valueEdit;
	TableRow elevRow;
	TableRow paramsRow;
	TableRow diffRow;
	TableRow planeRow;
	/**
	 * Spinner positions read from or written to the saved-state bundle; -1 means nothing to
	 * restore.
	 */
	int savedDtmIndex;
	int savedDiffIndex;
	int savedTypeIndex;
	double savedValue;
	/**
	 * Each item pairs a display name with a native model handle, or with a type code for
	 * typeAdapter.
	 */
	PairArrayAdapter<Long>dtmAdapter;
	PairArrayAdapter<Long>diffAdapter;
	PairArrayAdapter<Integer>typeAdapter;
	/**
	 * Triangle elevation range of the selected model, filled by loadDtmSpinners(false) for the
	 * active model and by updateElevationRange for the selected one; types 101 and 102 show these.
	 */
	double minElev;
	double maxElev;
	
	/**
	 * Three native point handles, created in the constructor and freed only by deleteNativePoints.
	 */
	long[] planePoints;
	/**
	 * Plane object last passed to setPlanePicc with a non-zero value; calling setPlanePicc(0)
	 * writes the points back into it.
	 */
	long planePicc;
	

	
	/**
	 * Each point starts with empty names and all coordinates at 1.7E200, so updatePlaneLabel falls
	 * into its empty-name branch until real points are read in.
	 */
	public DtmVolDataFragment(){
		//initialize planePoints
		planePoints = new long[3];
		planePoints[0] = NativeLibGmw2dtgn.Egn_New();
		planePoints[1] = NativeLibGmw2dtgn.Egn_New();
		planePoints[2] = NativeLibGmw2dtgn.Egn_New();
		
		NativeLibGmw2dtgn.Egn_SetNomCoord(planePoints[0], "", "", 
				1.7E200,
				1.7E200, 
				1.7E200);
		NativeLibGmw2dtgn.Egn_SetNomCoord(planePoints[1], "", "", 
				1.7E200,
				1.7E200, 
				1.7E200);
		
		NativeLibGmw2dtgn.Egn_SetNomCoord(planePoints[2], "", "", 
				1.7E200,
				1.7E200, 
				1.7E200);
	
	}
	
	/**
	 * Frees the handles made in the constructor; after this the entries of planePoints must not be
	 * passed to native calls again.
	 */
	public void deleteNativePoints(){
		
		NativeLibGmw2dtgn.Egn_Delete(planePoints[0]);
		NativeLibGmw2dtgn.Egn_Delete(planePoints[1]);
		NativeLibGmw2dtgn.Egn_Delete(planePoints[2]);
		
	}
	
	/**
	 * Any change of calculation type relays out the fields through updateFieldsForType.
	 */
	final AdapterView.OnItemSelectedListener typeSelectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			updateFieldsForType();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};

	/**
	 * A new model selection rebuilds the comparison list without that model and recomputes the
	 * elevation range.
	 */
	final AdapterView.OnItemSelectedListener dtmSelectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			updateElevationRange();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	
	
	
	/**
	 * Empty here, so the first-creation call in onCreateView does nothing in this class.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		final long  profile = NativeLibGmw8flce.GetUserProf();
		boolean isPrjAvailable =  NativeLibGmw2scom.UserProfile_IsProfileGps(profile) || 
				NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profile) || 
				NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profile) || 
				NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profile) || 
				NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profile) || 
				NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profile);

		
		// Inflate the layout for this fragment
		final int layoutId = R.layout.lcb_fragment_mercurio_dtmvol_pagedata;
		final View fragment = inflater.inflate(layoutId, container, false);
		
		
		// The host activity must be a JDlgDTMVol, or this cast throws ClassCastException.
		this.dialog = (JDlgDTMVol) getActivity();
		this.dtmSpinner = (GSpinner) fragment.findViewById(R.id.dtmvoldata_spnDtm);

		this.diffSpinner = (GSpinner) fragment.findViewById(R.id.dtmvoldata_spnDtmDiff);
		
		this.typeSpinner =  (GSpinner) fragment.findViewById(R.id.dtmvoldata_spnType);
		this.paramsLabel = (TextView) fragment.findViewById(R.id.dtmvoldata_lblParams);
		this.elevLabel = (TextView) fragment.findViewById(R.id.dtmvoldata_lblElev);
		this.valueEdit = (GEditMultiType) fragment.findViewById(R.id.dtmvoldata_edtValue);
		this.diffLabel =  (TextView) fragment.findViewById(R.id.dtmvoldata_lblDtmDiff);
		this.planeLabel =  (TextView) fragment.findViewById(R.id.dtmvoldata_lblPlane);
		this.paramsRow =  (TableRow) fragment.findViewById(R.id.dtmvoldata_tableRow3);
		this.diffRow = (TableRow) fragment.findViewById(R.id.dtmvoldata_tableRow4);
		this.elevRow =  (TableRow) fragment.findViewById(R.id.dtmvoldata_tableRow5);
		this.planeRow =  (TableRow) fragment.findViewById(R.id.dtmvoldata_tableRow6);
		
		
		
		
		// New adapters on each view creation, so the lists filled below never carry items from an
		// earlier view.
		this.dtmAdapter = new PairArrayAdapter<Long>(this.dialog, 
				android.R.layout.simple_spinner_item);
		
		this.diffAdapter = new PairArrayAdapter<Long>(this.dialog, 
		android.R.layout.simple_spinner_item);
		
		this.typeAdapter = new PairArrayAdapter<Integer>(this.dialog, 
				android.R.layout.simple_spinner_item);
		
		this.dtmSpinner.setOnItemSelectedListener(this.dtmSelectionListener);
		this.typeSpinner.setOnItemSelectedListener(this.typeSelectionListener);
		
		
		
		// Reset before the branch so a first creation restores no model or comparison index.
		this.savedDtmIndex = -1;
		this.savedDiffIndex = -1;
		this.savedTypeIndex = -1;
	
		
		// First creation fills the model and type lists and lays out the fields for the first
		// type. A restored instance fills the lists and reads the four saved values.
		if (savedInstanceState == null) {
			refresh();
			this.savedTypeIndex = 0;
			this.initTypeSpinner();
			this.updateFieldsForType();
		}
	
		else {
			this.initTypeSpinner();
			this.savedDtmIndex = savedInstanceState.getInt("iDtm",0);
			this.savedDiffIndex = savedInstanceState.getInt("iDtmDiff",0);
			this.savedTypeIndex = savedInstanceState.getInt("iType",0);
			this.savedValue = savedInstanceState.getDouble("dValue",0.0);
		}
	
		// Only positions above 0 are reapplied; 0 or -1 keeps the selection already made while the
		// lists were loaded (the active model and the first type).
		if (this.savedDtmIndex > 0) {
			this.dtmSpinner.setSelection(this.savedDtmIndex);
		}
	
		if (this.savedDiffIndex > 0) {
			this.diffSpinner.setSelection(this.savedDiffIndex);
		}
		if (this.savedTypeIndex > 0) {
			this.typeSpinner.setSelection(this.savedTypeIndex);
		}
		
		// savedValue is 0.0 unless it was read back from the bundle above.
		this.valueEdit.setValue(savedValue);
		return fragment;
		
	}


	/**
	 * Rebuilds only the main model list; the comparison list is rebuilt when a selection fires
	 * updateElevationRange.
	 */
	public void refreshDtmList(){
		loadDtmSpinners(false);
	}
	
	
	/**
	 * A non-zero handle is stored and its three points are read into planePoints; zero instead
	 * writes planePoints into the plane object stored earlier.
	 */
	public void setPlanePicc(long picc) {
		
		if (picc != 0) { 
			//read the picc
			planePicc = picc;
			NativeLibGmw4uclc.CalcPlanePicc_GetArPnt(planePicc, 
					planePoints[0],
					0);
			NativeLibGmw4uclc.CalcPlanePicc_GetArPnt(planePicc, 
					planePoints[1],
					1);
			NativeLibGmw4uclc.CalcPlanePicc_GetArPnt(planePicc, 
					planePoints[2],
					2);
			
			updatePlaneLabel();
		}
		else{
			//write the picc
			NativeLibGmw4uclc.CalcPlanePicc_SetArPnt(planePicc, 
					planePoints[0],
					0);
			NativeLibGmw4uclc.CalcPlanePicc_SetArPnt(planePicc, 
					planePoints[1],
					1);
			NativeLibGmw4uclc.CalcPlanePicc_SetArPnt(planePicc, 
					planePoints[2],
					2);
			
			// In the zero branch the points are first copied into the stored plane object, then
			// the model list is rebuilt, and the active model is selected again.
			loadDtmSpinners(false);
		}
		
		 				
	}
	
	/**
	 * True only if all three coordinates pass isWithinLimit; isReady uses this test before handing
	 * the points to the options.
	 */
	boolean isPointValid(long pointData){
		
		double x = NativeLibGmw2dtgn.Egn_GetCoordX(pointData); 
		double y = NativeLibGmw2dtgn.Egn_GetCoordY(pointData);
		double z = NativeLibGmw2dtgn.Egn_GetCoordZ(pointData);
		return NativeLibMercurio.isWithinLimit(x) && NativeLibMercurio.isWithinLimit(y) && NativeLibMercurio.isWithinLimit(z);
		
	}
	
	/**
	 * True if any coordinate is above the limit; only updatePlaneLabel uses this test, and it is a
	 * separate native check from isPointValid.
	 */
	boolean isPointInvalid(long pointData){
		
		double x = NativeLibGmw2dtgn.Egn_GetCoordX(pointData); 
		double y = NativeLibGmw2dtgn.Egn_GetCoordY(pointData);
		double z = NativeLibGmw2dtgn.Egn_GetCoordZ(pointData);
		return NativeLibMercurio.isAboveLimit(x) || NativeLibMercurio.isAboveLimit(y) || NativeLibMercurio.isAboveLimit(z);
		
	}
	
	
	/**
	 * Copies the page's choices into the dialog and its volume options, and reports whether enough
	 * data is set; a false result from the outer flow shows a warning and marks the dialog
	 * unmodified.
	 */
	@Override
	public boolean isReady() {
		boolean outcome = false;
		
		// -1 means the model list is empty, so nothing is written and the result stays false.
		final int index = this.dtmSpinner.getSelectedItemPosition();
		if (index != -1) {
			outcome = true;
			final Long pJ3dPrj = this.dtmAdapter.getItemValue(index);
			this.dialog.setPrjUsed(pJ3dPrj.longValue());

			final int itemIndex = this.typeSpinner.getSelectedItemPosition();
			final int calctype = this.typeAdapter.getItemValue(itemIndex);
			
				this.dialog.setCalcType(calctype);
			final long pOpzCalcVol =  this.dialog.getOpzCalcVol();
				// Plane mode passed to the options: types 103, 104 and 105 give 1, 106 gives 1000,
				// 107 gives 1001, and 100 to 102 give 0.
				if (calctype == 103 || calctype == 104 || calctype == 105) {
					NativeLibGmw3dtcl.OpzCalcVol_SetTipPianoPerCalc(pOpzCalcVol, 1);
				}
				else if (calctype == 106) {
					NativeLibGmw3dtcl.OpzCalcVol_SetTipPianoPerCalc(pOpzCalcVol, 1000);
				}
				else if (calctype == 107) {
					NativeLibGmw3dtcl.OpzCalcVol_SetTipPianoPerCalc(pOpzCalcVol, 1001);
				}
			
				else {
					NativeLibGmw3dtcl.OpzCalcVol_SetTipPianoPerCalc(pOpzCalcVol, 0);
				}

				// Second step per type: fills the parameter that type needs, or clears outcome
				// when it is missing.
				switch (calctype) {
				case 100: //orizz
				case 101:
				case 102:
						// Types 100 to 102 all store the field value as the horizontal plane
						// elevation, including the min or max value shown read-only for 101 and
						// 102.
						if (!valueEdit.isValid()) 
							return false;
						else {
							final double level = valueEdit.getValue();
							NativeLibGmw3dtcl.OpzCalcVol_SetQuotaPianoOrizz(pOpzCalcVol, level);
						}
					break;
				case 103: //from plane
				case 107: //com.fill e tagli
						// Any point with a coordinate outside the limit, such as one still holding
						// its initial values, makes the page not ready.
						if (!isPointValid(planePoints[0]) || 
								!isPointValid(planePoints[1]) || 
								!isPointValid(planePoints[2])) 
							outcome = false;
						else{
							// Point index 0 to 2 in the options matches the order of planePoints.
							for (int iPnt = 0; iPnt < 3; iPnt++) {
								
								NativeLibGmw3dtcl.OpzCalcVol_SetNameAndCoords(pOpzCalcVol, iPnt, 
										planePoints[iPnt]);
							}
							// The coefficient is truncated to int before storing, so an entry of
							// 2.7 is stored as 2.
							if (calctype == 107) {
								if (!valueEdit.isValid()) 
									return false;
								NativeLibGmw3dtcl.OpzCalcVol_SetCoeffSterRiport(pOpzCalcVol, 
										(int)valueEdit.getValue());
							}
						}
						
					break;
				case 106: //com.fill e tagli fissi
					if (!valueEdit.isValid()) 
						return false;
				else {
					NativeLibGmw3dtcl.OpzCalcVol_SetCoeffSterRiport(pOpzCalcVol, 
							(int)valueEdit.getValue());
				}
				break;
				
				case 104: //from another dtm
					
						// An empty comparison list gives -1; prjDiff is then set to 0 and the page
						// is not ready.
						final int itemIndex1  = this.diffSpinner.getSelectedItemPosition();
						long pJ3dPrjDiff = 0L;
						if (itemIndex1 < 0) 
							outcome = false;
						else {
							pJ3dPrjDiff = this.diffAdapter.getItemValue(itemIndex1).longValue();
						}
						this.dialog.setPrjDiff(pJ3dPrjDiff);
						break;
				
				case 105: //from boundary
					break;
				
				// A type code outside 100 to 107 is never ready.
				default:
					outcome = false;
					break;
				}
			
		}
		
		
		
		// The warning shows for every false result that reaches this point.
		if (!outcome) {
			this.dialog.showMessage(R.string.ToastMsg_Warning_Tit, R.string.Alert_MsgMissingData);
		}
		
		// The dialog's modified flag follows the result, true only when the data is complete.
		this.dialog.setModified(outcome);
		
		return outcome;
	}

	
	/**
	 * GONE removes the row from the table layout, not just its content.
	 */
	void setRowVisible(TableRow aRow, boolean bVisible){

		aRow.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		
	}
	
	/**
	 * Argument order matches the rows: parameters, comparison model, elevation, plane.
	 */
	void setRowsVisible(boolean bParamVisible, boolean bDiffVisible, 
			boolean bElevVisible, boolean bPlaneVisible){
		setRowVisible(paramsRow, bParamVisible);
		setRowVisible(diffRow, bDiffVisible);
		setRowVisible(elevRow, bElevVisible);
		setRowVisible(planeRow, bPlaneVisible);
		
		
	}
	
	/**
	 * Sets the dialog's toolbar flags, the labels, and the value field's unit, enabled state and
	 * value for the selected type code; the plane button is shown only for 103 and 107.
	 */
	void updateFieldsForType() {
		final int itemIndex1  = this.typeSpinner.getSelectedItemPosition();
		final int calctype = this.typeAdapter.getItemValue(itemIndex1);
		double level;
		switch (calctype) {
		case 100:
			this.dialog.setPlaneVisible(false);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
			paramsLabel.setVisibility(View.VISIBLE);
			elevLabel.setVisibility(View.VISIBLE);
			elevLabel.setText(R.string.egn_lblQuo);
			valueEdit.setVisibility(View.VISIBLE);
			valueEdit.setEnabled(true);
			valueEdit.setEditType(NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote);
			// Type 100 starts the editable field from the elevation already stored in the options.
			long pOpzCalcVol1 =  this.dialog.getOpzCalcVol();
			level = NativeLibGmw3dtcl.OpzCalcVol_GetQuotaPianoOrizz(pOpzCalcVol1);
			valueEdit.setValue(level);
			diffLabel.setVisibility(View.INVISIBLE);
			diffSpinner.setVisibility(View.INVISIBLE);
			planeLabel.setVisibility(View.INVISIBLE);
			setRowsVisible(true, true, false, false);
			
			break;
			
		case 101: //compute min elev
			this.dialog.setPlaneVisible(false);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
			paramsLabel.setVisibility(View.VISIBLE);
			elevLabel.setVisibility(View.VISIBLE);
			elevLabel.setText(R.string.egn_lblQuo);
			valueEdit.setVisibility(View.VISIBLE);
			// Types 101 and 102 show the computed min or max elevation read-only;
			// updateElevationRange refreshes it when the model changes.
			valueEdit.setEnabled(false);
			valueEdit.setEditType(NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote);
			valueEdit.setValue(minElev);
			diffLabel.setVisibility(View.INVISIBLE);
			diffSpinner.setVisibility(View.INVISIBLE);
			planeLabel.setVisibility(View.INVISIBLE);
			setRowsVisible(true, true, false, false);
			break;
			
		case 102: //compute max elev
			this.dialog.setPlaneVisible(false);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
			paramsLabel.setVisibility(View.VISIBLE);
			elevLabel.setVisibility(View.VISIBLE);
			elevLabel.setText(R.string.egn_lblQuo);
			valueEdit.setVisibility(View.VISIBLE);
			valueEdit.setEnabled(false);
			valueEdit.setEditType(NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote);
			valueEdit.setValue(maxElev);
			diffLabel.setVisibility(View.INVISIBLE);
			diffSpinner.setVisibility(View.INVISIBLE);
			planeLabel.setVisibility(View.INVISIBLE);
			setRowsVisible(true, true, false, false);
			break;
		case 103:
			this.dialog.setPlaneVisible(true);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
			paramsLabel.setVisibility(View.INVISIBLE);
			elevLabel.setVisibility(View.INVISIBLE);
			valueEdit.setVisibility(View.INVISIBLE);
			diffLabel.setVisibility(View.INVISIBLE);
			diffSpinner.setVisibility(View.INVISIBLE);
			planeLabel.setVisibility(View.VISIBLE);
			setRowsVisible(false, false, false, true);
			updatePlaneLabel();
			break;
		case 104: //from another digtal model
			this.dialog.setPlaneVisible(false);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
			paramsLabel.setVisibility(View.VISIBLE);
			elevLabel.setVisibility(View.INVISIBLE);
			valueEdit.setVisibility(View.INVISIBLE);
			diffLabel.setVisibility(View.VISIBLE);
			diffSpinner.setVisibility(View.VISIBLE);
			planeLabel.setVisibility(View.INVISIBLE);
			setRowsVisible(true, false, true, false);
			// Rebuilds the comparison list so it excludes the currently selected model.
			updateElevationRange();
			break;
		
		case 105: //from boundary
			this.dialog.setPlaneVisible(false);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
			paramsLabel.setVisibility(View.INVISIBLE);
			elevLabel.setVisibility(View.INVISIBLE);
			valueEdit.setVisibility(View.INVISIBLE);
			diffLabel.setVisibility(View.INVISIBLE);
			diffSpinner.setVisibility(View.INVISIBLE);
			planeLabel.setVisibility(View.INVISIBLE);
			setRowsVisible(false, false, false, false);
			break;
		
		case 106:
			this.dialog.setPlaneVisible(false);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
		
			paramsLabel.setVisibility(View.VISIBLE);
			elevLabel.setVisibility(View.VISIBLE);
			elevLabel.setText(R.string.DtmCalcVol_CutFill_Coeff);
			valueEdit.setVisibility(View.VISIBLE);
			valueEdit.setEnabled(true);
			// Types 106 and 107 edit a plain number, not an elevation, and preload it from the
			// coefficient in the options.
			valueEdit.setEditType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
			long pOpzCalcVol = this.dialog.getOpzCalcVol();
			valueEdit.setValue(NativeLibGmw3dtcl.OpzCalcVol_GetCoeffSterRiport(pOpzCalcVol));
			diffLabel.setVisibility(View.INVISIBLE);
			diffSpinner.setVisibility(View.INVISIBLE);
			planeLabel.setVisibility(View.INVISIBLE);
			
			setRowsVisible(true, true, false, false);
		
			break;	
				
		case 107:
			this.dialog.setPlaneVisible(true);
			this.dialog.setAddVisible(true);
			this.dialog.setSaveVisible(false);
			this.dialog.setAdvancedVisible(false);
		
			paramsLabel.setVisibility(View.VISIBLE);
			elevLabel.setVisibility(View.VISIBLE);
			elevLabel.setText(R.string.DtmCalcVol_CutFill_Coeff);
			valueEdit.setVisibility(View.VISIBLE);
			valueEdit.setEnabled(true);
			valueEdit.setEditType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
			long pOpzCalcVol2 = this.dialog.getOpzCalcVol();
			valueEdit.setValue(NativeLibGmw3dtcl.OpzCalcVol_GetCoeffSterRiport(pOpzCalcVol2));
			diffLabel.setVisibility(View.INVISIBLE);
			diffSpinner.setVisibility(View.INVISIBLE);
			planeLabel.setVisibility(View.VISIBLE);
			setRowsVisible(true, true, false, true);
			updatePlaneLabel();
			break;
		
		
		}
	}
	
	/**
	 * The comparison list is rebuilt first, then the range is reset and recomputed from the
	 * selected model; with no selection both bounds stay at 1.7E200.
	 */
	void updateElevationRange(){

		loadDtmSpinners(true);
		//reset minelev and maxelev
		minElev = 1.7E200;
		maxElev = 1.7E200;
		int itemIndex1  = this.dtmSpinner.getSelectedItemPosition();
		if (itemIndex1 != -1) {
			final Long dtmID = this.dtmAdapter.getItemValue(itemIndex1);
			
			double [] aDTMMinMax =  { 0.0,0.0};
			// The native call fills index 0 with the minimum and index 1 with the maximum triangle
			// elevation.
			NativeLibGmw3dtcl.LibDtm_CalcMinEtMaxTri(dtmID.longValue(),
					aDTMMinMax);
			minElev= aDTMMinMax[0];
			maxElev = aDTMMinMax[1];
		}
		
		//update elevation based on type
		itemIndex1  = this.typeSpinner.getSelectedItemPosition();
		final int calctype = this.typeAdapter.getItemValue(itemIndex1);
		// Only the read-only types receive the new bound; a value the user typed for other types
		// is kept.
		if (calctype == 101) {
			valueEdit.setValue(minElev);
		}
		else if (calctype == 102) {
			valueEdit.setValue(maxElev);
		}
		
	}

	/**
	 * Adds an error toast on top of the warning isReady shows when it fails.
	 */
	@Override
	public boolean canGoBack()  {
		final boolean outcome = this.isReady();
		if (!outcome) {
			CustomToast.makeErrorToast(this.dialog, 
					R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
		}
		return outcome;
	}

	/**
	 * Positions and value are read at save time, so the field members reflect the last save as
	 * well.
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		int itemIndex  = this.dtmSpinner.getSelectedItemPosition();
		this.savedDtmIndex = itemIndex;
		itemIndex  = this.diffSpinner.getSelectedItemPosition();
		this.savedDiffIndex = itemIndex;
		itemIndex  = this.typeSpinner.getSelectedItemPosition();
		this.savedTypeIndex = itemIndex;
		this.savedValue = this.valueEdit.getValue();

		// These keys must match the ones read in onCreateView.
		savedInstanceState.putInt("iDtm", this.savedDtmIndex);
		savedInstanceState.putInt("iDtmDiff", this.savedDiffIndex);
		savedInstanceState.putInt("iType", this.savedTypeIndex);
		savedInstanceState.putDouble("dValue", this.savedValue);
	}

	/**
	 * true rebuilds the comparison list from the selected model; false rebuilds the main list and
	 * selects the active model.
	 */
	void loadDtmSpinners(boolean bDiff){
		
		if (bDiff) {
			//upload list from diff
			int itemIndex  = this.dtmSpinner.getSelectedItemPosition();
			// The model handle to leave out of the comparison list.
			final Long dtmUsed = this.dtmAdapter.getItemValue(itemIndex);
			this.diffAdapter.clear();
			
			
				final long hLibDTM =  NativeLibGmw8flce.GetLibDtm();
				final int noJ3dPrj = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(hLibDTM);
			
				for (int i =0; i < noJ3dPrj; i++) {
					final long hJ3dPrj = 
							NativeLibGmw3dtcl.LibDtm_GetDtmPrj(hLibDTM, i);
					// The Long is unboxed to compare handle values, not object identity.
					if (hJ3dPrj != dtmUsed) {
						//Need to check that DTM is not empty!
						final int nTri = NativeLibGmw3dtcl.DtmPrj_GetNoTris(hJ3dPrj);
						// Models without triangles are skipped in both lists.
						if (nTri > 0) {
							final String tit = NativeLibGmw3dtcl.DtmPrj_GetName(hJ3dPrj);
							this.diffAdapter.addItem(tit, Long.valueOf(hJ3dPrj));
						}
					}
				}
			
			// The first comparison model is selected whenever the list has items.
			this.diffSpinner.setAdapterItemValue(this.diffAdapter);
			if (!this.diffAdapter.isEmpty()) {
				this.diffSpinner.setSelection(0);
			}
		}
		else {
			this.dtmAdapter.clear();
			
				final long hLibDTM = NativeLibGmw8flce.GetLibDtm();
				final long hActiveJ3dPrj = 
						NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(hLibDTM); //active DTM
				// Stays 0 if the active model is not listed, for example when it has no triangles,
				// so the first item is selected.
				int indexOfActiveJ3dPrj = 0; //index of active DTM

				int lastAddedIndex = -1;
				final int noJ3dPrj = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(hLibDTM);
				for (int i =0; i < noJ3dPrj; i++) {
					final long hJ3dPrj = 
							NativeLibGmw3dtcl.LibDtm_GetDtmPrj(hLibDTM, i);
					final int nTri = NativeLibGmw3dtcl.DtmPrj_GetNoTris(hJ3dPrj);
					if (nTri > 0) {	
						final String tit = NativeLibGmw3dtcl.DtmPrj_GetName(hJ3dPrj);
						this.dtmAdapter.addItem(tit, Long.valueOf(hJ3dPrj));
						lastAddedIndex++;
						// lastAddedIndex counts only added items, so it is the active model's
						// position in the adapter, not its library index.
						if (hJ3dPrj == hActiveJ3dPrj) {
							indexOfActiveJ3dPrj = lastAddedIndex;
							double[] aDTMMinMax = new double[2];
							NativeLibGmw3dtcl.LibDtm_CalcMinEtMaxTri(hJ3dPrj, aDTMMinMax);
							minElev= aDTMMinMax[0];
							maxElev = aDTMMinMax[1];
						}
					}
				}
			
			this.dtmSpinner.setAdapterItemValue(this.dtmAdapter);
			if (!this.dtmAdapter.isEmpty()) {
				// Selecting the active model can fire dtmSelectionListener, which recomputes the
				// comparison list and range.
				this.dtmSpinner.setSelection(indexOfActiveJ3dPrj);
			}
		}
	}


	/**
	 * Called once per view creation, on the fresh typeAdapter, so the items are not added twice.
	 */
	private void initTypeSpinner(){
		loadDtmSpinners(false);
		// values and names are paired by index, so both arrays must keep the same length and
		// order.
		final Integer[] values = {100, 101, 102, 103, 
				104,105, 106, 107};
		final Integer[] names = {
				R.string.DtmCalcVol_Type_HOPLANE,
				R.string.DtmCalcVol_Type_HOPLANE_MINZ,
				R.string.DtmCalcVol_Type_HOPLANE_MAXZ,
				R.string.DtmCalcVol_Type_INCPLANE,
				R.string.DtmCalcVol_Type_BETWEEN_DTM,
				R.string.DtmCalcVol_Type_FROM_BOUNDARY,
				R.string.DtmCalcVol_Type_HOCOMPPLANE,
				R.string.DtmCalcVol_Type_INCCOMPPLANE};

		
		for (int i = 0; i < values.length; i++) {
			final Integer value = values[i];
			final String name = getResources().getString(names[i]);
			this.typeAdapter.addItem(name, value);
			
		}
		
		// Type 100 is selected first; its layout is applied by updateFieldsForType or by the
		// selection listener.
		this.typeSpinner.setAdapterItemValue(this.typeAdapter);
		this.typeSpinner.setSelection(0);
	}
	
	
	 /**
	  * Builds the plane label as the title plus one of three endings: a prompt to pick points when
	  * any name is empty, a prompt for valid points when any coordinate is above the limit, or the
	  * names, for example "A, B, C".
	  */
	 void updatePlaneLabel(){
		 String name ;
			String title1 = getResources().
			         getString(R.string.DtmCalcVol_PlanePoints);
			
			name = NativeLibGmw2dtgn.Egn_GetNome(planePoints[0]);
			String n2 =  NativeLibGmw2dtgn.Egn_GetNome(planePoints[1]);
			String n3 = NativeLibGmw2dtgn.Egn_GetNome(planePoints[2]);
			if (name.isEmpty() || n2.isEmpty() || n3.isEmpty()) {
				title1 = title1.concat(getResources().
				         getString(R.string.DtmCalcVol_SelPlanePoints));
			}
			else if (isPointInvalid(planePoints[0]) 
					|| isPointInvalid(planePoints[1])
					|| isPointInvalid(planePoints[2])) {
				title1 = title1.concat(getResources().
				         getString(R.string.DtmCalcVol_SelValidPlanePoints));
			}
			
			else{
				title1 = title1.concat(name + ", ").concat(n2 + ", ").concat(n3);
				// Only the complete case clears the dialog's missing-data flag; the two prompt
				// cases leave it unchanged.
				dialog.setMissingData(false);
			}
			
			planeLabel.setText(title1);
	 }
	
	
}
