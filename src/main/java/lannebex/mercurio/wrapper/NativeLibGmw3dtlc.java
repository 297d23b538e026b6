/*
 * Declares the Java side of a JNI binding: every member is a public static native method and the
 * class has no fields, so all state lives in native objects. Those objects are reached through
 * opaque long handles. OpzElaToll_New and Ori_New return a handle, and the matching Delete methods
 * take one back. Every other method takes a handle as its first argument and reads, writes or
 * computes one thing on the object behind it. Methods are grouped by a prefix naming the native
 * type. The LibCmp group takes and returns further long values for stations, points, orientations,
 * jobs and options, by index or by parent.
 */
package lannebex.mercurio.wrapper;

/**
 * The JNI link is found by class name, method name and parameter types. Renaming or retyping any
 * member, or moving the class to another package, breaks that link unless the native library
 * changes in step.
 */
public class NativeLibGmw3dtlc
{
    // OpzElaToll
    public static native long OpzElaToll_New();
    /**
     * Handles are plain long values with no Java-side tracking. Nothing here stops a handle from
     * being used after Delete or deleted twice, so the caller must keep each New paired with
     * exactly one Delete.
     */
    public static native void OpzElaToll_Delete( long handle );
    /**
     * The first argument is the object written to and srcOpzElaToll the one copied from; both must
     * be live handles at the time of the call.
     */
    public static native void OpzElaToll_Copy( long handle, long srcOpzElaToll );
    /**
     * Each tolerance is a double read and written through its own Get/Set pair on the same handle.
     * No range is checked on the Java side, so any limit on the value is applied, if at all, in
     * native code.
     */
    public static native double OpzElaToll_GetTlfPtDpDs( long handle );
    public static native void OpzElaToll_SetTlfPtDpDs( long handle, double value );
    public static native double OpzElaToll_GetTlfPtDpQu( long handle );
    public static native void OpzElaToll_SetTlfPtDpQu( long handle, double value );
    public static native double OpzElaToll_GetTlfPtDpAn( long handle );
    public static native void OpzElaToll_SetTlfPtDpAn( long handle, double value );
    public static native double OpzElaToll_GetTlpPtDpDs( long handle );
    public static native void OpzElaToll_SetTlpPtDpDs( long handle, double value );
    public static native double OpzElaToll_GetTlpPtDpQu( long handle );
    public static native void OpzElaToll_SetTlpPtDpQu( long handle, double value );
    public static native double OpzElaToll_GetTolCalcQu( long handle );
    public static native void OpzElaToll_SetTolCalcQu( long handle, double value );
    public static native double OpzElaToll_GetTolCalcCp( long handle );
    public static native void OpzElaToll_SetTolCalcCp( long handle, double value );
    public static native double OpzElaToll_GetTolCalcCs( long handle );
    public static native void OpzElaToll_SetTolCalcCs( long handle, double value );
    public static native double OpzElaToll_GetTolPoliDs( long handle );
    public static native void OpzElaToll_SetTolPoliDs( long handle, double value );
    public static native double OpzElaToll_GetTolPoliAn( long handle );
    public static native void OpzElaToll_SetTolPoliAn( long handle, double value );
    public static native double OpzElaToll_GetTlfPoliQu( long handle );
    public static native void OpzElaToll_SetTlfPoliQu( long handle, double value );
    public static native double OpzElaToll_GetTlpPoliQu( long handle );
    public static native void OpzElaToll_SetTlpPoliQu( long handle, double value );
    public static native void OpzElaToll_GetDaIni(long handle);

    // OpzEtpDispl
    public static native int OpzEtpDispl_GetNuOpz( long handle );
    /**
     * No index is checked against OpzEtpDispl_GetNuOpz on the Java side, so out-of-range indices
     * reach native code unchanged. Each option carries three independent boolean flags: name,
     * description and quota.
     */
    public static native boolean OpzEtpDispl_GetNomeOpzAt( long handle, int index );
    public static native void OpzEtpDispl_SetNomeOpzAt( long handle, int index, boolean value );
    public static native boolean OpzEtpDispl_GetDescOpzAt( long handle, int index );
    public static native void OpzEtpDispl_SetDescOpzAt( long handle, int index, boolean value );
    public static native boolean OpzEtpDispl_GetQuotOpzAt( long handle, int index );
    public static native void OpzEtpDispl_SetQuotOpzAt( long handle, int index, boolean value );

    // Ori
    public static native long Ori_New();
    public static native void Ori_Delete( long handle );
    public static native void Ori_CopyOperation( long handle, long srcOri );
    /**
     * Nome and Comm can only be read from Java. Of the getters here, only NotaAlt, TipoPunto and
     * the two Attendib values have setters.
     */
    public static native String Ori_GetNome( long handle );
    public static native String Ori_GetNotaAlt( long handle );
    public static native int Ori_GetTipoPunto( long handle );
    public static native String Ori_GetComm( long handle );
    /**
     * The Attendib values cross JNI as a Java short, a signed 16-bit value from -32768 to 32767,
     * so nothing outside that range can be passed in or returned.
     */
    public static native short Ori_GetAttendibV( long handle );
    public static native short Ori_GetAttendibO( long handle );
    public static native void Ori_SetNotaAlt( long handle, String altNote );
    public static native void Ori_SetTipoPunto( long handle, int type );
    public static native void Ori_SetAttendibV( long handle, short value );
    public static native void Ori_SetAttendibO( long handle, short value );

    // Sta
    public static native double Sta_GetPntHorizAng( long handle, long pntHandle );
    /**
     * Unlike the horizontal angle, the vertical angle also needs a distance supplied by the
     * caller.
     */
    public static native double Sta_GetPntVertAng( long handle, long pntHandle, double dist );
    public static native boolean Sta_EstDupp( long handle );
    public static native String Sta_GetIden( long handle );
    public static native void Sta_SetIden( long handle, String identifier );
    public static native String Sta_GetNome( long handle );
    public static native double Sta_GetAnCoAz( long handle );
    public static native void Sta_SetAnCoAz( long handle, double azimuth );
    public static native double Sta_GetAltStr( long handle );
    public static native void Sta_SetAltStr( long handle, double height );
    /**
     * Station coordinates are read-only here: there are getters for X, Y and Z but no coordinate
     * setter.
     */
    public static native double Sta_GetCoordX( long handle );
    public static native double Sta_GetCoordY( long handle );
    public static native double Sta_GetCoordZ( long handle );
    public static native double Sta_GetTemper( long handle );
    public static native double Sta_SetTemper( long handle, double temperature );
    public static native double Sta_GetPressi( long handle );
    public static native double Sta_SetPressi( long handle, double pressure );
    public static native boolean Sta_EstValidoXY( long handle );
    public static native String Sta_GetStrProgr( long handle );
    public static native void Sta_SetStrProgr( long handle, String strProgr );

    // Pun
    public static native long Pun_New( long ori, boolean addRef, long parentSta, long cloudParent );
    public static native double Pun_GetCoordX( long handle );
    public static native double Pun_GetCoordY( long handle );
    public static native double Pun_GetCoordZ( long handle );
    /**
     * All three arguments are plain doubles, so the compiler cannot catch a swapped order. Keep
     * altitude, longitude, latitude as declared.
     */
    public static native void Pun_SetCoord( long handle, double altitude, double longitude, double latitude );
    /**
     * The order is distance, vertical angle, horizontal angle. The getters GetAngOriz, GetAngVert
     * and GetDistInc further down are declared in a different order, so match arguments by name,
     * not by position.
     */
    public static native void Pun_SetDtIntAng( long handle, double distance, double verticalAngle, double horizontalAngle );
    public static native void Pun_SubReference( long handle );
    public static native long Pun_GetStaParent( long handle );
    public static native void Pun_AnnullaLeVarPun( long handle );
    public static native long Pun_CloudItem( long handle );
    public static native int Pun_GetPrismType( long handle );
    public static native void Pun_SetPrismType( long handle, int prismType );
    public static native double Pun_GetPrismAperture( long handle );
    public static native void Pun_SetPrismAperture( long handle, double angle );
    public static native double Pun_GetPrismOffset( long handle );
    public static native void Pun_SetPrismOffset( long handle, double length );
    public static native double Pun_GetAltPrisma( long handle );
    public static native void Pun_SetAltPrisma( long handle, double altiPrisma );
    public static native double Pun_GetDato0( long handle );
    public static native double Pun_GetDato1( long handle );
    public static native double Pun_GetDato2( long handle );
    public static native double Pun_GetDiOr( long handle );
    /**
     * The parent station is passed explicitly along with forceCalculation. Pun_GetStaParent on the
     * same point is one way to obtain that handle.
     */
    public static native void Pun_CalcolaCoordAssolute( long handle, boolean forceCalculation, long parentSta );
    public static native double Pun_GetAngOriz( long handle );
    public static native double Pun_GetAngVert( long handle );
    public static native double Pun_GetDistInc( long handle );

    // OriGeo
    public static native void OriGeo_SetCoordGeoGraf( long handle, double latitudineDegrees, double longitudineDegrees, double quota );
    public static native void OriGeo_SetCoordGeoCent( long handle, double centralMeridianDegrees, double falseEasting, double falseNorthing );
    /**
     * Both geographic getters return void and deliver their values through the caller-supplied
     * double array. The array must be allocated before the call, and Java does not check its
     * length.
     */
    public static native void OriGeo_GetCoordGeoCent( long handle, double[] coordinates );
    public static native void OriGeo_GetCoordGeoGraf( long handle, double[] coordinates );

    // Ocm
    public static native String Ocm_GetComm(long handle);
    public static native int Ocm_GetAtt(long handle);
    public static native void Ocm_SetAtt(long handle, int att);

    // Job
    public static native String Job_GetNome( long handle );
    public static native void Job_SetNome( long handle, String nome );
    public static native String Job_GetLocalita( long handle );
    public static native void Job_SetLocalita( long handle, String localita );
    public static native String Job_GetData( long handle );
    public static native void Job_SetData( long handle, String data );
    public static native String Job_GetOper( long handle );
    public static native void Job_SetOper( long handle, String oper );
    public static native String Job_GetStrum( long handle );
    public static native void Job_SetStrum( long handle, String strum );
    public static native String Job_GetStrProgr( long handle );
    public static native void Job_SetStrProgr( long handle, String strProgr );
    public static native int Job_GetTargetDrawing( long handle );
    public static native void Job_SetTargetDrawing( long handle, int targetDrawing );
    /**
     * The validity of the elaboration code can be queried and the code can be set as an int, but
     * there is no getter for the code itself.
     */
    public static native boolean Job_IsCdElabValid( long handle );
    public static native void Job_SetCodeElab( long handle, int codeElab );

    // CalcDsOr
    public static native double CalcDsOr_CalcDisliv( long handle, double northCoordStart, double eastCoordStart, double northCoordTarget, double eastCoordTarget );
    public static native double CalcDsOr_CalcDistOr( long handle, double northCoord, double eastCoord );

    // LibCmp
    public static native int LibCmp_GetCurrJobIndex( long handle );
    public static native long LibCmp_GetCmpSourceEvent( long handle );
    public static native boolean LibCmp_IsFile3D( long handle );
    public static native long LibCmp_GetCurrSta( long handle );
    public static native int LibCmp_GetJobArSize( long handle );
    public static native long LibCmp_GetJobAt( long handle, int index );
    public static native long LibCmp_GetOriGeoAt( long handle, int index );
    public static native int LibCmp_GetOriGeoArSize( long handle );
    public static native void LibCmp_SetValScala( long handle, double newValScala );
    public static native void LibCmp_SetTypeScala( long handle, int newTypeScala );
    public static native long LibCmp_GetOriSourceEvent( long handle );
    public static native long LibCmp_GetCalcDsOr( long handle );
    public static native int LibCmp_GetOriArSize( long handle );
    public static native long LibCmp_GetOriAt( long handle, int index );
    /**
     * Writes the indices locating sta into the caller's int array instead of returning them. The
     * array must exist and be large enough before the call.
     */
    public static native void LibCmp_GetIndiciDiSta( long handle, long sta, int[] indices );
    public static native long LibCmp_GetStaAt( long handle, long parentStation, int index );
    /**
     * Deletion is by index, with the parent also given as an index, whereas GetStaAt takes the
     * parent as a handle. GetIndiciDiSta fills an int array from a station handle.
     */
    public static native void LibCmp_DelStaAt( long handle, int parentStationIndex, int index );
    /**
     * Adds the station given by sta and returns a long. The isCurrent flag travels with the call,
     * so a separate call to mark the current station is not part of this signature.
     */
    public static native long LibCmp_AddSta( long handle, long sta, boolean isCurrent );
    public static native long LibCmp_GetOcmAt( long handle, int index );
    public static native int LibCmp_GetOcmArSize( long handle );
    public static native boolean LibCmp_IsCurrSta( long handle, long sta );
    /**
     * Like GetIndiciDiSta, this fills the caller's int array with the indices for a handle rather
     * than returning them.
     */
    public static native void LibCmp_GetIndiciDiPun( long handle, long sta, int[] indices );
    public static native void LibCmp_SaveTmpStaLcm( long handle, long staLcm );
    public static native long LibCmp_AddPunFromSta( long handle, long sta, boolean isTarget );
    /**
     * Copies from an existing point handle into the station given by destSta. isDuplicate is
     * passed straight through to native code.
     */
    public static native long LibCmp_AddPunFromPun( long handle, long sourcePun, long destSta, boolean isDuplicate );
    public static native void LibCmp_SaveTmpPunLcm( long handle, long punLcm );
    public static native void LibCmp_SaveDelPunLcm( long handle, long punLcm );
    /**
     * The caller must supply both the index before deletion and the index after it. They are plain
     * ints, and no consistency between them is checked here.
     */
    public static native void LibCmp_DelPunAt( long handle, int parentStaIndex, int indexPreDel, int indexPostDel );
    public static native long LibCmp_GetPunAt( long handle, long parentSta, int index );
    public static native int LibCmp_GetNuPtPickRemainig( long handle );
    public static native long LibCmp_AddOriGeo( long handle );
    /**
     * AddOri, AddJob and AddPunFromSta each take an isTarget flag and return a long for the new
     * item.
     */
    public static native long LibCmp_AddOri( long handle, boolean isTarget );
    public static native void LibCmp_DelOcmAt( long handle, int index );
    public static native long LibCmp_GetOpzEtpDispl( long handle );
    public static native long LibCmp_AddJob( long handle, boolean isTarget );
    public static native long LibCmp_GetJobOwnerOf( long handle, long job );
    public static native void LibCmp_SetModifiedFlag( long handle, boolean modified );
    public static native void LibCmp_SaveTmpPunOri( long handle, long ori );
    public static native void LibCmp_SaveTmpPunOriGeo( long handle, long oriGeo );
    public static native void LibCmp_SaveTmpJobLcm( long handle, long jobLcm );
    public static native long LibCmp_GetOpzElaToll( long handle );
    public static native void LibCmp_DelOriGeoAt( long handle, int index );
    public static native void LibCmp_DelOriAt( long handle, int index );
    public static native void LibCmp_DelJobAt( long handle, int index );
    /**
     * Pairs with LibCmp_GetOpzElaToll: the setter takes an OpzElaToll handle, such as one from
     * OpzElaToll_New, as its second argument.
     */
    public static native void LibCmp_SetOpzElaToll( long handle, long opzElaToll );
    public static native int LibCmp_GetTypeScala( long handle );
    public static native long LibCmp_InitializePFCOperation( long handle, long staOri, long staDest );
    public static native int LibCmp_GetOpzElaQuCalc( long handle );
    /**
     * Both station-size queries take a parent station handle; GetPunArSize does the same for
     * points.
     */
    public static native int LibCmp_GetStaArSizeNum( long handle, long parentSta );
    public static native int LibCmp_GetStaArSizePtr( long handle, long parentSta );
    public static native int LibCmp_GetPunArSize( long handle, long parentSta );
    /**
     * Each _CloudItem lookup takes the same arguments as the plain lookup of the same name and
     * also returns a long.
     */
    public static native long LibCmp_GetPunAt_CloudItem( long handle, long parentSta, int index );
    public static native long LibCmp_GetStaAt_CloudItem( long handle, long parentSta, int index );
    public static native long LibCmp_GetOriAt_CloudItem( long handle, int index );
    public static native long LibCmp_GetOcmAt_CloudItem( long handle, int index );
    public static native long LibCmp_GetJobAt_CloudItem( long handle, int index );
}
