/*
 * Stand-in for the native engine (not part of the app): NativeLibGdk2supp's device id and product
 * key are empty, as on a device the engine does not know. The licence check (CheckKeysUtente) is
 * not shadowed: it keeps refusing.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGdk2supp.class)
public class ShadowNativeLibGdk2supp {
    /**
     * A fixed empty string on every call; no device is read.
     */
    @Implementation
    protected static String GetDeviceID() {
        return "";
    }

    @Implementation
    protected static String GetKeyPr1() {
        return "";
    }

    @Implementation
    protected static void StoreOpzGeneral_SetFileDesc(String file) {
        EngineStore.put("fileDesc", 0, file);
    }

    @Implementation
    protected static String StoreOpzGeneral_GetFileDesc() {
        return EngineStore.get("fileDesc", 0, "");
    }
}
