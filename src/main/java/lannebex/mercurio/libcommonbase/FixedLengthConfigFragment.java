/*
 * Edits a fixed-length record layout: a count of header lines plus six content slots, each with a
 * spinner choice and a width. On first creation the values are read from an ini section picked by
 * isImport. When the fragment is recreated they are read from the Bundle that onSaveInstanceState
 * filled under the same keys. canGoBack checks the form, shows an error toast and returns false on
 * the first failed check. Only when every check passes does it write all thirteen values back to
 * that ini section.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class FixedLengthConfigFragment extends BaseFragment
{
	/**
	 * Holds the header line count, ini key "Num_righe", which canGoBack accepts only in 0..100.
	 * Each numbered spinner and edit pair below maps to ini keys CampoN and LCampoN for N from 1
	 * to 6.
	 */
	protected GEditInt headSizeEdit;
	 protected Spinner field1Spinner;
	 protected GEditInt size1Edit;
	 protected Spinner field2Spinner;
	 protected GEditInt size2Edit;
	 protected Spinner field3Spinner;
	 protected GEditInt size3Edit;
	 protected Spinner field4Spinner;
	 protected GEditInt size4Edit;
	 protected Spinner field5Spinner;
	 protected GEditInt size5Edit;
	 protected Spinner field6Spinner;
	 protected GEditInt size6Edit;
	 
	 /**
	  * Picks the "Importazione" section when true and "Esportazione" otherwise. Both onCreateView
	  * and canGoBack read it, so it must be set before the view is created for both to use the
	  * same section.
	  */
	 protected boolean isImport = false;

		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState)
	{
        super.onCreateView(inflater, container, savedInstanceState);
		
    	View view = inflater.inflate(R.layout.lcb_fragment_mercurio_fixedlen, container, false);
		int nFixLenHeader, nFixLenField01, nFixLenSize01, 
				nFixLenField02, nFixLenField03, nFixLenField04, 
				nFixLenField05, nFixLenField06,
				nFixLenSize02, nFixLenSize03, nFixLenSize04, 
				nFixLenSize05, nFixLenSize06;

		headSizeEdit = (GEditInt)view.findViewById(R.id.iecfg_edtHeadSize);
		field1Spinner = (Spinner)view.findViewById(R.id.iecfg_spnContent01);
		 field2Spinner = (Spinner)view.findViewById(R.id.iecfg_spnContent02);
		 field3Spinner = (Spinner)view.findViewById(R.id.iecfg_spnContent03);
		 field4Spinner = (Spinner)view.findViewById(R.id.iecfg_spnContent04);
		 field5Spinner = (Spinner)view.findViewById(R.id.iecfg_spnContent05);
		 field6Spinner = (Spinner)view.findViewById(R.id.iecfg_spnContent06);
		 size1Edit = (GEditInt)view.findViewById(R.id.iecfg_edtSize01);
		 size2Edit = (GEditInt)view.findViewById(R.id.iecfg_edtSize02);
		 size3Edit = (GEditInt)view.findViewById(R.id.iecfg_edtSize03);
		 size4Edit = (GEditInt)view.findViewById(R.id.iecfg_edtSize04);
		 size5Edit = (GEditInt)view.findViewById(R.id.iecfg_edtSize05);
		 size6Edit = (GEditInt)view.findViewById(R.id.iecfg_edtSize06);
				
		// A fresh start reads the ini with defaults of 0 header lines, spinner position 5 and
		// width 12. A recreation restores the Bundle instead, because rereading the ini would
		// discard edits the user had not yet saved.
		if(savedInstanceState == null)
		{
			String szSection;
			
			if(isImport)
			{
				szSection = "Importazione";
			}
			else
			{
				szSection = "Esportazione";
			}
			
			nFixLenHeader = NativeLibGdk1io.GetIntValueFromIni(szSection, "Num_righe", 0);
			nFixLenField01 = NativeLibGdk1io.GetIntValueFromIni(szSection, "Campo1", 5);
			nFixLenField02 = NativeLibGdk1io.GetIntValueFromIni(szSection, "Campo2", 5);
			nFixLenField03 = NativeLibGdk1io.GetIntValueFromIni(szSection, "Campo3", 5);
			nFixLenField04 = NativeLibGdk1io.GetIntValueFromIni(szSection, "Campo4", 5);
			nFixLenField05 = NativeLibGdk1io.GetIntValueFromIni(szSection, "Campo5", 5);
			nFixLenField06 = NativeLibGdk1io.GetIntValueFromIni(szSection, "Campo6", 5);
			nFixLenSize01 = NativeLibGdk1io.GetIntValueFromIni(szSection, "LCampo1", 12);
			nFixLenSize02 = NativeLibGdk1io.GetIntValueFromIni(szSection, "LCampo2", 12);
			nFixLenSize03 = NativeLibGdk1io.GetIntValueFromIni(szSection, "LCampo3", 12);
			nFixLenSize04 = NativeLibGdk1io.GetIntValueFromIni(szSection, "LCampo4", 12);
			nFixLenSize05 = NativeLibGdk1io.GetIntValueFromIni(szSection, "LCampo5", 12);
			nFixLenSize06 = NativeLibGdk1io.GetIntValueFromIni(szSection, "LCampo6", 12);
		}
		else
		{			
			nFixLenHeader = savedInstanceState.getInt("nFixLenHeader");
			nFixLenField01 = savedInstanceState.getInt("nFixLenField01");
			nFixLenField02 = savedInstanceState.getInt("nFixLenField02");
			nFixLenField03 = savedInstanceState.getInt("nFixLenField03");
			nFixLenField04 = savedInstanceState.getInt("nFixLenField04");
			nFixLenField05 = savedInstanceState.getInt("nFixLenField05");
			nFixLenField06 = savedInstanceState.getInt("nFixLenField06");
			nFixLenSize01 = savedInstanceState.getInt("nFixLenSize01");
			nFixLenSize02 = savedInstanceState.getInt("nFixLenSize02");
			nFixLenSize03 = savedInstanceState.getInt("nFixLenSize03");
			nFixLenSize04 = savedInstanceState.getInt("nFixLenSize04");
			nFixLenSize05 = savedInstanceState.getInt("nFixLenSize05");
			nFixLenSize06 = savedInstanceState.getInt("nFixLenSize06");
		}

		// Spinner values are adapter positions, not labels, so reordering the spinner entries
		// changes what every stored CampoN value means.
		headSizeEdit.setValue(nFixLenHeader);
		field1Spinner.setSelection(nFixLenField01);
		field2Spinner.setSelection(nFixLenField02);
		field3Spinner.setSelection(nFixLenField03);
		field4Spinner.setSelection(nFixLenField04);
		field5Spinner.setSelection(nFixLenField05);
		field6Spinner.setSelection(nFixLenField06);
		size1Edit.setValue(nFixLenSize01);
		size2Edit.setValue(nFixLenSize02);
		size3Edit.setValue(nFixLenSize03);
		size4Edit.setValue(nFixLenSize04);
		size5Edit.setValue(nFixLenSize05);
		size6Edit.setValue(nFixLenSize06);
		
		return(view);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// A blank header edit is stored as 0, the same rule the width lines below use, so getValue
		// is only read when there is text.
		if(headSizeEdit.isTextEmpty())
		{
			outState.putInt("nFixLenHeader", 0);
		}
		else
		{
			outState.putInt("nFixLenHeader", (int)headSizeEdit.getValue());
		}
		
		outState.putInt("nFixLenField01", field1Spinner.getSelectedItemPosition());
		outState.putInt("nFixLenField02", field2Spinner.getSelectedItemPosition());
		outState.putInt("nFixLenField03", field3Spinner.getSelectedItemPosition());
		outState.putInt("nFixLenField04", field4Spinner.getSelectedItemPosition());
		outState.putInt("nFixLenField05", field5Spinner.getSelectedItemPosition());
		outState.putInt("nFixLenField06", field6Spinner.getSelectedItemPosition());
		outState.putInt("nFixLenSize01", size1Edit.isTextEmpty() ? 0 : (int)size1Edit.getValue());
		outState.putInt("nFixLenSize02", size2Edit.isTextEmpty() ? 0 : (int)size2Edit.getValue());
		outState.putInt("nFixLenSize03", size3Edit.isTextEmpty() ? 0 : (int)size3Edit.getValue());
		outState.putInt("nFixLenSize04", size4Edit.isTextEmpty() ? 0 : (int)size4Edit.getValue());
		outState.putInt("nFixLenSize05", size5Edit.isTextEmpty() ? 0 : (int)size5Edit.getValue());
		outState.putInt("nFixLenSize06", size6Edit.isTextEmpty() ? 0 : (int)size6Edit.getValue());
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Runs three checks in order: header range, no repeated slot choice, and width range. Each
	 * check returns false on failure, which keeps the user on this page. Only the header check
	 * relies on checkInRange to report the error, and it is given the message to show. The other
	 * two show their own toast.
	 */
	@Override
	public boolean canGoBack()
	{
		String szToastMsg;
		int numFields[] = new int[6], sizeFields[] = new int[6];
		boolean canGo = true;
		
		szToastMsg = getResources().getString(R.string.ToastMsg_MsgNoValidHeadLen);
		if(!headSizeEdit.checkInRange(0, 100, szToastMsg))
		{
			return(false);
		}
		
		numFields[0] = field1Spinner.getSelectedItemPosition();
		numFields[1] = field2Spinner.getSelectedItemPosition();
		numFields[2] = field3Spinner.getSelectedItemPosition();
		numFields[3] = field4Spinner.getSelectedItemPosition();
		numFields[4] = field5Spinner.getSelectedItemPosition();
		numFields[5] = field6Spinner.getSelectedItemPosition();
		
		// Compares every pair of slots once. i stops at 4 because j already covers the later slots
		// up to index 5. Position 5 never conflicts, since a slot holding 5 is skipped as i, and a
		// later 5 can only match an i that is also 5. Example: {0,2,0,5,5,1} fails when i=0 and
		// j=2, while {0,1,5,5,5,5} passes.
		for(int i = 0;i < 5;i++)
		{
			if(numFields[i] != 5)
			{
				for(int j = (i + 1);j < 6;j++)
				{
					if(numFields[j] ==  numFields[i])
					{
						canGo = false;
					}
				}
			}
		}
		
		if(!canGo)
		{
			CustomToast.makeErrorToast(getActivity(), 
					R.string.ToastMsg_MsgNoWrongFields, 
					Toast.LENGTH_LONG).show();
			return(false);
		}
		
		// A blank width counts as 0. That value fails the range check below only for slots whose
		// position is not 5.
		sizeFields[0] = size1Edit.isTextEmpty() ? 0 : (int)size1Edit.getValue();
		sizeFields[1] = size2Edit.isTextEmpty() ? 0 : (int)size2Edit.getValue();
		sizeFields[2] = size3Edit.isTextEmpty() ? 0 : (int)size3Edit.getValue();
		sizeFields[3] = size4Edit.isTextEmpty() ? 0 : (int)size4Edit.getValue();
		sizeFields[4] = size5Edit.isTextEmpty() ? 0 : (int)size5Edit.getValue();
		sizeFields[5] = size6Edit.isTextEmpty() ? 0 : (int)size6Edit.getValue();
		
		// Widths must be 1..1000 only for slots in use. Example: a slot at position 2 with width 0
		// fails, while a slot at position 5 with width 0 is accepted and its 0 is written to the
		// ini.
		for(int i = 0;i < 6;i++)
		{
			if(numFields[i] != 5)
			{
				if(sizeFields[i] < 1 || sizeFields[i] > 1000)
				{
					canGo = false;
				}
			}
		}
		
		if(!canGo)
		{
			CustomToast.makeErrorToast(getActivity(), 
					R.string.ToastMsg_MsgWrongSizeFields, 
					Toast.LENGTH_LONG).show();
			return(false);
		}
		
		// write data inside ini file
		String szSection;
		
		// The section is recomputed with the same rule as onCreateView, so the values are written
		// back to the section they were read from.
		if(isImport)
		{
			szSection = "Importazione";
		}
		else
		{
			szSection = "Esportazione";
		}
				
		// header line
		NativeLibGdk1io.WriteIntValueInIni(szSection, "Num_righe", (int)headSizeEdit.getValue());	
		
		// content
		NativeLibGdk1io.WriteIntValueInIni(szSection, "Campo1", numFields[0]);
		// Each slot's spinner position and width are written under matching key numbers, so CampoN
		// and LCampoN always describe the same slot.
		NativeLibGdk1io.WriteIntValueInIni(szSection, "Campo2", numFields[1]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "Campo3", numFields[2]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "Campo4", numFields[3]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "Campo5", numFields[4]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "Campo6", numFields[5]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "LCampo1", sizeFields[0]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "LCampo2", sizeFields[1]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "LCampo3", sizeFields[2]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "LCampo4", sizeFields[3]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "LCampo5", sizeFields[4]);
		NativeLibGdk1io.WriteIntValueInIni(szSection, "LCampo6", sizeFields[5]);
		
		// canGo is always true here because both failure paths have already returned.
		return(canGo);
	}
}
