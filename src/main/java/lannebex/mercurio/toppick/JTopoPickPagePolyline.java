/*
 * Fills a polyline pick page with distances, elevations and slope, all read through native handles
 * held by m_MainDlg. Four spinners each choose which value one text field shows. onCreateView
 * binds the views and wires every spinner so that each change calls updateDlgData again; that
 * method rereads all values, formats them and then hands on to the base class. The rapp button is
 * shown only at the quote spinner's fifth entry and opens JDlgRappPend for the line-pick options.
 * When that dialog returns RESULT_OK, setBtnRapp rereads the ratio from the same line-pick handle
 * and relabels the button.
 */
package lannebex.mercurio.toppick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.libcommonbase.JDlgRappPend;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Page for a polyline pick that shows distances, elevations and slope. All values are read from
 * the native calculator handle m_MainDlg.pickPointHandle; the spinners only choose which of them
 * each text field shows.
 */
public class JTopoPickPagePolyline extends JTopoPickPageBase {
    private TextView m_TxtDistIni;
    private TextView m_TxtDistFin;
    private TextView m_TxtDistPt;
    private TextView m_TxtQuote;
    private TextView m_TxtDiffQuote;
    private TextView m_TxtSlope;
    private Spinner m_SpnDist;
    private Spinner m_SpnDistPt;
    private Spinner m_SpnQuot;
    private Spinner m_SpnPend;
    private Button m_BtnRapp;
    /**
     * Request code for JDlgRappPend; onActivityResult compares requestCode against it, and any
     * other code is passed on to the base class.
     */
    private int ACTIVITY_REQ_RAPPPEND = 0;

    //#region I_Metodi_Pubblici
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View l_RetView = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagepolyline, container, false);
        m_TxtDistIni = (TextView) l_RetView.findViewById(R.id.pickpolyline_txtDistIni);
        m_TxtDistFin = (TextView) l_RetView.findViewById(R.id.pickpolyline_txtDistFin);
        m_TxtDistPt = (TextView) l_RetView.findViewById(R.id.pickpolyline_txtDistPt);
        m_TxtQuote = (TextView) l_RetView.findViewById(R.id.pickpolyline_txtQuote);
        m_TxtDiffQuote = (TextView) l_RetView.findViewById(R.id.pickpolyline_txtDiffQuote);
        m_TxtSlope = (TextView) l_RetView.findViewById(R.id.pickpolyline_txtSlope);

        m_SpnDist = (Spinner) l_RetView.findViewById(R.id.pickpolyline_spnDist);
        m_SpnDistPt = (Spinner) l_RetView.findViewById(R.id.pickpolyline_spnDistPt);
        m_SpnQuot = (Spinner) l_RetView.findViewById(R.id.pickpolyline_spnQuota);
        m_SpnPend = (Spinner) l_RetView.findViewById(R.id.pickpolyline_spnPend);
        m_BtnRapp = (Button) l_RetView.findViewById(R.id.pickpolyline_btnRapp);

        // Every spinner starts at its first entry, so the first updateDlgData takes case 0 of each
        // switch.
        m_SpnDist.setSelection(0);
        m_SpnDistPt.setSelection(0);
        m_SpnQuot.setSelection(0);
        m_SpnPend.setSelection(0);

        // Listeners are attached only after the starting selections are set; each one reruns
        // updateDlgData, and the quote one also toggles m_BtnRapp.
        m_SpnDist.setOnItemSelectedListener(OnTopoPickPagePolylineSpnDistItemSelectedListener);
        m_SpnDistPt.setOnItemSelectedListener(OnTopoPickPagePolylineSpnDistPtItemSelectedListener);
        m_SpnQuot.setOnItemSelectedListener(OnTopoPickPagePolylineSpnQuotItemSelectedListener);
        m_SpnPend.setOnItemSelectedListener(OnTopoPickPagePolylineSpnPendItemSelectedListener);
        m_BtnRapp.setOnClickListener(OnTopoPickPagePolylineBtnRappClickListener);
        // setBtnRapp dereferences m_MainDlg without a null check, so m_MainDlg must already be set
        // when the view is created.
        setBtnRapp();

        updateDlgData();
        return l_RetView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are reread on every resume, so the texts reflect the calculator's state at that
        // moment.
        updateDlgData();
    }

    @Override
    public void updateDlgData() {

        // Nothing is read or written while the fragment is paused or has no main dialog, and in
        // that case the base updateDlgData is skipped too.
        if (!m_bFragPaused && (null != m_MainDlg)) {
            // All twelve values are read on every call, even those the current spinner positions
            // do not show, so switching a spinner only needs another pass here.
            final long pCalcLinePick = m_MainDlg.pickPointHandle;

            double dDistToPolyIni = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(pCalcLinePick);
            double dDistToPolyFin = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyFin(pCalcLinePick);
            double dDistToPtIni = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(pCalcLinePick);
            double dDistToPtFin = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(pCalcLinePick);
            double dDistToPtLine = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(pCalcLinePick);
            double dDistToPtPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(pCalcLinePick);
            double dDifQuota = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(pCalcLinePick);
            double dDeltaQuotaFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(pCalcLinePick);
            double dPendFixZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(pCalcLinePick);
            double dPendFixOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(pCalcLinePick);
            // The boolean selects between two variants read from the same handle: true feeds quote
            // case 4 and false feeds case 5.
            double dDiffQuotaDaPendSterro = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcLinePick, true);
            double dDiffQuotaDaPendRiporto = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcLinePick, false);

            long pCalcPtPicc = m_MainDlg.calcPtPicc;
            double dCoorZPtMis = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(pCalcPtPicc);

            int iEgn = m_MainDlg.currentEgn;
            long pPtDaSelezAr = m_MainDlg.getSelectionHandle();
            // When this handle is zero, dDazEgn keeps its 1.7E200 default.
            long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pPtDaSelezAr, iEgn);
            double dDazEgn = 1.7E200;
            if(0  != pEgn){
                dDazEgn = NativeLibGmw2dtgn.Egn_GetCoordZ(pEgn);
            }
            // dDiffZ stays at 1.7E200 unless isAboveLimit returns false for dDazEgn; only then is
            // it the entity Z minus the Z read from the CalcPtPicc handle.
            double dDiffZ = 1.7E200;
            if (!NativeLibMercurio.isAboveLimit(dDazEgn)) {
                dDiffZ = dDazEgn - dCoorZPtMis;
            }

            // The count passed to formatDouble depends on size: 150.0 is above 99.9 and gets 2,
            // while 99.9 itself is not above and gets 3. Both counts are taken from the point
            // distances, even when the spinner shows the polyline ones.
            int iNuDecStcDistToPtIni = (dDistToPtIni > 99.9) ? 2 : 3;
            int iNuDecStcDistToPtFin = (dDistToPtFin > 99.9) ? 2 : 3;

            int iTipoDist = m_SpnDist.getSelectedItemPosition();
            int iTipoDistPt = m_SpnDistPt.getSelectedItemPosition();
            int iTipoQuota = m_SpnQuot.getSelectedItemPosition();
            int iTipoPendenza = m_SpnPend.getSelectedItemPosition();

            // Position 0 shows the distances along the polyline and position 1 the point
            // distances; any other position leaves both fields with their previous text.
            switch (iTipoDist) {
                case 0:
                    m_TxtDistIni.setText(NativeLibMercurio.formatDouble(dDistToPolyIni, 0, iNuDecStcDistToPtIni));
                    m_TxtDistFin.setText(NativeLibMercurio.formatDouble(dDistToPolyFin, 0, iNuDecStcDistToPtFin));
                    break;
                case 1:
                    m_TxtDistIni.setText(NativeLibMercurio.formatDouble(dDistToPtIni, 0, iNuDecStcDistToPtIni));
                    m_TxtDistFin.setText(NativeLibMercurio.formatDouble(dDistToPtFin, 0, iNuDecStcDistToPtFin));
                    break;
                default:
                    break;
            }

            // Position 0 shows the line distance and 1 the pick distance, both with a count of 3;
            // other positions leave the field unchanged.
            switch (iTipoDistPt) {
                case 0:
                    m_TxtDistPt.setText(NativeLibMercurio.formatDouble(dDistToPtLine, 0, 3));
                    break;
                case 1:
                    m_TxtDistPt.setText(NativeLibMercurio.formatDouble(dDistToPtPick, 0, 3));
                    break;
                default:
                    break;
            }

            // Positions 0 to 5 map to six of the elevation values read above. Case 4 is the one
            // for which the quote listener shows m_BtnRapp, and case 5 shows the other variant of
            // the same call.
            switch (iTipoQuota) {
                case 0:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dCoorZPtMis, 0, 3));
                    break;
                case 1:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDazEgn, 0, 3));
                    break;
                case 2:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDeltaQuotaFix, 0, 3));
                    break;
                case 3:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffZ, 0, 3));
                    break;
                case 4:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffQuotaDaPendSterro, 0, 3));
                    break;
                case 5:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffQuotaDaPendRiporto, 0, 3));
                    break;
                default:
            }

            // This field has no spinner and always shows dDifQuota.
            m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(dDifQuota, 0, 3));
            // Slope uses a count of 2: position 0 shows the ZsuO value and 1 the OsuZ value.
            switch (iTipoPendenza) {
                case 0:
                    m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPendFixZsuO, 0, 2));
                    break;
                case 1:
                    m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPendFixOsuZ, 0, 2));
                    break;
                default:
            }

            // The base update runs only after this page's fields are set, and only when the guard
            // above has passed.
            super.updateDlgData();
        }
    }

    /**
     * Builds the label from the numerator and denominator in the options held by the line-pick
     * handle. Locale.US keeps a dot as the separator, so 1.0 and 2.5 give "1.0/2.5" whatever the
     * device locale.
     */
    public void setBtnRapp() {
        final long pCalcLinePick = m_MainDlg.pickPointHandle;
        long pOpzLineToPicc = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(pCalcLinePick);
        double dNumerPend = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro(pOpzLineToPicc);
        double dDenominPend = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro(pOpzLineToPicc);
        String sBtnTxt = String.format(Locale.US, "%.1f/%.1f", dNumerPend, dDenominPend);
        m_BtnRapp.setText(sBtnTxt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK refreshes the label; a cancelled dialog leaves the old ratio shown.
        if (requestCode == ACTIVITY_REQ_RAPPPEND) {
            if (resultCode == Activity.RESULT_OK) {
                setBtnRapp();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //#endregion

    //#region I_Eventi_PropertyChanged_FOutput
    AdapterView.OnItemSelectedListener OnTopoPickPagePolylineSpnDistItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateDlgData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    AdapterView.OnItemSelectedListener OnTopoPickPagePolylineSpnDistPtItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateDlgData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };
    AdapterView.OnItemSelectedListener OnTopoPickPagePolylineSpnQuotItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The button is visible only while the quote spinner is at position 4, the
                    // case in updateDlgData that uses these options; INVISIBLE keeps its space in
                    // the layout.
                    m_BtnRapp.setVisibility(position == 4 ? View.VISIBLE : View.INVISIBLE);
                    updateDlgData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    AdapterView.OnItemSelectedListener OnTopoPickPagePolylineSpnPendItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateDlgData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    OnSingleClickListener OnTopoPickPagePolylineBtnRappClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // The options handle goes to JDlgRappPend as a long extra, taken from the same
            // line-pick handle that setBtnRapp reads afterwards; iTypePend 0 is the only type sent
            // from here.
            Intent intentRapp = new Intent(m_MainDlg, JDlgRappPend.class);
            final long pCalcLinePick = m_MainDlg.pickPointHandle;
            long pOpzLineToPicc = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(pCalcLinePick);
            intentRapp.putExtra("pOpzPolyLine", pOpzLineToPicc);
            intentRapp.putExtra("iTypePend", 0);
            // Started from the fragment, not the activity, so the result comes back to this page's
            // onActivityResult with ACTIVITY_REQ_RAPPPEND.
            JTopoPickPagePolyline.this.startActivityForResult(intentRapp, ACTIVITY_REQ_RAPPPEND);
        }
    };
    //#endregion
}
