package lannebex.mercurio.toporientation;

import android.os.Bundle;

import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * This is the 8000 counterpart of JDlgStaOrientationFromPnt. After the parent's orientation, the
 * fixed point's coordinates replace the computed ones in the views when the checks below pass.
 */
public class JDlgStaOrientationFromPnt8000 extends JDlgStaOrientationSelPnts8000 {
    // From point
    double fixX = 1.7E200;
    double fixY = 1.7E200;
    double fixZ = 1.7E200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // saved state
        if (savedInstanceState == null) {
            fixX = 1.7E200;
            fixY = 1.7E200;
            fixZ = 1.7E200;
        } else {
            // Keys must match onSaveInstanceState; a missing key reads back as 0.0.
            fixX = savedInstanceState.getDouble("dXPntFix");
            fixY = savedInstanceState.getDouble("dYPntFix");
            fixZ = savedInstanceState.getDouble("dZPntFix");
        }

        // The fields are restored before the parent's onCreate runs, so anything it triggers sees
        // them.
        super.onCreate(savedInstanceState);
    }

    // Invoked when we need to save our state.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putDouble("dXPntFix", fixX);
        savedInstanceState.putDouble("dYPntFix", fixY);
        savedInstanceState.putDouble("dZPntFix", fixZ);

        super.onSaveInstanceState(savedInstanceState);
    }

    /*
     * Applies orientation and updates: -view parameters - table content
     * 
     * @return true if calculation was sucessfull, otherwise false
     */
    @Override
    public boolean applyOrientation() {
        // The parent's result is returned unchanged; the overrides below only touch the views.
        boolean bAllOk = super.applyOrientation();

        // l'orientamento da un punto al dialogo gli faccio vedere anche il punto da cui azimutta

    	if (NativeLibMercurio.isWithinLimit(fixX) && NativeLibMercurio.isAboveLimit(coord1Value)
			&& NativeLibMercurio.isWithinLimit(fixY) && NativeLibMercurio.isAboveLimit(coord2Value)) {
            this.coord1View.setCoordValues(fixX, fixY, coord1View, coord2View, null);
        }
        
        if ( NativeLibMercurio.isWithinLimit(fixZ) && NativeLibMercurio.isAboveLimit(quotaValue)) {
            long lib = libCmp;
            // The height is shown only when the option returns 1, otherwise 1.7E200.
            boolean isAltePosWithin = (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(lib) == 1);
            if (isAltePosWithin) {
                this.quoteView.setValue(fixZ);
            }
            else
                this.quoteView.setValue(1.7E200);
        }

        return bAllOk;
    }
}
