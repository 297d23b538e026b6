/*
 * Edits the linework attributes of the code entry the host has selected: visibility, colour, line
 * weight, linetype, thickness and linetype scale. Each value is held twice, once in a widget and
 * once in a plain field. syncFields copies in either direction between them, load reads the fields
 * from the native code handle, and save writes them back. The linetype list holds the CAD engine's
 * linetypes without the by-block and by-layer entries, plus at most one extra name when the
 * entry's linetype is not among them. Listeners update one field and call refreshUi, which
 * updateDepth silences while a sync is running.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GSpinnerWidth;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class EgnLineFragment extends DisPageBase implements EditablePage {
	CheckBox varVisCheck;
	Button varColorButton;
	GSpinnerWidth lineWeightSpinner;	
	GSpinner ltypeSpinner;
	ArrayAdapter<String> ltypeAdapter;
	GEditDist thicknessEdit;
	GEditScale ltScaleEdit;

  	/**
  	 * Colour index kept as a short. In updateColorButton the values 0 and 0x100 hide the swatch,
  	 * and before the chooser opens 300 is replaced by 255.
  	 */
  	short iconColor;
  	/**
  	 * Stored weight value. The value 29 corresponds to spinner position 0, and any other value w
  	 * corresponds to position w + 1.
  	 */
  	short lineWeight;
 	/**
 	 * Position in ltypeAdapter, not an index into the engine's linetype table. The skipped
 	 * by-block and by-layer entries make the two differ.
 	 */
 	int ltypeIndex;
  	boolean visible;
  	double thickness;
  	double ltScale;
	/**
	 * Name appended after the engine's names when the entry's linetype is not in that list. An
	 * empty string means nothing is appended. It is saved and restored so that a rebuilt list has
	 * the same length.
	 */
	String pendingLtypeName;
	/**
	 * Nesting count of syncFields calls. While it is above zero, refreshUi does nothing, so a
	 * listener called while widgets are being written cannot restart the sync.
	 */
	int updateDepth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			   				 Bundle savedInstanceState) {
 		
		super.onCreateView(inflater, container, savedInstanceState);
				
		View v = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_line, container, false);

		ltypeAdapter = new ArrayAdapter<>(host, R.layout.lcad_listrow);   		

 		varVisCheck = v.findViewById(R.id.egnline_chkVarVis);
  		varColorButton = v.findViewById(R.id.egnline_btnVarCol);
  		lineWeightSpinner = v.findViewById(R.id.egnline_spnNomeSpess);
  		ltypeSpinner = v.findViewById(R.id.egnline_spnNomelt);
  		thicknessEdit = v.findViewById(R.id.egnline_editThickness);
  		ltScaleEdit = v.findViewById(R.id.egnline_editLtScale);
 
		varVisCheck.setOnCheckedChangeListener(visibilityListener);
		varColorButton.setOnClickListener(colorClickListener);
 		lineWeightSpinner.setOnItemSelectedListener(lineWeightListener);
   		ltypeSpinner.setOnItemSelectedListener(ltypeListener);

 		lineWeightSpinner.setAdapter(false);
 
		updateDepth = 0;
		// On recreation, the linetype position and extra name come from the bundle. Otherwise
		// loadLtype computes them from the selected entry, and with no entry the list gets no
		// extra name.
		if (savedInstanceState != null) {
			pendingLtypeName = savedInstanceState.getString("sEgnLineLtypeNameToAdd");
			ltypeIndex = savedInstanceState.getInt("iEgnLineLtypeName");
		} else {
			JDlgEgnDis.CodeEntry codeEntry = host.selectedEntry();
			if (codeEntry != null)
				loadLtype(NativeLibGmw2dtgn.Code_GetLineworkLinetype(codeEntry.codeHandle));
			else
				pendingLtypeName = "";
		}

		// The list must be complete before setSelection, because ltypeIndex may point at the
		// appended extra name, which is the last item.
		fillLtypes();
  		ltypeSpinner.setAdapter(ltypeAdapter);
  		ltypeSpinner.setSelection(ltypeIndex);
 
		// Restored or loaded fields reach the widgets only through the refreshUi call below.
		if (savedInstanceState != null) {
            iconColor = savedInstanceState.getShort("nEgnLineIcnCol");
            lineWeight = savedInstanceState.getShort("iEgnLineLw");
            visible = savedInstanceState.getBoolean("bEgnLineVis");
			thickness = savedInstanceState.getDouble("dEgnLineThickness");
			ltScale = savedInstanceState.getDouble("dEgnLineScaleFactor"); 
		}
        else
            load();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		refreshUi();

		return v;
    }
	
	/**
	 * Finds the position that ltypeName will have in the list fillLtypes builds, by walking the
	 * engine linetypes in the same order and skipping the same two entries. Example: with engine
	 * entries [by-block, by-layer, A, B] and the name B, ltypeIndex becomes 1. A name matched
	 * nowhere becomes pendingLtypeName at position listIndex, just after the engine names.
	 */
	private void loadLtype(String ltypeName) {		
		long eng = NativeLibGmw8flce.GetCadEng();
		int ltypeCount = NativeLibGcd6cden.GcadEng_GetNoLtypes(eng);
		// Cleared first so that an extra name from an earlier call is dropped when this name is
		// found.
		pendingLtypeName = "";
		long ltypeByBlock = NativeLibGcd6cden.GcadEng_GetLtypeByBlock(eng);
		long ltypeByLayer = NativeLibGcd6cden.GcadEng_GetLtypeByLayer(eng);		
		int listIndex = 0;
		for (int i = 0; i < ltypeCount; i++)
		{
			long ltype = NativeLibGcd6cden.GcadEng_GetLtype(eng, i);
			if (ltype == ltypeByBlock || ltype == ltypeByLayer)
				continue;
			String name = NativeLibGcd6cden.GcadEng_GetLtypeName(eng, ltype);
			// compareTo is case-sensitive, so names that differ only in case do not match.
			if (name.compareTo(ltypeName) == 0) {
				ltypeIndex = listIndex;
				return;
			}
			listIndex++;
		}
		// se necessario, aggiungo una linea aggiuntiva nella lista con il nome del tipo linea
		// corrente
		boolean lineFound = NativeLibGcd6cden.GcadEng_IsLtypeFound (eng, ltypeName);
		// When the engine reports the name as found, position 0 is chosen and no extra name is
		// added.
		if (lineFound) {			
			assert(false);
			ltypeIndex = 0;
			return;
		}
		pendingLtypeName = ltypeName;
		ltypeIndex = listIndex;
	}
	
	/**
	 * Must mirror loadLtype's loop exactly, with the same skip rule and order, or ltypeIndex
	 * selects the wrong item. The adapter is appended to, so a refill needs a clear first, as load
	 * does.
	 */
	private void fillLtypes() {
		// aggiungo tutti i tipi di linea
		long eng = NativeLibGmw8flce.GetCadEng();
		long ltypeByBlock = NativeLibGcd6cden.GcadEng_GetLtypeByBlock(eng);
		long ltypeByLayer = NativeLibGcd6cden.GcadEng_GetLtypeByLayer(eng);		
		int ltypeCount = NativeLibGcd6cden.GcadEng_GetNoLtypes(eng);
		for (int i = 0; i < ltypeCount; i++)
		{
			long ltype = NativeLibGcd6cden.GcadEng_GetLtype(eng, i);
			if (ltype == ltypeByBlock || ltype == ltypeByLayer)
				continue;
			String name = NativeLibGcd6cden.GcadEng_GetLtypeName(eng, ltype);
			ltypeAdapter.add(name);
		}
		if (!pendingLtypeName.isEmpty())
			ltypeAdapter.add(pendingLtypeName);
	}
	
	/**
	 * Linear search using exact equals. An absent name yields 0, the first item, rather than a
	 * negative value.
	 */
	private int findLtypeIndex(String ltypeName) {
		
		int count = ltypeAdapter.getCount();
		for (int i = 0; i < count; ++i) {
			String item = ltypeAdapter.getItem(i);
			if (item.equals(ltypeName))
				return i;
		}
		return 0;
	}

	private void selectLtype(String ltypeName) {
		if (ltypeSpinner == null)
			return;
		int i = findLtypeIndex(ltypeName);
		ltypeSpinner.setSelection(i);
	}

	/**
	 * With toModel true, widgets are copied into fields. With false, fields are written into
	 * widgets, including the colour swatch and the linetype, which is chosen by name. updateDepth
	 * brackets the whole copy so that refreshUi ignores listener calls made meanwhile.
	 */
	private void syncFields(boolean toModel) {
		updateDepth++;
		if (toModel) {
			int sel = lineWeightSpinner.getSelectedItemPosition();
			lineWeight = (sel == 0) ? (short) 29 : (short) (sel - 1);
			visible = varVisCheck.isChecked();
			thickness = thicknessEdit.getValue();
			ltScale = ltScaleEdit.getValue();
			ltypeIndex = ltypeSpinner.getSelectedItemPosition();
			lineWeight = readLineWeight(lineWeightSpinner);
		} else {
			varVisCheck.setChecked(visible);
			lineWeightSpinner.setSelection(lineWeight == 29 ? 0 : lineWeight + 1);
			thicknessEdit.setValue(thickness);
			ltScaleEdit.setValue(ltScale);
			long eng = NativeLibGmw8flce.GetCadEng();
			updateColorButton(eng, varColorButton, R.id.egnline_laybtnVarCol, iconColor);
			selectLineWeight(lineWeightSpinner, lineWeight);
			// ltypeIndex must be within the adapter's range. The name is looked up again, so the
			// spinner lands on the matching item, or on 0 if the name is absent.
			String ltypeName = ltypeAdapter.getItem(ltypeIndex);
			selectLtype(ltypeName);
		}
		updateDepth--;
	}

	private void updateColorButton(
			long eng,
			Button colorButton,
			int swatchViewId,
			short iColor) {
		// Paints the button with the engine's ARGB for the colour index. The swatch layout is
		// hidden for 0 and 0x100 and shown otherwise. It is looked up from the root view, so it
		// need not share the button's parent.
		boolean isDefault = (iColor == 0 || iColor == 0x100);
		colorButton.setBackgroundColor(toArgb(eng, iColor));
		View rootView = colorButton.getRootView();
		RelativeLayout colorSwatch = rootView.findViewById(swatchViewId);
		colorSwatch.setVisibility(isDefault ? View.INVISIBLE : View.VISIBLE);
	}

	// seleziona un peso di linea dato uno Spinner contenente tutti i pesi di linea
	private void selectLineWeight(Spinner sp, short weight) {
		if (sp.getCount() == 0)
			return;
		// Example: weight 29 selects 0 and weight 5 selects 6. A position outside the spinner,
		// such as the one a negative weight gives, falls back to 0.
		int idx = weight == 29 ? 0 : weight + 1;  
		if (idx < 0 || idx >= sp.getCount())
			idx = 0;
		sp.setSelection(idx);
	}

	// legge il peso di linea selezionato (la prima voce corrisponde a 29)
	private short readLineWeight(Spinner sp) {
		// Inverse of selectLineWeight; for example, position 6 gives 5.
		int idx = sp.getSelectedItemPosition();
		return (idx == 0) ? (short) 29 : (short) (idx - 1);
	}

 	@Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
     	// Only request 101 with RESULT_OK changes the colour, and a missing iColorOut extra yields
     	// 1. The button is painted here and again by refreshUi.
     	if (data != null) {
            if (requestCode == 101) { // colore restituito
				if (resultCode == Activity.RESULT_OK) {
                    iconColor = data.getShortExtra("iColorOut", (short) 1);
					long eng = NativeLibGmw8flce.GetCadEng();
        			int argb = toArgb(eng, iconColor);
					Button iconButton = varColorButton;					
        			iconButton.setBackgroundColor(argb);
			 		refreshUi();
 		        }
     	   	}            
        }
       	super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState) {
		// Widgets are copied into fields first, so the bundle holds what is on screen rather than
		// what was last loaded.
		syncFields(true);    
   		outState.putShort("nEgnLineIcnCol", iconColor);
    	outState.putShort("iEgnLineLw", lineWeight);
    	outState.putBoolean("bEgnLineVis", visible);
		outState.putDouble("dEgnLineThickness", thickness);
		outState.putDouble("dEgnLineScaleFactor", ltScale);
		outState.putInt("iEgnLineLtypeName", ltypeIndex);
		// Saving the extra name lets fillLtypes rebuild a list of the same length, so the saved
		// position still points at the same name.
		outState.putString("sEgnLineLtypeNameToAdd", pendingLtypeName);
    	super.onSaveInstanceState(outState);
	}

	@Override public void apply() { save(); }

	AdapterView.OnItemSelectedListener lineWeightListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			lineWeight = readLineWeight(lineWeightSpinner);
			refreshUi();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	AdapterView.OnItemSelectedListener ltypeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			ltypeIndex = ltypeSpinner.getSelectedItemPosition();
			refreshUi();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	CompoundButton.OnCheckedChangeListener visibilityListener =
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The id check limits the field update to the visibility box, while refreshUi
					// runs for any caller.
					if (buttonView.getId() == R.id.egnline_chkVarVis)
						visible = varVisCheck.isChecked();
					refreshUi();
				}
			};

	ThrottledClickListener colorClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View view) {
			if (view.getId() == R.id.egnline_btnVarCol) {
				// A value of 300 is sent to the chooser as 255. The result comes back through
				// onActivityResult under request code 101.
				if (iconColor == 300)
					iconColor = 255;
				Intent intent = new Intent(getActivity(), JDlgChooseColor.class);
				intent.putExtra("iColorIn", iconColor);
				intent.putExtra("bColorEnable", false);
				startActivityForResult(intent, 101);
			} else {
				refreshUi();
			}
		}
	};

	private void refreshUi() {
		// Skipped during a sync; otherwise a full fields-to-widgets copy runs.
		if (updateDepth > 0)
			return;
		syncFields(false);
	}

	@Override
	public void load() {
		// Widgets are copied into fields first, so with no selected entry the fields keep the
		// on-screen values.
		syncFields(true);
		JDlgEgnDis.CodeEntry codeEntry = host.selectedEntry();
		if (codeEntry == null)
			return;
		// carica gli attributi dell'elemento di codifica
		String ltypeName = NativeLibGmw2dtgn.Code_GetLineworkLinetype(codeEntry.codeHandle);
		// The linetype position and extra name are recomputed before the list is rebuilt, since
		// the list may gain or lose the extra name.
		loadLtype(ltypeName);
		// Clearing is required because fillLtypes only appends, and without it every name would
		// appear twice.
		ltypeAdapter.clear();
		fillLtypes();
		visible = NativeLibGmw2dtgn.Code_IsLineworkVisible(codeEntry.codeHandle);
 		iconColor = NativeLibGmw2dtgn.Code_GetLineworkColor(codeEntry.codeHandle);
		lineWeight = NativeLibGmw2dtgn.Code_GetLineworkLineWeight(codeEntry.codeHandle);
	 	thickness = NativeLibGmw2dtgn.Code_GetLineworkThickness(codeEntry.codeHandle);
	 	ltScale = NativeLibGmw2dtgn.Code_GetLineworkLineTypeScale(codeEntry.codeHandle);
		syncFields(false);
		refreshUi();
	}
	
	@Override
	public void save() {
		// Widgets are read into fields before writing, and with no selected entry nothing is
		// written. The linetype is stored by name, taken from the list at ltypeIndex, so it can be
		// the extra name.
		syncFields(true);
		JDlgEgnDis.CodeEntry codeEntry = host.selectedEntry();
		if (codeEntry == null)
			return;
		NativeLibGmw2dtgn.Code_SetLineworkVisible(codeEntry.codeHandle, visible);
		NativeLibGmw2dtgn.Code_SetLineworkColor(codeEntry.codeHandle, iconColor);
    	NativeLibGmw2dtgn.Code_SetLineworkLineWeight(codeEntry.codeHandle, lineWeight);
		NativeLibGmw2dtgn.Code_SetLineworkThickness(codeEntry.codeHandle, thickness);
		NativeLibGmw2dtgn.Code_SetLineworkLineTypeScale(codeEntry.codeHandle, ltScale);
		NativeLibGmw2dtgn.Code_SetLineworkLinetype(codeEntry.codeHandle, ltypeAdapter.getItem(ltypeIndex)); 
	}
}
