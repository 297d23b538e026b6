/*
 * Two void JNI bindings, a delete-all and an add-all, each taking one handle.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw4dsgp {

    public static native void DisLibGps_DelAllLibGps(long addr);
    public static native void DisLibGps_AddAllLibGps(long addr);
}
