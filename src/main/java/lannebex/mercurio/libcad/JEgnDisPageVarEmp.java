/*
 * Edits the ColLinee, LwLinee and VisLinee values of the selected native options object, with a
 * second checkbox tied to the first box and to the parent's text and symbol visibility. DataToPage
 * loads the native values, setNomiBottoni derives the tri-state flag and the second box's state,
 * and updateData moves the width between field and spinner. PageToData, run from OnKillActive,
 * writes the colour, the width and the first box's state back. m_bValidate stops setChecked calls
 * made by the page itself from re-running the listener.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Option page with two linked visibility checkboxes, a line width spinner and a colour button.
 * m_nVisEstrMap is 0 or 1 from m_cChkContVis, or 2 when that disagrees with the parent's
 * textVisibility.
 */
public class JEgnDisPageVarEmp extends JEgnDisPageBase implements IPageEgnDis {

    /**
     * Request code matched in onActivityResult so that only the colour chooser's result is
     * accepted.
     */
    static final int ACTIVITY_REQ_CHOOSECOLOR = 101;

    public static final String INTENT_EGNCVAREVISEMP = "nVisEstrMap";
    public static final String INTENT_EGNCVARELWLIN = "iLwLinee";
    public static final String INTENT_EGNCVARECOLLIN = "nIcnColLine";


    int m_nVisEstrMap;
    short m_iLwLine;
    short m_nIcnColLine;



    Spinner m_cLwLine;

    CheckBox m_cChkContVis;
    CheckBox m_cChkPtContVis;

    Button m_cColLine;
    View m_FrameColLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        final View l_RetView = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_var_e, container, false);

        m_cColLine = (Button) l_RetView.findViewById(R.id.egnvare_btnvare_colCont);
        m_FrameColLine = l_RetView.findViewById(R.id.egnvare_laybtnvare_colCont);
        m_cLwLine = (Spinner) l_RetView.findViewById(R.id.egnvare_spnContSpess);
        m_cChkContVis = (CheckBox) l_RetView.findViewById(R.id.egnvare_chkContVis);
        m_cChkPtContVis = (CheckBox) l_RetView.findViewById(R.id.egnvare_chkPtContVis);

        m_cColLine.setOnClickListener(onBtnClick);
        m_cChkContVis.setOnCheckedChangeListener(onChkClick);
        m_cChkPtContVis.setOnCheckedChangeListener(onChkClick);

        // Controllo se sto rigenerau
        if (savedInstanceState != null) {
            m_nVisEstrMap = savedInstanceState.getInt(INTENT_EGNCVAREVISEMP);
            m_iLwLine = savedInstanceState.getShort(INTENT_EGNCVARELWLIN);
            m_nIcnColLine = savedInstanceState.getShort(INTENT_EGNCVARECOLLIN);
            // The restore path skips DataToPage and setNomiBottoni, so the colour button is
            // painted here from the restored index.
            long l_CADEng = NativeLibGmw8flce.GetCadEng();
            m_cColLine.setBackgroundColor(GetColor(l_CADEng, m_nIcnColLine));
        } else {
            DataToPage();
        }

        // Nasconde la soft keyboard se presente
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        updateData(false);

        return l_RetView;
    }

    private void setNomiBottoni() {
        // The flag follows the first box and becomes 2 when that differs from the parent's
        // textVisibility. For example, a checked box with textVisibility 0 gives 2 and leaves the
        // second box unchecked, while with textVisibility 1 it gives 1 and checks the second box.
        m_nVisEstrMap = (m_cChkContVis.isChecked() ? 1 : 0);
        if (m_nVisEstrMap != m_Parent.textVisibility()) m_nVisEstrMap = 2;
        if (m_nVisEstrMap == 2) {
            m_cChkPtContVis.setChecked(m_cChkContVis.isChecked() ? false : true);
        } else {
            m_cChkPtContVis.setChecked(m_nVisEstrMap == 1);
        }

        long l_CADEng = NativeLibGmw8flce.GetCadEng();
        int l_nColor = GetColor(l_CADEng, m_nIcnColLine);
        m_cColLine.setBackgroundColor(l_nColor);
    }

    // Dal controllo al dato: 1
    // Dal dato al controllo: 0
    private void updateData(boolean a_bFromControlsToData) {

        if (a_bFromControlsToData) {
            // Leggo i controlli e salvo i dati nelle variabile membro
            int l_iPosLwLinee = m_cLwLine.getSelectedItemPosition();
            // Position 0 maps to width 29 and any position p maps to p - 1; the else branch is the
            // inverse, so width 3 selects position 4.
            m_iLwLine = (l_iPosLwLinee == 0 ? 29 : (short) (l_iPosLwLinee - 1));
        } else {
            m_cLwLine.setSelection((m_iLwLine == 29 ? 0 : m_iLwLine + 1));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or unrelated result leaves the colour unchanged, and a missing iColorOut
        // extra gives index 1.
        if (data != null && requestCode == ACTIVITY_REQ_CHOOSECOLOR && resultCode == Activity.RESULT_OK) {
            m_nIcnColLine = data.getShortExtra("iColorOut", (short) 1);
            long l_CADEng = NativeLibGmw8flce.GetCadEng();
            int l_nColor = GetColor(l_CADEng, m_nIcnColLine);
            m_cColLine.setBackgroundColor(l_nColor);

            // Also recomputes the flag and the second box; with m_bValidate true, a change to the
            // second box here runs the listener.
            setNomiBottoni();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The spinner has no listener, so its position is read into m_iLwLine before saving.
        updateData(true);

        savedInstanceState.putInt(INTENT_EGNCVAREVISEMP, m_nVisEstrMap);
        savedInstanceState.putShort(INTENT_EGNCVARELWLIN, m_iLwLine);
        savedInstanceState.putShort(INTENT_EGNCVARECOLLIN, m_nIcnColLine);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Re-entrancy guard: while it is false the listener returns at once, so boxes set by the
     * listener itself or by DataToPage trigger no further handling.
     */
    private boolean m_bValidate = true;

    CompoundButton.OnCheckedChangeListener onChkClick = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!m_bValidate) return;
            // Cleared for the whole handler, so the setChecked calls below, made directly or via
            // setNomiBottoni, do not re-enter it.
            m_bValidate = false;

            int l_ID = buttonView.getId();

            switch (l_ID) {

                case R.id.egnvare_chkContVis:
                    long l_pOpz = m_Parent.selectedOpz();
                    if (l_pOpz != 0) {
                        // Fetches the sub-options object at index 5; a zero handle at either level
                        // skips the write.
                        long l_pOpzNor = NativeLibGmw2dtgn.OpzListDisEgn_GetOpz(l_pOpz, 5L);
                        if (l_pOpzNor != 0) {
                            // The VisNome value is taken from the second box, not from the box
                            // that changed.
                            short l_nVisCont = (m_cChkPtContVis.isChecked() ? (short) 1 : (short) 0);
                            NativeLibGmw2dtgn.OpzDisEgn_SetVisNome(l_pOpzNor, l_nVisCont);
                        }
                    }

                // The first box's case has no break and falls into this one, where only
                // setNomiBottoni runs for it.
                case R.id.egnvare_chkPtContVis:
                    if (l_ID == R.id.egnvare_chkPtContVis) {
                        // Mirrors the second box onto the first; the guard keeps that from running
                        // the first box's VisNome write.
                        m_cChkContVis.setChecked(isChecked);
                        m_Parent.setSymbolsVisible(isChecked);
                    }
                    setNomiBottoni();
                    break;
            }

            m_bValidate = true;
        }

    };


    OnSingleClickListener onBtnClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            boolean l_bClrLw = (v.getId() == R.id.egnvare_btnvare_colCont);

            if (l_bClrLw) {
                Intent l_ChooseColor = new Intent(getActivity(), JDlgChooseColor.class);
                l_ChooseColor.putExtra("iColorIn", m_nIcnColLine);
                l_ChooseColor.putExtra("bColorEnable", false);
                startActivityForResult(l_ChooseColor, ACTIVITY_REQ_CHOOSECOLOR);
            }

        }
    };


    @Override
    public void OnKillActive() {
        PageToData();
    }

    @Override
    public void DataToPage() {
        // The guard is off while the native values are loaded, so setting the boxes runs neither
        // the listener's native write nor setSymbolsVisible.
        m_bValidate = false;

        long l_pOpz = m_Parent.selectedOpz();
        short l_ColLinee = NativeLibGmw2dtgn.OpzListDisEgn_GetColLinee(l_pOpz);
        short l_LwLinee = NativeLibGmw2dtgn.OpzListDisEgn_GetLwLinee(l_pOpz);
        short l_VisLinee = NativeLibGmw2dtgn.OpzListDisEgn_GetVisLinee(l_pOpz);

        m_nIcnColLine = l_ColLinee;
        m_iLwLine = l_LwLinee;
        // The native visibility seeds the first box; setNomiBottoni then recomputes the flag from
        // that box and the parent's textVisibility, replacing this value.
        m_nVisEstrMap = l_VisLinee;

        m_cChkContVis.setChecked(m_nVisEstrMap == 1);
        setNomiBottoni();

        updateData(false);

        m_bValidate = true;
    }

    @Override
    public void PageToData() {
        updateData(true);

        long l_pOpz = m_Parent.selectedOpz();
        if (l_pOpz != 0) {
            NativeLibGmw2dtgn.OpzListDisEgn_SetColLinee(l_pOpz, m_nIcnColLine);
            NativeLibGmw2dtgn.OpzListDisEgn_SetLwLinee(l_pOpz, m_iLwLine);

            // Visibility is written from the first box's check state, not from the tri-state flag.
            short l_VisLinee = (m_cChkContVis.isChecked() ? (short) 1 : (short) 0);
            NativeLibGmw2dtgn.OpzListDisEgn_SetVisLinee(l_pOpz, l_VisLinee);
        }

    }


}
