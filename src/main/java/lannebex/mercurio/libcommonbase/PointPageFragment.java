package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Point edit page: name, description, group, coordinates and quota of a point.
 *
 * Two creation sources drive the initialization:
 *   - {@code pItemData != 0}   -> the existing point is edited; its group cannot be changed.
 *   - {@code pItemData == 0}   -> a temporary point ({@code pTempEgn}, or a new one when
 *                                 absent) is filled and placed in the group at
 *                                 {@code iIndex} (-1 = last group).
 */
public class PointPageFragment extends AbstractSoftInputFragment
{
    // ===================== LOCAL FIELDS =====================

    TextView lblCoord1;   // first coordinate label
    TextView lblCoord2;   // second coordinate label
    Spinner grpSpinner;   // choice of the group the point belongs to
    GEditCoord1 coord1Edit;
    GEditCoord2 coord2Edit;
    GEditQuote quotaEdit;

    /**
     * In the edit path it holds a single row, the point's own group.
     */
    ArrayAdapter<String> grpAdapter;

    /** Tracks the selected group index. */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            currentIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    public PointPageFragment() {
        // Temporary buffer for the codes assigned to the point.
        entityId = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
    }

    @Override
    public void initViews() {
        layoutId = R.layout.lcb_fragment_mercurio_punptn_pagepun;
        nameViewId = R.id.punptn_pagepun_edtNome;
        descrViewId = R.id.punptn_pagepun_edtDesc;
        infoButtonViewId = -1;
        gisButtonViewId = R.id.punptn_pagepun_btnNote;
        descrButtonViewId = R.id.punptn_pagepun_btnDesc;
        codeSummaryViewId = R.id.punptn_pagepun_edtCodeSummary;
        codeButtonViewId = R.id.punptn_pagepun_btnCode;
        codeViewId = R.id.punptn_pagepun_cmbCode;
        lineAreaViewId = R.id.punptn_pagepun_cmbLw;
        spinnerViewId = R.id.punptn_pagepun_cmbVrtType;
        codeDescViewId = R.id.punptn_pagepun_lblLw;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "pItemData" is the mercurio point (or 0).
        long itemData = getArguments().getLong("pItemData");
        // Load the temp codes: from the caller's buffer for a new point, from the point itself otherwise.
        if (itemData == 0)
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(
                    getArguments().getLong("pCodeTmpData"),
                    entityId);
        else
            NativeLibGmw2dtgn.FCodeUtils_GetEgnCodesTmpData(itemData, entityId);

        // nameEdit, descrEdit and the other base widgets used below are set up by this call, so
        // they must not be touched before it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        lblCoord1 = (TextView) view.findViewById(R.id.punptn_pagepun_lblCoord1);
        lblCoord2 = (TextView) view.findViewById(R.id.punptn_pagepun_lblCoord2);
        grpSpinner = (Spinner) view.findViewById(R.id.punptn_pagepun_cmbGrp);
        coord1Edit = (GEditCoord1) view.findViewById(R.id.punptn_pagepun_edtCoord1);
        coord2Edit = (GEditCoord2) view.findViewById(R.id.punptn_pagepun_edtCoord2);
        quotaEdit = (GEditQuote) view.findViewById(R.id.punptn_pagepun_edtQuota);

        grpAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        grpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // First-time launch only (Fragment creates from scratch).
        if (savedInstanceState == null) {
            long libPnt = NativeLibGmw8flce.GetLibPnt();
            if (itemData != 0)
            {
                // 'itemData' is the current mercurio point
                //        -> the group cannot be changed: <grpSpinner>
                //           is disabled and shows only the group the
                //           point belongs to.

                int idxTmp[] = new int[2];
                // Only idxTmp[0], the group index, is read here.
                NativeLibGmw3dtpn.LibPnt_GetIndiciDiPtn(libPnt, itemData, idxTmp);
                // [1] Take the group the point belongs to
                long grp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(libPnt, idxTmp[0]);
                // [2] Retrieve the group labels
                String[] GrpLabels = new String[4];
                // Four label slots are filled; only the first is shown in the spinner.
                NativeLibGmw3dtpn.GrpPnt_GetLabels(grp, GrpLabels);
                // [3] Fill the <grpSpinner>
                grpAdapter.add(GrpLabels[0]);
                grpSpinner.setAdapter(grpAdapter);
                grpSpinner.setSelection(0);
                // Disabled so an existing point cannot be moved to another group from this page.
                grpSpinner.setEnabled(false);
                // [4] Fill the page fields with the current point data
                nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(itemData));
                descrEdit.setText(NativeLibGmw2dtgn.Egn_GetSecScri(itemData));
                GEditMeasUnit.syncCoords(
                        NativeLibGmw2dtgn.Egn_GetCoordX(itemData),
                        NativeLibGmw2dtgn.Egn_GetCoordY(itemData),
                        coord1Edit, coord2Edit, null);
                quotaEdit.setValue(
                        NativeLibGmw2dtgn.Egn_GetCoordZ(itemData));
            }
            else {
                currentPointId = getArguments().getLong("pTempEgn");
                // 'iIndex' is the group index
                //        -> the point to be added to the group identified by
                //           <iIndex>
                //           A value of -1 means that the point will be added
                //           to the last group.

                currentIndex = getArguments().getInt("iIndex");

                // Create the temporary mercurio point when absent
                if (currentPointId == 0)
                    currentPointId = NativeLibGmw2dtgn.Egn_New();

                // [1] Fill <grpSpinner>
                int noGrps = NativeLibGmw3dtpn.LibPnt_GetNoGrps(libPnt);
                // Rows are added in group order, so a spinner position equals the index of the
                // group it was built from.
                for (int iG = 0; iG < noGrps; ++iG) {
                    // Take the current group
                    long grp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(libPnt, iG);
                    // Retrieve the group labels
                    String[] GrpLabels = new String[4];
                    NativeLibGmw3dtpn.GrpPnt_GetLabels(grp, GrpLabels);
                    // Fill the spinner
                    grpAdapter.add(GrpLabels[0]);
                }
                // -1 selects the last group: with 3 groups, currentIndex becomes 2. With no groups
                // it becomes -1.
                if (currentIndex == -1) {
                    currentIndex = noGrps - 1;
                }
                grpSpinner.setAdapter(grpAdapter);
                // The selection is set before the listener is attached further down.
                grpSpinner.setSelection(currentIndex);
                grpSpinner.setEnabled(true);
                // [2] Fill the page fields with the current point data
                nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(currentPointId));
                descrEdit.setText(NativeLibGmw2dtgn.Egn_GetSecScri(currentPointId));
                GEditMeasUnit.syncCoords(
                        NativeLibGmw2dtgn.Egn_GetCoordX(currentPointId),
                        NativeLibGmw2dtgn.Egn_GetCoordY(currentPointId),
                        coord1Edit, coord2Edit, null);
                quotaEdit.setValue(
                        NativeLibGmw2dtgn.Egn_GetCoordZ(currentPointId));
            }
        }
        // Restore the user edits captured in onSaveInstanceState().
        else {
            // The restore reads what onSaveInstanceState wrote. The point itself is not read
            // again, so unsaved user edits survive recreation.
            long libPnt = NativeLibGmw8flce.GetLibPnt();
            if (itemData != 0) {
                int idxTmp[] = new int[2];
                NativeLibGmw3dtpn.LibPnt_GetIndiciDiPtn(libPnt, itemData, idxTmp);
                String[] GrpLabels = new String[4];
                NativeLibGmw3dtpn.GrpPnt_GetLabels(
                        NativeLibGmw3dtpn.LibPnt_GetGrpAt(libPnt, idxTmp[0]), GrpLabels);
                grpAdapter.add(GrpLabels[0]);
                grpSpinner.setEnabled(false);
            } else {
                int noGrps = NativeLibGmw3dtpn.LibPnt_GetNoGrps(libPnt);
                for (int iG = 0; iG < noGrps; ++iG) {
                    String[] GrpLabels = new String[4];
                    NativeLibGmw3dtpn.GrpPnt_GetLabels(
                            NativeLibGmw3dtpn.LibPnt_GetGrpAt(libPnt, iG), GrpLabels);
                    grpAdapter.add(GrpLabels[0]);
                }
                currentIndex = savedInstanceState.getInt("iGrpSel");
                grpSpinner.setEnabled(true);
            }
            grpSpinner.setAdapter(grpAdapter);
            grpSpinner.setSelection(savedInstanceState.getInt("iGrpSel"));
            coord1Edit.setTextValue(savedInstanceState.getString("sCoord1"));
            coord2Edit.setTextValue(savedInstanceState.getString("sCoord2"));
            quotaEdit.setValue(savedInstanceState.getDouble("dQuota"));
        }

        // Attach the spinner listener only after the initial selection has been set.
        grpSpinner.setOnItemSelectedListener(itemSelectedListener);

        descrEdit.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
        // Retrieve the coordinate labels for display in the form
        lblCoord1.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("",
                NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue
        ));
        lblCoord2.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("",
                NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue
        ));

        // This must run after every widget above is assigned. It only ever disables, so an
        // editable item keeps the states from the layout.
        applyEditableState();

        return view;
    }

    @Override
    public boolean isGpsMode() {
        return false;
    }

    /**
     * Back-nav gate: the name of the point is mandatory.
     * Refuse navigation with the "no name" toast when the field is empty.
     */
    @Override
    public boolean canGoBack() {
        String sMsg = getResources().getString(R.string.ToastMsg_MsgPunPntNoName);
        // Navigation is refused while the name is empty. Otherwise it is allowed only when
        // validateCodeName() returns false.
        if (!nameEdit.checkNotEmpty(sMsg)) return false;
        return !validateCodeName();
    }

    /**
     * Commits the page: writes name, description, coordinates, quota and codes
     * to the edited point (or to the temporary one) and, when an existing point
     * is edited, flags the library as modified.
     */
    @Override
    public void onSelectionChanged() {
        // When commitNewCode fails, nothing is written and the page keeps its edits. The check
        // runs before the sentinel is created, so nothing needs releasing.
        if (commitNewCode())
            return;

        long libPnt = NativeLibGmw8flce.GetLibPnt();
        // The sentinel is deleted at the end of this method. Any early return added below this
        // line would leave the instance undeleted.
        long pInstance = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(
                NativeLibGmw3dtpn.LibPnt_GetSourceEvent(libPnt));

        // A missing "pItemData" key reads as 0, which selects the new-point path here just as it
        // does in onCreateView.
        long itemData = getArguments().getLong("pItemData");

        // saveDescr must run before resetDescr, and resetDescr here also calls
        // collectCodes(entityId). Both must come before the code writes below, which read
        // entityId.
        saveDescr();
        resetDescr();

        String szNome = getSavedName();
        String szSecDesc = getSavedDescr();
        // Both edits are passed to loadCoords, yet the results are read from coord1Edit alone
        // through getResultNorth and getResultEast.
        coord1Edit.loadCoords(
                coord1Edit,
                coord2Edit,
                Double.valueOf(1.7e200),
                Double.valueOf(1.7e200),
                null);
        double dNord = coord1Edit.getResultNorth();
        double dEst = coord1Edit.getResultEast();
        double dQuota = quotaEdit.getValue();

        // For an existing point, the codes go straight into the point. For a new point, they are
        // copied back into the caller's "pCodeTmpData" buffer, the same one onCreateView copied
        // from, so the caller sees the edits.
        if (itemData != 0) {
            // [1] Update the current mercurio point
            NativeLibGmw2dtgn.Egn_SetNomCoord(itemData, szNome, szSecDesc, dEst, dNord, dQuota);
            // [2] Update the current mercurio point with the list of codes assigned by the survey code tree
            NativeLibGmw2dtgn.FCodeUtils_UpdateEgnCodes(itemData, entityId);
        } else {
            // Update the temporary data EgnNew
            NativeLibGmw2dtgn.Egn_SetNomCoord(currentPointId, szNome, szSecDesc, dEst, dNord, dQuota);
            // Hand the temp codes back to the caller's buffer
            loadTmpCodes(getArguments().getLong("pCodeTmpData"));
        }
        // Flag the library as modified only when editing an existing point
        if (itemData != 0) {
            // Only edits of an existing point mark the library as modified. A new point is only
            // written to its temporary object here.
            NativeLibGmw3dtpn.LibPnt_SetModifiedFlag(libPnt, true);
        }

        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pInstance);
    }

    /**
     * Persists the user edits so {@link #onCreateView} can rebuild the UI
     * after the recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys and types must match the restore branch of onCreateView: "iGrpSel" int, "sCoord1"
        // and "sCoord2" text, "dQuota" double.
        outState.putInt("iGrpSel", grpSpinner.getSelectedItemPosition());
        outState.putString("sCoord1", coord1Edit.getText().toString());
        outState.putString("sCoord2", coord2Edit.getText().toString());
        outState.putDouble("dQuota", quotaEdit.getValue());
    }

    /**
     * Disables every interactive widget on the page when the cloud item
     * cannot be modified
     * ({@code NativeLibGmw2dtgn.CCloudManager_IsEditable} returns {@code false}).
     */
    private void applyEditableState() {
        long lItem = getArguments().getLong("pCloudItem");
        boolean bEditable = NativeLibGmw2dtgn.CCloudManager_IsEditable(lItem);
        // Editable items return here; every call below passes false.
        if (bEditable) return;

        nameEdit.setEnabled(bEditable);
        gisButton.setEnabled(bEditable);
        descrEdit.setEnabled(bEditable);
        descrButton.setEnabled(bEditable);
        codeSummaryEdit.setEnabled(bEditable);
        codeEdit.setEnabled(bEditable);
        lineAreaEdit.setEnabled(bEditable);
        varTypeSpinner.setEnabled(bEditable);
        codeButton.setEnabled(bEditable);
        coord1Edit.setEnabled(bEditable);
        coord2Edit.setEnabled(bEditable);
        quotaEdit.setEnabled(bEditable);
    }

    @Override
    public void onInfoClicked() { }

    @Override
    public void refreshNote() { }

    @Override
    public String getThemeName() {
        String szTheme = "";
        long itemData = getArguments().getLong("pItemData");
        if (itemData != 0){
            // A theme name is looked up only for an existing point with a vertex; otherwise the
            // empty string is returned.
            long pVert = NativeLibGmw2dtgn.Egn_GetEntVert(itemData);
            if(pVert != 0){
                long libGis = NativeLibGmw8flce.GetLibGis();
                long pEnt = NativeLibGmw2dtgis.LibGis_GetEnt(libGis, pVert);
                long pTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(libGis, pEnt);
                szTheme = NativeLibGmw2dtgis.LibGis_GetThemeNameFromTheme(libGis,  pTheme);
            }
        }

        return szTheme;
    }

    @Override
    public void applyThemeName(String name) { }

    @Override
    public boolean allowAutoFill() {
        // Auto-fill is offered only when a new point is being created.
        return getArguments().getLong("pItemData") == 0;
    }

    @Override
    public String getDescrText() {
        long itemData = getArguments().getLong("pItemData");

        if(itemData != 0)
            return NativeLibGmw2dtgn.Egn_GetSecScri(itemData);
        else
            return NativeLibGmw2dtgn.Egn_GetSecScri(currentPointId);
    }

    @Override
    public long getNoteHandle() {
        // Besides returning the handle, this records the cloud item and writes the current name
        // field into the point, so the note sees the unsaved name.
        setCloudItem(getArguments().getLong("pCloudItem"));
        long itemData = getArguments().getLong("pItemData");

        if(itemData != 0) {
            NativeLibGmw2dtgn.Egn_SetNome(itemData, nameEdit.getText().toString());
            return itemData;
        }
        else {
            NativeLibGmw2dtgn.Egn_SetNome(currentPointId, nameEdit.getText().toString());
            return currentPointId;
        }
    }

    @Override
    public void loadTmpCodes(long dstMapId) {
        // Copy runs from source to destination, as in onCreateView. loadTmpCodes copies out of
        // entityId; applyTmpCodes copies into it.
        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(entityId, dstMapId);
    }

    @Override
    public void applyTmpCodes(long srcMapId) {
        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(srcMapId, entityId);
    }

    @Override
    public void resetDescr() {
        super.resetDescr();
        // Codes are gathered into entityId after the base reset, so onSelectionChanged writes the
        // current set.
        collectCodes(entityId);
    }
}
