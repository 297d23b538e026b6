/*
 * Declares the Java side of a JNI bridge in which every member is a static native method, so each
 * call runs code outside Java and returns a primitive, a String or an opaque long. Methods are
 * grouped by a shared name prefix. Most take a long first argument, named ptr, that picks the
 * native object the call works on. Calls that return a long hand back further values of the same
 * kind for later calls. The class keeps no Java state, so everything a caller sets through one
 * method and reads through another lives on the native side.
 */
package lannebex.mercurio.wrapper;

/**
 * The class has no fields and only the implicit default constructor, so it is used purely through
 * its static methods. A call throws UnsatisfiedLinkError if no native implementation has been
 * bound for that method.
 */
public class NativeLibGmw5ucsa {

    /**
     * The long arguments carry no type in Java, so the compiler cannot catch a value from one
     * prefix being passed where another is expected. Argument order is the only contract.
     */
    public static native boolean AcquisPiccEx_AccettaPtPicc(long ptr, long arg1, long arg2, long arg3, int arg4, boolean arg5);
    public static native void AcquisPiccEx_AnnullaEntGrPicc(long ptr);
    /**
     * The garbage collector never reclaims native memory, so whatever ptr refers to lives on until
     * native code releases it. Nothing in Java marks a long as no longer usable.
     */
    public static native void AcquisPiccEx_Delete(long ptr);
    public static native double AcquisPiccEx_GetAngAttToNord(long ptr);
    public static native double AcquisPiccEx_GetAngAttToPic(long ptr);
    public static native double AcquisPiccEx_GetAngDiffToNord(long ptr);
    public static native double AcquisPiccEx_GetAngNordToPic(long ptr);
    public static native double AcquisPiccEx_GetAngPicToNord(long ptr);
    public static native double AcquisPiccEx_GetCoordX(long ptr);
    public static native double AcquisPiccEx_GetCoordY(long ptr);
    public static native double AcquisPiccEx_GetCoordZ(long ptr);
    public static native double AcquisPiccEx_GetDsLinRif(long ptr);
    public static native double AcquisPiccEx_GetDsOrPPic(long ptr);
    public static native double AcquisPiccEx_GetDsPrpRif(long ptr);
    public static native double AcquisPiccEx_GetDsVrPPic(long ptr);
    public static native String AcquisPiccEx_GetNomePPic(long ptr);
    public static native int AcquisPiccEx_GetPpInToll(long ptr);
    public static native int AcquisPiccEx_GetTipoSound(long ptr);
    /**
     * The method returns void but takes a second long, so any result reaches the caller only
     * through the native object that codeData addresses, not as a Java value.
     */
    public static native void AcquisPiccEx_GetTmpCodeData(long ptr, long codeData);
    public static native int AcquisPiccEx_GetTypeImage(long ptr);
    public static native double AcquisPiccEx_GetXPntRot(long ptr);
    public static native double AcquisPiccEx_GetYPntRot(long ptr);
    public static native boolean AcquisPiccEx_InitRifPerPicc(long ptr, long arg1);
    public static native void AcquisPiccEx_Inizializza(long ptr);
    public static native void AcquisPiccEx_SelezPtPicc(long ptr, long arg1, long arg2, int arg3, boolean arg4);
    public static native void AcquisPiccEx_SetNewDatiSat(long ptr, long datiSat);
    /**
     * It mirrors GetTmpCodeData, and both pass codeData as a raw long rather than as a Java
     * object.
     */
    public static native void AcquisPiccEx_SetTmpCodeData(long ptr, long codeData);
    public static native void AcquisPiccEx_SetUseCompass(long ptr, boolean useCompass);
    public static native boolean AcquisPiccEx_VerificaPtPicch(long ptr, long arg1);
    public static native boolean AcquisPiccEx_ZoomPtPicch(long ptr, long arg1, long arg2, long arg3, boolean arg4, boolean arg5);
    /**
     * It takes no arguments and returns a long. That value is all Java keeps of the native state
     * it refers to, so dropping it leaves that state unreachable from Java.
     */
    public static native long AcquisPiccEx_New();

    /**
     * The three Calcola methods return an int and their Completa counterparts return a boolean.
     * Java attaches no meaning to either, so what the values mean is defined only by the native
     * side.
     */
    public static native int AcquisPtEx_CalcolaAcq1Linea(long ptr, long arg1);
    public static native int AcquisPtEx_CalcolaAcq2Linee(long ptr, long arg1);
    public static native int AcquisPtEx_CalcolaAcqTriang(long ptr, long arg1);
    public static native boolean AcquisPtEx_CompletaAcq1Linea(long ptr, long arg1);
    public static native boolean AcquisPtEx_CompletaAcq2Linee(long ptr, long arg1);
    /**
     * Unlike the other two Completa methods, this one takes two extra ints beyond ptr and arg1.
     */
    public static native boolean AcquisPtEx_CompletaAcqTriang(long ptr, long arg1, int arg2, int arg3);
    /**
     * The four doubles are passed by value, so the native side cannot change them for the caller.
     */
    public static native void AcquisPtEx_AggiungeDistTriang(long ptr, long arg1, double arg2, double arg3, double arg4, double arg5);
    public static native void AcquisPtEx_AggiungePtLine(long ptr);
    public static native void AcquisPtEx_Delete(long ptr);
    public static native void AcquisPtEx_EliminaUltimoPt(long ptr);
    public static native double AcquisPtEx_GetAlt(long ptr);
    public static native double AcquisPtEx_GetCoordX(long ptr);
    public static native double AcquisPtEx_GetCoordY(long ptr);
    public static native double AcquisPtEx_GetCoordZ(long ptr);
    public static native double AcquisPtEx_GetDistPer(long ptr);
    public static native double AcquisPtEx_GetGdop(long ptr);
    public static native double AcquisPtEx_GetHPosRms(long ptr);
    public static native int AcquisPtEx_GetImageType(long ptr);
    public static native double AcquisPtEx_GetLat(long ptr);
    public static native double AcquisPtEx_GetLon(long ptr);
    public static native String AcquisPtEx_GetNomiAll1PerLine(long ptr);
    public static native String AcquisPtEx_GetNomiAll2PerLine(long ptr);
    public static native int AcquisPtEx_GetNuEpoc(long ptr);
    public static native int AcquisPtEx_GetNuGloUsed(long ptr);
    public static native int AcquisPtEx_GetNuGpsUsed(long ptr);
    public static native int AcquisPtEx_GetNuPtLine(long ptr);
    public static native int AcquisPtEx_GetNuPtTria(long ptr);
    public static native double AcquisPtEx_GetPdop(long ptr);
    public static native int AcquisPtEx_GetPtTriaCreati(long ptr);
    public static native int AcquisPtEx_GetTipoSound(long ptr);
    public static native double AcquisPtEx_GetVPosRms(long ptr);
    public static native void AcquisPtEx_Inizializza(long ptr);
    public static native long AcquisPtEx_New();
    /**
     * It takes no ptr, so it can only act on native state common to every caller rather than on
     * one object.
     */
    public static native void AcquisPtEx_ResetSelezCalcPnt();
    public static native void AcquisPtEx_Resume(long ptr);
    public static native void AcquisPtEx_SetNewDatiSat(long ptr, long datiSat);
    public static native void AcquisPtEx_SetPtLineCreati(long ptr, boolean created);
    public static native void AcquisPtEx_Suspend(long ptr);
    public static native void AcquisPtEx_ZoomWindowPtLineare(long ptr, long arg1, long arg2);
    public static native void AcquisPtEx_ZoomWindowPtTriang(long ptr, long arg1);
    public static native void AcquisPtEx_AnnullaAcq1Linea(long ptr, long arg1);
    public static native void AcquisPtEx_AnnullaAcq2Linee(long ptr, long arg1);
    public static native void AcquisPtEx_AnnullaAcqTriang(long ptr, long arg1);
    public static native boolean AcquisPtEx_IsPtLineCreati(long ptr);
    /**
     * It returns a long rather than a number to read, so the result is a further native value to
     * pass to other native calls.
     */
    public static native long AcquisPtEx_GetProtocolGps(long ptr);
    public static native void AcquisPtEx_AnnullaAcqRiga5DaLine(long ptr);
    public static native double AcquisPtEx_GetTimeTra(long ptr);
    public static native void AcquisPtEx_AzzeraContatori(long ptr, long arg1);
    /**
     * It returns void with a long argument, so whatever it produces is left in the native object
     * that arg1 addresses.
     */
    public static native void AcquisPtEx_GetValidPunGpsName(long ptr, long arg1);
    public static native boolean AcquisPtEx_AcquisisciDett(long ptr, long arg1);
    public static native boolean AcquisPtEx_VerificaSatDett(long ptr, long arg1, long arg2, boolean arg3);
    /**
     * A Java String crosses as a reference, so passing null here hands native code a null
     * reference rather than an empty string.
     */
    public static native boolean AcquisPtEx_CalcAcqRiga5DaLine(long ptr, double arg1, double arg2, String arg3, boolean arg4, long arg5);

    /**
     * Each method in this group takes only ptr and passes nothing else in, so every reading
     * depends solely on the native object selected.
     */
    public static native double AcquisBase_GetGdop(long ptr);
    public static native double AcquisBase_GetPdop(long ptr);
    public static native double AcquisBase_GetHPosRms(long ptr);
    public static native double AcquisBase_GetVPosRms(long ptr);
    public static native int AcquisBase_GetNuGloUsed(long ptr);
    public static native int AcquisBase_GetNuGpsUsed(long ptr);
    public static native int AcquisBase_GetRicMemAvail(long ptr);
    public static native int AcquisBase_GetSoluz(long ptr);
    public static native boolean AcquisBase_GetEpochRicv(long ptr);
    public static native double AcquisBase_GetCoordX(long ptr);
    public static native double AcquisBase_GetCoordY(long ptr);
    public static native double AcquisBase_GetCoordZ(long ptr);
    public static native double AcquisBase_GetAltAntenEff(long ptr);
    public static native double AcquisBase_GetLat(long ptr);
    public static native double AcquisBase_GetLon(long ptr);
    public static native double AcquisBase_GetAlt(long ptr);
    public static native boolean AcquisBase_IsLimitRtkAccOk(long ptr);
    public static native double AcquisBase_GetBubble(long ptr);
    public static native double AcquisBase_GetBubblePitchDist(long ptr);
    public static native double AcquisBase_GetBubbleRollDist(long ptr);

    /**
     * GetDataArSize and GetDataAt together give indexed access. Java does no bounds check on the
     * int index, so keeping it below the size returned is up to the caller and the native code.
     */
    public static native long NomiCoordStaGps_NewInstance();
    public static native void NomiCoordStaGps_DeleteInstance(long ptr);
    public static native int NomiCoordStaGps_GetDataArSize(long ptr);
    public static native long NomiCoordStaGps_GetDataAt(long ptr, int index);
    /**
     * It returns a long instead of storing data passed from Java, so any values for the new entry
     * must be written through that returned value.
     */
    public static native long NomiCoordStaGps_AddData(long ptr);
    public static native boolean NomiCoordStaGps_SaveData(long ptr);

    /**
     * None of the methods in this group returns a long, so the ptr they take has to be obtained
     * through another group's call.
     */
    public static native void BaseCoord_SetLatRadi(long ptr, double value);
    public static native void BaseCoord_SetLonRadi(long ptr, double value);
    public static native double BaseCoord_GetLatRadi(long ptr);
    public static native double BaseCoord_GetLonRadi(long ptr);
    /**
     * The Est and Nord flags are set separately from the Radi values, so a caller has to set both
     * the value and its flag to describe one coordinate.
     */
    public static native void BaseCoord_SetEst(long ptr, boolean est);
    public static native void BaseCoord_SetNord(long ptr, boolean nord);
    public static native void BaseCoord_SetNomeBase(long ptr, String name);
    public static native String BaseCoord_GetNomeBase(long ptr);
    public static native boolean BaseCoord_IsEst(long ptr);
    public static native boolean BaseCoord_IsNord(long ptr);
    public static native void BaseCoord_SetElevaz(long ptr, double value);
    public static native double BaseCoord_GetElevaz(long ptr);

    /**
     * Unlike the no-argument factories above, it takes two longs, so it needs existing native
     * values before it can be called.
     */
    public static native long CalcRotoTras_NewInstance(long arg0, long arg1);
    public static native void CalcRotoTras_DeleteInstance(long ptr);
    public static native void CalcRotoTras_GetVars(long ptr);
    public static native void CalcRotoTras_ImpostaOrigEtScala(long ptr, double arg1, double arg2, double arg3, double arg4);
    /**
     * The same index scheme is used by SettaSoloPntAt and GetDatiPntAt, and GetNuPnt gives its
     * count.
     */
    public static native void CalcRotoTras_InvertConsPntAt(long ptr, int index, boolean arg2, boolean arg3);
    public static native void CalcRotoTras_SettaSoloPntAt(long ptr, int index, double[] values);
    /**
     * The method returns void and takes four arrays, one per value type. Java arrays are passed by
     * reference, so the caller allocates them and native code fills them; the lengths they need
     * are fixed only on the native side.
     */
    public static native void CalcRotoTras_GetDatiPntAt(long ptr, int index, int[] intOut, boolean[] boolOut, String[] nameOut, double[] valuesOut);
    public static native double CalcRotoTras_GetScalaCalc(long ptr);
    public static native int CalcRotoTras_GetNuPnt(long ptr);
    public static native boolean CalcRotoTras_GetCalcoloOK(long ptr);
    /**
     * The two boolean arguments are positional with no names in Java, so swapping them compiles
     * without complaint.
     */
    public static native boolean CalcRotoTras_CalcolaLaRotTra(long ptr, boolean arg1, boolean arg2);
    public static native long CalcRotoTras_GetConvLocal(long ptr);
    public static native void CalcRotoTras_PrendeDatiCalcolo(long ptr, boolean arg1);
    public static native void CalcRotoTras_PrendeDatiSetCoeff(long ptr);
    public static native void CalcRotoTras_StartCalcPerRotTra(long ptr);
    public static native void CalcRotoTras_StartCalcPerSetCoeff(long ptr);

    /**
     * It has the same shape as the CalcRotoTras group, but its InvertConsPntAt takes only an index
     * with no flags.
     */
    public static native long CalcConvAltez_NewInstance(long arg0, long arg1);
    public static native void CalcConvAltez_DeleteInstance(long ptr);
    public static native void CalcConvAltez_GetVars(long ptr);
    public static native void CalcConvAltez_InvertConsPntAt(long ptr, int index);
    public static native void CalcConvAltez_SettaSoloPntAt(long ptr, int index, double[] values);
    public static native void CalcConvAltez_GetDatiPntAt(long ptr, int index, int[] intOut, boolean[] boolOut, String[] nameOut, double[] valuesOut);
    public static native double CalcConvAltez_GetAltezzaSetted(long ptr);
    public static native boolean CalcConvAltez_GetCalcoloOK(long ptr);
    public static native int CalcConvAltez_GetTpCalcPt(long ptr);
    public static native double CalcConvAltez_GetScartoMax(long ptr);
    public static native double CalcConvAltez_GetScartoQm(long ptr);
    public static native int CalcConvAltez_GetNuPnt(long ptr);
    public static native void CalcConvAltez_SetTpCalcPt(long ptr, int type);
    public static native void CalcConvAltez_SetTpProiez(long ptr, int type);
    public static native void CalcConvAltez_PrendeDatiCalcolo(long ptr);
    public static native void CalcConvAltez_Calcola(long ptr);
    /**
     * It returns a boolean, while the other calculation calls in this group return void, so this
     * is the one step here that reports an outcome to Java.
     */
    public static native boolean CalcConvAltez_ImpostaQuota(long ptr, double quota);
    public static native void CalcConvAltez_StartCalcolaQuota(long ptr);
    public static native void CalcConvAltez_StartImpostaQuota(long ptr);

    public static native String StoreLibPt_GetNextNomeLibCmp(long ptr);
    public static native void StoreLibPt_SetInMemNomeLibCmp(long ptr, String name);
    /**
     * The StoreLibPt option methods take no ptr, so the options live in native state common to all
     * callers.
     */
    public static native double StoreLibPt_GetOpzTollVerNomi();
    /**
     * All three options are set in a single call, while each has its own getter, so changing one
     * option means passing the current values of the other two.
     */
    public static native void StoreLibPt_SetOpz(boolean verificaNomi, int tpIncremNomiPt, double tollVerNomi);
    public static native boolean StoreLibPt_GetOpzVerificaNomi();
    public static native int StoreLibPt_GetOpzTpIncremNomiPt();

    /**
     * Names and values are both read by int index, with SizeProiezPnts giving the count. GetValue
     * writes into a caller-supplied double array instead of returning a value.
     */
    public static native void ProiezPnt_DeleteProiezPnts(long ptr);
    public static native String ProiezPnt_GetName(long ptr, int index);
    public static native void ProiezPnt_GetValue(long ptr, int index, double[] values);
    public static native void ProiezPnt_ClearProiezPnts(long ptr);
    public static native int ProiezPnt_SizeProiezPnts(long ptr);
    public static native long ProiezPnt_NewProiezPnts();
    public static native void ProiezPnt_FindPnts(long ptr, long arg1, long arg2, long arg3);
    /**
     * The result array is the only output channel here, since the method returns void.
     */
    public static native void ProiezPnt_CalcDiff(long ptr, long arg1, long arg2, double[] result);
    public static native void ProiezPnt_CalcScarto(long ptr, double arg1, double arg2, double arg3, double[] result);
    /**
     * It has no name prefix and takes only ptr and an int.
     */
    public static native void CalcCoordGrpGps(long ptr, int arg1);
    public static native void CalcPolylinePiccGps_Delete(long ptr);
    public static native long CalcLinePiccGps_New();
    public static native long CalcLinePiccPrflGps_New();
    public static native long CalcPlanePiccGps_New();
    public static native long CalcPolylinePiccGps_New();
    public static native long CalcArcPiccGps_New();
    /**
     * The two longs are passed through as opaque values, while SetValPtMisurato passes three plain
     * doubles by value.
     */
    public static native void CalcLinePiccGps_SetValRiferim(long ptr, long arg1, long arg2);
    public static native void CalcLinePiccGps_SetValPtMisurato(long ptr, double arg1, double arg2, double arg3);
}
