/*
 * Declares JNI bindings for a native coordinate-conversion library: int codes, static native
 * methods that take a native handle as a long, and angle helpers that take none. NewInstance calls
 * return a long, and later calls take such a long as addr. Many getters, such as
 * ConvCoord_GetLibMap or LibMap_GetEllAt, also return longs, so one call's result can be passed as
 * another call's addr. The class keeps no Java state of its own, and any call throws
 * UnsatisfiedLinkError unless a library providing it has been loaded.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw2cogr {
    /**
     * Seven consecutive codes from 0 to 6, so a caller can range-check an int against 0..6 before
     * passing it on.
     */
    public static final int CC_TPPR_VR_LQU = 0;
    public static final int CC_TPPR_VR_LGE = 1;
    public static final int CC_TPPR_VR_AEL = 2;
    public static final int CC_TPPR_VR_LQA = 3;
    public static final int CC_TPPR_VR_VER = 4;
    public static final int CC_TPPR_VR_GTR = 5;
    public static final int CC_TPPR_VR_G08 = 6;

    /**
     * Five consecutive codes from 0 to 4; they reuse the values of the group above, so an int
     * alone does not show which group it belongs to.
     */
    public static final int CC_TPPR_OR_LOR = 0;
    public static final int CC_TPPR_OR_LCA = 1;
    public static final int CC_TPPR_OR_MAP = 2;
    public static final int CC_TPPR_OR_PRE = 3;
    public static final int CC_TPPR_OR_VER = 4;

    /**
     * Several names share a value: ALT_PIA, ALT_STE and PLA_STE are all 1, ALT_NULL and PLA_NULL
     * are -1, and ALT_MED, ALT_TPC and PLA_TPC are 0, so a switch on the int cannot tell them
     * apart and two of them cannot both be case labels.
     */
    public static final int CC_TPTR_ALT_PIA = 1;
    public static final int CC_TPTR_ALT_STE = 1;
    public static final int CC_TPTR_PLA_STE = 1;
    public static final int CC_TPTR_ALT_NULL = -1;
    public static final int CC_TPTR_PLA_NULL = -1;
    public static final int CC_TPTR_ALT_MED = 0;
    public static final int CC_TPTR_ALT_TPC = 0;
    public static final int CC_TPTR_PLA_TPC = 0;

    // In all bindings below, addr is the address of the native instance; array arguments receive the results.

    public static native void DatumConv_SetCoeffFromStd(long addr, final double ax, final double bx, final double cx, final double ay, final double by, final double cy, final double sc);
    /**
     * Takes the same seven doubles, in the same order, as DatumConv_SetCoeffFromStd;
     * DatumConv_GetCoeff returns a boolean and fills out, and nothing on the Java side fixes the
     * length out needs.
     */
    public static native void DatumConv_SetCoeffToStd(long addr, final double ax, final double bx, final double cx, final double ay, final double by, final double cy, final double sc);
    public static native boolean DatumConv_GetCoeff(long addr, double[] out);

    /**
     * Takes no source handle, unlike ConvCoord_NewInstance, ConvAltez_NewInstance and
     * ConvLocal_NewInstance, which each take one.
     */
    public static native long Ellissoide_NewInstance();
    public static native void Ellissoide_DeleteInstance(long addr);
    /**
     * The two conversions mirror each other: one takes lat_rd, lon_rd, alt_m and the other x, y,
     * z, and both return a boolean while writing results into out.
     */
    public static native boolean Ellissoide_GeocToGraf(long addr, double lat_rd, double lon_rd, double alt_m, double[] out);
    public static native boolean Ellissoide_GrafToGeoc(long addr, double x, double y, double z, double[] out);

    public static native String Proiezioni_GetNome(long addr);
    /**
     * A final array parameter only stops the reference from being reassigned; native code can
     * still write its elements, which is how out carries results back.
     */
    public static native void Proiezioni_GetGrafOrigine(long addr, final double[] out);
    public static native void Proiezioni_SetGrafOrigine(long addr, final double cx, final double cy);

    public static native long LibMap_AddDat(long addr, int id1, int id2);
    public static native void LibMap_SetUtmWGS84World(long addr);
    public static native void LibMap_SetUtmWGS84Italy(long addr);
    /**
     * Each Get...ArSize gives the bound for the matching Get...At index, and the lookups nest:
     * GetEllAt and GetSigAt take one index, GetProAt adds a second index under a sigla, and
     * GetDatAt adds a third under a sigla and projection.
     */
    public static native int LibMap_GetEllArSize(long addr);
    public static native long LibMap_GetEllAt(long addr, int nInd);
    public static native int LibMap_GetSigArSize(long addr);
    public static native long LibMap_GetSigAt(long addr, int nInd);
    public static native int LibMap_GetProArSize(long addr, final int nIndSigla);
    public static native long LibMap_GetProAt(long addr, final int nIndSigla, final int nIndEllis);
    public static native int LibMap_GetDatArSize(long addr, final int nIndSigla, final int nIndProie);
    public static native long LibMap_GetDatAt(long addr, final int nIndSigla, final int nIndProie, final int nIndDatum);
    /**
     * nNewFuso is a short, while ConvCoord_GetFuso and ConvCoord_SetFuso use int, so a caller
     * holding an int must cast and keeps only the low 16 bits; for example, 65537 becomes 1.
     */
    public static native void LibMap_SalvaArchivio(long addr, short nNewFuso);

    public static native String SistGeoid_GetNome(long addr);
    public static native long SistGeoid_GetEllissoide(long addr);

    public static native String DatumConv_GetNome(long addr);
    public static native void DatumConv_GetGrafOrigine(long addr, final double[] out);
    public static native void DatumConv_SetGrafOrigine(long addr, final double cx, final double cy);
    public static native void DatumConv_SetNome(long addr, String sNome);

    /**
     * Takes two handles, addr and orig, the same shape as ConvCoord_CopyInstance.
     */
    public static native long ConvCoord_NewInstance(long addr, long orig);
    public static native void ConvCoord_DeleteInstance(long addr);

    public static native boolean ConvCoord_LeggeDaFile(long addr, String sNomFile);
    public static native boolean ConvCoord_SalvainFile(long addr, String sNomFile);

    public static native int ConvCoord_GetTpProiezOr(long addr);
    /**
     * Each Tp and Dlg setter for Or and Vr takes an int tp plus a String array and returns a
     * boolean, while the matching getter returns just the int.
     */
    public static native boolean ConvCoord_SetTpProiezOr(long addr, final int tp, final String[] val);

    public static native int ConvCoord_GetTpProiezVr(long addr);
    public static native boolean ConvCoord_SetTpProiezVr(long addr, final int tp, final String[] val);

    /**
     * ConvAltez and ConvLocal handles travel as plain longs, so nothing on the Java side checks
     * that the long given to SetConvAltez or SetConvLocal came from the matching NewInstance or
     * getter.
     */
    public static native long ConvCoord_GetConvAltez(long addr);
    public static native void ConvCoord_SetConvAltez(long addr, long altez);
    public static native long ConvCoord_GetConvLocal(long addr);
    public static native void ConvCoord_SetConvLocal(long addr, long altez);

    /**
     * Both conversions take the same four scalar inputs and fill out; only this direction has the
     * extra bCalcClHRif flag, and Press being non-final changes nothing for callers.
     */
    public static native boolean ConvCoord_GrafGpsToPlanAtt(long addr, final double LatGrd, final double LonGrd, final double AltMs, double Press, final double[] out, final boolean bCalcClHRif);
    public static native boolean ConvCoord_PlanAttToGrafGps(long addr, final double LatSex, final double LonSex, final double AltMs, double Press, final double[] out);

    public static native long ConvCoord_GetCalcEgm96(long addr);
    public static native int ConvCoord_GetFuso(long addr);
    public static native void ConvCoord_SetFuso(long addr, final int nFuso);
    public static native int ConvCoord_GetTpDtBaseGps(long addr);
    public static native void ConvCoord_SetTpDtBaseGps(long addr, final int nVal);
    public static native long ConvCoord_GetConvDtBaseGps(long addr);
    public static native void ConvCoord_CopyInstance(long addr, long orig);
    public static native boolean ConvCoord_IsConvCoordReady(long addr);

    public static native long ConvCoord_GetCloudItem(long addr);

    public static native int ConvCoord_GetGeoid(long addr);
    public static native void ConvCoord_SetGeoid(long addr, final int iGeoid);

    public static native int ConvCoord_GetDlgProiezOr(long addr);
    public static native boolean ConvCoord_SetDlgProiezOr(long addr, final int tp, final String[] val);
    public static native int ConvCoord_GetDlgProiezVr(long addr);
    public static native boolean ConvCoord_SetDlgProiezVr(long addr, final int tp, final String[] val);

    public static native void ConvCoord_SetPregeoProvTemp(long addr, final String sProvincia, final String sDescriz);
    public static native void ConvCoord_RipristinaTemp(long addr);

    public static native void ConvCoord_ForcePregeoProvTemp(long addr, String sProv, String sDescriz);

    /**
     * Both checks take a lat, lon pair and answer with a boolean, with no output array.
     */
    public static native boolean ConvCoord_IsInsideVertoGrid(long addr, double lat, double lon);
    public static native boolean ConvCoord_IsInsideVertoGeoidGrid(long addr, double lat, double lon);

    public static native long ConvCoord_GetVerto(long addr);

    public static native long ConvCoord_GetLibMap(long addr);

    /**
     * The setter takes the three indexes as separate ints and returns a boolean, while
     * GetLibMapIndex writes them into the caller's int array, so that array needs room for every
     * value the native side writes.
     */
    public static native boolean ConvCoord_SetLibMapIndex(long addr, int nIndSigla, int nIndEllis, int nIndProie);
    public static native void ConvCoord_GetLibMapIndex(long addr, int[] indexes);

    public static native int ConvCoord_GetVertoSourceSystem(long addr);
    public static native int ConvCoord_GetVertoDestSystem(long addr);
    public static native void ConvCoord_SetVertoSystems(long addr, int nSystemFrom, int nSystemTo);

    /**
     * Returns a new array from native code, unlike most getters here, which fill an array the
     * caller passes in; SetVertoTypes takes an int array back in the same form.
     */
    public static native int[] ConvCoord_GetVertoExtTypes(long addr);
    public static native void ConvCoord_SetVertoTypes(long addr, int[] nExtTypes);

    /**
     * Fills numGridForTypes, which the caller allocates; the Java side sets no length for it.
     */
    public static native void Verto_GetNumGridForTypes(long addr, int[] numGridForTypes);

    public static native boolean CalcEgm96_InterpolaRad(long addr, double latRd, double lonRd, double[] out);

    /**
     * Takes only a source handle orig and no addr, unlike ConvCoord_NewInstance.
     */
    public static native long ConvAltez_NewInstance(long orig);
    public static native void ConvAltez_DeleteInstance(long addr);
    public static native int ConvAltez_GetTpCalcPt(long addr);
    public static native void ConvAltez_SetTpCalcPt(long addr, int tp);
    public static native void ConvAltez_SetCoeffAltezza(long addr, double coeff1, double coeff2, double coeff3);
    /**
     * Takes tp plus five doubles, the same shape as ConvLocal_SetTpProiezPlaEx;
     * ConvAltez_GetDatiProiezPlaEx fills out.
     */
    public static native void ConvAltez_SetTpProiezPlaEx(long addr, int tp, double val1, double val2, double val3, double val4, double val5);
    public static native void ConvAltez_GetDatiProiezPlaEx(long addr, double[] out);

    public static native long ConvLocal_NewInstance(long orig);
    public static native void ConvLocal_DeleteInstance(long addr);
    public static native double ConvLocal_GetAngRot(long addr);
    public static native double ConvLocal_GetMnScart(long addr);
    public static native double ConvLocal_GetMxScart(long addr);
    public static native double ConvLocal_GetScala(long addr);
    public static native void ConvLocal_GetOriginLatLon(long addr, double[] out);
    public static native void ConvLocal_SetCoeffLatLon(long addr, double coeff1, double coeff2, double coeff3, double coeff4, double coeff5, double coeff6);
    public static native void ConvLocal_SetTpProiezPlaEx(long addr, int tp, double val1, double val2, double val3, double val4, double val5);

    /**
     * The angle helpers take no handle; this one fills out, while the others return their result
     * directly.
     */
    public static native void AngSesgFromRadi(double rTetaRd, double[] out);

    /**
     * nGradi and nMinuti are whole ints, so only rSecondi can carry a fraction; AngSesdFromSesg
     * takes the same three arguments.
     */
    public static native double AngRadiFromSesg(final int nGradi, final int nMinuti, final double rSecondi);

    public static native double AngRadiFromNmea(final double rTetaNmea);
    public static native double AngRadiFromSesd(final double rSesdGdQuote);
    public static native double AngSesdFromSesg(final int nGradi, final int nMinuti, final double rSecondi);

    /**
     * The three Str...FromRadi calls share one signature, an angle plus an int nPrecGdQt passed
     * straight to native code, and differ only by name.
     */
    public static native String StrLatSesgFromRadi(final double rTetaRd, final int nPrecGdQt);
    public static native String StrLonSesgFromRadi(final double rTetaRd, final int nPrecGdQt);
    public static native String StrAngSesgFromRadi(final double rTetaRd, final int nPrecGdQt);

    public static native String StrGradiFromRadi(final double rRadianti);
}
