/*
 * Stand-in for the native engine (not part of the app): NativeLibGmw3dtct's row-7 notes of a
 * survey are none until the engine records some, so their text is empty. Every other native of
 * the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtct.class)
public class ShadowNativeLibGmw3dtct {
    @Implementation
    protected static String Cts_GetAllRigComment(long cts) {
        return "";
    }
}
