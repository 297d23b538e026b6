/*
 * A form page for one point that shows and edits its group, name, description and north, east and
 * height coordinates, all read from and written to native objects. onCreateView fills the widgets
 * in one of three ways: from an existing item when the "pItemData" argument is nonzero (its group
 * is fixed), from a temporary object when it is zero (the group can be chosen), or from the saved
 * bundle after recreation. canAdvance blocks the step while the name is empty, and saveData writes
 * the fields back inside a source-event sentinel. The note and code buttons open activities whose
 * results return through onActivityResult. cloudEnable then locks the text fields when the cloud
 * item cannot be edited.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragPunPtnInfo_PgPun extends JFragmentCommon {
    Spinner m_CmbGrp;

    EditText m_EdtNome;
    JAutoFromFileDescrEditTextView m_EdtDesc;
    ImageButton m_BtnNote;
    ImageButton m_BtnCode;

    EditText m_EdtNord;
    EditText m_EdtEst;
    EditText m_EdtQuota;

    /**
     * Holds the first label of each listed group. In new-point mode its positions match the group
     * indexes; in edit mode it holds only the item's own group, at position 0.
     */
    ArrayAdapter<String> m_aaPntGrp;

    /**
     * Request codes that onActivityResult uses to tell the note dialog's result from the code
     * manager's.
     */
    final static int ACTIVITY_REQ_NOTE = 1000;
    final static int ACTIVITY_REQ_CODEMANAGER = 1001;

    /**
     * Keys written by onSaveInstanceState and read back by the recreation branch of onCreateView;
     * the two must stay in step.
     */
    final static String SAVED_BUNDLE_GRPSEL = "iGrpSel";
    final static String SAVED_BUNDLE_NOME = "sNomePun";
    final static String SAVED_BUNDLE_DESC = "sDescPun";
    final static String SAVED_BUNDLE_NORD = "sNord";
    final static String SAVED_BUNDLE_EST = "sEst";
    final static String SAVED_BUNDLE_QUOTA = "sQuota";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_punptn_pagepun, container, false);

        m_CmbGrp = (Spinner) l_RetView.findViewById(R.id.punptn_pagepun_cmbGrp);
        m_EdtNome = (EditText) l_RetView.findViewById(R.id.punptn_pagepun_edtNome);
        m_EdtDesc = (JAutoFromFileDescrEditTextView) l_RetView.findViewById(R.id.punptn_pagepun_edtDesc);
        m_BtnNote = (ImageButton) l_RetView.findViewById(R.id.punptn_pagepun_btnNote);
        m_BtnCode = (ImageButton) l_RetView.findViewById(R.id.punptn_pagepun_btnCode);

        m_EdtNord = (EditText) l_RetView.findViewById(R.id.punptn_pagepun_edtNord);
        m_EdtEst = (EditText) l_RetView.findViewById(R.id.punptn_pagepun_edtEst);
        m_EdtQuota = (EditText) l_RetView.findViewById(R.id.punptn_pagepun_edtQuota);

        m_BtnNote.setOnClickListener(BtnNoteClickListener);
        m_BtnCode.setOnClickListener(BtnCodeClickListener);

        m_aaPntGrp = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        m_aaPntGrp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // A fresh start fills the fields from native data. After recreation their values come from
        // the bundle written in onSaveInstanceState, and the group list is read again.
        if (savedInstanceState == null) {
            final long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();

            // A nonzero "pItemData" means an existing item is being edited, and zero means a new
            // point held in m_pTmpEgn.
            final long l_pItemData = getArguments().getLong("pItemData");

            if (l_pItemData == 0) {
                m_pTmpEgn = getArguments().getLong("pTempEgn");
                m_iIndex = getArguments().getInt("iIndex");

                // A temporary object is created when the caller supplies none, so the later
                // getters and saveData always have a target.
                if (m_pTmpEgn == 0)
                    m_pTmpEgn = NativeLibGmw2dtgn.Egn_New();

                // Adds groups in library order, so spinner position N is group N.
                final int l_iNoGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps(l_pLibPnt);
                for (int l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++) {
                    final long l_pGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(l_pLibPnt, l_iGrp);

                    final String[] l_sArValue = new String[4];
                    NativeLibGmw3dtpn.GrpPnt_GetLabels(l_pGrp, l_sArValue);

                    m_aaPntGrp.add(l_sArValue[0]);
                }

                // -1 means no preset group, so the last one is chosen: with 3 groups, m_iIndex
                // becomes 2.
                if (m_iIndex == -1)
                    m_iIndex = l_iNoGrp - 1;

                m_CmbGrp.setAdapter(m_aaPntGrp);
                m_CmbGrp.setSelection(m_iIndex);
                m_CmbGrp.setEnabled(true);
                m_EdtNome.setText(NativeLibGmw2dtgn.Egn_GetNome(m_pTmpEgn));
                m_EdtDesc.setText(NativeLibGmw2dtgn.Egn_GetSecScri(m_pTmpEgn));

                // North shows the Y coordinate, east X and height Z; saveData passes them back in
                // east, north, height order to Egn_SetNomCoord.
                m_EdtNord.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(m_pTmpEgn), 0, 3));
                m_EdtEst.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(m_pTmpEgn), 0, 3));
                m_EdtQuota.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(m_pTmpEgn), 0, 3));
            } else {
                // LibPnt_GetIndiciDiPtn fills this array; only slot 0, the item's group index, is
                // read here.
                final int[] l_iArIndex = new int[2];

                NativeLibGmw3dtpn.LibPnt_GetIndiciDiPtn(l_pLibPnt, l_pItemData, l_iArIndex);

                final long l_pGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(l_pLibPnt, l_iArIndex[0]);

                final String[] l_sArValue = new String[4];
                NativeLibGmw3dtpn.GrpPnt_GetLabels(l_pGrp, l_sArValue);

                m_aaPntGrp.add(l_sArValue[0]);

                m_CmbGrp.setAdapter(m_aaPntGrp);
                m_CmbGrp.setSelection(0);
                // An existing item cannot move to another group, so the spinner shows its one
                // group and stays disabled.
                m_CmbGrp.setEnabled(false);

                m_EdtNome.setText(NativeLibGmw2dtgn.Egn_GetNome(l_pItemData));
                m_EdtDesc.setText(NativeLibGmw2dtgn.Egn_GetSecScri(l_pItemData));

                m_EdtNord.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(l_pItemData), 0, 3));
                m_EdtEst.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(l_pItemData), 0, 3));
                m_EdtQuota.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(l_pItemData), 0, 3));
            }
        } else {
            final long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
            final long l_pItemData = getArguments().getLong("pItemData");
            // Rebuilds the same adapter contents as the first creation, so the saved spinner
            // position still points at the same entry. For an item in group 4, first and last are
            // both 4, and the loop adds one label at position 0.
            int l_iFirst = 0;
            int l_iLast = NativeLibGmw3dtpn.LibPnt_GetNoGrps(l_pLibPnt) - 1;
            if (l_pItemData != 0) {
                final int[] l_iArIndex = new int[2];
                NativeLibGmw3dtpn.LibPnt_GetIndiciDiPtn(l_pLibPnt, l_pItemData, l_iArIndex);
                l_iFirst = l_iArIndex[0];
                l_iLast = l_iArIndex[0];
            }
            for (int l_iGrp = l_iFirst; l_iGrp <= l_iLast; l_iGrp++) {
                final String[] l_sArValue = new String[4];
                NativeLibGmw3dtpn.GrpPnt_GetLabels(NativeLibGmw3dtpn.LibPnt_GetGrpAt(l_pLibPnt, l_iGrp), l_sArValue);
                m_aaPntGrp.add(l_sArValue[0]);
            }
            m_CmbGrp.setAdapter(m_aaPntGrp);
            // Field texts come back as raw strings, so half-typed numbers survive recreation
            // unchanged.
            m_CmbGrp.setSelection(savedInstanceState.getInt(SAVED_BUNDLE_GRPSEL));
            m_EdtNome.setText(savedInstanceState.getString(SAVED_BUNDLE_NOME));
            m_EdtDesc.setText(savedInstanceState.getString(SAVED_BUNDLE_DESC));

            m_EdtNord.setText(savedInstanceState.getString(SAVED_BUNDLE_NORD));
            m_EdtEst.setText(savedInstanceState.getString(SAVED_BUNDLE_EST));
            m_EdtQuota.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTA));
        }

        // Keeps m_iIndex in step with the user's group choice.
        m_CmbGrp.setOnItemSelectedListener(OnCmbGrpSelectedListener);

        // Impostazione dello stile di input per la descrizione
        m_EdtDesc.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
        // Passes in the text just set, so the description keeps its value while the suggestions
        // are loaded from the general-options description file.
        m_EdtDesc.setSuggestionsAndText(getActivity(), m_EdtDesc.getText().toString(), NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());

        setNoteImage();

        // gestione setenable per cloud manager
        cloudEnable();

        return l_RetView;
    }

    @Override
    public boolean canAdvance() {
        boolean RetValue = true;

        // Only the name is checked; coordinate text is not validated here but parsed in saveData.
        if (m_EdtNome.getText().length() == 0) {
            GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgPunPntNoName, Toast.LENGTH_LONG).show();
            RetValue = false;
        }

        return RetValue;
    }

    @Override
    public void saveData() {
        final long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();

        // Impostazione del sentinella di modifiche
        final long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtpn.LibPnt_GetSourceEvent(l_pLibPnt));

        final long l_pItemData = getArguments().getLong("pItemData");

        final String l_sNome = m_EdtNome.getText().toString();
        final String l_sDesc = m_EdtDesc.getText().toString();
        // Each coordinate text goes through parseDoubleOrDefault, so empty or non-numeric input
        // still yields a number rather than stopping the save.
        final double l_dNord = NativeLibMercurio.parseDoubleOrDefault(m_EdtNord.getText().toString());
        final double l_dEst = NativeLibMercurio.parseDoubleOrDefault(m_EdtEst.getText().toString());
        final double l_dQuota = NativeLibMercurio.parseDoubleOrDefault(m_EdtQuota.getText().toString());

        // Only an existing item sets the library's modified flag; a temporary object is just
        // updated. When both handles are zero nothing is written, though the description
        // suggestions are still recorded.
        if (l_pItemData != 0) {
            NativeLibGmw2dtgn.Egn_SetNomCoord(l_pItemData, l_sNome, l_sDesc, l_dEst, l_dNord, l_dQuota);
            NativeLibGmw3dtpn.LibPnt_SetModifiedFlag(l_pLibPnt, true);
        } else if (m_pTmpEgn != 0) {
            NativeLibGmw2dtgn.Egn_SetNomCoord(m_pTmpEgn, l_sNome, l_sDesc, l_dEst, l_dNord, l_dQuota);
        }

        // Update della memoria persistente delle descrizioni
        m_EdtDesc.recordUse(l_sDesc);
        m_EdtDesc.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());

        // Disattivazione del sentinella
        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stores the spinner position and the raw field texts that the recreation branch of
        // onCreateView restores.
        savedInstanceState.putInt(SAVED_BUNDLE_GRPSEL, m_CmbGrp.getSelectedItemPosition());
        savedInstanceState.putString(SAVED_BUNDLE_NOME, m_EdtNome.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_DESC, m_EdtDesc.getText().toString());

        savedInstanceState.putString(SAVED_BUNDLE_NORD, m_EdtNord.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_EST, m_EdtEst.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_QUOTA, m_EdtQuota.getText().toString());
    }

    AdapterView.OnItemSelectedListener OnCmbGrpSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Records the spinner position; in edit mode this is always 0, not the library group
            // index.
            m_iIndex = position;
        }

        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };

    OnSingleClickListener BtnNoteClickListener = new OnSingleClickListener() {
        public void onSingleClick(final View v) {
            // For a new point the temporary object stands in, so the note dialog always gets an
            // object to attach notes to.
            long l_pItemData = getArguments().getLong("pItemData");
            if (l_pItemData == 0)
                l_pItemData = m_pTmpEgn;

            final long l_pCloudItem = getArguments().getLong("pCloudItem");

            final Intent extraNoteDlgIntent = new Intent(
                    getView().getContext(), JDlgExtraPointNotationMain.class);
            extraNoteDlgIntent.putExtra("pNoteEgn", l_pItemData);
            extraNoteDlgIntent.putExtra("pNoteCloudItem", l_pCloudItem);
            final long l_pLibGis = NativeLibGmw8flce.GetLibGis();
            // The theme name is looked up through the object's Egn_GetEntVert value and the GIS
            // library, then passed to the dialog.
            final long l_pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(l_pItemData);
            final String l_sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(l_pLibGis, l_pEntVert);
            extraNoteDlgIntent.putExtra("sThemeName", l_sThemeName);

            // On return, onActivityResult refreshes the note button icon.
            startActivityForResult(extraNoteDlgIntent, ACTIVITY_REQ_NOTE);
        }
    };

    OnSingleClickListener BtnCodeClickListener = new OnSingleClickListener() {
        public void onSingleClick(final View v) {
            final Intent dlgCodeManager = new Intent(getActivity(), JDlgCodeManager.class);
            // The current description is passed as the preselected code.
            dlgCodeManager.putExtra("sCodeSel", m_EdtDesc.getText().toString());

            startActivityForResult(dlgCodeManager, ACTIVITY_REQ_CODEMANAGER);
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        switch (requestCode) {
            case ACTIVITY_REQ_NOTE:
                setNoteImage();
                break;
            case ACTIVITY_REQ_CODEMANAGER:
                // Only an OK result reads the chosen code from the extras; otherwise an empty
                // string is passed on to setSuggestionsAndText.
                String sCodeSel = "";
                if (resultCode == Activity.RESULT_OK)
                    sCodeSel = data.getStringExtra("sCodeSel");

                m_EdtDesc.setSuggestionsAndText(getActivity(), sCodeSel, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the GIS icon when PunGps_GetEntVert returns a nonzero handle for the existing item,
     * else the note icon. Only "pItemData" is checked, so a new point backed by m_pTmpEgn always
     * gets the note icon.
     */
    public void setNoteImage() {
        // preparazione campi dati
        final long l_pItemData = getArguments().getLong("pItemData");
        long l_pEntVert = 0;
        if (l_pItemData != 0)
            l_pEntVert = NativeLibGmw3dtgp.PunGps_GetEntVert(l_pItemData);

        if (l_pEntVert != 0)
            m_BtnNote.setImageResource(R.drawable.lcb_miscgis);
        else
            m_BtnNote.setImageResource(R.drawable.lcb_miscnote);
    }

    // gestione cloudmanager (abilitazioneEdit)
    private void cloudEnable() {
        // Asks the native cloud manager whether the item in "pCloudItem" may be edited.
        final long pCloudItem = getArguments().getLong("pCloudItem");
        boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);

        // Only disables: when editing is allowed, fields keep their current state. The group
        // spinner and both buttons are left untouched.
        if (bEnable == false) {
            m_EdtNome.setEnabled(bEnable);
            m_EdtDesc.setEnabled(bEnable);
            m_EdtNord.setEnabled(bEnable);
            m_EdtEst.setEnabled(bEnable);
            m_EdtQuota.setEnabled(bEnable);
        }
    }
}
