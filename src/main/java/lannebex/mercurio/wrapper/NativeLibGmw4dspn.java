/*
 * Two void JNI bindings, an add-all and a delete-all, each taking one handle.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw4dspn {

    public static native void DisLibPnt_AddAllLibPnt(long addr);
    public static native void DisLibPnt_DelAllLibPnt(long addr);
}
