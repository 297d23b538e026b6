/*
 * Declares static native JNI entry points for a point library organised as groups of points, all
 * addressed through long handles with no Java-side state. LibPnt returns group and point handles
 * by index, with matching counts, adds and deletes them, and fills int arrays with indices for a
 * given handle. GrpPnt reads a group's name and reads and writes its four labels and target
 * drawing.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw3dtpn
{
    // LibPnt
    public static native String GetLastPointNameIncremented(long pnt);
    public static native long LibPnt_GetGrpAt(long handle, int index);
    public static native long LibPnt_GetPtnAt(long pnt, int index, int taskId);
    public static native long LibPnt_GetSourceEvent(long pnt);
    public static native boolean PunPnt_EstValidoXY(long handle);
    public static native void LibPnt_GetIndiciDiGrp(long pnt, long pnt2, int[] indices);
    public static native int LibPnt_GetNoGrps(long handle);
    public static native void LibPnt_SetModifiedFlag(long pnt, boolean modifiedFlag);
    public static native long LibPnt_GetOpzListDisEgn(long handle);
    public static native long LibPnt_AddOri(long handle, boolean flag);
    public static native long LibPnt_AddGrp(long handle, boolean flag);
    public static native long LibPnt_AddPtn(long handle, int index, boolean flag);
    public static native int LibPnt_GetNoPtns(long handle, int pntPntCounter);
    public static native void LibPnt_DelGrpAt(long handle, int index);
    /**
     * Fills the caller's int array with the indices for pnt2 instead of returning them, so the
     * array must be allocated first.
     */
    public static native void LibPnt_GetIndiciDiPtn(long handle, long pnt2, int[] indices);
    public static native void LibPnt_DelPunAt(long handle, int parentGrpIndex, int newIndex);

    // GrpPnt
    public static native String GrpPnt_GetNome(long handle);
    public static native void GrpPnt_SetTargetDrawing(long handle, int targetDrawing);
    public static native void GrpPnt_SetLabels(long handle, String label1, String label2, String label3, String label4);
    /**
     * Labels come back through the caller's String array, not a return value. The array must be
     * created beforehand, and Java does not check its size against the four strings SetLabels
     * takes.
     */
    public static native void GrpPnt_GetLabels(long handle, String[] outLabels);
    public static native int GrpPnt_GetTargetDrawing(long pnt);

    public static native long LibPnt_GetGrpAt_CloudItem(long handle, int index);
    /**
     * Unlike LibPnt_GetPtnAt, whose third argument is taskId, this takes a group index followed by
     * a point index.
     */
    public static native long LibPnt_GetPtnAt_CloudItem(long handle, int grpIndex, int index);
}
