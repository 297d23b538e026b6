/*
 * Edits a station's name, identifier and instrument height, while its coordinates, elevation and
 * an orientation flag are only shown. The identifier field suggests entries read from a text file.
 * When the user confirms the instrument height, a toast reports whether the change takes effect,
 * depending on whether this station is the current one. canGoBack refuses to leave while the name
 * is empty or invalid. onSelectionChanged writes name, identifier and height back, marks the model
 * modified and saves the station.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class StationPageFragment extends AbstractSoftInputFragment
{
	GEditTxt nameEdit8;
	
	JAutoFromFileEditTextView identEdit;
	
	GEditDist altStrumEdit;
	
	GStaticCoord1 coord1edt;
	GStaticCoord2 coord2edt;
	GStaticQuote quotaedt;
	
	CheckBox oriedt;
	TextView coordNordLbl;
	TextView coordEstLbl;

	/**
	 * Holds the identifier suggestions loaded in onCreateView.
	 */
	protected ArrayAdapter<String> identAdapter;
	
	/**
	 * Fires on the Done action only and compares the typed text with String.valueOf of the stored
	 * height. The comparison is textual, so any difference in the string counts as a change.
	 */
	TextView.OnEditorActionListener altEditorListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if(actionId==EditorInfo.IME_ACTION_DONE)
			{
				final long item_data = getArguments().getLong("pItemData");
				final String altStrOrig = String.valueOf(NativeLibGmw3dtlc.Sta_GetAltStr(item_data)); 
				final String altStrCurrVal = v.getText().toString();
				
				// A toast appears only on a change, and its message depends on whether this
				// station is the current one in the model.
				if(!altStrCurrVal.equals(altStrOrig))
					if(NativeLibGmw3dtlc.LibCmp_IsCurrSta(NativeLibGmw8flce.GetLibCmp(), item_data))
						CustomToast.makeInfoToast(getActivity().getBaseContext(), R.string.ToastMsgChangeAltEffects, Toast.LENGTH_LONG).show();
					else
						CustomToast.makeInfoToast(getActivity().getBaseContext(), R.string.ToastMsgChangeAltNoEffects, Toast.LENGTH_LONG).show();
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
	};
	
//////////////////////
public @Override View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	// The base view is discarded and replaced by this page's own layout below.
	View view = super.onCreateView(inflater, container, savedInstanceState);
	final String title = getResources().getString(R.string.ModifyData_DlgTitle)+" - "+getResources().getString(R.string.Sta_DlgTitle);
	getActivity().setTitle(title);
	
	view = inflater.inflate(R.layout.ltb_fragment_mercurio_sta_pagesta, container, false);

	coordNordLbl = (TextView)view.findViewById(R.id.sta_pagesta_lblCoord1);
	coordEstLbl = (TextView)view.findViewById(R.id.sta_pagesta_lblCoord2);
	
	nameEdit8 = (GEditTxt)view.findViewById(R.id.sta_pagesta_edtNome);
	
	identEdit = (JAutoFromFileEditTextView)view.findViewById(R.id.sta_pagesta_edtIdent);
	
	altStrumEdit = (GEditDist)view.findViewById(R.id.sta_pagesta_edtAltStrum);
	
	coord1edt = (GStaticCoord1)view.findViewById(R.id.sta_pagesta_txtCoord1);
	coord2edt = (GStaticCoord2)view.findViewById(R.id.sta_pagesta_txtCoord2);
	quotaedt = (GStaticQuote)view.findViewById(R.id.sta_pagesta_txtQuota);
	
	oriedt = (CheckBox)view.findViewById(R.id.sta_pagesta_chkOri);

	// Suggestions are the lines of the named file; a threshold of 1 shows them after the first
	// typed character.
	identAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line, identEdit.loadLines("IdentificaticiSta.txt"));
	identEdit.setAdapter(identAdapter);
	identEdit.setThreshold(1);
	altStrumEdit.setOnEditorActionListener(altEditorListener);
	
	if(null == savedInstanceState) // first time the activity is created ...
	{
		final long itemData = getArguments().getLong("pItemData");
		
		nameEdit8.setText(NativeLibGmw2dtgn.Egn_GetNome(itemData));

		identEdit.setText(NativeLibGmw3dtlc.Sta_GetIden(itemData));
		
		altStrumEdit.setValue(NativeLibGmw3dtlc.Sta_GetAltStr(itemData));
		
		// Both coordinate widgets are filled from the X and Y values in one call.
		coord1edt.setCoordValues(NativeLibGmw3dtlc.Sta_GetCoordX(itemData), NativeLibGmw3dtlc.Sta_GetCoordY(itemData), coord1edt, coord2edt, null);
		quotaedt.setValue(NativeLibGmw3dtlc.Sta_GetCoordZ(itemData));
		
		// The checkbox shows the result of Sta_EstValidoXY on the station.
		oriedt.setChecked(NativeLibGmw3dtlc.Sta_EstValidoXY(itemData));
	}
	else // the activity is being re-created from a previous saved state ...
	{
		nameEdit8.setText(savedInstanceState.getString("sName"));
		
		identEdit.setText(savedInstanceState.getString("sIdent"));
		
		altStrumEdit.setTextValue(savedInstanceState.getString("sAltStrum"));
		
		coord1edt.setText(savedInstanceState.getString("sNord"));
		coord2edt.setText(savedInstanceState.getString("sEst"));
		quotaedt.setText(savedInstanceState.getString("sQuota"));
		
		oriedt.setChecked(savedInstanceState.getBoolean("bOri"));
	}

    // The axis labels are not saved in the bundle, so they are set on every creation, outside both
    // branches.
    coordNordLbl.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
    coordEstLbl.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
	
	disableIfReadOnly();
		
	return view;
}
//////////////////////
@Override
public boolean canGoBack()
{
	final String lbl = getResources().getString(R.string.ToastMsgNoJobName);
	// An empty or invalid name blocks leaving the page. checkNotEmpty receives the no-name message
	// text.
	if(!nameEdit8.checkNotEmpty(lbl))
		return false;
	else
		return true;
} // canGoBack
//////////////////////
public @Override void onSelectionChanged()
{
	// The sentinel wraps the writes below and is deleted after the station is saved.
	final long cmp = NativeLibGmw8flce.GetLibCmp();
	final long src_evt = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(cmp));
	
	final String name = nameEdit8.getText().toString();
	
	final String ident = identEdit.getText().toString();
	
	final long item_data = getArguments().getLong("pItemData");
	NativeLibGmw2dtgn.Egn_SetNome(item_data, name);

	NativeLibGmw3dtlc.Sta_SetIden(item_data, ident);

	// The instrument height from the field is stored as is; the listener above only warns and
	// never blocks this.
	NativeLibGmw3dtlc.Sta_SetAltStr(item_data, altStrumEdit.getValue());
	
	NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(cmp, true);
	NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(cmp, item_data);
	
	NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(src_evt);
}
//////////////////////
@Override public void onSaveInstanceState(final Bundle bundle)
{
	// The keys must match those read back in onCreateView.
	bundle.putString("sName", nameEdit8.getText().toString());
	
	bundle.putString("sIdent", identEdit.getText().toString());
	
	bundle.putString("sAltStrum", altStrumEdit.getTextValue());
	
	bundle.putString("sNord", coord1edt.getText().toString());
	bundle.putString("sEst", coord2edt.getText().toString());
	bundle.putString("sQuota", quotaedt.getText().toString());
	
	bundle.putBoolean("bOri", oriedt.isChecked());

	super.onSaveInstanceState(bundle);
} // onSaveInstanceState
//////////////////////
private void disableIfReadOnly()
{
	// Returns at once for an editable item; otherwise every listed widget is disabled.
	final boolean editable = NativeLibGmw2dtgn.CCloudManager_IsEditable(getArguments().getLong("pCloudItem"));
	
	if(editable) return;
	
	nameEdit8.setEnabled(editable);
	
	identEdit.setEnabled(editable);
	
	altStrumEdit.setEnabled(editable);
	
	coord1edt.setEnabled(editable);
	coord2edt.setEnabled(editable);
	quotaedt.setEnabled(editable);
	
	oriedt.setEnabled(editable);
} // disableIfReadOnly
}
