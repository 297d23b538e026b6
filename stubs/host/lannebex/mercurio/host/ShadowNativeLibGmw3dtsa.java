/*
 * Stand-in for the native engine (not part of the app): the receiver configuration's text fields
 * of NativeLibGmw3dtsa, read back as set, empty when never set. Every other native of the class
 * keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtsa.class)
public class ShadowNativeLibGmw3dtsa {
    @Implementation
    protected static void ConfigRic_SetGsmDiaRovr(long cPtr, String address) {
        EngineStore.put("GsmDiaRovr", cPtr, address);
    }

    @Implementation
    protected static String ConfigRic_GetGsmDiaRovr(long cPtr) {
        return EngineStore.get("GsmDiaRovr", cPtr, "");
    }

    @Implementation
    protected static void ConfigRic_SetBaseNomeSta(long cPtr, String name) {
        EngineStore.put("BaseNomeSta", cPtr, name);
    }

    @Implementation
    protected static String ConfigRic_GetBaseNomeSta(long cPtr) {
        return EngineStore.get("BaseNomeSta", cPtr, "");
    }

    @Implementation
    protected static double ConfigRic_SetTimeRateReg(long cPtr, double t) {
        EngineStore.put("TimeRateReg", cPtr, t);
        return t;
    }

    @Implementation
    protected static double ConfigRic_GetTimeRateReg(long cPtr) {
        return EngineStore.get("TimeRateReg", cPtr, 0.0);
    }

    @Implementation
    protected static void ConfigRic_SetGsmPinRovr(long cPtr, int pin) {
        EngineStore.put("GsmPinRovr", cPtr, pin);
    }

    @Implementation
    protected static int ConfigRic_GetGsmPinRovr(long cPtr) {
        return EngineStore.get("GsmPinRovr", cPtr, 0);
    }
}
