/*
 * Declares static native entry points only, grouped by the prefix before the first underscore.
 * Alongside these are prefix-less functions, such as the FControllo checks, that take a single
 * String or double and return an int without any self. Many report calls hand data back by filling
 * caller-supplied String, int, double, boolean or long arrays. Several of these are split into a
 * Step1 call returning an int and a Step2 call that fills arrays. ConvFileDist and ConvFileTaf
 * each pair a PointToFirstFiduc call with a GetNextPtFiduc call returning a long. VerificaToll and
 * VerificaTollDist each pair a _Size count with an index-taking _At accessor.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw5stct {

    public static native String CalcRighe45_VerNuPtTg5InAllRig(long self, int value, String caption);

    /**
     * Takes only a String and no self, so it depends on no native object.
     */
    public static native int ControlloEstMedia(String value);

    public static native boolean ConvFileDist_CaricaDatiInternet(long self, String baseUrl, String subUrl, String comment);

    public static native void ConvFileDist_ClearTempDist(long self);

    /**
     * Completa and CompletaInternet have identical signatures, so calling the wrong one still
     * compiles.
     */
    public static native void ConvFileDist_Completa(long self, long data, long scaleIni);

    public static native void ConvFileDist_CompletaInternet(long self, long data, long scaleIni);

    public static native void ConvFileDist_Delete(long self);

    public static native long ConvFileDist_GetNextPtFiduc(long self);

    public static native boolean ConvFileDist_LoadFromFile(long self, String path);

    public static native long ConvFileDist_New();

    public static native void ConvFileDist_PointToFirstFiduc(long self);

    public static native boolean ConvFileTaf_CaricaDatiInternet(long self, String baseUrl, String subUrl, boolean flag);

    public static native void ConvFileTaf_ClearTempTaf(long self);

    public static native long ConvFileTaf_GetNextPtFiduc(long self);

    /**
     * The two String arrays and three doubles are positional, so value1, value2 and value3 must be
     * passed in the order native code expects.
     */
    public static native boolean ConvFileTaf_LoadFromFile(long self, String path, String[] labels1, String[] labels2, double value1, double value2, double value3);

    public static native long ConvFileTaf_New();

    public static native void ConvFileTaf_PointToFirstFiduc(long self);

    public static native String CtsOutStr_GetWriteSpecRow45(long self);

    public static native double Distance_GetDist(long self);

    public static native double Distance_GetDistMax(long self);

    public static native double Distance_GetDistMin(long self);

    public static native String Distance_GetNome1(long self);

    public static native String Distance_GetNome2(long self);

    public static native double Distance_GetToll(long self);

    public static native int Distance_GetZona(long self);

    /**
     * Returns a double without any self, though it still takes a long data argument.
     */
    public static native double FCalcEstMedia(String value, long data);

    public static native int FControlloCharST(String value);

    public static native int FControlloComune(String value);

    public static native int FControlloFoglio(String value);

    public static native int FControlloMapp(String value);

    public static native int FControlloNome(String value);

    public static native int FControlloNome1(String value);

    public static native int FControlloNomePF8(String value);

    public static native int FControlloNota(String value);

    public static native int FControlloProt(String value);

    /**
     * The only FControllo check that takes a double rather than a String.
     */
    public static native int FControlloQuota(double value);

    public static native int FControlloTollAllineamentiStep1(long self);

    /**
     * Fills five caller-allocated arrays. JNI cannot resize a Java array, so each must already be
     * long enough for what native code writes; writing past the end raises
     * ArrayIndexOutOfBoundsException.
     */
    public static native void FControlloTollAllineamentiStep2(long self, int[] values, String[] nominativi, boolean[] allineamenti,
                                                              int[] aree, String[] tollGen);

    /**
     * dist is a long array, so native code can return long values through its elements as well as
     * read them.
     */
    public static native void FVerTollDist(long self, String[] pf1, long[] dist);

    public static native int FVerificaTipoAgg(String tipoAgg, int value);

    public static native void ListaDatiPF_CaricaPF(long self);

    public static native boolean ListaDatiPF_CercaPunto(long self, String value);

    public static native void ListaDatiPF_Delete(long self);

    public static native String ListaDatiPF_GetNameAt(long self, int index);

    public static native int ListaDatiPF_GetNoPoints(long self);

    public static native long ListaDatiPF_New();

    public static native void ListaDatiPF_SetVars(long self, long value, long unit, long flag);

    /**
     * Returns a whole String[] built on the native side, so, unlike the out-parameter calls, the
     * caller does not size it.
     */
    public static native String[] ListaVerticiPregeo_GetLista3(long self);

    public static native String[] ListaVerticiPregeo_GetLista4(long self);

    public static native String[] ListaVerticiPregeo_GetLista41(long self);

    public static native String[] ListaVerticiPregeo_GetVertex(long self);

    public static native long ListaVerticiPregeo_New();

    public static native void ListaVerticiPregeo_SetVars(long self, long multiFlag, long param0, long maxIndex);

    /**
     * Takes and returns a String with no self, so it needs no native object.
     */
    public static native String MyCryptExecute(String key);

    public static native void MyOriDataUpdate(long self, long oriData, String unknown);

    public static native double PFToll_GetDiff(long self);

    public static native double PFToll_GetDist(long self);

    public static native double PFToll_GetDistConf(long self);

    public static native double PFToll_GetDistMax(long self);

    public static native double PFToll_GetDistMin(long self);

    public static native int PFToll_GetInToll(long self);

    public static native String PFToll_GetLibretto(long self);

    public static native String PFToll_GetPF1(long self);

    public static native String PFToll_GetPF2(long self);

    public static native String PFToll_GetTaf(long self);

    public static native int PFToll_GetTipoZona(long self);

    public static native double PFToll_GetToll(long self);

    public static native String PtFiducDistCompl_GetDist(long self);

    public static native String PtFiducDistCompl_GetLibretto(long self);

    public static native String PtFiducDistCompl_GetNomePf1(long self);

    public static native String PtFiducDistCompl_GetNomePf2(long self);

    public static native String PtFiducDistCompl_GetSqm(long self);

    public static native long PtFiducDistCompl_New();

    public static native String PtFiduc_GetAllOr(long self);

    public static native int PtFiduc_GetAttendibP(long self);

    public static native int PtFiduc_GetAttendibQ(long self);

    public static native String PtFiduc_GetCausaAgg(long self);

    public static native String PtFiduc_GetCommentoP(long self);

    public static native String PtFiduc_GetCommentoQ(long self);

    public static native String PtFiduc_GetComune(long self);

    public static native String PtFiduc_GetDataAgg(long self);

    public static native double PtFiduc_GetEst(long self);

    public static native String PtFiduc_GetFiducOr(long self);

    public static native String PtFiduc_GetFoglio(long self);

    public static native String PtFiduc_GetFoglioOr(long self);

    public static native int PtFiduc_GetNPunto(long self);

    public static native double PtFiduc_GetNord(long self);

    public static native String PtFiduc_GetPart(long self);

    public static native double PtFiduc_GetQuota(long self);

    public static native void ReportDistDati_EraseData(long self, long flags);

    /**
     * Returns void and hands back all six results through the caller's arrays. Each array must be
     * allocated beforehand with enough elements.
     */
    public static native void ReportDistDati_GetData(long self, String[] labels, String[] labels2, int[] intValues, double[] doubleValues1, double[] doubleValues2, String[] labels3);

    /**
     * zone is a Java short, so an int must be cast before the call. The cast keeps only the low 16
     * bits, so 40000 becomes -25536.
     */
    public static native void ReportDistDati_SetCalcZoneType(long self, short zone);

    /**
     * Ten caller-allocated arrays are filled in one call. They sit in a fixed order, with four
     * double arrays in a row, so swapping two of them compiles silently.
     */
    public static native void ReportDistPF_GetData(long self, boolean[] flags, String[] labels1, String[] labels2, int[] intValues,
                                                   double[] doubleValues1, double[] doubleValues2, double[] doubleValues3, double[] doubleValues4, String[] labels3, String[] labels4);

    /**
     * The Load and Save Ini calls come in pairs with matching types: short for calc and zona, long
     * for scale. A value read with one call can be passed straight to its partner.
     */
    public static native short ReportDistPF_LoadCalcFromIni();

    public static native long ReportDistPF_LoadScaleFromIni();

    public static native short ReportDistPF_LoadZonaFromIni();

    public static native void ReportDistPF_SaveCalcToIni(short value);

    public static native void ReportDistPF_SaveScaleToIni(long value);

    public static native void ReportDistPF_SaveZonaToIni(short zone);

    /**
     * Mixes two shorts and a long after self, so int arguments need casts to short and are
     * truncated as in SetCalcZoneType.
     */
    public static native void ReportDistPF_SetCalcZoneOtherOpz(long self, short zone, short flag, long value);

    public static native boolean ReportDistSuperf_GetData(long self, long data, String[] names, double[] values, boolean[] flags);

    public static native void ReportDistSuperf_SetData(long self, long data, double value, boolean flag);

    /**
     * Takes no self. It works on the array of long handles and fills the names, values and flags
     * arrays supplied by the caller.
     */
    public static native boolean ReportObjDist_GetData(long[] handles, String[] names, double[] values, boolean[] flags);

    /**
     * Returns an int and can also return values through the caller's long array.
     */
    public static native int ReportSubObjRilTri_GetDataStep1(long self, long[] flags);

    public static native void ReportSubObjRilTri_GetDataStep2(long self, String[] labels1, boolean[] flags, String[] labels2, String[] labels3, String[] labels4,
                                                              String[] labels5, String[] labels6);

    public static native int ReportSubObjRil_GetDataStep1(long self, long[] flags);

    public static native void ReportSubObjRil_GetDataStep2(long self, String[] labels1, boolean[] flags, String[] labels2, String[] labels3, String[] labels4,
                                                           String[] labels5, String[] labels6);

    public static native int ReportTollDistStaz_GetDataStep1(long self);

    public static native void ReportTollDistStaz_GetDataStep2(long self, String[] labels1, String[] labels2);

    /**
     * Java passes index unchecked. ElDist_Size gives the count a caller can use to bound it.
     */
    public static native long VerificaTollDist_ElDist_At(long self, int index);

    public static native int VerificaTollDist_ElDist_Size(long self);

    /**
     * Two adjacent ints, so swapping value and flag compiles silently.
     */
    public static native void VerificaTollDist_ModTolleranza(long self, int value, int flag);

    public static native int VerificaToll_CoppiePF_Size(long self);

    public static native void VerificaToll_Delete(long self);

    /**
     * Three adjacent ints (value, flag1, flag2) whose order must match native code.
     */
    public static native void VerificaToll_GeneraElenco(long self, int value, int flag1, int flag2);

    public static native long VerificaToll_New();

    /**
     * Java passes index unchecked. PFToll_Size gives the count a caller can use to bound loops
     * over it.
     */
    public static native long VerificaToll_PFToll_At(long self, int index);

    public static native void VerificaToll_PFToll_Clear(long self);

    public static native int VerificaToll_PFToll_Size(long self);

    /**
     * All three settings are plain longs, so Java cannot catch arguments passed in the wrong
     * order.
     */
    public static native void VerificaToll_SetVars(long self, long code, long zonaCalc, long flag);
}
