/*
 * Stand-in for the native engine (not part of the app): the receiver configuration's text fields
 * of NativeLibGmw3dtsa, read back as set, empty when never set; a receiver's epoch data hold the
 * position the receiver reported (none until it reports one, see ShadowNativeLibGmw8flce) and are
 * copied as they are; stakeout options are copied and read back; the point acquisition options'
 * point name is their point data's name. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtsa.class)
public class ShadowNativeLibGmw3dtsa {
    @Implementation
    protected static void ConfigRic_SetGsmDiaRovr(long cPtr, String address) {
        EngineStore.put("GsmDiaRovr", cPtr, address);
    }

    @Implementation
    protected static String ConfigRic_GetGsmDiaRovr(long cPtr) {
        return EngineStore.get("GsmDiaRovr", cPtr, "");
    }

    @Implementation
    protected static void ConfigRic_SetBaseNomeSta(long cPtr, String name) {
        EngineStore.put("BaseNomeSta", cPtr, name);
    }

    @Implementation
    protected static String ConfigRic_GetBaseNomeSta(long cPtr) {
        return EngineStore.get("BaseNomeSta", cPtr, "");
    }

    @Implementation
    protected static double ConfigRic_SetTimeRateReg(long cPtr, double t) {
        EngineStore.put("TimeRateReg", cPtr, t);
        return t;
    }

    @Implementation
    protected static double ConfigRic_GetTimeRateReg(long cPtr) {
        return EngineStore.get("TimeRateReg", cPtr, 0.0);
    }

    @Implementation
    protected static void ConfigRic_SetGsmPinRovr(long cPtr, int pin) {
        EngineStore.put("GsmPinRovr", cPtr, pin);
    }

    @Implementation
    protected static int ConfigRic_GetGsmPinRovr(long cPtr) {
        return EngineStore.get("GsmPinRovr", cPtr, 0);
    }

    @Implementation
    protected static long ISatAllGpsData_New() {
        return EngineStore.newHandle();
    }

    /** Copies the first epoch's data into the second. */
    @Implementation
    protected static void ISatAllGpsData_CopyFrom(long from, long to) {
        EngineStore.copyAll("fix.", from, to);
    }

    @Implementation
    protected static boolean ISatAllGpsData_IsValidCoord(long me) {
        return Math.abs(ISatAllGpsData_GetLatMis(me)) < 8.5E199;
    }

    @Implementation
    protected static double ISatAllGpsData_GetLatMis(long me) {
        return EngineStore.get("fix.lat", me, EngineStore.NONE);
    }

    @Implementation
    protected static double ISatAllGpsData_GetLongitMis(long me) {
        return EngineStore.get("fix.lon", me, EngineStore.NONE);
    }

    @Implementation
    protected static double ISatAllGpsData_GetHeightMis(long me) {
        return EngineStore.get("fix.height", me, EngineStore.NONE);
    }

    /** Point acquisition options: read back as set, empty or 0 until then. */
    @Implementation
    protected static long OpzAcquisPt_New(boolean inibe) {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static String OpzAcquisPt_GetNomePunGps(long me) {
        return EngineStore.get("nome", pointNameHolder(me), "");
    }

    @Implementation
    protected static void OpzAcquisPt_SetNomePunGps(long me, String v) {
        EngineStore.put("nome", pointNameHolder(me), v);
    }

    @Implementation
    protected static String OpzAcquisPt_GetCodePunGps(long me) {
        return EngineStore.get("CodePunGps", me, "");
    }

    @Implementation
    protected static void OpzAcquisPt_SetCodePunGps(long me, String v) {
        EngineStore.put("CodePunGps", me, v);
    }

    @Implementation
    protected static String OpzAcquisPt_GetThemeName(long me) {
        return EngineStore.get("ThemeName", me, "");
    }

    @Implementation
    protected static void OpzAcquisPt_SetThemeName(long me, String v) {
        EngineStore.put("ThemeName", me, v);
    }

    @Implementation
    protected static long OpzAcquisPt_GetPointPData(long me) {
        return EngineStore.get("PointPData", me, 0L);
    }

    @Implementation
    protected static void OpzAcquisPt_SetPointPData(long me, long v) {
        EngineStore.put("PointPData", me, v);
    }

    @Implementation
    protected static int OpzAcquisPt_GetAcqPtStyle(long me) {
        return EngineStore.get("AcqPtStyle", me, 0);
    }

    @Implementation
    protected static void OpzAcquisPt_SetAcqPtStyle(long me, int v) {
        EngineStore.put("AcqPtStyle", me, v);
    }

    @Implementation
    protected static int OpzAcquisPt_GetAcqPtMethod(long me) {
        return EngineStore.get("AcqPtMethod", me, 0);
    }

    @Implementation
    protected static void OpzAcquisPt_SetAcqPtMethod(long me, int v) {
        EngineStore.put("AcqPtMethod", me, v);
    }

    /** Whether storing a point moves the point name on (read by ShadowNativeLibGmw5ucsa; new options do). */
    @Implementation
    protected static void OpzAcquisPt_SetIncremenPt(long me, boolean b) {
        EngineStore.put("IncremenPt", me, b);
    }

    @Implementation
    protected static double OpzAcquisPt_GetEpocAcquis(long me) {
        return EngineStore.get("EpocAcquis", me, 0.0);
    }

    @Implementation
    protected static void OpzAcquisPt_SetEpocAcquis(long me, double v) {
        EngineStore.put("EpocAcquis", me, v);
    }

    /** Stakeout options: the index of the point being staked out, 0 until set. */
    @Implementation
    protected static long OpzPicchett_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static int OpzPicchett_GetIndexPtPic(long me) {
        return EngineStore.get("IndexPtPic", me, 0);
    }

    @Implementation
    protected static void OpzPicchett_SetIndexPtPic(long me, int idx) {
        EngineStore.put("IndexPtPic", me, idx);
    }

    // Stakeout options, further: a copy is a new handle holding all the original holds; the
    // sequence and memory types and the tolerances read back as set (0 until then).
    @Implementation
    protected static long OpzPicchett_NewCopyOf(long me) {
        long copy = EngineStore.newHandle();
        EngineStore.copyAll("", me, copy);
        return copy;
    }

    @Implementation
    protected static void OpzPicchett_CopyOf(long me, long other) {
        EngineStore.copyAll("", other, me);
    }

    @Implementation
    protected static int OpzPicchett_GetTpMemPtPicch(long me) {
        return EngineStore.get("TpMemPtPicch", me, 0);
    }

    @Implementation
    protected static void OpzPicchett_SetTpMemPtPicch(long me, int type) {
        EngineStore.put("TpMemPtPicch", me, type);
    }

    @Implementation
    protected static int OpzPicchett_GetTpSequenPt(long me) {
        return EngineStore.get("TpSequenPt", me, 0);
    }

    @Implementation
    protected static void OpzPicchett_SetTpSequenPt(long me, int type) {
        EngineStore.put("TpSequenPt", me, type);
    }

    @Implementation
    protected static double OpzPicchett_GetTolIndivPt(long me) {
        return EngineStore.get("TolIndivPt", me, 0.0);
    }

    @Implementation
    protected static void OpzPicchett_SetTolIndivPt(long me, double dist) {
        EngineStore.put("TolIndivPt", me, dist);
    }

    @Implementation
    protected static double OpzPicchett_GetTolVGrosPt(long me) {
        return EngineStore.get("TolVGrosPt", me, 0.0);
    }

    @Implementation
    protected static void OpzPicchett_SetTolVGrosPt(long me, double dist) {
        EngineStore.put("TolVGrosPt", me, dist);
    }

    @Implementation
    protected static double OpzPicchett_GetTolVPrecPt(long me) {
        return EngineStore.get("TolVPrecPt", me, 0.0);
    }

    @Implementation
    protected static void OpzPicchett_SetTolVPrecPt(long me, double dist) {
        EngineStore.put("TolVPrecPt", me, dist);
    }

    // Point acquisition options' point name: the name of the point data they hold (a PunGps, read
    // with Egn_GetNome), the options' own while they hold none.
    private static long pointNameHolder(long me) {
        long pointData = OpzAcquisPt_GetPointPData(me);
        return pointData != 0 ? pointData : me;
    }
}
