/*
 * Fills the stakeout page that compares the expected position with the selected point: expected
 * north, east and height, the selected point's coordinates, and their differences. onCreateView
 * inflates the layout and binds the ten text fields, so it must run before updateDlgData, which
 * writes into them. updateDlgData reads three native handles from m_MainDlg (selected points,
 * stakeout options, extended acquisition), checks the point index, then writes each group of
 * fields. Updates are skipped while the page is paused or the index is out of range.
 */
package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/* fragment con i dati di coordinate per il GPS al picchettamento */
public class JGpsPickPageCoord extends JGpsPickPageBase {
    /* widgets */
    private TextView
            /* coordinate attese */
            m_TxtCooNAtt, m_TxtCooEAtt, m_TxtCooQAtt,
            /* coordinate del punto picchettato */
            m_TxtCooNPnt, m_TxtCooEPnt, m_TxtCooQPnt,
            /* differenze N, E, P, Q */
            m_TxtCooNDiff, m_TxtCooEDiff, m_TxtCooPDiff, m_TxtCooQDiff;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public JGpsPickPageCoord() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Popola il fragment con il layout
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagecoord,
                container, false);

        // Associa i componenti del fragment alle proprietà
        m_TxtCooNAtt = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalNordAtt);
        m_TxtCooEAtt = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalEstAtt);
        m_TxtCooQAtt = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalQuotaAtt);
        m_TxtCooNPnt = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalNordPnt);
        m_TxtCooEPnt = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalEstPnt);
        m_TxtCooQPnt = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalQuotaPnt);
        m_TxtCooNDiff = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalNordDiff);
        m_TxtCooEDiff = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalEstDiff);
        m_TxtCooPDiff = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalPlanDiff);
        m_TxtCooQDiff = (TextView) l_RetView.findViewById(R.id.gpspickcoord_txtvalQuotaDiff);

        // Ritorna l'oggetto con i dati della view
        return l_RetView;
    }

    @Override
    public void updateDlgData() {

        /* se la pagina è in pausa non aggiorna nulla */
        if (m_bFragPaused) {
            // Returning here leaves every field showing its last values; nothing is cleared while
            // paused.
            return;
        }

        /* puntatore all'oggetto con i punti selezionati */
        long l_pPtDaSelezAr = m_MainDlg.getSelectedPoints();

        /* puntatore all'oggetto con l'opera picchettata */
        long l_pOpzPicchett = m_MainDlg.getPicchettOptions();

        /* puntatore all'oggetto con i dati di picchettamento in caso di acquisizione estesa */
        long l_pAcquisPiccEx = m_MainDlg.getAcquisition();

        /* indice del punto da picchettare (0 ... n-1) */
        int l_nEgn = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(l_pOpzPicchett);

        /* numero di punti selezionati */
        int l_iNoEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(l_pPtDaSelezAr);

        // Uscita immediata se l'indice non è coerente
        if (l_nEgn < 0 || l_nEgn >= l_iNoEgnSel)
            return;

        // Atteso
        double l_dAttCoordX = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(l_pAcquisPiccEx);
        double l_dAttCoordY = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordY(l_pAcquisPiccEx);
        double l_dAttCoordZ = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(l_pAcquisPiccEx);
        // Y goes to the north field and X to the east field, with three decimals, as with every
        // value on this page.
        m_TxtCooNAtt.setText(NativeLibMercurio.formatDouble(l_dAttCoordY, 0, 3));
        m_TxtCooEAtt.setText(NativeLibMercurio.formatDouble(l_dAttCoordX, 0, 3));
        m_TxtCooQAtt.setText(NativeLibMercurio.formatDouble(l_dAttCoordZ, 0, 3));

        // Punto picchettato
        if (l_iNoEgnSel > 0) {
            // Reached only with a valid index, since the early exit above requires 0 <= index <
            // count of selected points.
            long l_pEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_nEgn);
            m_TxtCooNPnt.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgnSel), 0, 3));
            m_TxtCooEPnt.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgnSel), 0, 3));
            m_TxtCooQPnt.setText(NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgnSel), 0, 3));
        }

        // Differenze
        if (NativeLibMercurio.isWithinLimit(l_dAttCoordX) && NativeLibMercurio.isWithinLimit(l_dAttCoordY)
                && l_iNoEgnSel > 0) {
            // Differences are the selected point minus the expected one, e.g. selected Y 1000.500
            // and expected Y 1000.000 give north 0.500; they are shown only when both expected X
            // and Y pass isWithinLimit.
            long l_pEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_nEgn);
            double l_dDiffNord = NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgnSel) - l_dAttCoordY;
            double l_dDiffEst = NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgnSel) - l_dAttCoordX;
            // The horizontal distance is read from the acquisition object, not derived from the
            // north and east differences computed here.
            double l_dHorizDist = NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(l_pAcquisPiccEx);
            m_TxtCooNDiff.setText(NativeLibMercurio.formatDouble(l_dDiffNord, 0, 3));
            m_TxtCooEDiff.setText(NativeLibMercurio.formatDouble(l_dDiffEst, 0, 3));
            m_TxtCooPDiff.setText(NativeLibMercurio.formatDouble(l_dHorizDist, 0, 3));
        } else {
            // Blanking the three horizontal differences keeps stale values from an earlier update
            // off the screen when the expected X or Y is out of limit.
            m_TxtCooNDiff.setText("");
            m_TxtCooEDiff.setText("");
            m_TxtCooPDiff.setText("");
        }

        if (l_iNoEgnSel > 0) {
            long l_pEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_nEgn);
            // Height is checked apart from the plan values, so a missing height on either side
            // blanks only the height difference. For example, selected Z 12.340 and expected Z
            // 12.000 show 0.340.
            if (NativeLibMercurio.isWithinLimit(l_dAttCoordZ) && NativeLibMercurio.isWithinLimit(NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgnSel))) {
                double l_dDiffElev = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgnSel) - l_dAttCoordZ;
                m_TxtCooQDiff.setText(NativeLibMercurio.formatDouble(l_dDiffElev, 0, 3));
            } else {
                m_TxtCooQDiff.setText("");
            }
        }

        // The base update runs only after this page has filled its fields, and it is skipped on
        // both early returns.
        super.updateDlgData();
    }
}/* end class JGpsPickPageCoord */
