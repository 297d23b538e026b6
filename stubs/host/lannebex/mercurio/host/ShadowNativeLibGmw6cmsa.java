/*
 * Stand-in for the native engine (not part of the app): the total station's instruments of
 * NativeLibGmw6cmsa. The instrument is a device and is not rebuilt: what it can do (motor, setting
 * its horizontal circle, atmospheric correction, a measure on request) is what it reports, false until a test connects
 * one that reports it (ShadowNativeLibGmw8flce.setTopCapabilities). Temperature, pressure and
 * humidity sent to it are read back, and a horizontal angle it is set to is its last horizontal
 * reading. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw6cmsa.class)
public class ShadowNativeLibGmw6cmsa {

    @Implementation
    protected static boolean CEStrumentiTop_HasMotorCapabilities(long ptr) {
        return EngineStore.get("topMotor", ptr, false);
    }

    @Implementation
    protected static boolean CEStrumentiTop_OrizAngleCanBeSet(long ptr) {
        return EngineStore.get("topOrizAngleSet", ptr, false);
    }

    @Implementation
    protected static boolean CEStrumentiTop_DataCanBeRequested(long ptr) {
        return EngineStore.get("topDataRequest", ptr, false);
    }

    @Implementation
    protected static boolean CEStrumentiTop_IsAbleToSetTempAndPress(long ptr) {
        return EngineStore.get("topTempPress", ptr, false);
    }

    @Implementation
    protected static boolean CEStrumentiTop_SetPpmFromTempAndPress(long ptr, double temp, double press, double humidity) {
        EngineStore.put("tempPressValues", ptr, new double[] {temp, press, humidity});
        return true;
    }

    /** The values last sent, false when none were. */
    @Implementation
    protected static boolean CEStrumentiTop_GetTempAndPressSetted(long ptr, double[] values) {
        double[] set = EngineStore.get("tempPressValues", ptr, null);
        if (set == null) return false;
        System.arraycopy(set, 0, values, 0, 3);
        return true;
    }

    @Implementation
    protected static boolean CEStrumentiTop_SendSetHAngle(long ptr, double angle) {
        EngineStore.put("lastAngOriz", ptr, angle);
        return true;
    }

    @Implementation
    protected static double CEStrumentiTop_GetLastAngOriz(long ptr) {
        return EngineStore.get("lastAngOriz", ptr, 0.0);
    }
}
