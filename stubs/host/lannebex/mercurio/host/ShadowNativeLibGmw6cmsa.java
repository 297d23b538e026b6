/*
 * Stand-in for the native engine (not part of the app): the total station's instruments of
 * NativeLibGmw6cmsa. The instrument is a device and is not rebuilt: what it can do (motor, setting
 * its horizontal circle, atmospheric correction, a measure on request) is what it reports, false until a test connects
 * one that reports it (ShadowNativeLibGmw8flce.setTopCapabilities). Temperature, pressure and
 * humidity sent to it are read back, and a horizontal angle it is set to is its last horizontal
 * reading. Every other native of the class keeps Robolectric's default.
 * The prism archive keeps the prisms added to it (type, name, constant) and the number of the one
 * chosen; whether the station can change to any of them is what it reports (setTopPrismChange).
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw6cmsa.class)
public class ShadowNativeLibGmw6cmsa {

    @Implementation
    protected static boolean CEStrumentiTop_HasMotorCapabilities(long ptr) {
        return EngineStore.get("topMotor", ptr, false);
    }

    @Implementation
    protected static boolean CEStrumentiTop_OrizAngleCanBeSet(long ptr) {
        return EngineStore.get("topOrizAngleSet", ptr, false);
    }

    @Implementation
    protected static boolean CEStrumentiTop_DataCanBeRequested(long ptr) {
        return EngineStore.get("topDataRequest", ptr, false);
    }

    @Implementation
    protected static boolean CEStrumentiTop_IsAbleToSetTempAndPress(long ptr) {
        return EngineStore.get("topTempPress", ptr, false);
    }

    /** The connected total station is a device: whether it can change to any prism of the archive is what it reports. */
    public static void setTopPrismChange(boolean full) {
        EngineStore.put("topFullPrism", ShadowNativeLibGmw8flce.GetStrumentiTop(), full);
    }

    @Implementation
    protected static boolean CEStrumentiTop_IsAbleToFullChangePrism(long ptr) {
        return EngineStore.get("topFullPrism", ptr, false);
    }

    /** The prism chosen for the station is the archive's current prism, when the archive holds it. */
    @Implementation
    protected static boolean CEStrumentiTop_SetCurrPrismNum(long ptr, int num) {
        if (num < 0 || num >= PrismArchive_GetNoPrisms()) return false;
        EngineStore.put("currPrism", 0, num);
        return true;
    }

    @Implementation
    protected static int PrismArchive_GetCurrPrismNum() {
        return EngineStore.get("currPrism", 0, 0);
    }

    /** The prism archive: the prisms added to it, in order, with the type, name and constant each was given. */
    private static java.util.List<Long> prisms() {
        return EngineStore.list("prisms", 0);
    }

    @Implementation
    protected static long PrismArchive_AddNewPrism(int type, String name, double height, double constant, double aperture, double offset) {
        long prism = EngineStore.newHandle();
        EngineStore.put("prismType", prism, type);
        EngineStore.put("prismName", prism, name);
        EngineStore.put("prismConst", prism, constant);
        prisms().add(prism);
        return prism;
    }

    @Implementation
    protected static int PrismArchive_GetNoPrisms() {
        return prisms().size();
    }

    /** The stand-in's archive sets no limit of its own on how many prisms it lists. */
    @Implementation
    protected static int PrismArchive_GetMaxPrisms() {
        return Integer.MAX_VALUE;
    }

    @Implementation
    protected static long PrismArchive_GetPrismAt(int index) {
        return EngineStore.at(prisms(), index);
    }

    @Implementation
    protected static int PrismArchive_GetPrismType(long prism) {
        return EngineStore.get("prismType", prism, 0);
    }

    @Implementation
    protected static String PrismArchive_GetPrismName(long prism) {
        return EngineStore.get("prismName", prism, "");
    }

    @Implementation
    protected static double PrismArchive_GetPrismConst(long prism) {
        return EngineStore.get("prismConst", prism, 0.0);
    }

    @Implementation
    protected static boolean CEStrumentiTop_SetPpmFromTempAndPress(long ptr, double temp, double press, double humidity) {
        EngineStore.put("tempPressValues", ptr, new double[] {temp, press, humidity});
        return true;
    }

    /** The values last sent, false when none were. */
    @Implementation
    protected static boolean CEStrumentiTop_GetTempAndPressSetted(long ptr, double[] values) {
        double[] set = EngineStore.get("tempPressValues", ptr, null);
        if (set == null) return false;
        System.arraycopy(set, 0, values, 0, 3);
        return true;
    }

    @Implementation
    protected static boolean CEStrumentiTop_SendSetHAngle(long ptr, double angle) {
        EngineStore.put("lastAngOriz", ptr, angle);
        return true;
    }

    @Implementation
    protected static double CEStrumentiTop_GetLastAngOriz(long ptr) {
        return EngineStore.get("lastAngOriz", ptr, 0.0);
    }
}
