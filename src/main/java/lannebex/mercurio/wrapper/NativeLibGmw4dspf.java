/*
 * Declares static native calls for DisProfile. New returns a long that callers pass as self to the
 * other three calls, and Delete must be called explicitly.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw4dspf {

    public static native void DisProfile_DelAllEnts(long self, boolean flag);

    public static native void DisProfile_Delete(long self);

    public static native void DisProfile_DrawAllEnts(long self, boolean flag, boolean includeAssi);

    public static native long DisProfile_New(long value);
}
