/*
 * Declares static native JNI entry points for road and profile data. The class has no fields, so
 * all state lives in native objects reached through long handles. LibRoad and LibProfile expose
 * counted collections — IsEmpty, a count and an index lookup — whose results feed the Road and
 * Profile calls, and a Profile leads on to sections, options and plani elements.
 * FEnumPlaniElems_ExtractPartPnts fills a part-point vector that TParamData_SetPartPnts then
 * takes. ModinePnt receives position, intersection and section data through its three Set...Data
 * methods, and reads section and extra points back into caller-supplied ModinePnt handles.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw3dtpf
{
    // ModinePnt
    public static native long ModinePnt_New_FromPnt( long handle );
    /**
     * ModinePnt_New_FromPnt builds from an existing handle, while ModinePnt_New takes no argument.
     * Either result is a handle to be released with ModinePnt_Delete exactly once.
     */
    public static native long ModinePnt_New();
    public static native void ModinePnt_Delete( long handle );
    public static native double ModinePnt_GetProg( long handle );
    public static native double ModinePnt_GetQuote( long handle );
    public static native double ModinePnt_GetEst( long handle );
    public static native double ModinePnt_GetNord( long handle );
    public static native double ModinePnt_GetCurrX( long handle );
    public static native double ModinePnt_GetCurrY( long handle );
    public static native double ModinePnt_GetIntersDiffX( long handle );
    public static native double ModinePnt_GetEdgeDiffX( long handle );
    public static native double ModinePnt_GetEdgeDiffY( long handle );
    public static native double ModinePnt_GetSterroSlope( long handle );
    public static native double ModinePnt_GetRiportoSlope( long handle );
    public static native boolean ModinePnt_IsValidPnt( long handle );
    public static native String ModinePnt_GetSectionName( long handle );
    public static native double ModinePnt_GetDiffProg( long handle );
    public static native double ModinePnt_GetEdgeDist( long handle );
    public static native double ModinePnt_GetScarpDiffY( long handle );
    public static native double ModinePnt_GetRoadEdgeDiffX( long handle );
    public static native void ModinePnt_SetProg( long handle, double value );
    /**
     * Each ImageIndex call returns an int computed natively from the point's values, with the
     * boolean choosing the horizontal case.
     */
    public static native int ModinePnt_CalcIntersDiffXImageIndex( long handle, boolean horizontal );
    public static native int ModinePnt_CalcScarpDiffYImageIndex( long handle, boolean horizontal );
    public static native int ModinePnt_CalcDiffProgImageIndex( long handle, boolean horizontal );
    public static native void ModinePnt_ClearValues( long handle );
    /**
     * The first handle receives the values and source supplies them; both must be live.
     */
    public static native void ModinePnt_CopyValues( long handle, long source );
    /**
     * Section and extra points are read as a count plus an index. Each getter writes into an
     * existing handle passed as pntOut instead of returning a new one, so the caller creates that
     * target beforehand and deletes it afterwards.
     */
    public static native int ModinePnt_GetNumSectionPnts( long handle );
    public static native void ModinePnt_GetSectionPnt( long handle, int index, long pntOut );
    public static native int ModinePnt_GetNumRipExtraPnts( long handle );
    public static native void ModinePnt_GetRipExtraPnt( long handle, int index, long pntOut );
    public static native int ModinePnt_GetNumSterExtraPnts( long handle );
    public static native void ModinePnt_GetSterExtraPnt( long handle, int index, long pntOut );
    /**
     * Same output-handle pattern as the section getters, but with a single intersection point and
     * no index.
     */
    public static native void ModinePnt_GetIntersPnt( long handle, long pntOut );
    /**
     * These setters take handles of separately created data objects. The ModinePnt handle comes
     * first, the data handle second.
     */
    public static native void ModinePnt_SetIntersData( long handle, long pntData );
    public static native void ModinePnt_SetPosData( long handle, long posData );
    public static native void ModinePnt_SetSectionData( long handle, long sectionData );

    // LibRoad
    public static native boolean LibRoad_IsEmpty( long handle );
    /**
     * Roads are read as GetNumRoads plus GetRoad by index, with no bounds check in Java.
     */
    public static native int LibRoad_GetNumRoads( long handle );
    public static native long LibRoad_GetRoad( long handle, int index );

    // LibProfile
    public static native boolean LibProfile_IsEmpty( long handle );
    public static native int LibProfile_GetNumProfiles( long handle );
    public static native long LibProfile_GetProfile( long handle, int index );
    /**
     * Takes an index like GetProfile, but returns its long through a separate native call.
     */
    public static native long LibProfile_RetrieveTopoProfile( long handle, int index );

    // Profile
    public static native long Profile_GetMainProfile( long handle );
    public static native long Profile_GetMainPrjAlti( long handle );
    /**
     * Looks up by string name rather than index and returns a long.
     */
    public static native long Profile_FindProfileAlti( long handle, String name );
    public static native long Profile_GetGcadEng( long handle );
    public static native String Profile_GetName( long handle );
    public static native boolean Profile_IsTopoProfile( long handle );
    public static native boolean Profile_IsSectionProfile( long handle );
    public static native boolean Profile_IsRoadProfile( long handle );
    public static native boolean Profile_IsSectionPresent( long handle );
    public static native long Profile_GetOpzProfile( long handle );
    public static native int Profile_GetNumSections( long handle );
    public static native long Profile_GetSection( long handle, int index );
    public static native int Profile_GetNumPlaniElems( long handle );
    public static native void Profile_CalcDimFoglioPerProfile( long handle );
    /**
     * The view rectangle is passed and returned as a long handle, not as coordinates.
     */
    public static native void Profile_SetLastViewRect( long handle, long rect );
    public static native long Profile_GetLastViewRect( long handle );

    // FEnumPlaniElems
    public static native void FEnumPlaniElems_TPartPntVect_Delete( long handle );
    /**
     * The part-point vector is filled by FEnumPlaniElems_ExtractPartPnts, which returns a boolean.
     * Its entries are read back by Size, GetName and GetProg using an index below Size.
     */
    public static native long FEnumPlaniElems_TPartPntVect_New();
    public static native int FEnumPlaniElems_TPartPntVect_Size( long handle );
    public static native String FEnumPlaniElems_TPartPntVect_GetName( long handle, int index );
    public static native double FEnumPlaniElems_TPartPntVect_GetProg( long handle, int index );
    public static native boolean FEnumPlaniElems_ExtractPartPnts( long handle, long partPntVect );

    // OpzProfile
    public static native double OpzProfile_GetScalaDist( long handle );
    public static native double OpzProfile_GetScalaQuot( long handle );

    // Road
    public static native String Road_GetName( long handle );
    public static native double Road_GetStartProg( long handle );
    public static native double Road_GetEndProg( long handle );
    public static native boolean Road_IsSectionPresent( long handle );

    // TParamData
    public static native long TParamData_New();
    public static native void TParamData_Delete( long handle );
    /**
     * StartProg, EndProg and Step are independent doubles. Nothing here enforces a start below the
     * end or a non-zero step.
     */
    public static native void TParamData_SetStartProg( long handle, double value );
    public static native double TParamData_GetStartProg( long handle );
    public static native void TParamData_SetEndProg( long handle, double value );
    public static native double TParamData_GetEndProg( long handle );
    public static native void TParamData_SetStep( long handle, double value );
    public static native double TParamData_GetStep( long handle );
    public static native int TParamData_GetPntIndex( long handle );
    public static native void TParamData_SetPntIndex( long handle, int index );
    public static native int TParamData_GetRoadIndex( long handle );
    public static native void TParamData_SetRoadIndex( long handle, int index );
    public static native int TParamData_GetMode( long handle );
    public static native void TParamData_SetMode( long handle, int mode );
    /**
     * Part points are written as a whole vector through SetPartPnts and read back one by one, by
     * count and index.
     */
    public static native int TParamData_GetNumPartPnts( long handle );
    public static native String TParamData_GetPartPntName( long handle, int index );
    public static native double TParamData_GetPartPntProg( long handle, int index );
    public static native void TParamData_SetPartPnts( long handle, long partPntVect );

    // TPosData
    public static native long TPosData_New();
    public static native void TPosData_Delete( long handle );
    /**
     * Both position setters take a ModinePnt handle.
     */
    public static native void TPosData_SetGlobalPos( long handle, long modinePnt );
    public static native void TPosData_SetSectionPos( long handle, long modinePnt );
    public static native void TPosData_SetDiffProg( long handle, double value );

    // TIntersData
    public static native long TIntersData_New();
    /**
     * TIntersData has only New and Delete here; its handle is the kind passed to
     * ModinePnt_SetIntersData.
     */
    public static native void TIntersData_Delete( long handle );

    // TSectionData
    public static native long TSectionData_New();
    public static native void TSectionData_Delete( long handle );
    /**
     * A section data object carries a name and a progressive value. It is set from Java and handed
     * to ModinePnt_SetSectionData.
     */
    public static native void TSectionData_SetSectionName( long handle, String name );
    public static native void TSectionData_SetProg( long handle, double value );
}
