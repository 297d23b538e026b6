/*
 * Stand-in for the native engine (not part of the app): the GPS receiver's text answers of
 * NativeLibGmw4cmsa. With no receiver nothing is received, so each answer is empty. Every other
 * native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw4cmsa.class)
public class ShadowNativeLibGmw4cmsa {
    @Implementation
    protected static String CEStrumentiGps_IsRecStGoOnReceiver(long self) {
        return "";
    }

    @Implementation
    protected static String CEStrumentiGps_GetGprsStreamTable(long self, long selection) {
        return "";
    }

    @Implementation
    protected static String CEStrumentiGps_GetModemGprsStatus(long self) {
        return "";
    }

    @Implementation
    protected static String CEStrumentiGps_ChekDialResult(long self, boolean[] ok) {
        return "";
    }

    @Implementation
    protected static String CEStrumentiGps_SwitchModemToData(long self, boolean[] ok) {
        return "";
    }
}
