/*
 * Stand-in for the native engine (not part of the app): the user profile's text fields of
 * NativeLibGmw2scom. A field set through its setter is read back; one never set is empty, as in a
 * new profile. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeLibGmw2scom.class)
public class ShadowNativeLibGmw2scom {
    @Implementation
    protected static void UserProfile_SetRoverRTKMountPntNtr(long objId, String mp) {
        EngineStore.put("RoverRTKMountPntNtr", objId, mp);
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKMountPntNtr(long objId) {
        return EngineStore.get("RoverRTKMountPntNtr", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKServerIp(long objId) {
        return EngineStore.get("RoverRTKServerIp", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKApnGsm(long objId) {
        return EngineStore.get("RoverRTKApnGsm", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKUserNameNtr(long objId) {
        return EngineStore.get("RoverRTKUserNameNtr", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKPasswordNtr(long objId) {
        return EngineStore.get("RoverRTKPasswordNtr", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKUserGms(long objId) {
        return EngineStore.get("RoverRTKUserGms", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKDialNumGprs(long objId) {
        return EngineStore.get("RoverRTKDialNumGprs", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetGpsRoverRtkBtNameExtDev(long objId) {
        return EngineStore.get("GpsRoverRtkBtNameExtDev", objId, "");
    }

    @Implementation
    protected static String ServerList_GetServerName(String serverId) {
        return serverId;
    }

    @Resetter
    public static void reset() {
        EngineStore.clear();
    }
}
