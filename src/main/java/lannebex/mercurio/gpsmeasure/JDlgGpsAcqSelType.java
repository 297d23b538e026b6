/*
 * Lets the user pick a GPS point-acquisition style, then a method within that style, plus one
 * numeric parameter and two flags, and writes the choice into a native option handle passed in by
 * the caller. onCreate reads the handles and the ori-mode flag from the intent and builds the
 * style list. It then restores the stored style and method, which fills the method list through
 * loadMethods. Every method selection ends in updateParamControls, which sets the parameter edit,
 * its label and the two check boxes from the option handle. OK validates the input, writes
 * everything back through the native library and returns the style and method ids as extras, while
 * Cancel writes nothing.
 */
package lannebex.mercurio.gpsmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.GenericSpinnerAdapter;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;

public class JDlgGpsAcqSelType extends ActionBarActivity {
	/**
	 * Style-row icons for ori mode, one per entry of oriStyleIds, so both arrays must keep the
	 * same length and order.
	 */
	private static final int[] oriStyleIcons = {
			R.drawable.lgm_gpsmodesing,
			R.drawable.lgm_gpsmodecalc
			};
	
	/**
	 * Italian style-row icons, aligned row by row with itaStyleIds, five rows including the one
	 * for style id 3.
	 */
	private static final int[] itaStyleIcons = {
			R.drawable.lgm_gpsmodesing,
			R.drawable.lgm_gpsmodetraiet,
			R.drawable.lgm_gpsmodecalc,
			R.drawable.lgm_gpsmodepregeo,
			R.drawable.lgm_gpsmodepostproc
			};
	/**
	 * Style-row icons for other languages, four rows aligned with styleIds, which has no entry for
	 * id 3.
	 */
	private static final int[] styleIcons = {
			R.drawable.lgm_gpsmodesing,
			R.drawable.lgm_gpsmodetraiet,
			R.drawable.lgm_gpsmodecalc,
			R.drawable.lgm_gpsmodepostproc
			};
	
	
	/**
	 * Each method list repeats its style's icon, with one entry per id in the matching method id
	 * array (five here, like singMethodIds).
	 */
	private static final int[] singMethodIcons = {
			R.drawable.lgm_gpsmodesing,
			R.drawable.lgm_gpsmodesing,
			R.drawable.lgm_gpsmodesing,
			R.drawable.lgm_gpsmodesing, 
			R.drawable.lgm_gpsmodesing
			};
	private static final int[] traietMethodIcons = {
			R.drawable.lgm_gpsmodetraiet,
			R.drawable.lgm_gpsmodetraiet,
			R.drawable.lgm_gpsmodetraiet,
			R.drawable.lgm_gpsmodetraiet, 
			R.drawable.lgm_gpsmodetraiet
			};
	private static final int[] calcMethodIcons = {
			R.drawable.lgm_gpsmodecalc,
			R.drawable.lgm_gpsmodecalc,
			R.drawable.lgm_gpsmodecalc
			};
	private static final int[] pregeoMethodIcons = {
			R.drawable.lgm_gpsmodepregeo,
			R.drawable.lgm_gpsmodepregeo,
			R.drawable.lgm_gpsmodepregeo
			};
	private static final int[] postprocMethodIcons = {
			R.drawable.lgm_gpsmodepostproc,
			R.drawable.lgm_gpsmodepostproc,
			R.drawable.lgm_gpsmodepostproc, 
			R.drawable.lgm_gpsmodepostproc
			};
	
	/**
	 * A row's position maps to a style id through the adapter, so in ori mode the second row
	 * (position 1) is style 2.
	 */
	private static final Integer[] oriStyleIds = {
		0,2
	};
	private static final Integer[] itaStyleIds = {
		0,1,2, 3,4
	};
	/**
	 * Without id 3 the row at position 3 is style 4, which is why loadMethods and
	 * updateParamControls switch on the id and never on the position.
	 */
	private static final Integer[] styleIds = {
		0,1,2, 4
	};
	/**
	 * Method ids as written with OpzAcquisPt_SetAcqPtMethod; updateParamControls and storeValue
	 * switch on these values to choose which option field the parameter edit reads and writes.
	 */
	private static final Integer[] singMethodIds = {
		100,101,102,103,104				
	};
	private static final Integer[] traietMethodIds = {
		200,201,202, 203,204
	};
	private static final Integer[] calcMethodIds = {
		300,301,302
	};
	private static final Integer[] pregeoMethodIds = {
		300,301,302
	};
	private static final Integer[] postprocMethodIds = {
		101,102,103,104
	};
	
	
	/**
	 * Built once in loadStyles; its selected position is what getSelectedStyle turns into a style
	 * id.
	 */
	private GenericSpinnerAdapter<Integer> styleAdapter;
	/**
	 * Replaced on every loadMethods call; getSelectedMethod reads the current one.
	 */
	private GenericSpinnerAdapter<Integer> methodAdapter;
	/**
	 * Filled by loadNames and must have as many entries as the style id array chosen in
	 * loadStyles.
	 */
	private String[] styleNames;
	private String[] singMethodNames;
	private String[] traietMethodNames;
	private String[] calcMethodNames;
	private String[] pregeoMethodNames;
	private String[] postprocMethodNames;

	protected ListView styleList;
	protected ListView methodList;
	protected TextView paramLabel;
	protected GEditMultiType paramEdit;
	protected CheckBox memAuxCheck;
	protected CheckBox eccessoCheck;
	protected Button okButton;
	protected Button cancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lgm_activity_mercurio_acqseltype);

		// Keeps the soft keyboard closed when the dialog opens, although paramEdit is an editable
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		styleList = (ListView)findViewById(R.id.acqseltype_lstStyle);
		methodList = (ListView)findViewById(R.id.acqseltype_lstMethod);
		paramLabel = (TextView)findViewById(R.id.acqseltype_txtParam);
		paramEdit = (GEditMultiType)findViewById(R.id.acqseltype_edtParam);
		memAuxCheck = (CheckBox)findViewById(R.id.acqseltype_chkMemAux);
		eccessoCheck = (CheckBox)findViewById(R.id.acqseltype_chkEccesso);
		okButton = (Button)findViewById(R.id.acqseltype_btnOk);
		cancelButton = (Button)findViewById(R.id.acqseltype_btnCanc);
		
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		
		// The handles and the ori flag must be read before loadNames and loadStyles, which choose
		// their arrays by oriMode; missing extras give 0 and false.
		acquisPtOpz = getIntent().getLongExtra("pAcquisPtOpz", 0);
		acquisPt = getIntent().getLongExtra("pAcquisPt", 0);
		oriMode    = getIntent().getBooleanExtra("bOriMode", false);	
		
		styleList.setOnItemClickListener(styleItemListener);
		methodList.setOnItemClickListener(methodItemListener);
		
		// Names must be built before the adapter that uses them. Ori mode gives 2 names, Italian
		// 5, otherwise 4, matching the id arrays chosen in loadStyles.
		loadNames();
		loadStyles();
		// The dialog opens on the style and method currently held by the native option handle.
		restoreSelection(NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtStyle(acquisPtOpz), NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(acquisPtOpz));
	}
		
	/**
	 * Checks ori mode before language, the same order as loadStyles, so ori mode gives two names
	 * even when the language is Italian.
	 */
	private void loadNames()
	{
		if (oriMode) {
			styleNames = new String[]{getResources().getString(R.string.acqseltype_styles_ptsing), getResources().getString(R.string.acqseltype_styles_ptderiv)};
		} else if (NativeLibGdk0lang.IsLanguageIta()) {
			styleNames = new String[]{getResources().getString(R.string.acqseltype_styles_ptsing), getResources().getString(R.string.acqseltype_styles_traiet), getResources().getString(R.string.acqseltype_styles_ptderiv), 
				"Righe 4/5 per Pregeo",
				getResources().getString(R.string.acqseltype_styles_postpro)};	
		} else {
			styleNames = new String[]{getResources().getString(R.string.acqseltype_styles_ptsing), getResources().getString(R.string.acqseltype_styles_traiet), getResources().getString(R.string.acqseltype_styles_ptderiv), getResources().getString(R.string.acqseltype_styles_postpro)};	
		}
		
		singMethodNames = getResources().getStringArray(R.array.acqseltype_method_sing);
		traietMethodNames = getResources().getStringArray(R.array.acqseltype_method_trai);
		calcMethodNames = getResources().getStringArray(R.array.acqseltype_method_calc);
		pregeoMethodNames = getResources().getStringArray(R.array.acqseltype_method_pregeo);
		postprocMethodNames = getResources().getStringArray(R.array.acqseltype_method_postproc);
	}
	
	/**
	 * Ori mode overrides the language in both branches, so the names from loadNames always line up
	 * with the chosen icons and ids.
	 */
	private void loadStyles()
	{
		if (NativeLibGdk0lang.IsLanguageIta())
		{
			styleAdapter = new GenericSpinnerAdapter<Integer>(this, styleNames, oriMode? oriStyleIcons : itaStyleIcons);
			styleAdapter.setItems(oriMode? oriStyleIds : itaStyleIds);
		}
		else
		{
			styleAdapter = new GenericSpinnerAdapter<Integer>(this, styleNames, oriMode? oriStyleIcons : styleIcons);	
			styleAdapter.setItems(oriMode? oriStyleIds : styleIds);
		}
		styleList.setAdapter(styleAdapter);
	}
	
	/**
	 * Swaps in the method list for a style id, then selects a method: prmMethod 0 selects the
	 * first row, any other value selects the row with that id. A style id outside 0 to 4 builds no
	 * adapter.
	 */
	private void loadMethods(final int prmStyle, final int prmMethod) {
		
		// Cleared first so the adapter of the previous style is not reattached when the id matches
		// no case.
		methodAdapter = null;
		
		switch (prmStyle) {
		case 0:
			methodAdapter = new GenericSpinnerAdapter<Integer>(this, singMethodNames, singMethodIcons);
			methodAdapter.setItems(singMethodIds);
			break;
					
		case 1:
			methodAdapter = new GenericSpinnerAdapter<Integer>(this, traietMethodNames, traietMethodIcons);
			methodAdapter.setItems(traietMethodIds);
			break;
					
		case 2:
			methodAdapter = new GenericSpinnerAdapter<Integer>(this, calcMethodNames, calcMethodIcons);
			methodAdapter.setItems(calcMethodIds);
			break;
					
		case 3:
			methodAdapter = new GenericSpinnerAdapter<Integer>(this, pregeoMethodNames, pregeoMethodIcons);
			methodAdapter.setItems(pregeoMethodIds);
			break;
			
		case 4:
			methodAdapter = new GenericSpinnerAdapter<Integer>(this, postprocMethodNames, postprocMethodIcons);
			methodAdapter.setItems(postprocMethodIds);
			break;
		}
		
		/* Necessario un timeout per aggiornare le liste in sequenza */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				methodList.setAdapter(methodAdapter);
			}
		}, 100);
		// Runs 100 ms after the adapter swap, so the selection and updateParamControls work on the
		// new list; both runnables run on the looper of the thread that created the Handlers.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (prmMethod == 0)
					selectMethodAt(0);
				else
					selectMethodById(prmMethod);
			}
		}, 200);
	}
	
	/**
	 * If the stored style is not in the list, no row is selected and getSelectedStyle returns
	 * -1, which blocks OK.
	 */
	private void restoreSelection(int style, int method) {
		// Matches by id, not position; ids are distinct within each style array, so at most one
		// row is selected.
		for (int i =0, count = styleAdapter.getCount(); i < count; i++) {
			int iterStyle = styleAdapter.getItemAt(i);
			if (iterStyle == style)
				styleAdapter.setSelectedPosition(i);
		}
		
		// The stored method is passed on so it gets selected after the delayed adapter swap.
		loadMethods(style, method);
	}
	
	/**
	 * Passes method 0, so a style click selects the first method of the new style and drops the
	 * previous method choice.
	 */
	private void onStyleSelected(int idx) {
		styleAdapter.setSelectedPosition(idx);
		int iterStyle = styleAdapter.getItemAt(idx);
		
		loadMethods(iterStyle, 0);
	}
	
	private void selectMethodById(int idx) {
		// If no row has the id, setSelectedPosition is never called, but updateParamControls still
		// runs.
		for (int i =0, count = methodAdapter.getCount(); i < count; i++) {
			int iterMethod = methodAdapter.getItemAt(i);
			if (iterMethod == idx)
				methodAdapter.setSelectedPosition(i);
		}
		
		updateParamControls();
	}
	
	private void selectMethodAt(int idx) {
		methodAdapter.setSelectedPosition(idx);
		updateParamControls();
	}
	
	private void updateParamControls() {
		final int	gpsStyle = getSelectedStyle(),
					method = getSelectedMethod();
		
		// Styles 0 and 4 show the edit only above method 101, so 102 shows it and 101 hides it;
		// style 1 always shows it.
		switch (gpsStyle) {
		case 0:
		case 4:
			paramEdit.setVisibility((method > 101) ? View.VISIBLE : View.INVISIBLE);
			break;
			
		case 1:
			paramEdit.setVisibility(View.VISIBLE);
			break;
			
		case 2:
		case 3:
			// Method ids not listed here leave the edit's visibility as it was before.
			switch (method) {
				case 300:
				case 301:
				case 302:
				paramEdit.setVisibility(View.VISIBLE);
				break;
			
				case 1000000:
				case 1000001:
				case 1000002:
				paramEdit.setVisibility(View.INVISIBLE);
				break;
			}
			
			break;
			
		case 5:
			paramEdit.setVisibility(View.INVISIBLE);
			break;
		}
		
		// Methods without a case below, such as 100 and 101, keep this default, which is shown in
		// the edit even when it is hidden.
		double editValue=3;
		switch (method) {
		//Singolo Punto
		case 100: //Tempo Approssimato
			break;
		case 101:
			break;
		case 102: //n° epoche
			paramEdit.setEditType(enumMeasUnitValue.eMuvInt);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(acquisPtOpz);
			break;
		case 103: //n° secondi
			paramEdit.setEditType(enumMeasUnitValue.eMuvInt);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetTmScAcquis(acquisPtOpz);
			break;
		case 104: //n° minuti
			paramEdit.setTypeAndDigits(enumMeasUnitValue.eMuvDouble, 2);
			// The option field holds seconds and the edit shows minutes: a stored 150 appears as
			// 2.5.
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetTmMnAcquis(acquisPtOpz) / 60.0;
			break;
			
		//Traiettoria
		case 200: //n° epoche
			paramEdit.setEditType(enumMeasUnitValue.eMuvInt);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(acquisPtOpz);
			break;
		case 201: //n° secondi
			paramEdit.setEditType(enumMeasUnitValue.eMuvInt);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetTmScAcquis(acquisPtOpz);
			break;
		case 202: //n° minuti
			paramEdit.setTypeAndDigits(enumMeasUnitValue.eMuvDouble, 2);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetTmMnAcquis(acquisPtOpz) / 60.0;
			break;
		case 203: //di mt
		case 204: //di dm
			paramEdit.setTypeAndDigits(enumMeasUnitValue.eMuvDist, 2);
			// Cases 203 and 204 both read the same distance field, typed as a distance with two
			// digits.
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetDistAcquis(acquisPtOpz);
			break;
			
		//Calcolata: sempre n° epoche
		case 300:
			paramEdit.setEditType(enumMeasUnitValue.eMuvInt);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(acquisPtOpz);
			break;
		case 301:
			paramEdit.setEditType(enumMeasUnitValue.eMuvInt);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(acquisPtOpz);
			break;
		case 302:
			paramEdit.setEditType(enumMeasUnitValue.eMuvInt);
			editValue = NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(acquisPtOpz);
			break;
		
		case 1000000: //per fasce orarie
		case 1000001: //Valore Acceso solo nello stile Deriv
		case 1000002: //per velocita
			break;
		}
		paramEdit.setValue(editValue);
		
		// Stays empty for 100, 101 and any id with no case, which clears the label.
		String title = "";
		switch(method) {
		case 102:
			title = getResources().getString(R.string.acqseltype_lblNEpo);
			break;
		case 200:
			title = getResources().getString(R.string.acqseltype_lblIntEpo);
			break;
		case 300:
			title = getResources().getString(R.string.acqseltype_lblIntEpo);
			break;
		case 101:
			break;
		case 103:
			title = getResources().getString(R.string.acqseltype_lblNSec);
			break;
		case 201:
			title = getResources().getString(R.string.acqseltype_lblIntSec);
			break;
		case 301:
			title = getResources().getString(R.string.acqseltype_lblIntEpo);
			break;
		case 104:
			title = getResources().getString(R.string.acqseltype_lblNMin);
			break;
		case 202:
			title = getResources().getString(R.string.acqseltype_lblIntMin);
			break;
		case 302:
			title = getResources().getString(R.string.acqseltype_lblIntEpo);
			break;
		case 203:
		case 204:
			title = getResources().getString(R.string.acqseltype_lblIntDis);
			break;
		}
		paramLabel.setText(title);
		
		// Only style 2 enables memAux and only style 1 enables eccesso; the other box keeps the
		// value set below but cannot be changed.
		memAuxCheck.setEnabled(gpsStyle == 2);
		eccessoCheck.setEnabled(gpsStyle == 1);
		
		// Both boxes start unchecked; style 3 shows memAux checked although it is disabled.
		boolean[] boolValues = { false, false };
		switch(gpsStyle) {
		case 2:
			boolValues[0] = NativeLibGmw3dtsa.OpzAcquisPt_GetMemPtTrian(acquisPtOpz);
			break;
		case 3:
			boolValues[0] = true;
			break;
		}

		if (gpsStyle == 1)
			boolValues[1] = NativeLibGmw3dtsa.OpzAcquisPt_GetAzzeraForz(acquisPtOpz);
		
		memAuxCheck.setChecked(boolValues[0]);
		eccessoCheck.setChecked(boolValues[1]);
	}
	
	/**
	 * Returns the style id of the selected row, or -1 when no row is selected.
	 */
	private int getSelectedStyle() {
		int style = -1,
			selItem = styleAdapter.getSelectedPosition();
		if (selItem != -1) {
			style = styleAdapter.getItemAt(selItem);
		}
		return style;
	}
	
	private int getSelectedMethod() {
		int method = -1,
			selItem = methodAdapter.getSelectedPosition();
		if (selItem != -1) {
			method = methodAdapter.getItemAt(selItem);
		}
		return method;
	}
	
	/**
	 * Returns false, writing nothing, when the visible parameter is outside 1E-6 to 1E6; otherwise
	 * writes the parameter, style, method and flags and returns true.
	 */
	private boolean storeOptions() {
		// Passed on unchanged when the edit is hidden; storeValue writes it only for method ids
		// that have a case there.
		double value=1.7E200;
		if (paramEdit.getVisibility() == View.VISIBLE) {
			value = paramEdit.getValue();
			if (!paramEdit.checkInRange(1E-6, 1E6, "")) {
				return false;
			}
		}
		// storeValue ends in storeStyleAndMethod, so the style checks below test the newly chosen
		// style, not the previous one.
		storeValue(value);
		
		boolean memAux=false;
		memAux = memAuxCheck.isChecked();
		// The memAux flag is written only for a calculated style, so a box changed under another
		// style is not stored.
		if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStileCalcol(acquisPtOpz)) {
			NativeLibGmw3dtsa.OpzAcquisPt_SetMemPtTrian(acquisPtOpz, memAux);
		}

		boolean eccesso=false;
		eccesso = eccessoCheck.isChecked();
		if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStileTraiet(acquisPtOpz)) {
			NativeLibGmw3dtsa.OpzAcquisPt_SetAzzeraForz(acquisPtOpz, eccesso);
		}

		return true;
	}
	
	/**
	 * Reverses the read switch in updateParamControls: minutes are multiplied back, so 2.5 entered
	 * for 104 or 202 stores 150.
	 */
	private void storeValue(double value) {
		final int method = getSelectedMethod();
		switch(method) {
		//Singolo Punto
		case 102: //n° epoche
			NativeLibGmw3dtsa.OpzAcquisPt_SetEpocAcquis(acquisPtOpz, value);
			break;
		case 103: //n° secondi
			NativeLibGmw3dtsa.OpzAcquisPt_SetTmScAcquis(acquisPtOpz, value);
			break;
		case 104: //n° minuti (valore convertito in secondi)
			NativeLibGmw3dtsa.OpzAcquisPt_SetTmMnAcquis(acquisPtOpz, value * 60);
			break;
			
		//Traiettoria
		case 200: //n° epoche
			NativeLibGmw3dtsa.OpzAcquisPt_SetEpocAcquis(acquisPtOpz, value);
			break;
		case 201: //n° secondi
			NativeLibGmw3dtsa.OpzAcquisPt_SetTmScAcquis(acquisPtOpz, value);
			break;
		case 202: //n° minuti (valore in secondi)
			NativeLibGmw3dtsa.OpzAcquisPt_SetTmMnAcquis(acquisPtOpz, value * 60);
			break;
		case 203: //di mt
		case 204: //di dm
			NativeLibGmw3dtsa.OpzAcquisPt_SetDistAcquis(acquisPtOpz, value);
			break;
		
		//Calcolata: sempre n° epoche
		case 300:
			NativeLibGmw3dtsa.OpzAcquisPt_SetEpocAcquis(acquisPtOpz, value);
			break;
		case 301:
			NativeLibGmw3dtsa.OpzAcquisPt_SetEpocAcquis(acquisPtOpz, value);
			break;
		case 302:
			NativeLibGmw3dtsa.OpzAcquisPt_SetEpocAcquis(acquisPtOpz, value);
			break;	
	
		}
		
		// Runs for every method, including those with no case above.
		storeStyleAndMethod();
	}


	/**
	 * Writes the selected ids even if one is -1; okListener guards against that before
	 * storeOptions runs.
	 */
	private void storeStyleAndMethod() {
		
		final int gpsStyle = getSelectedStyle(),
				  method = getSelectedMethod();
		
		NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtStyle(acquisPtOpz,gpsStyle);
		NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtMethod(acquisPtOpz,method);
		
		
		// After the new style and method are written, acquisition on acquisPt is suspended and
		// AcquisPtEx_AzzeraContatori is called with both handles.
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(acquisPt);
		NativeLibGmw5ucsa.AcquisPtEx_AzzeraContatori(acquisPt,acquisPtOpz);
		
	}
	
	
	/**
	 * Requires both a style row and a method row to be selected, and a parameter that passes
	 * storeOptions, before returning the ids.
	 */
	View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int gpsStyle = getSelectedStyle(),
				method = getSelectedMethod();
		
			if (gpsStyle == -1 || method == -1)
				return;
			
			if (!storeOptions())
				return;
			
			// The caller receives the ids, not the row positions.
			Intent intent = new Intent();
			intent.putExtra("iStyle", gpsStyle);
			intent.putExtra("iMethod", method);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * Writes nothing to the option handle and returns no extras.
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	/**
	 * Forwards the clicked position; onStyleSelected turns it into a style id.
	 */
	AdapterView.OnItemClickListener styleItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JDlgGpsAcqSelType.this.onStyleSelected(position);	
		}
	};
	
	AdapterView.OnItemClickListener methodItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Passes the clicked position, which selectMethodAt expects.
			JDlgGpsAcqSelType.this.selectMethodAt(position);
		}
	};

	/**
	 * Native handle of the acquisition point, used only by storeStyleAndMethod; 0 when the extra
	 * is missing.
	 */
	private long acquisPt    = 0;
	/**
	 * Native option handle read and written by every OpzAcquisPt call in this dialog.
	 */
	private long acquisPtOpz = 0;
	/**
	 * Set from the bOriMode extra; it limits the styles to ids 0 and 2.
	 */
	private boolean oriMode  = false;
}
