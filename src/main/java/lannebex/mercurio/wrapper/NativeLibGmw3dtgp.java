/*
 * Declares static native entry points for GrpGps groups, the OpzListDisGps flag list, LibGpsListCC
 * ConvCo lists, PunGps points and LibGps, which holds groups and their points. Points are reached
 * from LibGps through two ints, group index then point index, and a point reaches back to its
 * group through PunGps_GetGrpParent. Several calls return results by filling a caller-supplied
 * double or int array instead of a return value. Java keeps no state, so every handle and index is
 * interpreted by native code alone.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw3dtgp {
	/*GrpGps*/
	public static native boolean GrpGps_AreBaseCoordValid(long objectId);
	
	public static native double GrpGps_GetBaseAltAnt(long objectId);
	
	public static native double GrpGps_GetBaseElev(long objectId);
	
	public static native double GrpGps_GetBaseLat(long objectId);
	
	public static native double GrpGps_GetBaseLong(long objectId);
	
	public static native String GrpGps_GetData(long objectId);
	
	public static native String GrpGps_GetLocal(long objectId);
	
	public static native String GrpGps_GetNomeGrp(long objectId);
	
	public static native String GrpGps_GetOper(long objectId);
	
	public static native String GrpGps_GetStrum(long objectId);
	
	/**
	 * Of the base values, only BaseAltAnt has a setter here; base lat, long and elev are read-only
	 * from Java.
	 */
	public static native void GrpGps_SetBaseAltAnt( long objectId, double altAnt );
	
	public static native void GrpGps_SetData( long objectId, String data );
	
	public static native void GrpGps_SetLocal( long objectId, String local );
	
	public static native void GrpGps_SetNomeGrp( long objectId, String nomeGrp );
	
	public static native void GrpGps_SetOper( long objectId, String oper );
	
	public static native void GrpGps_SetStrum( long objectId, String strum );
	
	public static native void GrpGps_doOnConvCoordChanged( long objectId );
	
	/**
	 * Takes an int flag rather than a boolean and returns an int, the same type
	 * GrpGps_GetTargetDrawing returns.
	 */
	public static native int GrpGps_SetTargetDrawing(long grp, int UseCurrentDrw);
	
	public static native int GrpGps_GetTargetDrawing(long grp);
	
	/**
	 * Declared among the GrpGps methods despite its LibGpsListCC prefix. It takes a surv name and
	 * a selCC handle and answers with a boolean.
	 */
	public static native boolean LibGpsListCC_IsExistingName(long objectId, String surv, long selCC);
	
	public static native long GrpGps_GetConvCoord(long grp);
	
	public static native void GrpGps_SetConvCoord(long grp, long convCoord);
	
	public static native boolean GrpGps_IsToElabSameConvCoord(long grp, long convCoord);

	/**
	 * Writes through the caller's wgsCoord array, which must already exist because Java passes
	 * only its reference; how many elements are used is decided natively.
	 */
	public static native void GrpGps_GetGeocCeFaMis(long objectId, double[] wgsCoord);
	
	public static native boolean GrpGps_IsCdElabValid(long grp);

	/*GpsListOpzListDisGps*/
	public static native int OpzListDisGps_GetNuOpz(long objectId);
	
	public static native boolean OpzListDisGps_GetNomeOpzAt(long objectId, int index);
	
	public static native boolean OpzListDisGps_GetDescOpzAt(long objectId, int index);
	
	public static native boolean OpzListDisGps_GetQuotOpzAt(long objectId, int index);
	
	public static native void OpzListDisGps_SetNomeOpzAt(long objectId, int index, boolean value);
	
	public static native void OpzListDisGps_SetDescOpzAt(long objectId, int index, boolean value);
	
	public static native void OpzListDisGps_SetQuotOpzAt(long objectId, int index, boolean value);

	/*GpsListCC*/
	public static native int LibGpsListCC_GetNuArConvCo(long objectId);
	
	public static native long LibGpsListCC_GetConvCoAt(long objectId, int index);
	
	public static native String LibGpsListCC_GetNewConvCoName(long objectId);
	
	/**
	 * Reports through both its boolean result and the caller's int array, so the array must be
	 * allocated before the call.
	 */
	public static native boolean LibGpsListCC_GetIndiciDiConvCo(long objectId, long CdEl, int[] object);
	
	/**
	 * Adding returns an int and deleting takes an int, while LibGpsListCC_GetConvCoAt maps an int
	 * index to a handle.
	 */
	public static native int LibGpsListCC_AddConvCo(long objectId);
	
	public static native void LibGpsListCC_DelConvCo(long objectId, int value);
		
	/**
	 * Returns a String separate from the one passed in, so callers read the result from the return
	 * value.
	 */
	public static native String LibGpsListCC_VrfyAndChangeCCName (long objectId, String indTipoCCsk);
	
	/*GpsList*/
	public static native double PunGps_GetGdop(long objectId);
	
	public static native double PunGps_GetLat(long objectId);
	
	public static native long PunGps_GetEntVert(long objectId);
	
	public static native double PunGps_GetLong(long objectId);
	
	public static native double PunGps_GetPdop(long objectId);
	
	public static native double PunGps_GetElev(long objectId);
	
	public static native double PunGps_GetHposRms(long objectId);
	
	public static native double PunGps_GetVposRms(long objectId);
	
	public static native double PunGps_GetAltAnt(long objectId);
	
	public static native int PunGps_GetNuGpsUsed(long objectId);
	
	public static native int PunGps_GetNuGloUsed(long objectId);
	
	/**
	 * Month, day and year come back as separate shorts. GetTod returns a long of the same type as
	 * the tod parameter of PunGps_New.
	 */
	public static native short PunGps_GetMonth(long objectId);
	
	public static native short PunGps_GetDay(long objectId);
	
	public static native short PunGps_GetYear(long objectId);
	
	public static native long PunGps_GetTod(long objectId);
	
	public static native long PunGps_GetGrpParent(long objectId);
	
	/**
	 * Takes a group handle, an isTot flag, a tod long and an entVert handle, the same kinds that
	 * PunGps_GetTod and PunGps_GetEntVert return for an existing point.
	 */
	public static native long PunGps_New(long actGrp, boolean isTot, long  tod, long entVert);
	
	public static native long PunGps_CloudItem(long objectId);
	
	/**
	 * Sets all three values in one call, whereas PunGps_SetLat, SetLong and SetElev change them
	 * one at a time.
	 */
	public static native void PunGps_SetCoord(long objectId, double lat, double longi, double elev);
	
	public static native void PunGps_SetLat(long objectId, double Lat);
	
	public static native void PunGps_SetLong(long objectId, double longi);
	
	public static native void PunGps_SetElev(long objectId, double elev);
	
	public static native void PunGps_SetGdop(long objectId, double value);
	
	public static native void PunGps_SetPdop(long objectId, double value);
	
	public static native void PunGps_SetVposRms(long objectId, double value);
	
	public static native void PunGps_SetHposRms(long objectId, double value);
	
	public static native void PunGps_SetAltAnt(long objectId, double value);
	
	public static native void PunGps_SetNuGpsUsed(long objectId, int value);
	
	public static native void PunGps_SetNuGloUsed(long objectId, int value);
	
	public static native void PunGps_SetEntVert(long objectId, long value);

	public static native void PunGps_LinkVert(long objectId, long vertItem);

	/**
	 * Takes no vertex handle, unlike PunGps_LinkVert, only a clearFlg boolean.
	 */
	public static native void PunGps_UnlinkVert(long objectId, boolean clearFlg);

	public static native void PunGps_SetNome(long objectId, String nome);
	
	public static native void PunGps_SetSecScri(long objectId, String nome);
	
	/**
	 * Each of these three fills a caller-allocated double array; they differ only in the
	 * coordinate form their names give.
	 */
	public static native void PunGps_GetGeocCeFaMis(long objectId, double [] coord);
	
	public static native void PunGps_GetGeocTerrWgs84(long objectId, double [] coord);
	
	public static native void PunGps_GetGrafWgs84(long objectId, double [] coord);
	
	public static native void PunGps_SubReference(long objectId);
	
	/**
	 * Group-level counterpart of PunGps_GetGrafWgs84, declared within the point section.
	 */
	public static native void GrpGps_GetGrafWgs84(long objectId, double [] coord);
	
	/*LibGps*/
	public static native long LibGps_GetGpsSourceEvent(long objectId);
	
	public static native long LibGps_GetCurrGrp(long objectId);
	
	public static native long LibGps_GetOpzListDisGps(long objectId);
	
	public static native boolean LibGps_IsPossibleInsPt(long objectId);
	
	public static native void LibGps_SetModifiedFlag(long objectId,  boolean value);
	
	/**
	 * Returns the new group's handle; the createWithBaseCoord flag passes straight to native code.
	 */
	public static native long LibGps_AddGrp(long objectId, boolean createWithBaseCoord);
	
	/**
	 * The _CloudItem variants take the same indices as LibGps_GetGrpAt and LibGps_GetPunAt but
	 * return a separate long.
	 */
	public static native long LibGps_GetGrpAt_CloudItem(long objectId, int  index);
	
	/**
	 * A group is addressed by one int. LibGps_GetPunArSize takes that group index to give its
	 * point count, and the point calls take group first, then point.
	 */
	public static native long LibGps_GetGrpAt(long objectId, int  index);
	
	public static native long LibGps_GetLastPun(long objectId);
	
	public static native void LibGps_DelGrpAt(long objectId, int anInteger);
	
	public static native int LibGps_GetGrpArSize(long objectId);
			
	public static native int LibGps_GetPunArSize(long objectId, int anInteger);
	
	public static native long LibGps_GetPunAt(long objectId, int argnGrp, int arnPun);
	
	public static native void LibGps_DelPunAt(long objectId, int argnGrp, int arnPun);
	
	public static native long LibGps_GetPunAt_CloudItem(long objectId, int argnGrp, int arnPun);
	
	public static native long LibGps_GetCurrConvCoord(long objectId);
	
	public static native long LibGps_GetCurrValidConvCoord(long objectId);

	public static native void LibGps_EnableBaseCoordChange(long objectId, boolean value);

	public static native void LibGps_SaveTmpGrpGps(long objectId, long GrpGpsTmp);

	public static native void LibGps_SaveTmpPunGps(long objectId, long PunGpsTmp);

	public static native void LibGps_SaveDelPunGps(long objectId, long PunGps);

	/**
	 * Reverses LibGps_GetGrpAt and LibGps_GetPunAt by mapping a handle back to indices written
	 * into the caller's int array. The void return leaves that array as the only result.
	 */
	public static native void LibGps_GetIndiciDiGrp(long objectId, long grp , int[] indici);
	
	public static native void LibGps_GetIndiciDiPun(long objectId, long pun , int[] indici);
    /**
     * A get/set pair for a per-group boolean, declared after the LibGps methods.
     */
    public static native boolean GrpGps_EstDaElab(long grp);
    public static native void GrpGps_SetEstDaElab(long grp, boolean estDaElab);
}
