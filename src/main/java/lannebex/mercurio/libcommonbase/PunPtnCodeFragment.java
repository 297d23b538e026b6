/*
 * Shows three code flags of a point, codes 4, 18 and 19, as check boxes and writes them back to
 * the native point. The target is the "pItemData" record when that handle is nonzero. Otherwise it
 * is the temporary point from "pTempEgn", or a newly created one. The box list order matches the
 * saved boolean array, and the boxes are disabled when the cloud item is not editable.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class PunPtnCodeFragment extends AbstractSoftInputFragment
{
	CheckBox ocCheck;
	CheckBox ncCheck;
	CheckBox nvCheck;
	
	/**
	 * Indexes 0, 1, 2 follow the order of checkBoxes: oc, nc, nv.
	 */
	boolean[] checkStates = new boolean[3];
	ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup vgContainer, Bundle savedInstanceState ) 
	{
		super.onCreateView(inflater, vgContainer, savedInstanceState);
		View pipinfoLayout = inflater.inflate(R.layout.lcb_fragment_mercurio_punptn_pagecod, vgContainer, false);
        
		ocCheck = (CheckBox) pipinfoLayout.findViewById(R.id.punptn_pagecod_chkOC);
		ncCheck = (CheckBox) pipinfoLayout.findViewById(R.id.punptn_pagecod_chkNC);
		nvCheck = (CheckBox) pipinfoLayout.findViewById(R.id.punptn_pagecod_chkNV);
		
		// The list is a field that survives view recreation on the same instance, so it is cleared
		// before refilling. Without this it would grow past three entries, and the restore loop
		// would index past checkStates.
		checkBoxes.clear();
		checkBoxes.add(ocCheck);
		checkBoxes.add(ncCheck);
		checkBoxes.add(nvCheck);
		
		if ( savedInstanceState == null) {
	        long plItem = this.getArguments().getLong("pItemData");
	        if( plItem != 0L )
	        {		        
	        	ocCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(plItem, 4));
	        	ncCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(plItem, 18));
	        	nvCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(plItem, 19));
	        }
	        else
	        {
		        currentPointId = this.getArguments().getLong("pTempEgn");
		        // A zero temporary handle creates a new point through Egn_New, kept in
		        // currentPointId for onSelectionChanged.
		        if (currentPointId == 0L)
		          currentPointId = NativeLibGmw2dtgn.Egn_New();

		        currentIndex = this.getArguments().getInt("iIndex");
		        // An index of -1 is stored as 0.
		        if( currentIndex == -1) {
		        	currentIndex = 0;
		        }

		        ocCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(currentPointId, 4));
		        ncCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(currentPointId, 18));
		        nvCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(currentPointId, 19));
	        }
			
		} else {
			// The saved array replaces checkStates, and its first checkBoxes.size() entries set
			// the boxes in list order.
			checkStates = savedInstanceState.getBooleanArray("bArOpzStatus");
			for( int i = 0; i < checkBoxes.size(); ++i)
				checkBoxes.get(i).setChecked(checkStates[i]);
		}
		
		
		updateEnabled();
	       	return pipinfoLayout;
	}
	
	@Override
	public void onSelectionChanged() {
	
		long pLibPnt = NativeLibGmw8flce.GetLibPnt();
		// The code writes below run between the creation and the deletion of a sentinel built from
		// the point library's source event.
		long pSourceEventSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtpn.LibPnt_GetSourceEvent(pLibPnt));
		
		long plItem = this.getArguments().getLong("pItemData");
        if( plItem != 0L )
        {
			NativeLibGmw2dtgn.Egn_SetCode(plItem, 4, ocCheck.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(plItem, 18, ncCheck.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(plItem, 19, nvCheck.isChecked());
			NativeLibGmw3dtpn.LibPnt_SetModifiedFlag(pLibPnt, true);
		}
		else if (currentPointId != 0L) 
		{
			// A temporary point gets the same codes, but the library is not flagged as modified.
			// With both handles zero, nothing is written.
			NativeLibGmw2dtgn.Egn_SetCode(currentPointId, 4, ocCheck.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(currentPointId, 18, ncCheck.isChecked());
			NativeLibGmw2dtgn.Egn_SetCode(currentPointId, 19, nvCheck.isChecked());
		}
		
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSourceEventSentinel);	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		for( int i = 0; i < checkBoxes.size(); ++i)
			checkStates[i] = checkBoxes.get(i).isChecked();
		outState.putBooleanArray("bArOpzStatus", checkStates);
	}
	
	/**
	 * Returns early when the cloud item is editable and leaves the boxes as they are. Otherwise
	 * every box is disabled, since isFileEditable is false at that point.
	 */
	private void updateEnabled() {
		long pItemCloud = this.getArguments().getLong("pCloudItem");
		boolean isFileEditable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pItemCloud);
	
		if( isFileEditable == true )
			return;
		
		for( int i = 0; i < checkBoxes.size(); ++i)
		{
			checkBoxes.get(i).setEnabled(isFileEditable);
		}		
	}
}
