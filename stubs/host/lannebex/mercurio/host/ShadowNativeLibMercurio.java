/*
 * Stand-in for the native engine (not part of the app): NativeLibMercurio.InitializeWrapper
 * remembers the data folder the program starts the engine with. Every other native of the class
 * keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibMercurio;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibMercurio.class)
public class ShadowNativeLibMercurio {
    static String dataPath() {
        return EngineStore.get("dataPath", 0, null);
    }

    @Implementation
    protected static void InitializeWrapper(String path, String sn) {
        EngineStore.put("dataPath", 0, path);
    }
}
