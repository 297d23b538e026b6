/*
 * Android fragment page that edits the settings of a delimited text file for import or export: the
 * number of header rows, six field-position spinners, the separator choice and a quote option.
 * onCreateView fills the widgets from the saved bundle when one is present, otherwise from an ini
 * section chosen by importMode. onSaveInstanceState stores the same keys that onCreateView reads
 * back. canGoBack validates the values and, only when they pass, writes them to that same ini
 * section. setModes has to be called before the view is created, because onCreateView reads both
 * flags.
 */
package lannebex.mercurio.libcommonbase;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;

/** Fragment containing the Import or Export options
 * for the delimiter file format
 */
public class DelimiterFragment extends BaseFragment {

	/**
	 * Import o Export
	 */
	protected boolean importMode = false;
	/**
	 * Both flags are read in onCreateView, onSaveInstanceState and canGoBack, so call this before
	 * the view is built. importMode picks the ini section, and readonlyMode hides the separator
	 * controls and the quote option.
	 */
	public void setModes(boolean importMode, boolean readonlyMode) {
		this.importMode = importMode;
		this.readOnlyMode = readonlyMode;
	}

	/**
	 * The number of rows for the header
	 */
	protected GEditInt headerSizeEdit;

	/**
	 * The fields
	 */
	protected Spinner field01Spinner, field02Spinner, field03Spinner,
			field04Spinner, field05Spinner, field06Spinner;
	
	/**
	 * Separator type
	 */
	protected TextView separatorText;
	/**
	 * The separator codes used in the bundle and in the ini are 0 for space, 1 for comma and 2 for
	 * tab. The checked button of the group is mapped back to one of these codes when the page
	 * saves.
	 */
	protected RadioGroup separatorTypeGroup;
	protected RadioButton spaceButton, commaButton, tabButton;
	
	/**
	 * If the quotes must be removed
	 */
	protected CheckBox deleteApiCheck;
	
	/**
	 * switch to read only
	 */
	protected boolean readOnlyMode = false;
	
	
	//***************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, parent, savedInstanceState);

		int nRighe, nDelimChrSep;
		// This is the spinner position a field gets when the ini has no entry for it. canGoBack
		// also leaves position 5 out of its duplicate check, so several fields may hold it at
		// once.
		final int nNUllField=5;
		int nCampo1, nCampo2, nCampo3;
		int nCampo4, nCampo5, nCampo6;
		boolean bOptDelimDeleteDoubleQuote;
		

		View view = inflater.inflate(
				R.layout.lcb_fragment_mercurio_delim, parent, false);


		headerSizeEdit = (GEditInt) view.findViewById(R.id.iecfglim_edtHeaderSize);
		field01Spinner = (Spinner) view.findViewById(R.id.iecfglim_spnField01);
		field02Spinner = (Spinner) view.findViewById(R.id.iecfglim_spnField02);
		field03Spinner = (Spinner) view.findViewById(R.id.iecfglim_spnField03);
		field04Spinner = (Spinner) view.findViewById(R.id.iecfglim_spnField04);
		field05Spinner = (Spinner) view.findViewById(R.id.iecfglim_spnField05);
		field06Spinner = (Spinner) view.findViewById(R.id.iecfglim_spnField06);

		separatorText = (TextView) view.findViewById(R.id.iecfglim_txtSeparator);
		separatorTypeGroup = (RadioGroup) view.findViewById(R.id.iecfglim_radgrpSepType);
		spaceButton = (RadioButton) view.findViewById(R.id.iecfglim_radSpace);
		commaButton = (RadioButton) view.findViewById(R.id.iecfglim_radComma);
		tabButton = (RadioButton) view.findViewById(R.id.iecfglim_radTab);
		deleteApiCheck = (CheckBox) view.findViewById(R.id.iecfglim_chkDelApi);
		
		// Set data from ini or bundle
		if (savedInstanceState != null) {

			// Bundle into savedInstance
			nRighe = savedInstanceState.getInt("nDelimHeader");
			nCampo1 = savedInstanceState.getInt("nDelimField01");
			nCampo2 = savedInstanceState.getInt("nDelimField02");
			nCampo3 = savedInstanceState.getInt("nDelimField03");
			nCampo4 = savedInstanceState.getInt("nDelimField04");
			nCampo5 = savedInstanceState.getInt("nDelimField05");
			nCampo6 = savedInstanceState.getInt("nDelimField06");
			// These keys match the ones written in onSaveInstanceState. A key missing from the
			// bundle reads back as 0 or false.
			nDelimChrSep = savedInstanceState.getInt("nDelimChrSep");
			bOptDelimDeleteDoubleQuote = savedInstanceState.getBoolean("bDelimDelApi");

		} else {

			// Ini Entry.
			String sSezione;
			// canGoBack picks the section name the same way, so each mode reads and writes only
			// its own ini section.
			if (importMode) {
				sSezione = "Importazione";
			}
			else {
				sSezione = "Esportazione";
			}
	
			// When an ini entry is absent, the header row count defaults to 0 and each field
			// defaults to nNUllField.
			nRighe = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Num_righe", 0);
			nCampo1 = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Campo1", nNUllField);
			nCampo2 = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Campo2", nNUllField);
			nCampo3 = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Campo3", nNUllField);
			nCampo4 = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Campo4", nNUllField);
			nCampo5 = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Campo5", nNUllField);
			nCampo6 = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Campo6", nNUllField);
			nDelimChrSep = lannebex.mercurio.wrapper.NativeLibGdk1io.GetIntValueFromIni(sSezione, "Delimit", 0);
			bOptDelimDeleteDoubleQuote = lannebex.mercurio.wrapper.NativeLibGdk1io.GetBoolValueFromIni(sSezione, "DelApice",
					false);
		}

		// Write data
		headerSizeEdit.setValue(nRighe);
		// The stored values are spinner positions, and saving writes them back through
		// getSelectedItemPosition.
		field01Spinner.setSelection(nCampo1);
		field02Spinner.setSelection(nCampo2);
		field03Spinner.setSelection(nCampo3);
		field04Spinner.setSelection(nCampo4);
		field05Spinner.setSelection(nCampo5);
		field06Spinner.setSelection(nCampo6);
		// For codes 0, 1 and 2 exactly one button is checked. Any other code leaves all three
		// unchecked, and onSaveInstanceState then stores 0.
		spaceButton.setChecked((nDelimChrSep == 0));
		commaButton.setChecked((nDelimChrSep == 1));
		tabButton.setChecked((nDelimChrSep == 2));
		
		// Check import/export and readonly
		if (importMode && readOnlyMode==false) {
			// The quote option applies only to an editable import. In every other case it is
			// hidden, and its value is saved and written as false.
			deleteApiCheck.setVisibility(View.VISIBLE);
			deleteApiCheck.setChecked(bOptDelimDeleteDoubleQuote);
		}
		else {
			deleteApiCheck.setVisibility(View.GONE);
		}
		// Read-only mode hides the whole separator choice, but the buttons still hold the loaded
		// value, so saving keeps it.
		if (readOnlyMode) {
			separatorText.setVisibility(View.GONE);
			separatorTypeGroup.setVisibility(View.GONE);
			spaceButton.setVisibility(View.GONE);
			commaButton.setVisibility(View.GONE);
			tabButton.setVisibility(View.GONE);
		}
		
		return view;
	}	
	
	/**
	 * Save the data into the bundle
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// An empty header field is saved as 0 instead of being read through getValue.
		if (headerSizeEdit.isTextEmpty()) {
			outState.putInt("nDelimHeader", 0); 
		}
		else {
			outState.putInt("nDelimHeader", (int)headerSizeEdit.getValue());
		}
		
		outState.putInt("nDelimField01", field01Spinner.getSelectedItemPosition());
		outState.putInt("nDelimField02", field02Spinner.getSelectedItemPosition());
		outState.putInt("nDelimField03", field03Spinner.getSelectedItemPosition());
		outState.putInt("nDelimField04", field04Spinner.getSelectedItemPosition());
		outState.putInt("nDelimField05", field05Spinner.getSelectedItemPosition());
		outState.putInt("nDelimField06", field06Spinner.getSelectedItemPosition());
		
        // This uses the same id-to-code mapping as canGoBack. When no button is checked the id is
        // -1, which falls through to 0 (space).
        int nSelectedID = separatorTypeGroup.getCheckedRadioButtonId();
        if(nSelectedID==R.id.iecfglim_radComma)
    		outState.putInt("nDelimChrSep", 1);
        else if(nSelectedID==R.id.iecfglim_radTab)
    		outState.putInt("nDelimChrSep", 2);
        else
    		outState.putInt("nDelimChrSep", 0);

        if (importMode && readOnlyMode==false) {
    		outState.putBoolean("bDelimDelApi", deleteApiCheck.isChecked());	
        }
        else {
    		outState.putBoolean("bDelimDelApi", false);
        }

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Check the data
	 */
	@Override
	public boolean canGoBack() {
		
		String Messaggio;
		Resources rs;
		int wDelimChrSep;
		double dLimInf, dLimSup;

		
		rs = getResources();
		// Check header value
		Messaggio = rs.getString(R.string.ToastMsg_MsgNoValidHeadLen);
		// The header row count must lie between 0 and 100. checkInRange is given the message to
		// show when the value fails.
		dLimInf = 0;
		dLimSup = 100;
		
		if (!headerSizeEdit.checkInRange(dLimInf, dLimSup, Messaggio)) {
			return false;
		}

		// Check Fields
		int[] vNCampo = new int[6];
		vNCampo[0] = field01Spinner.getSelectedItemPosition();
		vNCampo[1] = field02Spinner.getSelectedItemPosition();
		vNCampo[2] = field03Spinner.getSelectedItemPosition();
		vNCampo[3] = field04Spinner.getSelectedItemPosition();
		vNCampo[4] = field05Spinner.getSelectedItemPosition();
		vNCampo[5] = field06Spinner.getSelectedItemPosition();
		boolean bDelimValido = true;
		// This is a pairwise duplicate check over the six positions: each position other than 5 is
		// compared with every later one. For example, 1,2,5,5,3,1 fails because slots 0 and 5 both
		// hold 1, while 1,2,5,5,3,4 passes because the repeated 5 is skipped. The outer loop stops
		// at index 4 because the last slot has no later slot to compare with.
		for(int i=0;i<5;i++) {
			if (vNCampo[i] != 5) {
				for(int j=i+1;j<6;j++) {
					if (vNCampo[j] == vNCampo[i]) {
						bDelimValido = false;
					}
				}
			}
		}
		// A duplicate stops the method here with an error toast, before anything is written to the
		// ini.
		if (bDelimValido == false) {
			CustomToast.makeErrorToast(
					getActivity(),
					R.string.ToastMsg_MsgNoWrongFields, 
					Toast.LENGTH_LONG).show();
			return false;		
		}
		
        int nSelectedID = separatorTypeGroup.getCheckedRadioButtonId();
        if(nSelectedID==R.id.iecfglim_radComma)
        	wDelimChrSep = 1;
        else if(nSelectedID==R.id.iecfglim_radTab)
        	wDelimChrSep = 2;
        else
        	wDelimChrSep = 0;
        
        // This stays false unless the quote option is visible, the same rule onSaveInstanceState
        // follows.
        boolean bOptDelimDeleteDoubleQuote = false; 
		if (importMode && readOnlyMode==false) {
			bOptDelimDeleteDoubleQuote = deleteApiCheck.isChecked();	
	    }

		// Write data
		String sSezione;
		if (importMode) {
			sSezione = "Importazione";
		}
		else {
			sSezione = "Esportazione";
		}
		
		// These writes run only after every check above has passed. Each key is the one
		// onCreateView reads on the next open when there is no saved bundle.
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Num_righe", (int)headerSizeEdit.getValue());
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Campo1",  vNCampo[0]);
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Campo2", vNCampo[1]);
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Campo3", vNCampo[2]);
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Campo4", vNCampo[3]);
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Campo5", vNCampo[4]);
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Campo6", vNCampo[5]);
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteIntValueInIni(sSezione, "Delimit", wDelimChrSep);
		lannebex.mercurio.wrapper.NativeLibGdk1io.WriteBoolValueInIni(sSezione, "DelApice",  bOptDelimDeleteDoubleQuote);
		
		// Returning true lets the page be left once the values are stored.
		return true;
	}	
	
}
