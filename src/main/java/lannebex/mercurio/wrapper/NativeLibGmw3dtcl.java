/*
 * Declares static native entry points, grouped by the prefix of the native object they act on
 * (DtmPrj, CtrlDlgDtmPrj, LibDtm, OpzCalcVol, TDTMPnts, plus two free functions), each taking its
 * target object as a long handle. The class has no fields, so all state stays on the native side
 * and reaches Java only through the longs, primitives, Strings and arrays passed across. Handles
 * from one group feed others; for instance, the longs returned by LibDtm_GetDtmPrj and
 * CtrlDlgDtmPrj_GetDtmPrj are named as DtmPrj objects. Every body is native, so calling any method
 * before the library that implements it is loaded throws UnsatisfiedLinkError.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw3dtcl {
	
	/*DtmPrj*/
	public static native String DtmPrj_GetName(long dtm);
	
	public static native int DtmPrj_GetNoTris(long dtm);

	public static native boolean DtmPrj_IsDtmOn(long dtm);
	
	public static native boolean DtmPrj_IsDtmCurrent(long dtm);
	
	/**
	 * Colors cross as short, Java's signed 16-bit type, so a value read here can be handed back
	 * unchanged to DtmPrj_SetColorTriangles. The same Get/Set pairing holds for breaklines and for
	 * the inner and outer bounds below.
	 */
	public static native short DtmPrj_GetColorTriangles(long dtm);
	
	public static native void DtmPrj_SetColorTriangles(long dtm, short color);
	
	/**
	 * Each visibility flag pairs with a setter taking the same boolean, so toggling means reading
	 * here and passing the negation to DtmPrj_SetVisTriangles.
	 */
	public static native boolean DtmPrj_GetVisTriangles(long dtm);
	
	public static native void DtmPrj_SetVisTriangles(long dtm, boolean yesno);
	
	public static native short DtmPrj_GetColorBreaklines(long dtm);
	
	public static native void DtmPrj_SetColorBreaklines(long dtm, short color);
	
	public static native boolean DtmPrj_GetVisBreaklines(long dtm);
	
	public static native void DtmPrj_SetVisBreaklines(long dtm, boolean yesno);
	
	public static native short DtmPrj_GetColorInnBound(long dtm);
	
	public static native void DtmPrj_SetColorInnBound(long dtm, short color);
	
	public static native boolean DtmPrj_GetVisInnBound(long dtm);
	
	public static native void DtmPrj_SetVisInnBound(long dtm, boolean yesno);
	
	public static native short DtmPrj_GetColorOutBound(long dtm);
	
	public static native void DtmPrj_SetColorOutBound(long dtm, short color);
	
	public static native boolean DtmPrj_GetVisOutBound(long dtm);
	
	public static native void DtmPrj_SetVisOutBound(long dtm, boolean yesno);
	
	public static native boolean DtmPrj_IsDtmLocked(long dtm);
	
	/*CtrlDlgDtmPrj*/
	public static native long CtrlDlgDtmPrj_Create(long dtm);
	
	public static native void CtrlDlgDtmPrj_Delete(long dtm);
	
	public static native void CtrlDlgDtmPrj_Commit(long dtm);

	/**
	 * Together with CtrlDlgDtmPrj_GetDtmPrj, this lets Java walk the controller's list by count
	 * and int index. The name, state and selection methods below take the resulting longs as their
	 * item argument.
	 */
	public static native int CtrlDlgDtmPrj_GetNoDtms(long dtm);
	
	public static native long CtrlDlgDtmPrj_GetDtmPrj(long dtm, int index);
	
	public static native String CtrlDlgDtmPrj_GetName(long dtm, long item);
	
	public static native boolean CtrlDlgDtmPrj_IsDtmCurrent(long dtm, long item);
	
	public static native boolean CtrlDlgDtmPrj_IsDtmOn(long dtm, long item);
	
	public static native boolean CtrlDlgDtmPrj_IsDtmLocked(long dtm, long item);
	
	public static native void CtrlDlgDtmPrj_AddDtm(long dtm, long dtmPrj);
	
	/**
	 * Selection is built one item at a time here and undone by CtrlDlgDtmPrj_RemoveDtmSel.
	 * CtrlDlgDtmPrj_ClearDtmSel empties it in one call.
	 */
	public static native void CtrlDlgDtmPrj_AddDtmSel(long dtm, long item);
	
	public static native int CtrlDlgDtmPrj_GetNoSelDtms(long dtm);
	
	/**
	 * Unlike CtrlDlgDtmPrj_GetDtmPrj, this takes no index, so it yields a single long however many
	 * items CtrlDlgDtmPrj_GetNoSelDtms reports.
	 */
	public static native long CtrlDlgDtmPrj_GetSelDtm(long dtm);

	public static native void CtrlDlgDtmPrj_RemoveDtmSel(long dtm, long item);
	
	public static native void CtrlDlgDtmPrj_ClearDtmSel(long dtm);
	
	public static native void CtrlDlgDtmPrj_LockSelDtm(long dtm, boolean doLock);

	/**
	 * Returns an int rather than a boolean, so more than a pass/fail outcome can come back.
	 * Checking a name is kept separate from applying it with CtrlDlgDtmPrj_SetDtmName.
	 */
	public static native int CtrlDlgDtmPrj_IsDtmNameCorrect(long dtm, long item, String name);
	
	public static native void CtrlDlgDtmPrj_SetDtmName(long dtm, long item, String name);
	
	public static native void CtrlDlgDtmPrj_SetSelDtmsOn(long dtm, boolean onOff);
	
	/**
	 * Unlike the other CtrlDlgDtmPrj_ methods, this one takes only the item and no controller
	 * handle.
	 */
	public static native void CtrlDlgDtmPrj_SetCurrentDtm(long item);
	
    /**
     * Deletes whatever is currently selected and returns an int. Its input is the selection state
     * built with the AddDtmSel, RemoveDtmSel and ClearDtmSel calls.
     */
    public static native int CtrlDlgDtmPrj_DeleteSelDtms(long dtm);

	/*LibDtm*/
	public static native void LibDtm_ExecuteCancelVincContObjBuilder(long lib, long dtm);
	
	public static native long LibDtm_GetDtmPrj(long lib, int index);
	
	public static native void LibDtm_SetModifiedFlag(long lib);
	
	/**
	 * The triangle, breakline and boundary calculations each take a further long, callback, passed
	 * to native code as is. CalcBoundary also takes an onLine flag.
	 */
	public static native void LibDtm_CalcTriangles(long lib, long dtm, long callback);
	
	public static native void LibDtm_CalcBreaklines(long lib, long dtm, long callback);
	
	public static native void LibDtm_CalcBoundary(long lib, long dtm, long callback, boolean onLine);
	
	/**
	 * A sentinel long created here is released by LibDtm_DeleteSentinel, which takes both the
	 * library and that sentinel.
	 */
	public static native long LibDtm_CreateSentinel(long lib);
	
	public static native void LibDtm_DeleteSentinel(long lib, long sentinel);
	
	public static native long LibDtm_AddDtm(long lib, long dtm, String name);
	
	public static native void LibDtm_RemoveDtm(long lib, long dtm);
	
	public static native long LibDtm_GetDtmPrjActive(long lib);
	
	public static native void LibDtm_SetDtmPrjActive(long lib, long dtm);
	
	/**
	 * Returns void and takes a caller-allocated double array, so any numbers it produces can only
	 * come back through that array. Java checks nothing about the array's length before the call.
	 */
	public static native void LibDtm_CalcMinEtMaxTri (long lib, double[] fltArray);
	
	/**
	 * Gives the count that bounds the int index taken by LibDtm_GetDtmPrj.
	 */
	public static native int LibDtm_GetNoDtmPrj(long lib);

	/*OpzCalcVol*/
	public static native long OpzCalcVol_Create();
	
	public static native void OpzCalcVol_Delete(long opz);
	
	public static native void OpzCalcVol_SetDtmDiff(long opz, long dtmPrj);
	
	public static native void OpzCalcVol_SetDtmSpian(long opz, long dtmPrj);
	
	public static native void OpzCalcVol_SetCoeffSterRiport(long opz, int coeff);
	
	public static native double OpzCalcVol_GetCoeffSterRiport(long opz);
	
	public static native double OpzCalcVol_GetQuotaPianoOrizz(long opz);
	
	public static native void OpzCalcVol_SetQuotaPianoOrizz(long opz, double coeff);
	
	public static native void OpzCalcVol_SetNameAndCoords(long opz, int index, long ctrl);
	
	public static native void OpzCalcVol_SetTipPianoPerCalc(long opz, int index);

	/*TDTMPnts*/
	public static native long TDTMPnts_New();
	
	public static native void TDTMPnts_Delete(long tdtm);
	
	public static native long TDTMPnts_AddPnt(long tdtm, double coord1, double coord2, double coord3);
	
	public static native void TDTMPnts_Clear(long tdtm);

	/*trimesh*/
	public static native boolean GetTriBdry(long dtm, long triIndex, double[] fltArray);
	
	public static native long GetActiveDrawing(long dtm, long botm);
}
