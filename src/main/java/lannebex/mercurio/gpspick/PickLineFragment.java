/*
 * Fills the line-stakeout page with distances, height differences and slopes for the measured
 * point. onCreateView must run first: it binds the labels and spinners and puts each spinner on
 * its first entry. Each updateDlgData pass reads values from the native line calculation, the
 * current acquired height and the height of the reference point chosen among the selected points.
 * Each spinner then decides which of those values its label shows. The squaring-distance and
 * height-difference labels are not tied to a spinner and show the same value on every pass.
 */
package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticMultiType;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class PickLineFragment extends JGpsPickPageBase {

    private TextView distText;
    private GStaticDist squadroDistText;
    private GStaticQuote quoteText;
    private GStaticQuote diffQuoteText;
    private GStaticMultiType slopeText;

    private Spinner distSpinner;
    private Spinner quotaSpinner;
    private Spinner pendSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class is set up first; the layout is inflated with attachToRoot false because
        // onCreateView must return the unattached root.
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpageline, container, false);

        distText = (TextView)root.findViewById(R.id.pickline_txtDist);
        squadroDistText = (GStaticDist)root.findViewById(R.id.pickline_txtDistSquadro);
        quoteText =(GStaticQuote) root.findViewById(R.id.pickline_txtQuote);
        diffQuoteText = (GStaticQuote)root.findViewById(R.id.pickline_txtDiffQuote);
        slopeText = (GStaticMultiType)root.findViewById(R.id.pickline_txtSlope);

        distSpinner =(Spinner) root.findViewById(R.id.pickline_spnDist);
        quotaSpinner =(Spinner) root.findViewById(R.id.pickline_spnQuota);
        pendSpinner =(Spinner) root.findViewById(R.id.pickline_spnPend);

        // imposta i selettori nel layout /////////////////////////////////////////////////////////
        distSpinner.setSelection(0);
        quotaSpinner.setSelection(0);
        pendSpinner.setSelection(0);

        return root;
    }

    @Override
    public void updateDlgData ()
    {
        // While paused, the whole refresh is skipped, including the base class update at the end.
        if (m_bFragPaused) return;

        // This one handle feeds all eight native line-calculation reads below.
        long hPicc = m_MainDlg.getMeasuredPoint();

        double distIniPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(hPicc);
        double distFinPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(hPicc);
        double distPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(hPicc);
        double distTarget = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(hPicc);
        double diffQuota = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(hPicc);
        double deltaQuotaFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(hPicc);
        double slopeZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(hPicc);
        double slopeOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(hPicc);

        // leggo le coordinate attuali
        long hAcqPicc = m_MainDlg.getAcquisition();
        double acqQuotaPic = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(hAcqPicc);

        // accedo alla selezione picchetti
        long hArPtSel = m_MainDlg.getSelectedPoints();

        // leggo il punto da picchettare tra quelli selezionati
        int idxPyPtRef = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(m_MainDlg.getPicchettOptions());
        // The reference point is the entry at the stakeout-options index within the selected
        // points; a zero handle means there is none.
        long hEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(hArPtSel, idxPyPtRef);

        // leggo la quota del punto di riferimento (1.7E200 se non disponibile)
        double refQuotaPic;
        // A zero handle is never passed to Egn_GetCoordZ; the unavailable marker is used instead.
        if (hEgn == 0)
        {
            // nessun punto di riferimento
            refQuotaPic = 1.7E200;
        }
        else
        {
            refQuotaPic = NativeLibGmw2dtgn.Egn_GetCoordZ(hEgn);
        }

        double quotaPunto;
        // Example: reference height 105.20 and acquired height 103.00 give quotaPunto 2.20. If
        // isAboveLimit flags the reference height, the subtraction is skipped and the 1.7E200
        // marker is kept.
        if (NativeLibMercurio.isAboveLimit(refQuotaPic))
            quotaPunto = 1.7E200;
        else
            quotaPunto = refQuotaPic - acqQuotaPic;

        // precisione valori
        int prec1 = 3;
        // Each distance normally uses 3 decimals. It drops to 2 above 99.9: a start distance of
        // 120.5 gets prec1 = 2, while 50.0 keeps 3. The two checks are independent.
        int prec2 = 3;

        if (distIniPick > 99.9) prec1 = 2;
        if (distFinPick > 99.9) prec2 = 2;

        // spinner scelta display
        int ndxDist=distSpinner.getSelectedItemPosition();
        int ndxQuota=quotaSpinner.getSelectedItemPosition();
        int ndxSlope=pendSpinner.getSelectedItemPosition();

        // switch distanza
        switch(ndxDist) {
            case 0:
                distText.setText(  NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distIniPick, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, prec1, true, 6)     );
                        break;
            case 1:
                distText.setText(  NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distFinPick, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, prec2, true, 6)     );
                        break;
            case 2:
                // Unlike the start and end distances, the distance to the point always uses 3
                // decimals, whatever its size.
                distText.setText(  NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distTarget, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, 6)     );
                        break;
        }

        // Always the distance from the line, whatever the spinners show.
        squadroDistText.setValue(distPick);

        // switch quota
        switch(ndxQuota) {
            case 0:
                // Quota choices: 0 acquired height, 1 reference point height, 2 fixed quota delta,
                // 3 reference minus acquired height.
                quoteText.setValue(acqQuotaPic);
                break;
            case 1:
                quoteText.setValue(refQuotaPic);
                break;
            case 2:
                quoteText.setValue(deltaQuotaFix);
                break;
            case 3:
                quoteText.setValue(quotaPunto);
                break;
        }
        diffQuoteText.setValue(diffQuota);

        // switch pendenza
        switch(ndxSlope) {
            case 0:
                // Each choice sets the display type before the value, because the two slopes are
                // shown with different value types.
                slopeText.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
                slopeText.setValue(slopeZsuO);
                break;
            case 1:
                slopeText.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvRotAngle);
                slopeText.setValue(slopeOsuZ);
                break;
        }

        // The base class update runs only after every label on this page has been filled.
        super.updateDlgData();
    }

}
