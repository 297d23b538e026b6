/*
 * Declares the Java half of a JNI bridge: one class of public static native methods, grouped by
 * name prefix, with no fields and no Java logic, so all state lives in the native library. Most
 * methods take a long first argument, named cPtr, me or ptr, which Java never inspects and only
 * carries between calls. Such longs come back from methods like OpzPicchett_New,
 * ISatAllGpsData_New, OpzAcquisPt_GetPointPData or ShowSatelOption_GetSatInfoView. Java enforces
 * no call order or pairing, so a long from one method is never checked before it is passed to
 * another.
 */
package lannebex.mercurio.wrapper;

/**
 * Every method here is bound through JNI, so its name, this class name and the package name
 * together form the native symbol. Underscores in a method name are escaped as "_1" in that
 * symbol, so ConfigRic_SetInIni resolves to
 * Java_lannebex_mercurio_wrapper_NativeLibGmw3dtsa_ConfigRic_1SetInIni. Renaming or moving anything
 * here breaks linking. A call raises UnsatisfiedLinkError unless a library exporting the symbol is
 * already loaded. Parameter and return types must match the native side exactly. JNI does not
 * check them, so a mismatch gives undefined behaviour rather than an exception.
 */
public class NativeLibGmw3dtsa {

    /* ConfigRic */
    public static native void ConfigRic_SetInIni(long cPtr);

    /**
     * Because every method is static, each native function receives the JNIEnv pointer and then a
     * jclass for this class, not an object reference, followed by the Java arguments in order.
     * This one is therefore implemented as (JNIEnv*, jclass, jlong, jint).
     */
    public static native void ConfigRic_SetGsmPinRovr(long cPtr, int pin);

    /**
     * The String arrives natively as a jstring, which the native function has to convert itself,
     * for example with GetStringUTFChars and a matching release. No conversion or encoding happens
     * on the Java side.
     */
    public static native void ConfigRic_SetGsmDiaRovr(long cPtr,
            String address);

    public static native void ConfigRic_SetAntBase(long cPtr, long ts);

    /**
     * Although it is named Get, this returns void and takes the same (long, long) arguments as
     * ConfigRic_SetAntBase. Java passes the second long by value, so nothing is ever written back
     * into the caller's variable.
     */
    public static native void ConfigRic_GetAntBase(long cPtr, long ts);

    public static native boolean ConfigRic_IsValidAntBase(long cPtr);

    /**
     * Parameter names play no part in binding; only the method name and the parameter and return
     * types reach the native side. Here pin is simply a boolean, passed as a jboolean.
     */
    public static native void ConfigRic_SetValidAntBase(long cPtr,
            boolean pin);

    public static native boolean ConfigRic_GetStatusRegis(long cPtr);

    /**
     * This setter, like ConfigRic_SetTimeRateReg, declares a return value. The native function
     * alone decides what that value is, and the Java caller receives it as is.
     */
    public static native boolean ConfigRic_SetStatusRegis(long cPtr, boolean b);

    public static native double ConfigRic_GetTimeRateReg(long cPtr);

    public static native double ConfigRic_SetTimeRateReg(long cPtr, double t);

    public static native void ConfigRic_GetDaIni(long cPtr);

    public static native long ConfigRic_GetRecInRicLoc(long cPtr);

    public static native void ConfigRic_SetRecInRicLoc(long cPtr, int r);

    /**
     * The returned String is created natively as a jstring. If the native function returns NULL,
     * the Java caller gets null, so callers of string getters here can receive null.
     */
    public static native String ConfigRic_GetGsmDiaRovr(long cPtr);

    public static native int ConfigRic_GetGsmPinRovr(long cPtr);

    public static native int ConfigRic_GetBaseLatiGra(long cPtr);

    public static native void ConfigRic_SetBaseLatiGra(long cPtr, int parm);

    public static native int ConfigRic_GetBaseLatiPri(long cPtr);

    public static native void ConfigRic_SetBaseLatiPri(long cPtr, int parm);

    public static native double ConfigRic_GetBaseLatiSec(long cPtr);

    public static native void ConfigRic_SetBaseLatiSec(long cPtr, double parm);

    public static native int ConfigRic_GetBaseLatiNoS(long cPtr);

    public static native void ConfigRic_SetBaseLatiNoS(long cPtr, int parm);

    public static native int ConfigRic_GetBaseLongGra(long cPtr);

    public static native void ConfigRic_SetBaseLongGra(long cPtr, int parm);

    public static native int ConfigRic_GetBaseLongPri(long cPtr);

    public static native void ConfigRic_SetBaseLongPri(long cPtr, int parm);

    public static native double ConfigRic_GetBaseLongSec(long cPtr);

    public static native void ConfigRic_SetBaseLongSec(long cPtr, double time);

    public static native int ConfigRic_GetBaseLongEoW(long cPtr);

    public static native void ConfigRic_SetBaseLongEoW(long cPtr, int r);

    public static native double ConfigRic_GetBaseElevazn(long cPtr);

    public static native void ConfigRic_SetBaseElevazn(long cPtr, double t);

    public static native int ConfigRic_GetBaseMedEpoc(long cPtr);

    public static native void ConfigRic_SetBaseMedEpoc(long cPtr, int r);

    public static native String ConfigRic_GetBaseNomeSta(long cPtr);

    public static native void ConfigRic_SetBaseNomeSta(long cPtr,
            String pin);

    public static native void ConfigRic_SetIsConnect(long cPtr, boolean pin);

    public static native boolean ConfigRic_GetGsmIsConnect(long cPtr);

    public static native void ConfigRic_SetGsmIsConnect(long cPtr, boolean pin);

    /* OpzPicchett */
    public static native long OpzPicchett_New();

    /**
     * NewCopyOf returns a new long, while OpzPicchett_CopyOf returns void and takes the target as
     * its first argument. In both, the source is only a long, so the copied data itself never
     * reaches Java.
     */
    public static native long OpzPicchett_NewCopyOf(long picchi);

    public static native void OpzPicchett_CopyOf(long me, long picchi);

    public static native void OpzPicchett_Delete(long me);

    public static native void OpzPicchett_SetInIni(long me);

    public static native void OpzPicchett_GetDaIni(long me);

    public static native int OpzPicchett_GetTpMemPtPicch(long me);

    public static native void OpzPicchett_SetTpMemPtPicch(long me, int sp);

    public static native int OpzPicchett_GetTpSequenPt(long me);

    public static native void OpzPicchett_SetTpSequenPt(long me, int sp);

    public static native double OpzPicchett_GetTolVGrosPt(long me);

    public static native void OpzPicchett_SetTolVGrosPt(long me, double dist);

    public static native double OpzPicchett_GetTolIndivPt(long me);

    public static native void OpzPicchett_SetTolIndivPt(long me, double dist);

    public static native double OpzPicchett_GetTolVPrecPt(long me);

    public static native void OpzPicchett_SetTolVPrecPt(long me, double dist);

    public static native int OpzPicchett_GetIndexPtPic(long me);

    public static native void OpzPicchett_SetIndexPtPic(long me, int idx);

    public static native void OpzPicchett_SetPoToEgnRif(long me, int sp);

    /**
     * The second underscore is escaped as well, so this binds to
     * Java_lannebex_mercurio_wrapper_NativeLibGmw3dtsa_OpzPicchett_1SetPoToEgnRif_1Dup. It is a
     * separate native function from OpzPicchett_SetPoToEgnRif, even though both take (long, int).
     */
    public static native void OpzPicchett_SetPoToEgnRif_Dup(long me,
            int idpoto);

    /* OpzAcquisPt */
    public static native long OpzAcquisPt_New(boolean inibe);

    /**
     * This class registers no cleaner or finalizer, so Delete runs only when a caller invokes it
     * explicitly. Garbage collection of Java objects that hold the long never triggers it.
     */
    public static native void OpzAcquisPt_Delete(long me);

    public static native void OpzAcquisPt_RisettaOpz(long me);

    public static native void OpzAcquisPt_SetInIni(long me);

    public static native int OpzAcquisPt_GetAcqPtStyle(long me);

    public static native void OpzAcquisPt_SetAcqPtStyle(long me, int sp);

    public static native void OpzAcquisPt_SetAcqPtStyleGis(long me, int sp);

    public static native int OpzAcquisPt_GetAcqPtMethod(long me);

    public static native void OpzAcquisPt_SetAcqPtMethod(long me, int sp);

    public static native double OpzAcquisPt_GetAngAzimuta(long me);

    public static native void OpzAcquisPt_SetAngAzimuta(long me, double sp);

    public static native double OpzAcquisPt_GetAngOrizzon(long me);

    public static native void OpzAcquisPt_SetAngOrizzon(long me, double sp);

    public static native double OpzAcquisPt_GetAngZenital(long me);

    public static native void OpzAcquisPt_SetAngZenital(long me, double sp);

    public static native double OpzAcquisPt_GetDistVertic(long me);

    public static native void OpzAcquisPt_SetDistVertic(long me, double sp);

    public static native double OpzAcquisPt_GetDistOrizzo(long me);

    public static native void OpzAcquisPt_SetDistOrizzo(long me, double sp);

    public static native double OpzAcquisPt_GetDistAcquis(long me);

    public static native void OpzAcquisPt_SetDistAcquis(long me, double sp);

    public static native boolean OpzAcquisPt_GetMemPtTrian(long me);

    public static native void OpzAcquisPt_SetMemPtTrian(long me,
            boolean sp);

    public static native String OpzAcquisPt_GetNomePunGps(long me);

    public static native void OpzAcquisPt_SetNomePunGps(long me, String sp);

    public static native String OpzAcquisPt_GetCodePunGps(long me);

    public static native void OpzAcquisPt_SetCodePunGps(long me, String sp);

    public static native void OpzAcquisPt_SetThemeName(long me, String sp);

    public static native boolean OpzAcquisPt_GetAzzeraForz(long me);

    public static native void OpzAcquisPt_SetAzzeraForz(long me, boolean sp);

    public static native void OpzAcquisPt_SetIncremenPt(long me, boolean b);

    public static native void OpzAcquisPt_SetPunHasData(long me, boolean b);

    public static native double OpzAcquisPt_GetTmScAcquis(long me);

    public static native void OpzAcquisPt_SetTmScAcquis(long me, double t);

    public static native double OpzAcquisPt_GetTmMnAcquis(long me);

    public static native void OpzAcquisPt_SetTmMnAcquis(long me, double t);

    public static native double OpzAcquisPt_GetEpocAcquis(long me);

    public static native void OpzAcquisPt_SetEpocAcquis(long me, double t);

    public static native boolean OpzAcquisPt_GetOffsetAtti(long me);

    public static native void OpzAcquisPt_SetOffsetAtti(long me, boolean b);

    public static native int OpzAcquisPt_GetModalOffse(long me);

    public static native void OpzAcquisPt_SetModalOffse(long me, int b);

    /**
     * The second long is passed next to me as an opaque value. Nothing in Java checks which method
     * produced it.
     */
    public static native boolean
            OpzAcquisPt_CheckThemeIsEntPun(long me, long tm);

    public static native String OpzAcquisPt_GetThemeName(long me);

    public static native void OpzAcquisPt_SetIsPunEvent(long me, boolean b);

    public static native void OpzAcquisPt_SetCodeTmpData(long me,
            long tm);

    public static native void OpzAcquisPt_GetCodeTmpData(long me,
            long tm);

    /**
     * This returns a long, whereas OpzAcquisPt_GetCodeTmpData returns void and takes a long
     * argument. The distinct _Ptr name lets both exist under short JNI symbols, because overloaded
     * natives would need the long symbol form with an encoded argument signature.
     */
    public static native long OpzAcquisPt_GetCodeTmpData_Ptr(long me);

    public static native int OpzAcquisPt_GetLatQuoteType(long me);

    public static native void OpzAcquisPt_SetLatQuoteType(long me, int pd);

    public static native boolean OpzAcquisPt_IsAcqPtStilePregeo(long me);

    public static native boolean OpzAcquisPt_IsAcqPtStileFoto(long me);

    public static native boolean OpzAcquisPt_IsAcqPtStilePstPro(long me);

    public static native boolean OpzAcquisPt_IsAcqPtStileCalcol(long me);

    public static native boolean OpzAcquisPt_IsAcqPtStileTraiet(long me);

    public static native void OpzAcquisPt_SetIdentDescr(long me, int idx);

    public static native long OpzAcquisPt_GetPointPData(long me);

    public static native void OpzAcquisPt_SetPointPData(long me, long pxp);

    /* SatAllGpsData */
    public static native void SatAllGpsData_DeleteAllDataQueue(long me);

    /* SatInfoView */
    public static native int SatInfoView_GetTpConstel(long me);

    public static native void SatInfoView_SetTpConstel(long me, int t);

    public static native boolean SatInfoView_GetVisible(long me);

    public static native void SatInfoView_SetVisible(long me, boolean v);

    /* ISatAllGpsData */
    public static native void ISatAllGpsData_Delete(long me);

    /**
     * Takes no arguments, so the only input the native side gets is the JNIEnv and the jclass. The
     * returned long is what the other ISatAllGpsData methods take as me.
     */
    public static native long ISatAllGpsData_New();

    public static native double ISatAllGpsData_GetLatMis(long me);

    public static native double ISatAllGpsData_GetLongitMis(long me);

    public static native double ISatAllGpsData_GetHeightMis(long me);

    public static native double ISatAllGpsData_GetAltAntenEff(long me);

    public static native int ISatAllGpsData_GetSoluz(long me);

    public static native double ISatAllGpsData_GetPdop(long me);

    public static native double ISatAllGpsData_GetHdop(long me);

    /**
     * Counts come back as Java short, a signed 16-bit jshort, so they range from -32768 to 32767.
     * The native function must return exactly that width.
     */
    public static native short ISatAllGpsData_GetBeiCount(long me);

    public static native short ISatAllGpsData_GetGalCount(long me);

    public static native short ISatAllGpsData_GetGloCount(long me);

    public static native short ISatAllGpsData_GetGpsCount(long me);

    public static native short ISatAllGpsData_GetQzsCount(long me);

    public static native short ISatAllGpsData_GetSatCount(long me);

    public static native int ISatAllGpsData_GetNuBeiUsed(long me);

    public static native int ISatAllGpsData_GetNuGalUsed(long me);

    public static native int ISatAllGpsData_GetNuGloUsed(long me);

    public static native int ISatAllGpsData_GetNuGpsUsed(long me);

    public static native int ISatAllGpsData_GetNuQzsUsed(long me);

    public static native double ISatAllGpsData_GetSpeed(long me);

    public static native double ISatAllGpsData_GetHeading(long me);

    public static native double ISatAllGpsData_GetGdop(long me);

    public static native short ISatAllGpsData_GetMonth(long me);

    public static native short ISatAllGpsData_GetDay(long me);

    public static native short ISatAllGpsData_GetYear(long me);

    /**
     * jlong is always 64 bits in JNI, whatever size a C long has on the platform, so the native
     * function returns a jlong rather than a C long.
     */
    public static native long ISatAllGpsData_GetGPSSeconds(long me);

    public static native long ISatAllGpsData_GetTod(long me);

    /**
     * The int index goes to the native side unchecked, since Java does no bounds test here. The
     * result is just a long that the caller then passes on.
     */
    public static native long ISatAllGpsData_GetSatInfoItem(long me,
            int item);

    public static native boolean ISatAllGpsData_IsValidCoord(long me);

    public static native double ISatAllGpsData_GetVposRms(long me);

    public static native double ISatAllGpsData_GetHposRms(long me);

    public static native void ISatAllGpsData_CopyFrom(long me, long me2);

    public static native short ISatAllGpsData_GetFixProg(long me);

    /**
     * The double is a jdouble, a 64-bit IEEE 754 value, so fractional limits such as 0.5 reach the
     * native comparison without any rounding by Java.
     */
    public static native boolean ISatAllGpsData_IsLevelOutOfLimit(long me,
            double algnMax);

    public static native int ISatAllGpsData_GetBattRicPerc(long me);

    /**
     * A Java char is an unsigned 16-bit jchar, not a C char. Widening it with (int) gives 0 to
     * 65535, so a native value of 200 reads back as 200 and never as a negative number.
     */
    public static native char ISatAllGpsData_GetIdPortaRS(long me);

    public static native int ISatAllGpsData_GetQualitaRS(long me);

    public static native int ISatAllGpsData_GetTimeRS(long me);

    public static native char ISatAllGpsData_GetTipoMessRS(long me);

    public static native int ISatAllGpsData_GetNuMessOkRS(long me);

    public static native int ISatAllGpsData_GetNuMessErrRS(long me);

    public static native double ISatAllGpsData_GetCoordBaseX(long me);

    public static native double ISatAllGpsData_GetCoordBaseY(long me);

    public static native double ISatAllGpsData_GetCoordBaseZ(long me);

    public static native boolean ISatAllGpsData_IsElcRecalibrationReqired(long me);

    public static native boolean ISatAllGpsData_IsLevelRecalibrationReqired(long me);

    /* ShowSatelOption */
    public static native long ShowSatelOption_GetSatInfoView(int tpconstel);

    /**
     * With no arguments at all, any options it saves must already be held natively. Java supplies
     * nothing for it to write.
     */
    public static native void ShowSatelOption_SaveOpzInIni();

    /* ISatInfoItem */
    public static native char ISatInfoItem_GetChannel(long me);

    public static native char ISatInfoItem_GetSignalNoiseP1(long me);

    public static native char ISatInfoItem_GetSignalNoiseP2(long me);

    public static native char ISatInfoItem_GetSignalNoiseCA(long me);

    public static native char ISatInfoItem_GetElevation(long me);

    public static native short ISatInfoItem_GetAzimuth(long me);

    public static native char ISatInfoItem_GetSlotNum(long me);

    public static native char ISatInfoItem_GetNavStatus(long me);

    /**
     * The native function returns a jboolean, which JNI defines as an unsigned 8-bit value.
     */
    public static native boolean ISatInfoItem_GetGoodStatus(long me);

    public static native short ISatInfoItem_GetLockTime(long me);

    public static native int ISatInfoItem_GetTpConstel(long me);

    /**
     * Its place outside the OpzAcquisPt group and its parameter name ptr do not affect binding.
     * The symbol comes only from the class and method names, so it links like every other
     * OpzAcquisPt method.
     */
    public static native int OpzAcquisPt_GetLatNumDecType(long ptr);
}
