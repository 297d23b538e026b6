/*
 * Declares the Java side of a native coordinate-conversion library. It has two enums that map
 * integer codes to vertical and horizontal projection kinds, and static native methods whose
 * bodies are not in Java. Native objects are reached through long handles. A creating call such as
 * ConvCoord_NewInstance, ProjData_New, EllipsoidData_New or DatumData_New returns a handle, later
 * calls take it as their first argument, and each of these has a Delete counterpart. Nothing here
 * checks a handle, a null or an array length before a native call runs.
 */
package lannebex.mercurio.wrapper;

/**
 * Holds only static members, so callers use it as a namespace and never need an instance.
 */
public class NativeLibGc2cogr {

   /**
    * Pairs each vertical projection kind with a fixed integer code: -1 for the not-valid kind and
    * 0 to 7 for the rest. The codes are distinct, so a code matches at most one constant.
    */
   public enum PrVertKind{
       eNotValidPrVert(-1),
       eGeoidPrVert(0),
       eControlloPrVert(1),
       eCalcoloPrVert(2),
       eEllissoidePrVert(3),
       eVertoPrVert(4),
       eGeoidEgm96PrVert(5),
       eGeoidEgm08PrVert(6),
       eGeoidTrentinoPrVert(7);
       /**
        * Set once by the constructor and read directly, with no getter.
        */
       public final int code;

       private PrVertKind(int code) { this.code = code; }

       /**
        * Scans values() in declaration order and returns the first constant whose code matches, or
        * null when none does. For example, fromCode(3) gives eEllissoidePrVert, fromCode(-1) gives
        * eNotValidPrVert rather than null, and fromCode(8) gives null. Callers therefore have to
        * handle null separately from the not-valid constant.
        */
       public static PrVertKind fromCode(int code){
          for  (PrVertKind value : PrVertKind.values()) {
              if (value.code == code) return value;
          }
          return null;
       }
    };
   /**
    * Same scheme as PrVertKind for horizontal projection kinds, with codes -1 and 0 to 4.
    */
   public enum PrHorizKind{
       eNotValidPrHoriz(-1),
       eMappaPrHoriz(0),
       eControlloPrHoriz(1),
       eCalcoloPrHoriz(2),
       ePregeoPrHoriz(3),
       eVertoPrHoriz(4);
    
       public final int code;

       private PrHorizKind(int code) { this.code = code; }

       /**
        * fromCode(4) returns eVertoPrHoriz and fromCode(5) returns null. values() builds a fresh
        * array on every call, so each lookup allocates.
        */
       public static PrHorizKind fromCode(int code){
          for  (PrHorizKind value : PrHorizKind.values()) {
              if (value.code == code) return value;
          }
          return null;
       }
    };
   
   /**
    * Angle helpers that take or return radians. Each name puts the unit of the input after From.
    */
   public static native String StrLatSesgFromRadi(double lat, int types);
   public static native String StrLonSesgFromRadi(double lon, int types);
   public static native String StrGradiFromRadi(double angle);
   public static native double AngRadiFromSesg(int d, int m, double s);
   /**
    * Returns void and takes a caller-allocated sesg array; the Java side sets no required length
    * for it.
    */
   public static native void AngSesgFromRadi(double angle, double sesg[]);
   public static native double AngSesdFromRadi(double as);
   public static native double AngRadiFromSesd(double as);
   
   /**
    * Returns a new handle built from el. The other ConvCoord_ calls take this handle as cvCoord or
    * conv, and ConvCoord_DeleteInstance takes it back.
    */
   public static native long   ConvCoord_NewInstance(long el);
   public static native void   ConvCoord_DeleteInstance(long cvCoord);
   /**
    * Takes two handles in the order src, then cvCoord, so swapping the arguments changes which
    * handle is passed as src.
    */
   public static native void   ConvCoord_CopyInstance(long src, long cvCoord);
   public static native boolean   ConvCoord_AreEqualTwoConvCo(long el, long el2);   
   public static native void   ConvCoord_SetNameConvCoord(long cvCoord, String name);
   public static native void   ConvCoord_SetConvFuncConfig(long cvCoord);
   public static native void   ConvCoord_SetCalcLibCmp(long cvCoord, boolean b);
   public static native boolean   ConvCoord_IsConvCoordReady(long cvCoord);
   public static native String   ConvCoord_GetNameConvCoord(long cvCoord);
   public static native void   ConvCoord_SetInIniVr(long cvCoord);
   public static native void   ConvCoord_SetInIniOr(long cvCoord);   
   public static native void   ConvCoord_SetCalcScalaEq1(long cvCoord, boolean tp);
   public static native boolean   ConvCoord_IsCalcScalaEq1(long cvCoord);
   public static native boolean   ConvCoord_LeggeDaFile(long cvCoord, String fileName);
   public static native boolean   ConvCoord_SalvainFile(long cvCoord, String fileName);
   /**
    * ConvCoord_SetVertoSystems takes two ints, and ConvCoord_SetVertoTypes takes an int array
    * whose length is not passed separately.
    */
   public static native void   ConvCoord_SetVertoSystems(long cvCoord, int n, int m);
   public static native void   ConvCoord_SetVertoTypes(long cvCoord, int []types);
   /**
    * Returns a long handle, the type that the ConvLocal_ methods take as their first argument.
    */
   public static native long   ConvCoord_GetConvLocal(long cvCoord);
   public static native void   ConvCoord_RipristinaTemp(long cvCoord);
   /**
    * pr is a caller-supplied String array, and the boolean result is the only status in the
    * signature. The Vr variant has the same parameter list.
    */
   public static native boolean   ConvCoord_SetTpProiezOr(long cvCoord, int tp, boolean bUseProjection, String []pr);
   public static native boolean   ConvCoord_SetTpProiezVr(long cvCoord, int tp, boolean bUseProjection, String []pr);
   /**
    * This method and ConvCoord_PlanAttToGrafGps have mirrored shapes: each takes the handle, four
    * doubles and a caller-allocated double array, and returns a boolean. Only this one adds a save
    * flag.
    */
   public static native boolean   ConvCoord_GrafGpsToPlanAtt(long cvCoord, double x, double y, double txt, double ayr, double []planAtt, boolean save);
   public static native boolean   ConvCoord_PlanAttToGrafGps(long cvCoord, double e, double n,  double scala, double an, double []grafGps);
   // project system
   public static native int    ConvCoord_GetFuso(long conv);
   public static native void ConvCoord_SetFuso(long conv, int fuso);
   public static native int  ConvCoord_GetGeoid(long conv);
   public static native void ConvCoord_SetGeoid(long conv, int geoid);
   public static native String  ConvCoord_GetProiezOrName(long conv);
   public static native String  ConvCoord_GetProiezVrName(long conv);
   public static native void ConvCoord_SetTpsGeoidData(long conv, String strGeoId, String strName, String strNomeFile);
   public static native boolean ConvCoord_IsInsideVertoGrid(long conv, double lat, double lon);
   public static native boolean ConvCoord_IsInsideVertoGeoidGrid(long conv, double lat, double lon);
   public static native int  ConvCoord_GetTpDtBaseGps(long conv);
   public static native void ConvCoord_SetTpDtBaseGps(long conv, int tp);
   /**
    * Return long handles, the type that ConvAltez_ and DatumConv_ methods take first.
    */
   public static native long ConvCoord_GetConvAltez(long conv);
   public static native long ConvCoord_GetConvDtBaseGps(long conv);
   public static native void ConvCoord_ForcePregeoProvTemp(long conv, String strProvCod,  String strProvName);
   public static native void ConvCoord_SetPregeoProvTemp(long conv, String strProvCod,  String strProvName );
   public static native void ConvCoord_SetLibMapGpsShift(long conv, double dx,  double dy);
   public static native  boolean ConvCoord_SetProjIdEtDatum(long conv, String strProj,  String strDatum);
   public static native long ConvCoord_GetNotify(long conv);
   /**
    * Despite the Get prefix, these two take only the handle and return void.
    */
   public static native void ConvCoord_GetDaIniOr(long conv);
   public static native void ConvCoord_GetDaIniVr(long conv);
   /**
    * Returns a new int array, unlike ConvCoord_SetVertoTypes, which takes one from the caller.
    */
   public static native int[] ConvCoord_GetVertoExtTypes(long conv);
   public static native int ConvCoord_GetTpProiezOr(long conv);
   public static native int ConvCoord_GetTpProiezVr(long conv);
   /**
    * Both of these return void and take a caller-supplied String array after the handle.
    */
   public static native void ConvCoord_GetProjIdEtDatum(long conv, String []geoids);
   public static native void ConvCoord_GetTpsGeoidData(long conv,  String []geoids);
   public static native int ConvCoord_GetVertoSourceSystem(long conv);
   public static native int ConvCoord_GetVertoDestSystem(long conv);
   public static native long ConvCoord_GetVerto(long conv);
    
   /**
    * Creates a projection record handle. The ProjData_ setters fill it, Add_ProjData and
    * Edit_ProjData take it, and ProjData_Delete takes it back.
    */
   public static native long ProjData_New();
   public static native String[] ProjData_GetDatumNames(long pro);
   public static native void ProjData_Delete(long pro);
   public static native String ProjData_GetName(long pro);
   public static native String ProjData_GetType(long pro);
   public static native String ProjData_GetRegion(long pro);
   public static native String ProjData_GetNotes(long pro);
   public static native double[] ProjData_GetParams(long pro);
   public static native void ProjData_SetName(long pro, String name);
   public static native void ProjData_SetNotes(long pro, String notes);
   public static native void ProjData_SetId(long pro, String id);
   public static native void ProjData_SetType(long pro, String type);
   public static native void ProjData_SetRegion(long pro, String region);
   /**
    * nParam is passed apart from params, and nothing on the Java side ties it to params.length.
    */
   public static native void ProjData_SetParams(long pro, int nParam, double[] params);
   public static native void ProjData_SetDatumName(long pro, String datum);

   public static native String[] UserProj_GetAllNames();
   /**
    * Del_ProjData names an entry by string, Add_ProjData takes a record handle, and Edit_ProjData
    * takes both the old name and the new record. Each returns a boolean.
    */
   public static native boolean Del_ProjData(String name);   
   public static native boolean Add_ProjData(long pro);   
   public static native boolean Edit_ProjData(String  oldName, long pro);   

   
   /**
    * Same create, set, register and delete pattern as ProjData, for ellipsoids described by the
    * values read and written through the A and 1f accessors.
    */
   public static native long EllipsoidData_New();
   public static native void EllipsoidData_Delete(long ell);
   public static native String EllipsoidData_GetName(long ell);
   public static native String EllipsoidData_GetNotes(long ell);
   public static native double EllipsoidData_GetA(long ell);
   public static native double EllipsoidData_Get1f(long ell);
   public static native void EllipsoidData_SetName(long ell, String name);
   public static native void EllipsoidData_SetNotes(long ell, String notes);
   public static native void EllipsoidData_SetA(long ell, double a);
   public static native void EllipsoidData_Set1f(long ell, double _1f);

   /**
    * The ellipsoid registry mirrors the projection one, with names for deletes and edits and
    * handles for adds and edits.
    */
   public static native String[] UserEllipsoid_GetAllNames();
   public static native boolean Del_EllipsoidData(String name);   
   public static native boolean Add_EllipsoidData(long pro);   
   public static native boolean Edit_EllipsoidData(String name, long pro);   
   
   /**
    * Same pattern for datums. A record carries a name, notes, an ellipsoid name, three rotations,
    * a scale and three offsets, and each has its own getter and setter.
    */
   public static native long DatumData_New();
   public static native void DatumData_Delete(long datum);
   public static native String DatumData_GetName(long pro);
   public static native String DatumData_GetEllipsoidName(long pro);
   public static native String DatumData_GetNotes(long pro);
   
   public static native double DatumData_GetRotX(long pro);
   public static native double DatumData_GetRotY(long pro);
   public static native double DatumData_GetRotZ(long pro);
   public static native double DatumData_GetScale(long pro);
   public static native double DatumData_GetOffX(long pro);
   public static native double DatumData_GetOffY(long pro);
   public static native double DatumData_GetOffZ(long pro);
   public static native void DatumData_SetName(long pro, String name);
   public static native void DatumData_SetNotes(long pro, String notes);
   public static native void DatumData_SetEllipsoidName(long pro, String ell);

   
   public static native void DatumData_SetRotX(long pro, double rotx);
   public static native void DatumData_SetRotY(long pro, double roty);
   public static native void DatumData_SetRotZ(long pro, double rotz);
   public static native void DatumData_SetScale(long pro, double scale);

   public static native void DatumData_SetOffX(long pro, double offx);
   public static native void DatumData_SetOffY(long pro, double offy);
   public static native void DatumData_SetOffZ(long pro, double offz);
   
   public static native boolean Add_DatumData(long pro);   
   public static native boolean Edit_DatumData(String oldName, long pro);   
   public static native boolean Del_DatumData(String nom);
   public static native String[] UserDatum_GetAllNames();
   /**
    * el here has the long type that ConvCoord_GetConvAltez returns, and all parameters after it
    * are doubles except the int projection type.
    */
   public static native void ConvAltez_SetCoeffAltezza(long el, double dSeaLevelWatts, double fOffset_Q, double fScale_k);
   public static native void ConvAltez_SetTpProiezPlaEx(long el, int m_eTpProiezPla , double cMeridiana, double latProiezPla, double scaleCoeff, double bProjectionOff, double hWgs);
   /**
    * Every ConvLocal_ call takes the handle first. The setters take ints and doubles, and the
    * getters return single doubles.
    */
   public static native void ConvLocal_SetCoeffLatLon(long el, double Kt_ , double a_ , double b_ , double c_ , double d_ , double e_ );
   public static native void ConvLocal_SetTpProiezPlaEx(long el, int tp, double param1, double param2, double param3, double param4, double param5);
   public static native double ConvLocal_GetScala(long el);
   public static native double ConvLocal_GetAngRot(long el);
   public static native double ConvLocal_GetMxScart(long el);
   public static native double ConvLocal_GetMnScart(long el);
   /**
    * Returns void and takes a caller-allocated lat array after the handle.
    */
   public static native void ConvLocal_GetOriginLatLon(long el, double []lat);
   
   /**
    * Ellissoide_NewInstance takes no arguments. Both conversions below take its handle, three
    * doubles and a caller array, and return a boolean.
    */
   public static native void Ellissoide_DeleteInstance(long ell);
   public static native long  Ellissoide_NewInstance();
   public static native boolean Ellissoide_GeocToGraf(long ell, double e, double n, double h, double xyz[]);
   public static native boolean Ellissoide_GrafToGeoc(long ell, double x, double y, double z, double geoc[]);

   public static native String GetWgsDatumName();
   public static native String[] GetDatumCollect();
   public static native String[] GetEllipsoidNames();

   /**
    * Returns a boolean and takes a caller-allocated array d after the handle.
    */
   public static native boolean DatumConv_GetCoeff(long datum, double []d);
   public static native void DatumConv_SetNome(long datum, String nome);
   public static native String DatumConv_GetNome(long datum);
   /**
    * The FromStd and ToStd setters take the same seven values in the same order: three offsets,
    * three rotations, then scale.
    */
   public static native void DatumConv_SetCoeffFromStd(long datum, double offx, double offy, double offz, double rotx, double roty, double rotz, double scale);
   public static native void DatumConv_SetCoeffToStd(long datum, double offx, double offy, double offz, double rotx, double roty, double rotz, double scale);
   
   /**
    * The geoid catalogue is indexed by region, then by country within that region, then by geoid
    * within that country. The lookup calls below take the same index sequence.
    */
   public static native boolean AvailGeoidM_DecompressAndAddGeoid(int nRegion, int nCountry, int nGeoid);
   public static native String[] AvailGeoidM_GetRegionNames();
   
   public static native int AvailGeoidM_GetNuCountrydByRegion(int n);
   public static native String[] AvailGeoidM_GetCountryNameByRegion (int n);
   public static native int AvailGeoidM_GetNuGeoidByCountry(int nRegion, int nCountry);
   public static native String[] AvailGeoidM_GetGeoidNameByCountry(int nRegion, int nCountry);
   public static native String[] AvailGeoidM_GetDownloadDataByGeoid(int nRegion, int nCountry, int nGeoid);

   /**
    * Takes five parallel String arrays. TpsProjM_SaveActiveGeoids takes five in the same
    * positions, so the arrays are matched by position.
    */
   public static native void TpsProjM_GetActiveGeoids(String[] geoId, String[] geoName, String[] geoNomeFile, String[] geoRegione, String[] geoSaveName);
   public static native void TpsProjM_SaveActiveGeoids(String[] geoId, String[] geoName, String[] geoNomeFile, String[] regioneName, String[] geoSaveName);
   /**
    * The project variants use the same positional scheme with two arrays.
    */
   public static native void TpsProjM_GetActiveProjects(String []geoId, String[] geoName);
   public static native void TpsProjM_SaveActiveProjects(String []geoId, String[] geoName);
   /**
    * Returns a handle that the DeletePreDefProject, GetNumPreDefProject, GetPreDefProjectNuVect
    * and GetPreDefProject calls take as pro.
    */
   public static native long TpsProjM_NewPreDefProject(String name);
   public static native void TpsProjM_DeletePreDefProject(long pro);
   public static native int TpsProjM_GetNumPreDefProject(long pro);
   public static native int TpsProjM_GetPreDefProjectNuVect(long pro, int iV);
   /**
    * Takes an index iV and a caller-created StructTpsProjSys object, and returns void.
    */
   public static native void TpsProjM_GetPreDefProject(long pro, int iV, StructTpsProjSys ast);
   public static native String[] TpsProjM_GetRegionCollect();
   public static native String TpsProjM_GetTpsProjNameFromId(String id);

   /**
    * Added is a boolean array passed alongside the id, while the names come back as a new String
    * array.
    */
   public static native String[] TpsProjM_GetTpsDatumsOfProj(String id, boolean []Added);
   public static native String[] TpsProjM_GetDatumCollect();
   public static native int TpsProjM_GetNuActiveGeoids();
   public static native int TpsProjM_GetNuActiveProjects();
   public static native boolean TpsProjM_IsValidGeoObjectName(String nm);
   /**
    * The three Find calls share one signature, a name plus two flags, and each returns a long
    * handle.
    */
   public static native long TpsProjM_FindEllipsoid(String name, boolean bUsa, boolean bGrs67db);
   public static native long TpsProjM_FindDatum(String name, boolean bUsa, boolean bGrs67db);
   public static native long TpsProjM_FindProj(String name, boolean bUsa, boolean bGrs67db);

   /**
    * Takes a handle and a caller int array, and returns void.
    */
   public static native void Verto_GetNumGridForTypes(long pro, int [] types);
}
