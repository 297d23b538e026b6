/*
 * Shows three heights on the plane-stakeout page: the measured height, the plane height at the
 * measured point from the native plane calculation, and their difference. Refreshes are skipped
 * while the page is paused.
 */
package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class PickPlaneFragment extends JGpsPickPageBase
{
    private GStaticQuote quoteMeasText;
    private GStaticQuote quotePlanText;
    private GStaticQuote quoteDiffText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpageplane, container,
                false);

        quoteMeasText  = (GStaticQuote)root.findViewById(R.id.gpspickplane_lblQuoMeasValue);
        quotePlanText  = (GStaticQuote)root.findViewById(R.id.gpspickplane_lblQuoPlanValue);
        quoteDiffText  = (GStaticQuote)root.findViewById(R.id.gpspickplane_lblQuoDiffValue);

        return root;
    }

    @Override
    public void updateDlgData ()
    {
        if (m_bFragPaused) return;

        long hPicc = m_MainDlg.getMeasuredPoint();

        // The same measured-point handle supplies both heights.
        double quoMis = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoMis(hPicc);
        double quoPlan = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoPlan(hPicc);

        // 1.7E200 se una delle due quote non è disponibile
        double zDiff = 1.7E200;
        // The difference is computed only when both heights pass isWithinLimit. Example: plane
        // 12.40 and measured 12.15 give 0.25; otherwise the 1.7E200 marker is shown.
        if ((NativeLibMercurio.isWithinLimit(quoMis)) && (NativeLibMercurio.isWithinLimit(quoPlan)))
            zDiff = quoPlan - quoMis;

        quoteMeasText.setValue(quoMis);
        quotePlanText.setValue(quoPlan);
        quoteDiffText.setValue(zDiff);

        super.updateDlgData();
    }
}
