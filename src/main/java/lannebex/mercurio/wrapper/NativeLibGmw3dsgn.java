/*
 * Exposes one JNI native method that takes and returns a long.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw3dsgn {    
    
    public static native long LibDsgn_GetOpzListDisEgn( long objId );

}
