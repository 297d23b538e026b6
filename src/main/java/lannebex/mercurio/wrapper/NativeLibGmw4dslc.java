/*
 * Two pairs of void JNI bindings, a delete-all and an add-all for each, all taking only a native
 * handle.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw4dslc {

    public static native void DisLibCmp_DelAllLibCmp(long addr);
    public static native void DisLibCmp_AddAllLibCmp(long addr);

    public static native void DisLibOri_DelAllLibOri(long addr);
    public static native void DisLibOri_AddAllLibOri(long addr);
}
