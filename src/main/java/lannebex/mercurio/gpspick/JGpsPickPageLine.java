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

/* fragment con i dati di distanze, quote e pendenze per il GPS al picchettamento */
public class JGpsPickPageLine extends JGpsPickPageBase {
    /* widgets */
    private TextView
            /* distanza, quota, pendenza, differenza quota, distanza dalla linea */
            m_TxtDist, m_TxtQuote, m_TxtSlope, m_TxtDiffQuote, m_TxtDistSquadro;

    /* spinner per la selezione del tipo di distanza, di quota e di pendenza da visualizzare */
    private Spinner m_SpnDist, m_SpnQuot, m_SpnPend;

    public JGpsPickPageLine() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Popola il fragment con il layout
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpageline,
                container, false);

        // Associa i componenti del fragment alle proprietà
        m_TxtDist = (TextView) l_RetView.findViewById(R.id.pickline_txtDist);
        m_TxtDistSquadro = (TextView) l_RetView.findViewById(R.id.pickline_txtDistSquadro);
        m_TxtQuote = (TextView) l_RetView.findViewById(R.id.pickline_txtQuote);
        m_TxtDiffQuote = (TextView) l_RetView.findViewById(R.id.pickline_txtDiffQuote);
        m_TxtSlope = (TextView) l_RetView.findViewById(R.id.pickline_txtSlope);
        m_SpnDist = (Spinner) l_RetView.findViewById(R.id.pickline_spnDist);
        m_SpnQuot = (Spinner) l_RetView.findViewById(R.id.pickline_spnQuota);
        m_SpnPend = (Spinner) l_RetView.findViewById(R.id.pickline_spnPend);

        // All'apertura i 3 spinner sono posizionati nel primo elemento
        m_SpnDist.setSelection(0);
        m_SpnQuot.setSelection(0);
        m_SpnPend.setSelection(0);

        // Ritorna l'oggetto con i dati della view
        return l_RetView;
    }

    @Override
    public void updateDlgData() {

        /* se la pagina è in pausa non aggiorna nulla */
        if (m_bFragPaused) {
            // While paused the fields keep their last text and the base update is not called.
            return;
        }

        /* puntatore all'oggetto di calcolo della linea da picchettare */
        long l_pCalcLinePick = m_MainDlg.getMeasuredPoint();

        /* distanza dal punto iniziale della linea */
        double l_dDistPtIni = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(l_pCalcLinePick);

        /* distanza dal punto finale della linea */
        double l_dDistPtFin = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(l_pCalcLinePick);

        /* distanza dalla linea */
        double l_dDistLine = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(l_pCalcLinePick);

        /* distanza dal punto da picchettare */
        double l_dDistPtPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(l_pCalcLinePick);

        /* differenza quota */
        double l_dDiffQuot = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(l_pCalcLinePick);

        /* delta quota fissa */
        double l_dDeltaQFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(l_pCalcLinePick);

        /* pendenze fisse Z su O e O su Z */
        double l_dPercZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(l_pCalcLinePick);
        double l_dPercOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(l_pCalcLinePick);

        /* puntatore all'oggetto con i dati di picchettamento in caso di acquisizione estesa */
        long l_pAcquisPiccEx = m_MainDlg.getAcquisition();

        /* quota attesa */
        double l_dAttCoordZ = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(l_pAcquisPiccEx);

        /* puntatore all'oggetto con i punti selezionati */
        long l_pPtDaSelezAr = m_MainDlg.getSelectedPoints();

        /* puntatore all'oggetto con l'opera picchettata */
        long l_pOpzPicchett = m_MainDlg.getPicchettOptions();

        /* indice del punto da picchettare */
        int l_nEgn = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(l_pOpzPicchett);

        // Quota del punto da picchettare; 1.7E200 indica valore mancante
        long l_pEgn;
        double dPiccZ;
        // A zero handle means there is no selected point at that index; the missing marker then
        // carries through to the difference below.
        l_pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_nEgn);
        if (l_pEgn == 0L) {
            dPiccZ = 1.7E200;
        } else {
            dPiccZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgn);
        }
        double dDiffZ;
        // The difference is point elevation minus expected, e.g. 12.350 minus 12.000 gives 0.350;
        // a missing point elevation keeps it marked missing.
        if (NativeLibMercurio.isAboveLimit(dPiccZ)) {
            dDiffZ = 1.7E200;
        } else {
            dDiffZ = dPiccZ - l_dAttCoordZ;
        }

        // Numero di decimali per le distanze dal punto iniziale e finale
        int l_nNuDecStcDistPtIni, l_nNuDecStcDistPtFin;

        // Distances above 99.9 drop to two decimals, so a value like 150.12 keeps two decimals
        // while 42.123 keeps three.
        if (l_dDistPtIni > 99.9) {
            l_nNuDecStcDistPtIni = 2;
        } else {
            l_nNuDecStcDistPtIni = 3;
        }
        if (l_dDistPtFin > 99.9) {
            l_nNuDecStcDistPtFin = 2;
        } else {
            l_nNuDecStcDistPtFin = 3;
        }

        // Tipo di distanza, di quota e di pendenza da visualizzare
        int l_nTipoDist = m_SpnDist.getSelectedItemPosition();
        int l_nTipoQuota = m_SpnQuot.getSelectedItemPosition();
        int l_nTipoPendenza = m_SpnPend.getSelectedItemPosition();

        // Visualizza i dati
        switch (l_nTipoDist) {
            case 0: // Da punto iniziale
                m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtIni, 0, l_nNuDecStcDistPtIni));
                break;

            case 1:    // Da punto finale
                m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtFin, 0, l_nNuDecStcDistPtFin));
                break;

            case 2:    // Da punto
                m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtPick, 0, 3));
                break;
        }
        // The distance from the line is shown whatever the distance spinner selects.
        m_TxtDistSquadro.setText(NativeLibMercurio.formatDouble(l_dDistLine, 0, 3));
        switch (l_nTipoQuota) {
            case 0:    // Quota attesa
                m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dAttCoordZ, 0, 3));
                break;

            case 1:    // Quota del punto
                m_TxtQuote.setText(NativeLibMercurio.formatDouble(dPiccZ, 0, 3));
                break;

            case 2:    // Delta quota fissa
                m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dDeltaQFix, 0, 3));
                break;

            case 3:    // Differenza tra quota del punto e quota attesa
                m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffZ, 0, 3));
                break;
        }
        // The elevation difference is shown whatever the elevation spinner selects.
        m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(l_dDiffQuot, 0, 3));
        switch (l_nTipoPendenza) {
            case 0:    // Z su O
                // Slopes always use two decimals.
                m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercZsuO, 0, 2));
                break;

            case 1:    // O su Z
                m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercOsuZ, 0, 2));
                break;
        }

        // The base update runs last, and only when the page is not paused.
        super.updateDlgData();
    }
}/* end class JGpsPickPageLine */
