/*
 * Shows road-profile stakeout values for the measured point. Spinners choose which distance,
 * elevation and slope variant is shown. updateDlgData reads the native profile calculation from
 * m_MainDlg, along with the current elevation from the acquisition and the elevation of the
 * selected stake point. It then formats each value into its TextView. Nothing is updated while the
 * page is paused or while there is no measured point.
 */
package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JGpsPickPageRoad extends JGpsPickPageBase {

    private TextView m_TxtDist;
    private TextView m_TxtDistSquadro;
    private TextView m_TxtQuote;
    private TextView m_TxtSlope;
    private TextView m_TxtDiffQuote;

    private Spinner m_SpnDist;
    private Spinner m_SpnQuot;
    private Spinner m_SpnPend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpageroad, container, false);

        m_TxtDist = (TextView) l_RetView.findViewById(R.id.pickline_txtDist);
        m_TxtDistSquadro = (TextView) l_RetView.findViewById(R.id.pickline_txtDistSquadro);
        m_TxtQuote = (TextView) l_RetView.findViewById(R.id.pickline_txtQuote);
        m_TxtDiffQuote = (TextView) l_RetView.findViewById(R.id.pickline_txtDiffQuote);
        m_TxtSlope = (TextView) l_RetView.findViewById(R.id.pickline_txtSlope);

        m_SpnDist = (Spinner) l_RetView.findViewById(R.id.pickline_spnDist);
        m_SpnQuot = (Spinner) l_RetView.findViewById(R.id.pickline_spnQuota);
        m_SpnPend = (Spinner) l_RetView.findViewById(R.id.pickline_spnPend);

        // Each time the view is created, every spinner starts at its first item; the choice is not
        // saved.
        m_SpnDist.setSelection(0);
        m_SpnQuot.setSelection(0);
        m_SpnPend.setSelection(0);

        return l_RetView;
    }

    @Override
    public void updateDlgData() {

        if( !m_bFragPaused ) {

            long pCalcPrfl = m_MainDlg.getMeasuredPoint();

            // A zero handle means there is no measured point. The texts then keep their previous
            // values, but the base class update still runs.
            if (pCalcPrfl != 0) {

                double dDistProgres = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgres(pCalcPrfl);
                double dPtPiccProg = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetProgrPtPicc(pCalcPrfl);
                double dDistProgresDf = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgresDf(pCalcPrfl);
                double dDistDaPrfl = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistDaPrfl(pCalcPrfl);
                double dQuotAtProgr = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetQuotAtProgr(pCalcPrfl);
                double dDiffQuotaPrgt = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDiffQuotaPrgt(pCalcPrfl);

                double dPercZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(pCalcPrfl);
                double dPercOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(pCalcPrfl);

                long pAcquisPiccEx = m_MainDlg.getAcquisition();
                double dAttCoordZ = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(pAcquisPiccEx);

                long pPtDaSelezAr = m_MainDlg.getSelectedPoints();
                long pOpzPicchett = m_MainDlg.getPicchettOptions();

                // The stake point is looked up by the index stored in the stakeout options. A zero
                // point handle makes its elevation the 1.7E200 no-value marker.
                int iEgn = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(pOpzPicchett);

                long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pPtDaSelezAr, iEgn);
                double dPiccZ = (pEgn == 0) ? 1.7E200 : NativeLibGmw2dtgn.Egn_GetCoordZ(pEgn);
                // The difference is worked out only when the stake elevation is not above the
                // limit checked by isAboveLimit; otherwise the no-value marker is passed on. It is
                // target minus current, so 102.5 - 100.0 = 2.5 is positive while the current point
                // is below the target.
                double dDiffZ = NativeLibMercurio.isAboveLimit(dPiccZ) ? 1.7E200 : dPiccZ - dAttCoordZ;

                // Above 99.9 a distance gets 2 decimals instead of 3. For example, 150.1234 is
                // formatted with 2 and 45.1234 with 3.
                int iNuDecStcDistProgres = (dDistProgres > 99.9) ? 2 : 3;
                int iNuDecStcDistProgrPtPicc = (dPtPiccProg > 99.9) ? 2 : 3;
                int iNuDecStcDistProgresDf = (dDistProgresDf > 99.9) ? 2 : 3;

                int iTipoDist = m_SpnDist.getSelectedItemPosition();
                int iTipoQuota = m_SpnQuot.getSelectedItemPosition();
                int iTipoPendenza = m_SpnPend.getSelectedItemPosition();

                // Position 0 shows the progressive distance, 1 the stake point's progressive, and
                // 2 the Df progressive. Any other position leaves the text unchanged.
                switch (iTipoDist) {
                    case 0:
                        m_TxtDist.setText(NativeLibMercurio.formatDouble(dDistProgres, 0, iNuDecStcDistProgres));
                        break;
                    case 1:
                        m_TxtDist.setText(NativeLibMercurio.formatDouble(dPtPiccProg, 0, iNuDecStcDistProgrPtPicc));
                        break;
                    case 2:
                        m_TxtDist.setText(NativeLibMercurio.formatDouble(dDistProgresDf, 0, iNuDecStcDistProgresDf));
                        break;
                }

                // The offset from the profile is always shown with 3 decimals, whatever the
                // spinners select.
                m_TxtDistSquadro.setText(NativeLibMercurio.formatDouble(dDistDaPrfl, 0, 3));

                /////////////////////////////////////////////////////////////////////////////////
                switch (iTipoQuota) {
                    case 0: // QAtt
                        m_TxtQuote.setText(NativeLibMercurio.formatDouble(dAttCoordZ, 0, 3));
                        break;
                    case 1: // QPic
                        m_TxtQuote.setText(NativeLibMercurio.formatDouble(dPiccZ, 0, 3));
                        break;
                    case 2: // QPrfl
                        m_TxtQuote.setText(NativeLibMercurio.formatDouble(dQuotAtProgr, 0, 3));
                        break;
                    case 3: // diff
                        m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffZ, 0, 3));
                        break;
                }

                // The design elevation difference is always shown, independent of the elevation
                // spinner.
                m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(dDiffQuotaPrgt, 0, 3));

                // The slope spinner picks one of the two fixed slope values from the native
                // calculation, shown with 2 decimals.
                switch (iTipoPendenza) {
                    case 0:
                        m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPercZsuO, 0, 2));
                        break;
                    case 1:
                        m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPercOsuZ, 0, 2));
                        break;
                }
            }

            super.updateDlgData();
        }
    }
}
