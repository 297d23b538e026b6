/*
 * Shows live stakeout readings for a polyline on one page, reading every value from native
 * calculation objects that the main dialog owns. Four spinners pick which value each text view
 * shows. Each refresh in updateDlgData fetches all candidate values first, then writes the ones
 * the current spinner positions select. The ratio button is visible only while the height spinner
 * is at position 4. Tapping it opens JDlgRappPend on the line options, and a RESULT_OK return
 * makes setBtnRapp re-read the label.
 */
package lannebex.mercurio.gpspick;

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
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * m_MainDlg and m_bFragPaused are not declared here; they come from JGpsPickPageBase or its
 * ancestors.
 */
public class JGpsPickPagePolyline extends JGpsPickPageBase {

    private Spinner m_SpnDist;
    private Spinner m_SpnDistPt;
    private Spinner m_SpnQuot;
    private Spinner m_SpnPend;
    private TextView m_TxtDistIni;
    private TextView m_TxtDistFin;
    private TextView m_TxtDistPt;
    private TextView m_TxtQuote;
    private TextView m_TxtDiffQuote;
    private TextView m_TxtSlope;

    private Button m_BtnRapp;

    /**
     * onActivityResult uses this request code to recognise replies from JDlgRappPend; it forwards
     * any other code to the base class.
     */
    private int ACTIVITY_REQ_RAPPPEND = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base setup runs first, but the view it returns is discarded and this page's own
        // inflated layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagepolyline, container, false);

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

        // Position 0 of each spinner selects polyline progressives, line distance, acquired height
        // and the ZsuO slope respectively.
        m_SpnDist.setSelection(0);
        m_SpnDistPt.setSelection(0);
        m_SpnQuot.setSelection(0);
        m_SpnPend.setSelection(0);

        // Only the height spinner gets a listener, because it alone drives the button's
        // visibility. The other spinners are simply read on the next updateDlgData.
        m_SpnQuot.setOnItemSelectedListener(OnGpsPickPagePolylineSpnQuotItemSelectedListener);
        m_BtnRapp.setOnClickListener(OnGpsPickPagePolylineBtnRappClickListener);

        // setBtnRapp dereferences m_BtnRapp and m_SpnQuot, so it must run after the findViewById
        // lookups above.
        setBtnRapp();

        return l_RetView;
    }

    @Override
    public void updateDlgData() {

        // While the page is paused, nothing is read from the native side and the base update is
        // skipped as well.
        if(!m_bFragPaused) {

            long pCalcLinePick = m_MainDlg.getMeasuredPoint();

            // Every candidate value is fetched on each refresh whatever the spinners show, so a
            // spinner change appears at the next refresh.
            double dDistPolyIni = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(pCalcLinePick);
            double dDistPolyFin = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyFin(pCalcLinePick);
            double dDistPtIni = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(pCalcLinePick);
            double dDistPtFin = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(pCalcLinePick);
            double dDistLine = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(pCalcLinePick);
            double dDistPtPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(pCalcLinePick);
            double dDiffQuot = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(pCalcLinePick);
            double dDeltaQFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(pCalcLinePick);
            double dPercZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(pCalcLinePick);
            double dPercOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(pCalcLinePick);
            double dDfQuotaDaPendSterro = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcLinePick, true);
            double dDfQuotaDaPendRiporto = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcLinePick, false);

            long pAcquisPiccEx = m_MainDlg.getAcquisition();
            double dAttCoordZ = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(pAcquisPiccEx);

            long pPtDaSelezAr = m_MainDlg.getSelectedPoints();

            long pOpzPicchett = m_MainDlg.getPicchettOptions();
            // The option index picks which selected entity is the point being staked.
            int nEgn = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(pOpzPicchett);

            long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(
                    pPtDaSelezAr,
                    nEgn);

            //Quota del punto da picchettare (1.7E200 = valore mancante)
            double dPiccZ;
            // A zero handle means no entity exists at that index, so the height takes the
            // missing-value marker.
            if (pEgn == 0)
                dPiccZ = 1.7E200;
            else
                dPiccZ = NativeLibGmw2dtgn.Egn_GetCoordZ(pEgn);

            //Differenza quota da picchettazione GPS
            double dDiffZ;
            // When isAboveLimit flags dPiccZ, the difference keeps the 1.7E200 marker instead of a
            // subtraction. Otherwise, for example, a staked height of 102.350 minus an acquired
            // 101.900 gives 0.450, positive when the staked point is higher.
            if (NativeLibMercurio.isAboveLimit(dPiccZ))
                dDiffZ = 1.7E200;
            else
                dDiffZ = dPiccZ - dAttCoordZ;

            int nNuDecStcDistPtIni;
            // Distances above 99.9 pass 2 instead of 3 as the last formatDouble argument. For
            // example, 120.456 gets 2 and 45.123 gets 3. The same threshold is applied separately
            // to the end distance.
            if (dDistPtIni > 99.9)
                nNuDecStcDistPtIni = 2;
            else
                nNuDecStcDistPtIni = 3;

            // Both decimal counts come from the line distances, yet case 0 below also applies them
            // to the polyline distances.
            int nNuDecStcDistPtFin;
            if (dDistPtFin > 99.9)
                nNuDecStcDistPtFin = 2;
            else
                nNuDecStcDistPtFin = 3;

            int nTipoDist = m_SpnDist.getSelectedItemPosition();
            int nTipoDistPt = m_SpnDistPt.getSelectedItemPosition();
            int nTipoQuota = m_SpnQuot.getSelectedItemPosition();
            int nTipoPendenza = m_SpnPend.getSelectedItemPosition();

            // Any position other than 0 or 1 leaves both text views showing their previous text.
            switch (nTipoDist) {
                //Progressive polilinea
                case 0:
                    m_TxtDistIni.setText(NativeLibMercurio.formatDouble(dDistPolyIni, 0, nNuDecStcDistPtIni));
                    m_TxtDistFin.setText(NativeLibMercurio.formatDouble(dDistPolyFin, 0, nNuDecStcDistPtFin));
                    break;
                //Progressive linea
                case 1:
                    m_TxtDistIni.setText(NativeLibMercurio.formatDouble(dDistPtIni, 0, nNuDecStcDistPtIni));
                    m_TxtDistFin.setText(NativeLibMercurio.formatDouble(dDistPtFin, 0, nNuDecStcDistPtFin));
                    break;
            }

            switch (nTipoDistPt) {
                //Progressive linea
                case 0:
                    m_TxtDistPt.setText(NativeLibMercurio.formatDouble(dDistLine, 0, 3));
                    break;
                //Progressive Picchett
                case 1:
                    m_TxtDistPt.setText(NativeLibMercurio.formatDouble(dDistPtPick, 0, 3));
                    break;
            }

            // The six cases follow the spinner's item order; changing the array's order would
            // mislabel the shown height.
            switch (nTipoQuota) {
                //Quota acquisita
                case 0:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dAttCoordZ, 0, 3));
                    break;
                //Quota punto da picchettare
                case 1:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dPiccZ, 0, 3));
                    break;
                //Quote fisse
                case 2:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDeltaQFix, 0, 3));
                    break;
                //Differenza quota da picchettazione GPS
                case 3:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffZ, 0, 3));
                    break;
                //Quote da sterro
                case 4:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDfQuotaDaPendSterro, 0, 3));
                    break;
                //Quote da riporto
                case 5:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDfQuotaDaPendRiporto, 0, 3));
                    break;
            }

            // The height difference is written on every refresh, independent of any spinner.
            m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(dDiffQuot, 0, 3));

            // Slopes use two decimals, while distances and heights above use three or two.
            switch (nTipoPendenza) {
                case 0:
                    m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPercZsuO, 0, 2));
                    break;
                case 1:
                    m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPercOsuZ, 0, 2));
                    break;
            }

            // The base update runs only in the not-paused branch, after this page's own fields are
            // written.
            super.updateDlgData();
        }
    }

    /**
     * Builds the button label from the numerator and denominator in the line options, e.g. 1.5 and
     * 1 give "1.5/1.0". Locale.US keeps the decimal point a dot on any device locale.
     */
    public void setBtnRapp() {

        long pCalcLinePick = m_MainDlg.getMeasuredPoint();
        long pOpzPicchLine = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(pCalcLinePick);
        double dNum = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro(pOpzPicchLine);
        double dDen = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro(pOpzPicchLine);
        String sBtnTxt = String.format(Locale.US,"%.1f/%.1f", dNum, dDen);
        m_BtnRapp.setText(sBtnTxt);
        int nTipoQuota = m_SpnQuot.getSelectedItemPosition();
        // INVISIBLE keeps the button's layout space, so the surrounding views do not shift when
        // the height choice changes.
        m_BtnRapp.setVisibility(nTipoQuota == 4 ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Repeats the visibility rule from setBtnRapp for the new position but leaves the label text
     * unchanged.
     */
    AdapterView.OnItemSelectedListener OnGpsPickPagePolylineSpnQuotItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position 4 is the "Quote da sterro" entry, the only height choice that depends on
            // this ratio.
            m_BtnRapp.setVisibility(position == 4 ? View.VISIBLE : View.INVISIBLE);
        }

    };

    OnSingleClickListener OnGpsPickPagePolylineBtnRappClickListener =  new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            // The native options handle travels as a long extra, so the dialog receives the same
            // native object this page reads back.
            Intent dlgRappPend = new Intent(m_MainDlg, JDlgRappPend.class);
            long pOpzLineToPicc = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(m_MainDlg.getMeasuredPoint());
            dlgRappPend.putExtra("pOpzPolyLine", pOpzLineToPicc);
            // iTypePend 0 is the only type this page ever sends.
            dlgRappPend.putExtra("iTypePend", 0);
            startActivityForResult(dlgRappPend, ACTIVITY_REQ_RAPPPEND);

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK triggers the label re-read; any other result leaves the button text as it
        // was.
        if(requestCode == ACTIVITY_REQ_RAPPPEND){

            if(resultCode == Activity.RESULT_OK)
                setBtnRapp();

        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

}
