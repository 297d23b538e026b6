/*
 * Declares static native calls that all take a long self, except CalcRighePregeo_New. Every call
 * returns void except CalcRighePregeo_CalcolaSngRiga45 (boolean) and CalcRighePregeo_New (long).
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw4dsgn {

    public static native boolean CalcRighePregeo_CalcolaSngRiga45(long self, long lista);

    public static native void CalcRighePregeo_Delete(long self);

    /**
     * Nothing in Java pairs this with CalcRighePregeo_Delete; callers must do so themselves.
     */
    public static native long CalcRighePregeo_New();

    public static native void DisCts_CreaTutto(long self);

    public static native void DisCts_DelTutto(long self);

    public static native void DisCts_RiCreaOnlyRil(long self);

    /**
     * The two booleans are positional, so their order must match native code.
     */
    public static native void DisCts_RiCreaTutto(long self, boolean option1, boolean option2);

    public static native void DisLibCmp_AnnullaTutto(long self);

    public static native void DisLibCmp_CreaTutto(long self);

    public static native void DisLibGps_AnnullaTutto(long self);

    public static native void DisLibGps_CreaTutto(long self);

    public static native void DisLibPnt_AnnullaTutto(long self);

    public static native void DisLibPnt_CreaTutto(long self);

    public static native void DisPtNome_RiCreaTutto(long self);
}
