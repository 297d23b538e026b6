/*
 * Stand-in for the native engine (not part of the app): the file-name helpers of
 * NativeLibGdk0lang, doing their plain string work. Every other native of the class keeps
 * Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGdk0lang.class)
public class ShadowNativeLibGdk0lang {
    /** The path without the extension of its file name. */
    @Implementation
    protected static String EliminaEstensioneFile(String file) {
        int dot = file.lastIndexOf('.');
        return dot > file.lastIndexOf('/') ? file.substring(0, dot) : file;
    }

    /** The file name without its folders. */
    @Implementation
    protected static String EstraiIlNomeFile(String file) {
        return file.substring(file.lastIndexOf('/') + 1);
    }
}
