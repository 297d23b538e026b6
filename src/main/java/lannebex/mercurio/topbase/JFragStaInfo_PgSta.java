/*
 * Shows and edits one station's data, which lives in native memory and is addressed by the long
 * handle "pItemData" from the fragment arguments. onCreateView wires the widgets and fills them,
 * either from the native getters on first creation or from the Bundle written by
 * onSaveInstanceState after recreation. It then disables every field when the cloud manager
 * reports the item as not editable. canAdvance blocks moving on while the name is empty. saveData
 * writes back only the name, identifier and instrument height, marks the library as modified and
 * saves the station, all inside a source-event sentinel that is created first and deleted last.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragStaInfo_PgSta extends JFragmentCommon
{
    /**
     * Bundle keys shared by onSaveInstanceState, which writes them, and onCreateView, which reads
     * them back; each key belongs to one widget.
     */
    static final String SAVED_BUNDLE_NAME = "sName";
    static final String SAVED_BUNDLE_IDENT = "sIdent";
    static final String SAVED_BUNDLE_ALTSTRUM = "sAltStrum";
    static final String SAVED_BUNDLE_NORD = "sNord";
    static final String SAVED_BUNDLE_EST = "sEst";
    static final String SAVED_BUNDLE_QUOTA = "sQuota";
    static final String SAVED_BUNDLE_ORI = "bOri";

    EditText m_EdtName;
    JAutoFromFileEditTextView m_EdtIdent;
    EditText m_EdtAltStrum;
    TextView m_TxtNord;
    TextView m_TxtEst;
    TextView m_TxtQuota;
    CheckBox m_ChkOri;

    /**
     * Built anew on each onCreateView from the lines that the identifier field loads from its text
     * file.
     */
    protected ArrayAdapter<String> m_IdentAdapter = null;

    /**
     * Opens the full suggestion list on touch, so it appears even before anything is typed;
     * returning false lets the view still handle the touch for focus and cursor placement.
     */
    View.OnTouchListener EdtACTTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            ((AutoCompleteTextView) v).showDropDown();
            return false;
        }
    };

    TextView.OnEditorActionListener EdtAltStrumEditActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only the Done action triggers the check; other actions fall through to the final
            // return false, so the editor keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                long l_pItemData = getArguments().getLong("pItemData");

                // Compare old instrument height w/ new instrument height: in
                // case they differ, report to the user whether the change
                // has effects on the current station or not.

                String l_sAltStrumOrig = NativeLibMercurio.formatDouble(
                        NativeLibGmw3dtlc.Sta_GetAltStr(l_pItemData), 0, 3);
                // The comparison is textual against the same formatDouble(…, 0, 3) form used to
                // fill the field. The same height typed in another form counts as a change.
                String l_sAltStrumCurr = v.getText().toString();

                if (!l_sAltStrumCurr.equals(l_sAltStrumOrig))
                {
                    // The toast wording depends on whether this station is the library's current
                    // one. A changed height on the current station shows ToastMsgChangeAltEffects;
                    // any other station shows ToastMsgChangeAltNoEffects.
                    long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();

                    if (NativeLibGmw3dtlc.LibCmp_IsCurrSta(l_pLibCmp,
                                                           l_pItemData))
                        GToast.makeTextInfo(getActivity().getBaseContext(),
                                            R.string.ToastMsgChangeAltEffects,
                                            Toast.LENGTH_LONG).show();
                    else
                        GToast.makeTextInfo(getActivity().getBaseContext(),
                                            R.string.ToastMsgChangeAltNoEffects,
                                            Toast.LENGTH_LONG).show();
                }
            }
            // The event is never consumed, so the keyboard still performs its normal Done
            // behaviour after the toast.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Cambia il titolo all'activity
        String sTitle = getResources().getString(R.string.ModifyData_DlgTitle);
        String sSubTitle = getResources().getString(R.string.Sta_DlgTitle);
        sTitle += " - " + sSubTitle;
        // The title becomes "<ModifyData_DlgTitle> - <Sta_DlgTitle>".
        getActivity().setTitle(sTitle);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View l_RetView = inflater.inflate(
                R.layout.ltb_fragment_mercurio_sta_pagesta, container, false);

        m_EdtName = (EditText) l_RetView.findViewById(R.id.sta_pagesta_edtNome);
        m_EdtIdent = (JAutoFromFileEditTextView) l_RetView.findViewById(R.id.sta_pagesta_edtIdent);
        m_EdtAltStrum = (EditText) l_RetView.findViewById(R.id.sta_pagesta_edtAltStrum);
        m_TxtNord = (TextView) l_RetView.findViewById(R.id.sta_pagesta_txtNord);
        m_TxtEst = (TextView) l_RetView.findViewById(R.id.sta_pagesta_txtEst);
        m_TxtQuota = (TextView) l_RetView.findViewById(R.id.sta_pagesta_txtQuota);
        m_ChkOri = (CheckBox) l_RetView.findViewById(R.id.sta_pagesta_chkOri);

        // Imposta l'adapter per il campo Identificativo
        m_IdentAdapter = new ArrayAdapter<String>(
                getActivity().getBaseContext(),
                android.R.layout.simple_dropdown_item_1line,
                m_EdtIdent.loadLines("IdentificaticiSta.txt"));
        m_EdtIdent.setAdapter(m_IdentAdapter);
        m_EdtIdent.setOnTouchListener(EdtACTTouchListener);
        // With a threshold of 1, suggestions filter from the first typed character onward.
        m_EdtIdent.setThreshold(1);

        // Notify the user when the instrument height has been modified
        m_EdtAltStrum.setOnEditorActionListener(EdtAltStrumEditActionListener);

        // A null Bundle means first creation, so values come from the native item. Otherwise the
        // saved texts are restored, and edits the user has not yet saved survive recreation
        // instead of being reloaded from the item.
        if (savedInstanceState == null)
        {
            long l_pItemData = getArguments().getLong("pItemData");

            m_EdtName.setText(NativeLibGmw2dtgn.Egn_GetNome(l_pItemData));
            m_EdtIdent.setText(NativeLibGmw3dtlc.Sta_GetIden(l_pItemData));
            m_EdtAltStrum.setText(NativeLibMercurio.formatDouble(
                    NativeLibGmw3dtlc.Sta_GetAltStr(l_pItemData), 0, 3));
            // North shows the Y coordinate, East shows X and Quota shows Z, all with the same
            // formatDouble arguments as the instrument height. These fields are display-only:
            // saveData never reads them.
            m_TxtNord.setText(NativeLibMercurio.formatDouble(
                    NativeLibGmw3dtlc.Sta_GetCoordY(l_pItemData), 0, 3));
            m_TxtEst.setText(NativeLibMercurio.formatDouble(
                    NativeLibGmw3dtlc.Sta_GetCoordX(l_pItemData), 0, 3));
            m_TxtQuota.setText(NativeLibMercurio.formatDouble(
                    NativeLibGmw3dtlc.Sta_GetCoordZ(l_pItemData), 0, 3));
            // The checkbox mirrors Sta_EstValidoXY and is likewise not written back.
            m_ChkOri.setChecked(
                    NativeLibGmw3dtlc.Sta_EstValidoXY(l_pItemData));
        }
        else
        {
            m_EdtName.setText(savedInstanceState.getString(SAVED_BUNDLE_NAME));
            m_EdtIdent.setText(savedInstanceState.getString(SAVED_BUNDLE_IDENT));
            m_EdtAltStrum.setText(
                    savedInstanceState.getString(SAVED_BUNDLE_ALTSTRUM));
            m_TxtNord.setText(savedInstanceState.getString(SAVED_BUNDLE_NORD));
            m_TxtEst.setText(savedInstanceState.getString(SAVED_BUNDLE_EST));
            m_TxtQuota.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTA));
            m_ChkOri.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_ORI));
        }

        // Rende editabile solo se non è un dato del Cloud, altrimenti non editabile
        cloudEnable();

        return l_RetView;
    }

    /**
     * Returns false and shows an error toast only when the name is exactly empty; a name of spaces
     * passes, and no other field is checked.
     */
    @Override
    public boolean canAdvance()
    {
        boolean
                bResult = true;

        String
                l_sNome = m_EdtName.getText().toString();

        if (l_sNome.isEmpty() == true)
        {
            GToast.makeTextErr(getActivity().getBaseContext(),
                               R.string.ToastMsgNoJobName,
                               Toast.LENGTH_LONG).show();
            bResult = false;
        }

        return bResult;
    }

    @Override
    public void saveData()
    {
        // The sentinel is built from the library's source event before the first native setter and
        // deleted only after LibCmp_SaveTmpStaLcm, so it spans every write below.
        long
                l_pLibCmp = NativeLibGmw8flce.GetLibCmp(),
                pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(
                        NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(l_pLibCmp));

        String
                l_sNome = m_EdtName.getText().toString(),
                l_sIdent = m_EdtIdent.getText().toString();

        long l_pItemData = getArguments().getLong("pItemData");

        NativeLibGmw2dtgn.Egn_SetNome(l_pItemData, l_sNome);
        NativeLibGmw3dtlc.Sta_SetIden(l_pItemData, l_sIdent);
        // Only name, identifier and instrument height are written. The height goes through
        // parseDoubleOrDefault on the raw field text.
        NativeLibGmw3dtlc.Sta_SetAltStr(l_pItemData,
                NativeLibMercurio.parseDoubleOrDefault(m_EdtAltStrum.getText().toString()));

        // The flag is set on every save, even when no value actually changed.
        NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(l_pLibCmp, true);

        NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(l_pLibCmp, l_pItemData);

        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Every widget is stored as displayed text, including the read-only coordinates, so the
        // restore path never calls the native getters.
        savedInstanceState.putString(SAVED_BUNDLE_NAME, m_EdtName.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_IDENT, m_EdtIdent.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_ALTSTRUM, m_EdtAltStrum.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_NORD, m_TxtNord.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_EST, m_TxtEst.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_QUOTA, m_TxtQuota.getText().toString());
        savedInstanceState.putBoolean(SAVED_BUNDLE_ORI, m_ChkOri.isChecked());

        // The keys are put before calling super, which follows the usual pattern of adding state
        // before the superclass's own save step.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reads "pCloudItem" from the arguments and disables all seven widgets when that item is not
     * editable. It never enables anything, so editable items keep the widgets' default state.
     */
    private void cloudEnable()
    {
        long pCloudItem = getArguments().getLong("pCloudItem");

        boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);

        if (bEnable == false)
        {
            m_EdtName.setEnabled(bEnable);
            m_EdtIdent.setEnabled(bEnable);
            m_EdtAltStrum.setEnabled(bEnable);
            m_TxtNord.setEnabled(bEnable);
            m_TxtEst.setEnabled(bEnable);
            m_TxtQuota.setEnabled(bEnable);
            m_ChkOri.setEnabled(bEnable);
        }
    }
}
