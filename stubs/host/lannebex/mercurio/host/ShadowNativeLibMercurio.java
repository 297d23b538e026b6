/*
 * Stand-in for the native engine (not part of the app): NativeLibMercurio.InitializeWrapper
 * remembers the data folder the program starts the engine with. Every other native of the class
 * keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibMercurio;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeLibMercurio.class)
public class ShadowNativeLibMercurio {
    private static String dataPath;

    static String dataPath() {
        return dataPath;
    }

    @Implementation
    protected static void InitializeWrapper(String path, String sn) {
        dataPath = path;
    }

    @Resetter
    public static void reset() {
        dataPath = null;
    }
}
