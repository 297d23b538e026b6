/*
 * Single-step CAD selection: onStepChanged installs the selection object built by
 * ObjBuildTollSuperfici_CreateAndExecute, and canGoBack lets the step be left only once
 * getRiga7Sel reports a selected row.
 */
package lannebex.mercurio.pregeo;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;

public class JPregeoTollSuperfViewControlCAD extends PregeoCadFragment {

    private final int stepCount = 1;
    private long selectedRow = 0;

    @Override
    public long getSelectedEntityId() {
        long hEng = NativeLibGmw8flce.GetCadEng();
        long hView = cadView.getCADViewAccessor();

        return NativeLibGmw9obld.ObjBuildTollSuperfici_CreateAndExecute(hEng, hView);
    }

    @Override
    public boolean canGoBack() {
        if (step == 0) {
            cadView.resetSelectionOrigin();

            // A result of 0 means nothing suitable is selected; it shows the hint toast and keeps
            // the user on this step.
            selectedRow = cadView.getRiga7Sel();

            if (selectedRow == 0)
                cadView.showToast(R.string.PregeoTollSuperf_SelClose);
            else
                return true;
        }

        return false;
    }

    @Override
    protected void onStepChanged(int stepNum) {
        step = stepNum;
        if (step == 0) {
            cadView.setSingleMode(true);
            cadView.setNewOBSelPoint(getSelectedEntityId());
        }
    }

    @Override
    public int getStepCount() {
        return stepCount;
    }

}
