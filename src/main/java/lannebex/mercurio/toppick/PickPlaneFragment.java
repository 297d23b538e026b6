/*
 * Shows the measured height, the plane height and their difference for the current plane pick.
 * onCreateView seeds the three labels and calls refresh, which reads both heights through
 * mainDialog.pickPointHandle, writes all three labels and then calls the base refresh.
 */
package lannebex.mercurio.toppick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Plane-picking page: compares the measured height with the plane height, both read from
 * mainDialog.pickPointHandle.
 */
public class PickPlaneFragment extends TopoPickBaseFragment {

    private GStaticQuote quoMeasView;
    private GStaticQuote quoPlanView;
    private GStaticQuote quoDiffView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpageplane, container, false);
        quoMeasView = view.findViewById(R.id.topopickplane_lblQuoMeasValue);
        quoPlanView = view.findViewById(R.id.topopickplane_lblQuoPlanValue);
        quoDiffView = view.findViewById(R.id.topopickplane_lblQuoDiffValue);
        // Labels start at 1.7E200, so they keep that value if refresh returns early.
        quoMeasView.setValue(1.7E200);
        quoPlanView.setValue(1.7E200);
        quoDiffView.setValue(1.7E200);
        refresh();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        // Both early returns also skip super.refresh.
        if (paused)
            return;

        if (mainDialog == null)
            return;

        long n = mainDialog.pickPointHandle;

        double quoMis = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoMis(n);
        double quoPlan = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoPlan(n);

        double diffQuo;
        // The difference is plane minus measured, e.g. 12.40 - 12.15 = 0.25, positive when the
        // plane lies above the measured point; if either height fails isWithinLimit, it becomes
        // 1.7E200.
        if (NativeLibMercurio.isWithinLimit(quoMis) && (NativeLibMercurio.isWithinLimit(quoPlan)))
            diffQuo = quoPlan - quoMis;
        else
            diffQuo = 1.7E200;

        // Both heights are shown as read, even when the difference could not be computed.
        quoMeasView.setValue(quoMis);
        quoPlanView.setValue(quoPlan);
        quoDiffView.setValue(diffQuo);

        super.refresh();
    }

}
