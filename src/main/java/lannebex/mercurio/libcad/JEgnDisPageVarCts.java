/*
 * Edits the Linee and Ellissi settings of the selected native options object. The page has two
 * visibility boxes, two width spinners, one colour button and a master box whose flag is 0 for
 * off, 1 for on or 2 for mixed. DataToPage loads the native values into member fields, and
 * updateData(false) pushes those fields into the controls. OnKillActive runs PageToData, which
 * reads the controls back with updateData(true) and writes them through the native setters. The
 * checkbox listener, setNomiBottoni, the colour chooser result and the saved-state bundle all
 * share these fields.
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

public class JEgnDisPageVarCts extends JEgnDisPageBase implements IPageEgnDis {

    /**
     * Request code that tags the colour chooser launch; onActivityResult acts only on results that
     * carry it.
     */
    static final int ACTIVITY_REQ_CHOOSECOLOR = 101;

    /**
     * Bundle keys under which onSaveInstanceState stores the member fields and onCreateView reads
     * them back after recreation.
     */
    public static final String INTENT_EGNCVARCCHECK1 = "nVisLibDis";
    public static final String INTENT_EGNCVARCVISLIN = "bVisLinee";
    public static final String INTENT_EGNCVARCLWLIN = "iLwLinee";
    public static final String INTENT_EGNCVARCCOLELL = "nIcnColEllissi";
    public static final String INTENT_EGNCVARCVISELL = "bVisEllissi";
    public static final String INTENT_EGNCVARCLWELL = "iLwEllissi";

    CheckBox m_cChk1;

    CheckBox m_cVisLinee;
    Spinner m_cLwLinee;
    CheckBox m_cVisEllissi;
    Button m_cColEllissi;
    Spinner m_cLwEllissi;
    View m_FrameClrEll;

    /**
     * Master visibility flag: 0 shows the master box unchecked, 1 shows it checked at full
     * opacity, and 2 shows it checked at 0.4 alpha for a mixed state.
     */
    int m_nVisLibDis;
    boolean m_bVisLinee;
    /**
     * Widths are stored in native units; the value 29 sits at spinner position 0, and any other
     * width w sits at position w + 1.
     */
    short m_iLwLinee;
    boolean m_bVisEllissi;
    /**
     * Engine colour index of the Ellissi group, as passed to GetColor and to the colour chooser.
     */
    short m_nIcnColEllissi;
    short m_iLwEllissi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        final View l_RetView = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_var_c, container, false);

        m_cVisLinee = (CheckBox) l_RetView.findViewById(R.id.egnvarc_chkRig7Vis);
        m_cLwLinee = (Spinner) l_RetView.findViewById(R.id.egnvarc_spnRig7Spess);
        m_cVisEllissi = (CheckBox) l_RetView.findViewById(R.id.egnvarc_chkRig3Vis);
        m_cColEllissi = (Button) l_RetView.findViewById(R.id.egnvarc_btnVarColRig3);
        m_FrameClrEll = l_RetView.findViewById(R.id.egnvarc_laybtnVarColRig3);
        m_cLwEllissi = (Spinner) l_RetView.findViewById(R.id.egnvarc_spnRig3Spess);
        m_cChk1 = (CheckBox) l_RetView.findViewById(R.id.egnvarc_chkRigMisVis);

        m_cVisLinee.setOnCheckedChangeListener(onChkClick);
        m_cVisEllissi.setOnCheckedChangeListener(onChkClick);
        m_cColEllissi.setOnClickListener(onBtnClick);
        m_cChk1.setOnCheckedChangeListener(onChkClick);

        // Controllo se sto rigenerau
        if (savedInstanceState != null) {
            // Recreation restores the fields saved in onSaveInstanceState instead of reading the
            // native object again.
            m_nVisLibDis = savedInstanceState.getInt(INTENT_EGNCVARCCHECK1);
            m_bVisEllissi = savedInstanceState.getBoolean(INTENT_EGNCVARCVISELL);
            m_bVisLinee = savedInstanceState.getBoolean(INTENT_EGNCVARCVISLIN);
            m_iLwLinee = savedInstanceState.getShort(INTENT_EGNCVARCLWLIN);
            m_iLwEllissi = savedInstanceState.getShort(INTENT_EGNCVARCLWELL);
            m_nIcnColEllissi = savedInstanceState.getShort(INTENT_EGNCVARCCOLELL);
        } else {
            DataToPage();
            // DataToPage leaves m_nVisLibDis as read from the master box, so here it is replaced
            // by the parent's symbolVisibility and then reconciled by setNomiBottoni.
            m_nVisLibDis = m_Parent.symbolVisibility();
        }

        // Reconciling first also sets the master box with its listener off, so the later
        // setChecked on it in updateData(false) meets the same state and fires no change.
        setNomiBottoni();

        // Nasconde la soft keyboard se presente
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The child setChecked calls here may re-enter onChkClick, which copies back the same
        // values and reconciles again.
        updateData(false);

        return l_RetView;
    }

    /**
     * Reconciles the master flag with the two child fields, which their boxes' listener keeps in
     * step and a restore sets before the boxes, then repaints the colour button from the engine
     * colour index. The flag only ever moves to 2 here. From 0 it moves when any child is on,
     * and from 1 when any child is off.
     */
    private void setNomiBottoni() {
        if (m_nVisLibDis == 0) {
            if (m_bVisLinee || m_bVisEllissi) m_nVisLibDis = 2;
        } else if (m_nVisLibDis == 1) {
            if (!m_bVisLinee || !m_bVisEllissi) m_nVisLibDis = 2;
        }
        // Set with its listener off: a state set here is no click on the master box.
        m_cChk1.setOnCheckedChangeListener(null);
        m_cChk1.setChecked(m_nVisLibDis != 0);
        m_cChk1.setOnCheckedChangeListener(onChkClick);
        m_cChk1.setAlpha((m_nVisLibDis == 2 ? 0.4f : 1.0f));
        m_cChk1.invalidate();

        // GetColor maps the stored index to a colour through the CAD engine handle, here and in
        // onActivityResult.
        long l_CADEng = NativeLibGmw8flce.GetCadEng();
        int l_nColor = GetColor(l_CADEng, m_nIcnColEllissi);
        m_cColEllissi.setBackgroundColor(l_nColor);

    }

    // Dal controllo al dato: 1
    // Dal dato al controllo: 0
    private void updateData(boolean a_bFromControlsToData) {
        if (a_bFromControlsToData) {
            // Leggo i controlli e salvo i dati nelle variabile membro
            m_nVisLibDis = 0;
            // The master flag is decoded from both check state and alpha: unchecked gives 0,
            // checked at full opacity gives 1, and checked at any other alpha gives 2.
            if (m_cChk1.isChecked()) {
                if (m_cChk1.getAlpha() == 1.0f) {
                    m_nVisLibDis = 1;
                } else {
                    m_nVisLibDis = 2;
                }
            }
            m_bVisEllissi = m_cVisEllissi.isChecked();
            m_bVisLinee = m_cVisLinee.isChecked();
            int l_iPosLwLinee = m_cLwLinee.getSelectedItemPosition();
            // Position 0 maps to width 29 and any position p maps to p - 1; for example, position
            // 4 gives width 3.
            m_iLwLinee = (l_iPosLwLinee == 0 ? 29 : (short) (l_iPosLwLinee - 1));
            int l_iPosLwEllissi = m_cLwEllissi.getSelectedItemPosition();
            m_iLwEllissi = (l_iPosLwEllissi == 0 ? 29 : (short) (l_iPosLwEllissi - 1));
        } else {
            // Leggo i dati dalle variabili membro e salvo nei controlli
            m_cChk1.setChecked(m_nVisLibDis != 0);
            m_cChk1.setAlpha(m_nVisLibDis == 2 ? 0.4f : 1.0f);
            m_cVisEllissi.setChecked(m_bVisEllissi);
            m_cVisLinee.setChecked(m_bVisLinee);
            // Inverse of the read mapping: width 29 selects position 0, and width 3 selects
            // position 4.
            m_cLwLinee.setSelection(m_iLwLinee == 29 ? 0 : m_iLwLinee + 1);
            m_cLwEllissi.setSelection(m_iLwEllissi == 29 ? 0 : m_iLwEllissi + 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed choice from the colour chooser that comes with result data changes the
        // colour; a cancelled or unrelated result leaves it as it was.
        if (data != null && requestCode == ACTIVITY_REQ_CHOOSECOLOR && resultCode == Activity.RESULT_OK) {
            // A result without the iColorOut extra falls back to colour index 1.
            m_nIcnColEllissi = data.getShortExtra("iColorOut", (short) 1);
            long l_CADEng = NativeLibGmw8flce.GetCadEng();
            int l_nColor = GetColor(l_CADEng, m_nIcnColEllissi);
            m_cColEllissi.setBackgroundColor(l_nColor);

            // The spinners have no listener: read them into the fields, so no stale width is
            // written back over the user's choice.
            updateData(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Spinner choices reach the fields only through updateData(true), so it runs before the
        // values are written to the bundle.
        updateData(true);

        savedInstanceState.putInt(INTENT_EGNCVARCCHECK1, m_nVisLibDis);
        savedInstanceState.putBoolean(INTENT_EGNCVARCVISELL, m_bVisEllissi);
        savedInstanceState.putBoolean(INTENT_EGNCVARCVISLIN, m_bVisLinee);
        savedInstanceState.putShort(INTENT_EGNCVARCLWLIN, m_iLwLinee);
        savedInstanceState.putShort(INTENT_EGNCVARCLWELL, m_iLwEllissi);
        savedInstanceState.putShort(INTENT_EGNCVARCCOLELL, m_nIcnColEllissi);

        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * The child boxes copy isChecked into their field, so each field follows its box.
     */
    CompoundButton.OnCheckedChangeListener onChkClick = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Boxes are told apart by view id; the two child boxes share one case and split on the
            // id inside it.
            int l_ID = buttonView.getId();
            boolean l_bClrEll = false;

            switch (l_ID) {

                case R.id.egnvarc_chkRig7Vis:
                case R.id.egnvarc_chkRig3Vis:
                    if (l_ID == R.id.egnvarc_chkRig7Vis) {
                        m_bVisLinee = isChecked;
                    } else {
                        m_bVisEllissi = isChecked;
                    }
                    setNomiBottoni();
                    break;

                case R.id.egnvarc_btnVarColRig3:
                    l_bClrEll = true;
                    if (l_bClrEll) {
                        Intent l_ChooseColor = new Intent(getActivity(), JDlgChooseColor.class);
                        l_ChooseColor.putExtra("iColorIn", m_nIcnColEllissi);
                        l_ChooseColor.putExtra("bColorEnable", false);
                        startActivityForResult(l_ChooseColor, ACTIVITY_REQ_CHOOSECOLOR);
                    }
                    break;

                // Any non-zero state, mixed included, turns everything off, and 0 turns everything
                // on. The child setChecked calls below re-enter this listener, which may set the
                // flag to mixed while only one child is set, so the chosen state is kept aside.
                case R.id.egnvarc_chkRigMisVis:
                    if (m_nVisLibDis != 0) {
                        m_nVisLibDis = 0;
                    } else {
                        m_nVisLibDis = 1;
                    }
                    final int l_nVisLibDis = m_nVisLibDis;
                    m_cVisLinee.setChecked(l_nVisLibDis != 0);
                    m_cVisEllissi.setChecked(l_nVisLibDis == 0 ? false : true);
                    m_nVisLibDis = l_nVisLibDis;
                    setNomiBottoni();
                    break;

            }

        }

    };


    /**
     * Opens JDlgChooseColor on the current colour index with bColorEnable false; the chosen index
     * comes back through onActivityResult under ACTIVITY_REQ_CHOOSECOLOR.
     */
    OnSingleClickListener onBtnClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            boolean l_bClrEll = (v.getId() == R.id.egnvarc_btnVarColRig3);

            if (l_bClrEll) {
                Intent l_ChooseColor = new Intent(getActivity(), JDlgChooseColor.class);
                l_ChooseColor.putExtra("iColorIn", m_nIcnColEllissi);
                l_ChooseColor.putExtra("bColorEnable", false);
                startActivityForResult(l_ChooseColor, ACTIVITY_REQ_CHOOSECOLOR);
            }

        }
    };


    /**
     * Leaving the page writes its values back to the native options object.
     */
    @Override
    public void OnKillActive() {
        PageToData();
    }

    @Override
    public void DataToPage() {
        // Reads the master box into m_nVisLibDis, which setNomiBottoni below reconciles; the other
        // fields read here are overwritten from the native object just below.
        updateData(true);

        long l_pOpz = m_Parent.selectedOpz();
        // The native getters return shorts, and any non-zero visibility counts as visible; the
        // Ellissi group is stored under the AltraEnt1 values.
        short l_VisLinee = NativeLibGmw2dtgn.OpzListDisEgn_GetVisLinee(l_pOpz);
        short l_VisAltraEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetVisAltraEnt1(l_pOpz);
        short l_ColAltraEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetColAltraEnt1(l_pOpz);
        short l_LwLinee = NativeLibGmw2dtgn.OpzListDisEgn_GetLwLinee(l_pOpz);
        short l_LwEllissi = NativeLibGmw2dtgn.OpzListDisEgn_GetLwEllissi(l_pOpz);

        m_bVisLinee = (l_VisLinee != 0);
        m_bVisEllissi = (l_VisAltraEnt1 != 0);
        m_nIcnColEllissi = l_ColAltraEnt1;
        m_iLwLinee = l_LwLinee;
        m_iLwEllissi = l_LwEllissi;

        setNomiBottoni();

        updateData(false);
    }

    @Override
    public void PageToData() {
        // Pulls the spinner positions into the width fields before they are written.
        updateData(true);

        long l_pOpz = m_Parent.selectedOpz();
        // A zero handle means no options object is selected, and then nothing is written; the
        // master flag is not among the values stored.
        if (l_pOpz != 0) {
            NativeLibGmw2dtgn.OpzListDisEgn_SetVisLinee(l_pOpz, (short) (m_bVisLinee ? 1 : 0));
            NativeLibGmw2dtgn.OpzListDisEgn_SetVisAltraEnt1(l_pOpz, (short) (m_bVisEllissi ? 1 : 0));
            NativeLibGmw2dtgn.OpzListDisEgn_SetColAltraEnt1(l_pOpz, m_nIcnColEllissi);
            NativeLibGmw2dtgn.OpzListDisEgn_SetLwLinee(l_pOpz, m_iLwLinee);
            NativeLibGmw2dtgn.OpzListDisEgn_SetLwEllissi(l_pOpz, m_iLwEllissi);
        }

    }


}
