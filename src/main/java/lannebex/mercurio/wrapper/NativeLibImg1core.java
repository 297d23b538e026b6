/*
 * Declares one void JNI binding with no arguments; calling it throws UnsatisfiedLinkError if no
 * native library providing it is loaded.
 */
package lannebex.mercurio.wrapper;

public class NativeLibImg1core {

    public static native void DllLoaTest();
}
