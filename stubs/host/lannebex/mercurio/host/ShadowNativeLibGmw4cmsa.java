/*
 * Stand-in for the native engine (not part of the app): the GPS receiver's text answers of
 * NativeLibGmw4cmsa. With no receiver nothing is received, so each answer is empty. The last data
 * received hold the position the connected receiver reports (ShadowNativeLibGmw8flce.setGpsPosition).
 * Its protocol is valid while a receiver is connected.
 * Every other native of the class keeps Robolectric's default.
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
    protected static void CEStrumentiGps_GetLastGpsDataReceived(long self, long out) {
        EngineStore.copyAll("fix.", self, out);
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

    /** Long-link base data: fields read back as set, empty until then; no address is known without a receiver. */
    @Implementation
    protected static long TLongLinkBaseData_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void TLongLinkBaseData_SetBaseName(long self, String name) {
        EngineStore.put("llBaseName", self, name);
    }

    @Implementation
    protected static String TLongLinkBaseData_GetBaseName(long self) {
        return EngineStore.get("llBaseName", self, "");
    }

    @Implementation
    protected static void TLongLinkBaseData_SetRiceverID(long self, String id) {
        EngineStore.put("llReceiverId", self, id);
    }

    @Implementation
    protected static String TLongLinkBaseData_GetRiceverID(long self) {
        return EngineStore.get("llReceiverId", self, "");
    }

    @Implementation
    protected static String TLongLinkBaseData_GetIpAddr(long self) {
        return EngineStore.get("llIpAddr", self, "");
    }

    @Implementation
    protected static void TLongLinkBaseData_SetBaseData(long self, long src) {
        EngineStore.put("llBaseName", self, TLongLinkBaseData_GetBaseName(src));
        EngineStore.put("llReceiverId", self, TLongLinkBaseData_GetRiceverID(src));
        EngineStore.put("llIpAddr", self, TLongLinkBaseData_GetIpAddr(src));
    }

    /** The receiver's protocol is valid while its link is up: from the completed connection to the shutdown. */
    @Implementation
    protected static boolean CEStrumentiGps_CompleteConnectToSer(long self) {
        EngineStore.put("gpsLinkUp", self, true);
        return true;
    }

    @Implementation
    protected static boolean CEStrumentiGps_Shutdown(long self) {
        EngineStore.put("gpsLinkUp", self, false);
        return true;
    }

    @Implementation
    protected static boolean CEStrumentiGps_IsProtocolValid(long self) {
        return EngineStore.get("gpsLinkUp", self, false);
    }
}
