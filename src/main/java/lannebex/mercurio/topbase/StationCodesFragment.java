/*
 * Edits the code options of a station item: pressure and temperature are editable, a point count
 * is shown, and five checkboxes each map to a fixed numeric code on the item. Values come from the
 * native model on first creation, or from the bundle on re-creation. On re-creation the checkbox
 * states travel as a boolean array indexed in checkBoxes order. onSelectionChanged writes
 * pressure, temperature and all five codes back, marks the model modified and saves the station.
 * For items that are not editable, every widget is disabled.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class StationCodesFragment extends AbstractSoftInputFragment
{
	/**
	 * One slot per checkbox, indexed in the order they are added to checkBoxes; the size 5 must
	 * match that count.
	 */
	boolean[] optionStates = new boolean[5];
	/**
	 * The insertion order of this list is the index mapping used for optionStates when saving and
	 * restoring.
	 */
	ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	
	GEditDouble     pressureEdit;
	GEditDouble     temperatureEdit;
	
	GStaticInt      punCountLabel;
	
	CheckBox        checkOc;
	CheckBox        checkNc;
	CheckBox        checkNp;
	CheckBox        checkNv;
	CheckBox        check3d;
//////////////////////
public @Override View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	// The view returned by the base class is replaced by this page's own inflated layout.
	View view = super.onCreateView(inflater, container, savedInstanceState);
	
	view = inflater.inflate(R.layout.ltb_fragment_mercurio_sta_pagecod, container, false);
    
	pressureEdit = (GEditDouble)view.findViewById(R.id.sta_pagecod_edtPress);
	temperatureEdit = (GEditDouble)view.findViewById(R.id.sta_pagecod_edtTemp);
	
	punCountLabel = (GStaticInt)view.findViewById(R.id.sta_pagecod_txtNPun);
	
	checkOc = (CheckBox)view.findViewById(R.id.sta_pagecod_chkOC);
	checkNc = (CheckBox)view.findViewById(R.id.sta_pagecod_chkNC);
	checkNp = (CheckBox)view.findViewById(R.id.sta_pagecod_chkNP);
	checkNv = (CheckBox)view.findViewById(R.id.sta_pagecod_chkNV);
	check3d = (CheckBox)view.findViewById(R.id.sta_pagecod_chk3D);
	
	// The list is a field, so it is cleared first; without that, a second onCreateView would leave
	// the old views at indices 0 to 4 and grow the list to 10.
	checkBoxes.clear();
	checkBoxes.add(checkOc);
	checkBoxes.add(checkNc);
	checkBoxes.add(checkNp);
	checkBoxes.add(checkNv);
	checkBoxes.add(check3d);
	
	if(null == savedInstanceState) // first time the activity is created ...
	{
		final long itemData = getArguments().getLong("pItemData");
		
		pressureEdit.setValue(NativeLibGmw3dtlc.Sta_GetPressi(itemData));
		temperatureEdit.setValue(NativeLibGmw3dtlc.Sta_GetTemper(itemData));
		
		final long cmp = NativeLibGmw8flce.GetLibCmp();

		punCountLabel.setValue(NativeLibGmw3dtlc.LibCmp_GetPunArSize(cmp, itemData));
		
		// Each code number is tied to one checkbox and must stay paired with the same checkbox in
		// onSelectionChanged.
		checkOc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(itemData, 4));
		checkNc.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(itemData, 18));
		checkNp.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(itemData, 22));
		checkNv.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(itemData, 19));
		check3d.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(itemData, 25));
	}
	else // the activity is being re-created from a previous saved state ...
	{
		pressureEdit.setTextValue(savedInstanceState.getString("sPressione"));
		temperatureEdit.setTextValue(savedInstanceState.getString("sTemperatura"));
		
		punCountLabel.setText(savedInstanceState.getString("sNuPun"));
		
		// The saved array replaces the field; the loop needs at least as many entries as
		// checkBoxes, which onSaveInstanceState guarantees by writing all five.
		optionStates = savedInstanceState.getBooleanArray("bArOpzStatus");
		for(int i = 0; i < checkBoxes.size(); ++i)
			checkBoxes.get(i).setChecked(optionStates[i]);
	}
	
	disableIfReadOnly();
	
	return view;
}
//////////////////////
public @Override void onSelectionChanged()
{	
	final long cmp = NativeLibGmw8flce.GetLibCmp();
	// The sentinel wraps the writes below and is deleted after the station is saved.
	final long src_evt = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(cmp));
	
	final long itemData = getArguments().getLong("pItemData");

	NativeLibGmw3dtlc.Sta_SetPressi(itemData, pressureEdit.getValue());
	NativeLibGmw3dtlc.Sta_SetTemper(itemData, temperatureEdit.getValue());
	
	// The same code numbers as in onCreateView, so each checkbox writes back the code it
	// displayed.
	NativeLibGmw2dtgn.Egn_SetCode(itemData, 4, checkOc.isChecked());
	NativeLibGmw2dtgn.Egn_SetCode(itemData, 18, checkNc.isChecked());
	NativeLibGmw2dtgn.Egn_SetCode(itemData, 22, checkNp.isChecked());
	NativeLibGmw2dtgn.Egn_SetCode(itemData, 19, checkNv.isChecked());
	NativeLibGmw2dtgn.Egn_SetCode(itemData, 25, check3d.isChecked());
	
	NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(cmp, true);
	NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(cmp, itemData);
	
	NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(src_evt);
}
//////////////////////
@Override public void onSaveInstanceState(final Bundle bundle)
{
	super.onSaveInstanceState(bundle);
	
	bundle.putString("sPressione", pressureEdit.getTextValue());
	bundle.putString("sTemperatura", temperatureEdit.getTextValue());
	bundle.putString("sNuPun", punCountLabel.getText().toString());
	
	// The states are copied in list order, so restoring maps each entry back to the same checkbox.
	for(int i = 0; i < checkBoxes.size(); ++i)
		optionStates[i] = checkBoxes.get(i).isChecked();
	bundle.putBooleanArray("bArOpzStatus", optionStates);
} // onSaveInstanceState
//////////////////////
private void disableIfReadOnly()
{
	// Returns at once for an editable item; otherwise every widget is disabled.
	final boolean editable = NativeLibGmw2dtgn.CCloudManager_IsEditable(getArguments().getLong("pCloudItem"));
	
	if(editable) return;
	
	pressureEdit.setEnabled(editable);
	temperatureEdit.setEnabled(editable);

	punCountLabel.setEnabled(editable);

	checkOc.setEnabled(editable);
	checkNc.setEnabled(editable);
	checkNp.setEnabled(editable);
	checkNv.setEnabled(editable);
	check3d.setEnabled(editable);
} // disableIfReadOnly
}
