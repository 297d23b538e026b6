/*
 * Declares JNI bindings on native handles passed as longs: a CalcRighePregeo object with New and
 * Delete, and DisCts calls made on a separate addr. Both SngRiga45 calls also take a second
 * handle.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw4dsct {
    public static native long CalcRighePregeo_New();
    public static native void CalcRighePregeo_Delete(long addr);
    public static native boolean CalcRighePregeo_CalcolaSngRiga45(long addr, long pLibCmp);

    public static native void DisCts_UpdateSngRiga45(long addr, long pOldLibCmp);

    public static native void DisCts_CreaTutto(long addr);
    public static native void DisCts_DelTutto(long addr);
    /**
     * Two boolean flags are passed straight to native code; BeginNotify and EndNotify each return
     * a boolean.
     */
    public static native void DisCts_RiCreaTutto(long addr, boolean aggTuttiRilie, boolean forzaModifStatoBcDlg);
    public static native void DisCts_RiCreaOnlyRil(long addr);

    public static native boolean DisCts_BeginNotify(long addr);
    public static native boolean DisCts_EndNotify(long addr, boolean ifFound2J);
}
