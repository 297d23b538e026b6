/*
 * Declares native entry points for a volume computation and for reading its results through long
 * handles. CalcVolumi takes nine input handles, an int and a long array vcinfo, and returns void.
 * The CalcVolumi_ getters and CalcVolumi_Delete take a result handle vc. VcInfo_Create and
 * VcInfo_Delete bracket a second handle that the VcInfo_ getters read.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGc5uccl {
   public static native void CalcVolumi(long mcdo, long mpr, long dtic, long dati, long dazi, long codici, long geoid,  long params, int riporto, long []vcinfo);
   public static native void CalcVolumi_Delete(long vc);
   public static native double CalcVolumi_GetTotVolRipoDtt(long vc);
   public static native String CalcVolumi_GetFileName(long vc);
   public static native double CalcVolumi_GetTotAreaBaseDtt(long vc);
   public static native double CalcVolumi_GetTotAreaInclDtt(long vc);
   public static native double CalcVolumi_GetTotVolSterDtt(long vc);
   public static native String CalcVolumi_GetNomeFileCfr(long vc);
   
   
   public static native String GestCalcVolumi_GetNameDtmPrjTriOrg(long vc);

   
   public static native long VcInfo_Create();
   public static native void VcInfo_Delete(long vc);
   /**
    * The per-plane getters take a plane index nPiano as well as the handle, and the rest take only
    * the handle.
    */
   public static native String VcInfo_GetimName(long vc, int nPiano);
   public static native double VcInfo_Getim3Xpia(long vc, int nPiano);
   public static native double VcInfo_Getim3Ypia(long vc, int nPiano);
   public static native double VcInfo_Getim3Zpia(long vc, int nPiano);
   public static native double VcInfo_GethHeight(long vc);
   public static native double VcInfo_GetVolRip(long vc);
   public static native double VcInfo_GetVolSter(long vc);
   public static native double VcInfo_GetTotAreaBase(long vc);
   public static native double VcInfo_GetTotAreaIncl(long vc);
   public static native double VcInfo_GetKcoef(long vc);
   public static native boolean VcInfo_GetSterroEqRiporto(long vc);
   public static native short VcInfo_GetPlaneMode(long vc);
}
