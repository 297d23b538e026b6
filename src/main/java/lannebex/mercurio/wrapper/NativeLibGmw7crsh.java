/*
 * Declares static native calls: three sharing the CalcPoint prefix around a long handle, and one
 * without a handle.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw7crsh {
    public static native long CalcPoint_New();
    public static native void CalcPoint_Delete(long ptr);
    public static native boolean CalcPoint_CreateTriang(long ptr, String name);

    public static native boolean AutoGisOp_SetCreateTheme(int arg0, String name);
}
