/*
 * Stand-in for the native engine (not part of the app): NativeLibGmw5ucsa proposes no next point
 * name (empty) without the engine's naming rules; a GPS line or profile stakeout calculation is a new handle. Every other native of the class keeps
 * Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw5ucsa.class)
public class ShadowNativeLibGmw5ucsa {
    @Implementation
    protected static String StoreLibPt_GetNextNomeLibCmp(long ptr) {
        return "";
    }

    /** A GPS line stakeout calculation: a new handle. */
    @Implementation
    protected static long CalcLinePiccGps_New() {
        return EngineStore.newHandle();
    }

    /** A GPS profile stakeout calculation: a new handle. */
    @Implementation
    protected static long CalcLinePiccPrflGps_New() {
        return EngineStore.newHandle();
    }
}
