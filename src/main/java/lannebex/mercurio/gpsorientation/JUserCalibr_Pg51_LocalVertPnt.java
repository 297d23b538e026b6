/*
 * Runs a calibration wizard page that builds a ConvAltez object and a CalcConvAltez calculator
 * through the native wrappers, computes once, and shows the calculator's points in a fixed-header
 * table. Each point has a state icon and three values. Each row's state comes from two native
 * flags per point. Tapping a row's icon inverts that point in the calculator, and the two radio
 * buttons set the calculation type to 0 or 1; both paths then recompute and refresh the table. The
 * native instances are held as long handles, and the Bundle keeps them across recreation. saveData
 * passes the ConvAltez to the main dialog's m_pConvCoord and then deletes both instances.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JUserCalibr_Pg51_LocalVertPnt extends JUserCalibrationFragment {
    /**
     * Bundle keys that onSaveInstanceState writes and the restore branch of onCreateView reads
     * back.
     */
    static final String SAVED_BUNDLE_ISCONNECTED         = "bIsConnectd";
    static final String SAVED_BUNDLE_ONEGRPTOELAB        = "bOneGrpToElab";
    static final String SAVED_BUNDLE_CONVALTEZ           = "pConvAltez";
    static final String SAVED_BUNDLE_CALCALTEZ           = "pCalcConvAltez";
    static final String SAVED_BUNDLE_CALCRESULT          = "sCalcResult";
    static final String SAVED_BUNDLE_CALCPIANO           = "bCalcPiano";
    static final String SAVED_BUNDLE_CALCMEDIA           = "bCalcMedia";
    protected String[]     m_sHeaders;
    protected int          m_nHeaderColor;
    protected TableFixHeaders m_TablePnt;
    Button                 m_BtnMis;
    TextView               m_LblCalcResult;
    RadioButton            m_RadCalcMedia;
    RadioButton            m_RadCalcPiano;
    EditText               m_EdtScartoQm;
    EditText               m_EdtScartoMax;
    String                 m_sCalcResult    = "";
    /**
     * 1.7E200 marks "no result": updateData resets both values to it when the calculation fails,
     * and the edit boxes then show it formatted with 3 decimals.
     */
    double                 m_dScartoMax     = 1.7E200;
    double                 m_dScartoQm      = 1.7E200;
    boolean                m_bCalcPiano     = false;
    boolean                m_bCalcMedia     = false;
    /**
     * Re-entry guard for the radio listener; calling setChecked on the other button fires the same
     * listener, and the nested call returns at once because this is false while the first call
     * runs.
     */
    boolean                m_bEnableCalc    = true;
    boolean                m_bIsConnected   = false;
    boolean                m_bOneGrpToElab  = false;
    /**
     * Native handles, 0 until onCreateView creates the instances; saveData deletes both, so they
     * must not be used after it.
     */
    long                   m_pCalcConvAltez = 0;
    long                   m_pConvAltez     = 0;


    public JUserCalibr_Pg51_LocalVertPnt() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int      l_iNoGrp, l_iGrp;
        long     l_pLibGps, l_pDati;

        // The superclass call comes first; m_MainDlg, which the code below reads, is not assigned
        // anywhere in this class.
        super.onCreateView(inflater, container, savedInstanceState);

        View l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage51_localvertpnt, container, false);

        String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
        String sSubTitle = getResources().getString(R.string.VertPnt_DlgTitle);
        sTitle = sTitle + " - " + sSubTitle;
        getActivity().setTitle(sTitle);

        m_sHeaders = getResources().getStringArray(R.array.vertpnt_tableHeaders);
        m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
        m_TablePnt = (TableFixHeaders) l_RetView.findViewById(R.id.vertpnt_tablePnt);
        CalibrVertPntAdapter l_TableAdapter = new CalibrVertPntAdapter(getActivity());
        m_TablePnt.setAdapter(l_TableAdapter);
        m_BtnMis = (Button) l_RetView.findViewById(R.id.vertpnt_btnMis);
        m_LblCalcResult = (TextView) l_RetView.findViewById(R.id.vertpnt_lblCalcResult);
        m_EdtScartoQm = (EditText) l_RetView.findViewById(R.id.vertpnt_edtScartoQm);
        m_EdtScartoMax = (EditText) l_RetView.findViewById(R.id.vertpnt_edtScartoMax);
        m_RadCalcMedia = (RadioButton) l_RetView.findViewById(R.id.vertpnt_radMedia);
        m_RadCalcPiano = (RadioButton) l_RetView.findViewById(R.id.vertpnt_radPiano);
        // A null Bundle means first creation, so the native objects are built and computed;
        // otherwise the stored handles are reused and nothing is recreated.
        if(savedInstanceState == null) {
            m_bIsConnected = ((JDlgUserCalibrationMain) getActivity()).isConnected(true);
            l_pLibGps = NativeLibGmw8flce.GetLibGps();
            l_iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
            // Stops at the first group for which GrpGps_EstDaElab is true; with zero groups the
            // flag stays false and the Mis button stays disabled.
            for(l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++) {
                if(NativeLibGmw3dtgp.GrpGps_EstDaElab(NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp))) {
                    m_bOneGrpToElab = true;
                    break;
                }
            }
            l_pDati = NativeLibGmw8flce.GetMeridDati();
            // The new ConvAltez is bound to the main dialog's coordinate converter, and its
            // projection type is set to 0 with all five numeric parameters at 0.0.
            m_pConvAltez = NativeLibGmw2cogr.ConvAltez_NewInstance(m_MainDlg.m_pConvCoord);
            NativeLibGmw2cogr.ConvAltez_SetTpProiezPlaEx(m_pConvAltez, 0, 0.0,
                    0.0, 0.0, 0.0, 0.0);
            m_pCalcConvAltez = NativeLibGmw5ucsa.CalcConvAltez_NewInstance(m_pConvAltez, m_MainDlg.m_pConvCoord,
                    l_pDati);
            // Loading data with false and then calling Calcola leaves a result ready, so addData
            // and updateData below have points and values to show.
            NativeLibGmw5ucsa.CalcConvAltez_PrendeDatiCalcolo(m_pCalcConvAltez, false);
            NativeLibGmw5ucsa.CalcConvAltez_Calcola(m_pCalcConvAltez);
            // Calculation type 0 selects the Media radio button, and any other value selects
            // Piano.
            if(NativeLibGmw2cogr.ConvAltez_GetTpCalcPt(m_pConvAltez) == 0) {
                m_bCalcMedia = true;
                m_bCalcPiano = false;
            }
            else {
                m_bCalcMedia = false;
                m_bCalcPiano = true;
            }
        }
        else {
            m_bIsConnected = savedInstanceState.getBoolean(SAVED_BUNDLE_ISCONNECTED);
            m_bOneGrpToElab = savedInstanceState.getBoolean(SAVED_BUNDLE_ONEGRPTOELAB);
            m_pConvAltez = savedInstanceState.getLong(SAVED_BUNDLE_CONVALTEZ);
            m_pCalcConvAltez = savedInstanceState.getLong(SAVED_BUNDLE_CALCALTEZ);
            m_bCalcMedia = savedInstanceState.getBoolean(SAVED_BUNDLE_CALCMEDIA);
            m_bCalcPiano = savedInstanceState.getBoolean(SAVED_BUNDLE_CALCPIANO);
        }
        // addData must run before updateData, because setRowData looks rows up by index in the
        // adapter's list and fails if the row was never added.
        addData();
        updateData();
        setEnable();
        // onResume calls setChecked on both radios after these listeners are attached, so if that
        // changes a button's state the listener runs and recalculates.
        m_BtnMis.setOnClickListener(OnVertPntBtnMisClick);
        m_RadCalcMedia.setOnCheckedChangeListener(OnVertPntRadCalcMediaChange);
        m_RadCalcPiano.setOnCheckedChangeListener(OnVertPntRadCalcMediaChange);
        return l_RetView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the values cached by updateData; commas become dots so the edit boxes always
        // show a dot as decimal separator.
        m_LblCalcResult.setText(m_sCalcResult);
        String l_sValue = NativeLibMercurio.stringDaDouble(m_dScartoQm, 0, 3).replace(",", ".");
        m_EdtScartoQm.setText(l_sValue);
        l_sValue = NativeLibMercurio.stringDaDouble(m_dScartoMax, 0, 3).replace(",", ".");
        m_EdtScartoMax.setText(l_sValue);
        m_RadCalcMedia.setChecked(m_bCalcMedia);
        m_RadCalcPiano.setChecked(m_bCalcPiano);
    }

    /**
     * Reloads the calculator's input and recomputes, then rebuilds the rows from scratch because
     * the number of points may have changed.
     */
    @Override
    public void updateDataProiez() {
        NativeLibGmw5ucsa.CalcConvAltez_PrendeDatiCalcolo(m_pCalcConvAltez, false);
        NativeLibGmw5ucsa.CalcConvAltez_Calcola(m_pCalcConvAltez);
        addData();
        updateData();
    }

    /**
     * Clears the table and adds one row per calculator point with only its name and state; the
     * value columns stay empty until updateData fills them.
     */
    public void addData() {
        int     l_iNoPnts, l_iPnt;
        // One-element and small arrays serve as out parameters that GetDatiPntAt fills for the
        // point at each index.
        int []  l_shArType = new int[1];
        String[] l_sNo1    = new String[1];
        double[] l_dArResult = new double[3];
        boolean [] l_bArValidUse = new boolean[2];
        CalibrVertPntAdapter  l_pAdapter = (CalibrVertPntAdapter) m_TablePnt.getAdapter();

        l_pAdapter.deleteAllRow();
        int     l_nState;
        l_iNoPnts = NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(m_pCalcConvAltez);
        for(l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++) {
            NativeLibGmw5ucsa.CalcConvAltez_GetDatiPntAt(m_pCalcConvAltez, l_iPnt, l_shArType, l_bArValidUse, l_sNo1,
                    l_dArResult);
            // Row state (image index) from the two point flags
            if (!l_bArValidUse[0]) {
                // Mapping to an index into the adapter's image list: flags (false,false) gives 2,
                // (false,true) gives 3, (true,false) gives 0 and (true,true) gives 1. The first
                // flag chooses white (0,1) or red (2,3) images, and the second flag chooses the
                // check image (1,3).
                if(!l_bArValidUse[1]) {
                    l_nState = 2;
                }
                else {
                    l_nState = 3;
                }
            }
            else {
                if(!l_bArValidUse[1]) {
                    l_nState = 0;
                }
                else {
                    l_nState = 1;
                }
            }
            // Name only; the three value columns stay blank here.
            l_pAdapter.addRow(l_nState, l_sNo1[0], "", "", "");
        }
    }

    /**
     * Rewrites every existing row in place with the current state and values, then publishes the
     * overall result, the two deviation values and the Next button state.
     */
    public void updateData() {
        int       l_iNoPnts, l_iPnt;
        int    [] l_shArType = new int[1];
        String [] l_sNo1    = new String[1];
        double [] l_dArResult = new double[3];
        boolean [] l_bArValidUse = new boolean[2];
        boolean   l_bCalcOK;
        CalibrVertPntAdapter l_pAdapter = (CalibrVertPntAdapter) m_TablePnt.getAdapter();

        int     l_nState;
        // The overall result is read once before the loop; one failed calculation blanks the
        // values of every row.
        l_bCalcOK = NativeLibGmw5ucsa.CalcConvAltez_GetCalcoloOK(m_pCalcConvAltez);
        l_iNoPnts = NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(m_pCalcConvAltez);
        for(l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++) {
            NativeLibGmw5ucsa.CalcConvAltez_GetDatiPntAt(m_pCalcConvAltez, l_iPnt, l_shArType, l_bArValidUse, l_sNo1,
                    l_dArResult);
            if (!l_bArValidUse[0]) {
                if(!l_bArValidUse[1]) {
                    l_nState = 2;
                }
                else {
                    l_nState = 3;
                }
            }
            else {
                if(!l_bArValidUse[1]) {
                    l_nState = 0;
                }
                else {
                    l_nState = 1;
                }
            }
            // Values appear only when the point's second flag is set and the calculation
            // succeeded. For example, a point with flags (true,false) gets state 0 and three empty
            // cells.
            if((l_bArValidUse[1]) && (l_bCalcOK)) {
                // Table values are formatted with 3 decimals and, unlike the edit boxes, keep any
                // comma.
                l_pAdapter.setRowData(l_iPnt, l_nState, l_sNo1[0],
                        NativeLibMercurio.stringDaDouble(l_dArResult[0], 0, 3),
                        NativeLibMercurio.stringDaDouble(l_dArResult[1], 0, 3),
                        NativeLibMercurio.stringDaDouble(l_dArResult[2], 0, 3));
            }
            else {
                l_pAdapter.setRowData(l_iPnt, l_nState, l_sNo1[0],
                        "", "", "");
            }
        }
        // Success enables the activity's Next button and failure disables it, which is how this
        // page controls advancing; canAdvance itself always returns true.
        if(l_bCalcOK) {
            m_sCalcResult = getResources().getString(R.string.Calibr_CalcResult_ok);
            m_dScartoQm = NativeLibGmw5ucsa.CalcConvAltez_GetScartoQm(m_pCalcConvAltez);
            m_dScartoMax = NativeLibGmw5ucsa.CalcConvAltez_GetScartoMax(m_pCalcConvAltez);
            ((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(true);
        }
        else {
            m_sCalcResult = getResources().getString(R.string.Calibr_CalcResult_err);
            m_dScartoQm = 1.7E200;
            m_dScartoMax = 1.7E200;
            ((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(false);
        }
        // Written to the views now and also cached in fields, so onResume can show the same values
        // again.
        m_LblCalcResult.setText(m_sCalcResult);
        String l_sValue = NativeLibMercurio.stringDaDouble(m_dScartoQm, 0, 3);
        l_sValue = l_sValue.replace(",", ".");
        m_EdtScartoQm.setText(l_sValue);
        l_sValue = NativeLibMercurio.stringDaDouble(m_dScartoMax, 0, 3);
        l_sValue = l_sValue.replace(",", ".");
        m_EdtScartoMax.setText(l_sValue);
    }

    public void setEnable() {
        // Both inputs are fixed when the fragment is created or restored, so the button state does
        // not change while the page is shown.
        m_BtnMis.setEnabled(m_bIsConnected && m_bOneGrpToElab);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(SAVED_BUNDLE_ISCONNECTED, m_bIsConnected);
        savedInstanceState.putBoolean(SAVED_BUNDLE_ONEGRPTOELAB, m_bOneGrpToElab);
        // Only the numeric handles are saved; the native instances themselves are not serialized,
        // and the restored fragment points at the same objects.
        savedInstanceState.putLong(SAVED_BUNDLE_CONVALTEZ, m_pConvAltez);
        savedInstanceState.putLong(SAVED_BUNDLE_CALCALTEZ, m_pCalcConvAltez);
        // Radio states are taken from the widgets rather than from the fields, so the restored
        // flags match what was on screen.
        savedInstanceState.putBoolean(SAVED_BUNDLE_CALCMEDIA, m_RadCalcMedia.isChecked());
        savedInstanceState.putBoolean(SAVED_BUNDLE_CALCPIANO, m_RadCalcPiano.isChecked());
    }

    @Override
    public boolean canAdvance() {
        return true;
    }

    @Override
    public void saveData() {
        // The ConvAltez is first attached to the main converter, and only then are the calculator
        // and the ConvAltez instance deleted.
        NativeLibGmw2cogr.ConvCoord_SetConvAltez(m_MainDlg.m_pConvCoord, m_pConvAltez);
        NativeLibGmw5ucsa.CalcConvAltez_DeleteInstance(m_pCalcConvAltez);
        NativeLibGmw2cogr.ConvAltez_DeleteInstance(m_pConvAltez);
    }

    OnSingleClickListener OnVertPntBtnMisClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Forwards whether at least one group was found during creation.
            m_MainDlg.proiezAddOri(m_bOneGrpToElab);
        }
    };

    CompoundButton.OnCheckedChangeListener OnVertPntRadCalcMediaChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int l_nTypeCalc;

            if(m_bEnableCalc) {
                m_bEnableCalc = false;
                // The type stays -1 if the event comes from a view with neither id.
                l_nTypeCalc = -1;
                if(buttonView.getId() == R.id.vertpnt_radMedia) {
                    // Sets the other button to the opposite state; that nested change reaches this
                    // listener while m_bEnableCalc is false and is ignored.
                    m_RadCalcPiano.setChecked(!isChecked);
                    l_nTypeCalc = 0;
                }
                if(buttonView.getId() == R.id.vertpnt_radPiano) {
                    m_RadCalcMedia.setChecked(!isChecked);
                    l_nTypeCalc = 1;
                }
                // Only the checked event recomputes. For example, tapping Piano while Media is on
                // checks Piano (type 1), unchecks Media silently, sets calculation type 1, runs
                // Calcola and refreshes the rows and deviations.
                if(isChecked) {
                    m_bCalcMedia = (l_nTypeCalc == 0);
                    m_bCalcPiano = (l_nTypeCalc == 1);
                    NativeLibGmw2cogr.ConvAltez_SetTpCalcPt(m_pConvAltez, l_nTypeCalc);
                    NativeLibGmw5ucsa.CalcConvAltez_Calcola(m_pCalcConvAltez);
                    updateData();
                }
                m_bEnableCalc = true;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener OnVertPntRadCalcPianoChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int l_nTypeCalc;

            if(m_bEnableCalc) {
                m_bEnableCalc = false;
                if(isChecked) {
                    l_nTypeCalc = 1;
                }
                else {
                    l_nTypeCalc = 0;
                }
                m_RadCalcMedia.setChecked(!isChecked);
                NativeLibGmw2cogr.ConvAltez_SetTpCalcPt(m_pConvAltez, l_nTypeCalc);
                NativeLibGmw5ucsa.CalcConvAltez_Calcola(m_pCalcConvAltez);
                updateData();
                m_bEnableCalc = true;
            }
        }
    };

    /**
     * Table adapter: rows live in m_myData, body columns are 0 to 3, column -1 is the fixed
     * state-icon column and row -1 is the header row.
     */
    public class CalibrVertPntAdapter extends BaseTableAdapter {
        /**
         * Indexed by a row's state 0 to 3, using the mapping built in addData.
         */
        private int[] m_iArImageList = {R.drawable.lgo_orizpntuncheck_white,
                R.drawable.lgo_orizpntcheck_white, R.drawable.lgo_orizpntuncheck_red,
                R.drawable.lgo_orizpntcheck_red};

        private final float density;
        /**
         * Indexed by column+1, so the fixed column -1 uses 40 and body columns 0 to 3 use 150,
         * 120, 120 and 120 before scaling by density.
         */
        private final int[] widths = new int[]{40, 150, 120, 120, 120, 120};

        private class VertPntData {
            private final String[] data;
            private int m_nState;

            private VertPntData(int a_nState, String a_sName, String a_sQuotaOrig, String a_sQuotaRic,
                                        String a_sScarto) {
                // The order of data matches body column numbers: index 0 is the name, and 1 to 3
                // are the three values shown by updateData.
                this.data = new String[]{a_sName, a_sQuotaOrig, a_sQuotaRic, a_sScarto};
                this.m_nState = a_nState;
            }
        }

        private ArrayList<VertPntData> m_myData = new ArrayList<>();

        public CalibrVertPntAdapter(Context context) {
            this.density = context.getResources().getDisplayMetrics().density;
        }

        public void addRow(int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY,
                                   String a_sScarto) {
            // Values are stored in argument order whatever the parameter names say, so the second
            // to fourth arguments land in columns 1 to 3.
            m_myData.add(new VertPntData(a_nState, a_sName, a_sCoordRicX, a_sCoordRicY, a_sScarto));
        }

        public void deleteAllRow() {
            m_myData.clear();
        }

        public void setRowData(int a_iRow, int a_nState, String a_sName, String a_sQuotaOrig,
                               String a_sQuotaRic, String a_sScarto) {
            // Negative rows are ignored; a row at or past the list size makes ArrayList.get throw.
            if(a_iRow >= 0) {
                VertPntData l_PntData = m_myData.get(a_iRow);
                l_PntData.m_nState = a_nState;
                l_PntData.data[ 0] = a_sName;
                l_PntData.data[ 1] = a_sQuotaOrig;
                l_PntData.data[ 2] = a_sQuotaRic;
                l_PntData.data[ 3] = a_sScarto;
                // Each call redraws the table, so updateData triggers one refresh per point.
                notifyDataSetChanged();
            }
        }

        public int getPntState(int row) {
            VertPntData l_CurrData = m_myData.get(row);
            return l_CurrData.m_nState;
        }

        public void setPntState(int row, int state) {
            VertPntData l_CurrData = m_myData.get(row);
            l_CurrData.m_nState = state;
        }

        public int getRowCount() {
            return m_myData.size();
        }

        public int getColumnCount() {
            return 4;
        }

        /**
         * getItemViewType gives 0 for the top-left corner, 1 for header cells, 2 to 5 for body
         * columns 0 to 3 and -1 for the fixed column; any other value throws.
         */
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final View view;
            switch (getItemViewType(row, column)) {
                case 0:
                    view = getFixHeaderCol(row, column, convertView, parent);
                    break;
                case 1:
                    view = getHeader(row, column, convertView, parent);
                    break;
                case 2:
                    view = getBodyName(row, column, convertView, parent);
                    break;
                case 3:
                    view = getBodyRicX(row, column, convertView, parent);
                    break;
                case 4:
                    view = getBodyRicY(row, column, convertView, parent);
                    break;
                case 5:
                    view = getBodyScarto(row, column, convertView, parent);
                    break;
                case -1:
                    view = getFixCol(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        private View getBodyName(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent);
        }

        private View getBodyRicX(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent);
        }

        private View getBodyRicY(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent);
        }

        private View getBodyScarto(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent);
        }

        /**
         * Top-left corner cell; its text is set only when the view is first created.
         */
        private View getFixHeaderCol(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
                ((TextView) convertView).setText(getResources().getText(R.string.OrizPnt_ColFix));
                convertView.setTag(row);
            }

            return convertView;
        }

        /**
         * The click listener is set only when the view is created; image and tag are set for
         * every row, so a reused view shows the current row. The row index in the tag is what
         * the click handler uses to find the point.
         */
        private View getFixCol(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
                ((ImageView) convertView).setBackgroundColor(Color.WHITE);
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER);
                ((ImageView) convertView).setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        int                 l_iRow;
                        Integer             l_iTag;
                        VertPntData         l_CurrData;
                        l_iTag = (Integer) ((ImageView) v).getTag();
                        l_iRow = l_iTag;
                        l_CurrData = m_myData.get(l_iRow);
                        // Toggles the second flag in the local state while keeping the colour: 0
                        // and 1 swap, and 2 and 3 swap.
                        switch (l_CurrData.m_nState) {
                            case 0:
                            case 2:
                                l_CurrData.m_nState = l_CurrData.m_nState + 1;
                                break;
                            case 1:
                            case 3:
                                l_CurrData.m_nState = l_CurrData.m_nState - 1;
                                break;
                        }
                        // The row index is checked against the native point count before the point
                        // at that index is inverted in the calculator.
                        if(l_iRow < NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt(m_pCalcConvAltez)) {
                            NativeLibGmw5ucsa.CalcConvAltez_InvertConsPntAt(m_pCalcConvAltez, l_iRow);
                        }
                        // updateData rereads both flags of every point from the native side, so
                        // the row states shown afterwards come from the calculator, not from the
                        // local toggle above.
                        updateData();
                    }
                });
            }
            // Tag and image are refreshed on every call, so a recycled view reflects the row it
            // now shows.
            convertView.setTag(row);
            ((ImageView) convertView).setImageResource(m_iArImageList[m_myData.get(row).m_nState]);

            return convertView;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView) convertView).setTextIsSelectable(false);
                ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
                // Gravity is chosen when the view is created, from the column it was created for:
                // value headers are right-aligned and the name header left-aligned.
                if (column > 0) {
                    ((TextView) convertView).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    ((TextView) convertView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
            // Header text is set on every call; column -1 is excluded because m_sHeaders is
            // indexed from 0.
            if (column >= 0) {
                ((TextView) convertView).setText(m_sHeaders[column]);
            }

            return convertView;
        }

        private View getTextCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                ((TextView) convertView).setBackgroundColor(Color.WHITE);
                ((TextView) convertView).setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
            }
            // Value columns are right-aligned; the name column keeps the vertical centring set at
            // creation.
            if (column > 0) {
                ((TextView) convertView).setGravity(Gravity.RIGHT);
            }

            // Rows outside the list keep whatever text the reused view already had.
            if ((row >= 0) && (row < m_myData.size())) {
                VertPntData l_CurrMeas = m_myData.get(row);

                TextView l_myTextCell = ((TextView) convertView);
                if (l_myTextCell != null) {
                    l_myTextCell.setText(l_CurrMeas.data[column]);
                }
            }

            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // The offset of one maps the fixed column -1 to index 0. For example, column 0 at
            // density 2.0 gives round(150 × 2.0) = 300 pixels.
            return Math.round(widths[column+1] * density);
        }

        @Override
        public int getHeight(int row) {
            int height;

            // The header row is 35 and body rows are 45, both scaled by density; at density 1.5
            // that gives 53 and 68 pixels after rounding.
            if (row == -1) {
                height = 35;
            } else {
                height = 45;
            }
            return Math.round(height * density);
        }

        @Override
        public int getItemViewType(int row, int column) {
            int l_nType = -1;
            if (column == -1) {
                if(row == -1) {
                    l_nType = 0;
                }
            }
            else {
                // Header cells give 1 and body cells give column+2. For example, row 3 in column 2
                // gives type 4, which getView renders with getBodyRicY.
                l_nType = ((row == -1) ? 1 : (column + 2));
            }
            return l_nType;
        }

        @Override
        public int getViewTypeCount() {
            // Six matches the types 0 to 5 that getItemViewType returns for the corner, header and
            // body cells.
            return 6;
        }
    }
}
