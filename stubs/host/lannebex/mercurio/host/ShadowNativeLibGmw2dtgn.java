/*
 * Stand-in for the native engine (not part of the app): an element's (point's or station's) name,
 * identifier and coordinates of NativeLibGmw2dtgn, read back as set; coordinates are "none"
 * (1.7E200) until set. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw2dtgn.class)
public class ShadowNativeLibGmw2dtgn {
    @Implementation
    protected static long Egn_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void Egn_SetNomCoord(long egn, String name, String iden, double x, double y, double z) {
        EngineStore.put("nome", egn, name);
        EngineStore.put("iden", egn, iden);
        EngineStore.put("x", egn, x);
        EngineStore.put("y", egn, y);
        EngineStore.put("z", egn, z);
    }

    @Implementation
    protected static void Egn_AnnullaCoor(long egn) {
        EngineStore.put("x", egn, EngineStore.NONE);
        EngineStore.put("y", egn, EngineStore.NONE);
        EngineStore.put("z", egn, EngineStore.NONE);
    }

    @Implementation
    protected static String Egn_GetNome(long egn) {
        return EngineStore.get("nome", egn, "");
    }

    @Implementation
    protected static void Egn_SetNome(long egn, String name) {
        EngineStore.put("nome", egn, name);
    }

    @Implementation
    protected static double Egn_GetCoordX(long egn) {
        return EngineStore.get("x", egn, EngineStore.NONE);
    }

    @Implementation
    protected static double Egn_GetCoordY(long egn) {
        return EngineStore.get("y", egn, EngineStore.NONE);
    }

    @Implementation
    protected static double Egn_GetCoordZ(long egn) {
        return EngineStore.get("z", egn, EngineStore.NONE);
    }

    /** Cloud sign-in stand-in, no server: 1 (no account, ask for one) until an account is created, then 2 (ready). */
    @Implementation
    protected static int CCloudManager_CheckUserAccount() {
        return EngineStore.get("cloudAccount", 0, null) != null ? 2 : 1;
    }

    @Implementation
    protected static boolean CCloudManager_CreateUserAccount(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) return false;
        EngineStore.put("cloudAccount", 0, email);
        return true;
    }

    @Implementation
    protected static boolean CCloudManager_Register(String secret) {
        if (secret == null || secret.isEmpty()) return false;
        EngineStore.put("cloudDevId", 0, secret);
        return true;
    }

    @Implementation
    protected static boolean CCloudManager_IsDevIdSet() {
        return EngineStore.get("cloudDevId", 0, null) != null;
    }
}
