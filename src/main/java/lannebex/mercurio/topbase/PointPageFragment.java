/*
 * Edits one surveyed point, held as a native item handle passed in the arguments: its name,
 * description and prism height are editable, while the parent station name, both angles and the
 * slope distance are only shown. A native vector of temporary code data, codeTmpVec, is created
 * with the fragment and filled in onCreateView. For a temporary point it is filled from the
 * caller's pCodeTmpData; otherwise it comes from the item's own codes. resetDescr, loadTmpCodes
 * and applyTmpCodes reuse the same vector, and onSelectionChanged writes it back to the source it
 * came from, along with the edited fields. The vector is freed in onDestroy, so it must not be
 * touched after that.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class PointPageFragment extends AbstractSoftInputFragment
{
	protected TextView          stationLabel;
	protected GEditDist         altPrismaEdit;
	protected GStaticTSAngle    angOrizEdit;
	protected GStaticTSAngle    angVertEdit;
	protected GStaticTSDist     distInclEdit;
	
	/**
	 * Native handle owned by this instance, allocated at construction and released only in
	 * onDestroy; it carries the code edits between onCreateView, resetDescr and
	 * onSelectionChanged.
	 */
	private long codeTmpVec = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New(); /*std::vector<T_EgnCodeTmpData>*/
	
//////////////////////
public @Override View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	// pItemData is the native handle of the point being edited; bIsTmpPnt decides where codes are
	// read from here and written to in onSelectionChanged.
	final long pItemData = getArguments().getLong("pItemData");
	final boolean bIsTmpPnt = getArguments().getBoolean("bIsTmpPnt");
	
	// The copy argument order here is the reverse of the write-back in onSelectionChanged, so the
	// two calls form a load/store pair on pCodeTmpData.
	if(bIsTmpPnt)
		NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(getArguments().getLong("pCodeTmpData"), codeTmpVec);
	else
		NativeLibGmw2dtgn.FCodeUtils_GetEgnCodesTmpData(pItemData, codeTmpVec);
	
	// Widgets are looked up in the view returned by the base class, so the layout named in
	// initViews must contain every id used below.
	View view = super.onCreateView(inflater, container, savedInstanceState);
    
	String title = getResources().getString(R.string.ModifyData_DlgTitle)+" - "+getResources().getString(R.string.PunTop_DlgTitle);
	getActivity().setTitle(title);

	stationLabel = (TextView)view.findViewById(R.id.puntop_pagepun_txtSta);
	
	altPrismaEdit = (GEditDist)view.findViewById(R.id.puntop_pagepun_edtAltPrisma);
    	
	angOrizEdit = (GStaticTSAngle)view.findViewById(R.id.puntop_pagepun_txtAngOriz);
	angVertEdit = (GStaticTSAngle)view.findViewById(R.id.puntop_pagepun_txtAngVert);
	
	distInclEdit = (GStaticTSDist)view.findViewById(R.id.puntop_pagepun_txtDistIncl);
			
	// Widgets are filled from the native model only on first creation; on re-creation the strings
	// written by onSaveInstanceState are used instead, so the bundle keys in both methods must
	// match.
	if(null == savedInstanceState) // first time the activity is created ...
	{
		final long cmp = NativeLibGmw8flce.GetLibCmp();
		
	 	int[] ArIdx = new int[3];
	 	// The call fills ArIdx; the next line uses entry 0 as the job index and entry 1 as the
	 	// station index within that job.
	 	NativeLibGmw3dtlc.LibCmp_GetIndiciDiPun(cmp, pItemData, ArIdx);
	 	
		// The resolved station is the one that owns this point, and only its name is shown.
		final long pItemParData = NativeLibGmw3dtlc.LibCmp_GetStaAt(cmp, NativeLibGmw3dtlc.LibCmp_GetJobAt(cmp, ArIdx[0]), ArIdx[1]);
		
		stationLabel.setText(NativeLibGmw2dtgn.Egn_GetNome(pItemParData));
		nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(pItemData));
		descrEdit.setText(NativeLibGmw2dtgn.Egn_GetSecScri(pItemData));
		
		altPrismaEdit.setValue(NativeLibGmw3dtlc.Pun_GetAltPrisma(pItemData));

    	angOrizEdit.setValue(NativeLibGmw3dtlc.Pun_GetAngOriz(pItemData));
       	angVertEdit.setValue(NativeLibGmw3dtlc.Pun_GetAngVert(pItemData));
       	
       	distInclEdit.setValue(NativeLibGmw3dtlc.Pun_GetDistInc(pItemData));
	}
	else // the activity is being re-created from a previous saved state ...
	{
		stationLabel.setText(savedInstanceState.getString("sNomeSta"));
	
		// Restored as text rather than as a number, so whatever was in the field, including an
		// empty field, comes back unchanged.
		altPrismaEdit.setTextValue(savedInstanceState.getString("sAltPrisma"));
		
		angOrizEdit.setText(savedInstanceState.getString("sAngOriz"));
		angVertEdit.setText(savedInstanceState.getString("sAngVert"));
		
		distInclEdit.setText(savedInstanceState.getString("sDistIncl"));
	}
	
	// Prism height can be edited only on non-temporary points; disableIfReadOnly may still turn it
	// off afterwards.
	altPrismaEdit.setEnabled(!bIsTmpPnt);
	
	descrEdit.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
	
	disableIfReadOnly();
		
	return view;
}
//////////////////////
@Override public boolean canGoBack()
{
	// Leaving the page is allowed only when commitNewCode reports false.
	return (!commitNewCode());
} // canGoBack
//////////////////////
public @Override void onSelectionChanged()
{
	// When commitNewCode returns true, nothing below runs, so no field is written to the item.
	if(commitNewCode()) return;
	
	final long cmp = NativeLibGmw8flce.GetLibCmp();
	// The sentinel wraps all the writes below and is deleted at the end; there are no returns
	// between creation and deletion.
	final long src_evt = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(cmp));
	
	final long pItemData = getArguments().getLong("pItemData");
	
	// resetDescr is overridden below to also collect codes into codeTmpVec, so the vector reflects
	// the widgets before it is written back at the end.
	saveDescr();
	resetDescr();
	
	final String strNome  = getSavedName();
	final String strDescr = getSavedDescr();
	
	NativeLibGmw2dtgn.Egn_SetNome(pItemData, strNome);
	NativeLibGmw2dtgn.Egn_SetSecScri(pItemData, strDescr);

	// An empty field stores 0.0 instead of calling getValue.
	NativeLibGmw3dtlc.Pun_SetAltPrisma(pItemData, (!altPrismaEdit.isTextEmpty() ? altPrismaEdit.getValue() : 0.0));
	
	// Absolute coordinates depend on prism height, so they are recomputed after it is set, using
	// the 3D flag of the current file.
	NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pItemData, NativeLibGmw3dtlc.LibCmp_IsFile3D(cmp), cmp);
	
	// Codes go back to the same source they were loaded from in onCreateView.
	if(getArguments().getBoolean("bIsTmpPnt"))
		NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(codeTmpVec, (getArguments().getLong("pCodeTmpData")));
	else
		NativeLibGmw2dtgn.FCodeUtils_UpdateEgnCodes(pItemData, codeTmpVec);

	NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(cmp, true);
	NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(cmp, pItemData);

	// cleanup
	NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(src_evt);
} // onSelectionChanged
//////////////////////
@Override public void onDestroy()
{
	super.onDestroy();
	// Releases the native vector; any later use of codeTmpVec would refer to freed memory.
	NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(codeTmpVec);
} // onDestroy
//////////////////////
@Override public void onSaveInstanceState(final Bundle bundle)
{
	super.onSaveInstanceState(bundle);
	
	// Widget text is saved as shown, and read back under the same keys in onCreateView.
	bundle.putString("sNomeSta", stationLabel.getText().toString());
	
	bundle.putString("sAltPrisma", altPrismaEdit.getTextValue());
	
	bundle.putString("sAngOriz", angOrizEdit.getText().toString());
	bundle.putString("sAngVert", angVertEdit.getText().toString());
	
	bundle.putString("sDistIncl", distInclEdit.getText().toString());
} // onSaveInstanceState
//////////////////////
private void disableIfReadOnly()
{
	// On an editable item the method returns at once; otherwise editable is false, and every
	// listed widget gets setEnabled(false).
	final boolean editable = NativeLibGmw2dtgn.CCloudManager_IsEditable(getArguments().getLong("pCloudItem"));
	
	if(editable) return;
	
	stationLabel.setEnabled(editable);
	nameEdit.setEnabled(editable);
	gisButton.setEnabled(editable);
	descrEdit.setEnabled(editable);
	descrButton.setEnabled(editable);
	codeSummaryEdit.setEnabled(editable);
	codeEdit.setEnabled(editable);
	lineAreaEdit.setEnabled(editable);
	varTypeSpinner.setEnabled(editable);
	codeButton.setEnabled(editable);
	
	altPrismaEdit.setEnabled(editable);
	
	angOrizEdit.setEnabled(editable);
	angVertEdit.setEnabled(editable);
	
	distInclEdit.setEnabled(editable);
} // disableIfReadOnly
//////////////////////
public @Override void initViews(){
	// The base class uses these ids; -1 marks that this page has no info button.
	layoutId = R.layout.ltb_fragment_mercurio_puntop_pagepun;
	nameViewId = R.id.puntop_pagepun_edtNome;
	descrViewId = R.id.puntop_pagepun_edtDesc;
	infoButtonViewId = -1;//not used by this class
	gisButtonViewId = R.id.puntop_pagepun_btnNote;
	descrButtonViewId = R.id.puntop_pagepun_btnDesc;
	codeSummaryViewId = R.id.puntop_pagepun_edtCodeSummary;
	codeButtonViewId = R.id.puntop_pagepun_btnCode;
	codeViewId = R.id.puntop_pagepun_cmbCode;
	lineAreaViewId = R.id.puntop_pagepun_cmbLw;
	spinnerViewId = R.id.puntop_pagepun_cmbVrtType;
	codeDescViewId = R.id.puntop_pagepun_lblLw;
}; //initViews

/**
 * Same argument order as the write-back to pCodeTmpData in onSelectionChanged.
 */
public @Override void loadTmpCodes(long pArgument) {
	NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(codeTmpVec, pArgument);
}; //loadTmpCodes
/**
 * Same argument order as the temporary-point load in onCreateView.
 */
public @Override void applyTmpCodes(long pArgument) {
	NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(pArgument, codeTmpVec);
}; //applyTmpCodes
public @Override boolean allowAutoFill() {
	// Auto-fill is offered only for temporary points.
	return (getArguments().getBoolean("bIsTmpPnt"));
};
@Override
public boolean isGpsMode() {
	return false;
}

//////////////////////
@Override public void resetDescr()
{
	super.resetDescr();
	// After the base reset, the current code widgets are gathered into the shared vector.
	collectCodes(codeTmpVec);
}
//////////////////////
@Override public void applyThemeName(String pArgument) {
}; //applyThemeName
@Override public void refreshNote() {
}; //refreshNote

/**
 * Returns an empty string when the point has no linked vertex entity (handle 0); otherwise it
 * follows entity, then GIS entity, then theme, then theme name.
 */
@Override public String getThemeName(){
	String strThemeName = "";
	final long pItemData = getArguments().getLong("pItemData");
	final long pEnt_Cad = NativeLibGmw2dtgn.Egn_GetEntVert(pItemData);
	if(pEnt_Cad != 0)
	{
		final long lib_gis = NativeLibGmw8flce.GetLibGis();
		final long pEnt_Gis = NativeLibGmw2dtgis.LibGis_GetEnt(lib_gis, pEnt_Cad);
		final long pInstance = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(lib_gis, pEnt_Gis);
		strThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromTheme(lib_gis, pInstance);
	}
	return strThemeName;
}
@Override public void onInfoClicked() {}; //onInfoClicked
@Override public String getDescrText(){ return NativeLibGmw2dtgn.Egn_GetSecScri(getArguments().getLong("pItemData")); }; //getDescrText
/**
 * Besides returning the item handle, this writes the name currently typed into the item and sets
 * the cloud item from the arguments.
 */
@Override public long getNoteHandle(){
	final long pItemData = getArguments().getLong("pItemData");
	NativeLibGmw2dtgn.Egn_SetNome(pItemData, nameEdit.getText().toString());

	setCloudItem(getArguments().getLong("pCloudItem"));
	return pItemData;
}; //getNoteHandle
		
}
