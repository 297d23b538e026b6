/*
 * Stand-in for the native engine (not part of the app): the open project of NativeLibGmw8flce.
 * Each engine library has one stable handle. Saving writes the project file and makes it the open
 * project; copying writes another file of it; reading opens a project file that exists; resetting
 * closes it. The project file holds only a marker: the engine's own file format is not rebuilt. Every other native of the class keeps
 * Robolectric's default. What the connected total station can do and the position the GPS
 * receiver reports are what a test says they report (setTopCapabilities, setGpsPosition).
 */
package lannebex.mercurio.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw8flce.class)
public class ShadowNativeLibGmw8flce {
    @Implementation
    protected static long GetCadEng() {
        return 0x1001;
    }

    @Implementation
    protected static long GetLibCmp() {
        return 0x1002;
    }

    @Implementation
    protected static long GetLibGis() {
        return 0x1003;
    }

    @Implementation
    protected static long GetLibPnt() {
        return 0x1004;
    }

    @Implementation
    protected static long GetLibGps() {
        return 0x1005;
    }

    @Implementation
    protected static long GetUserProf() {
        return 0x1006;
    }

    /** The GPS receiver's instruments: the engine holds them whether or not a receiver is connected. */
    @Implementation
    protected static long GetStrumentiGps() {
        return 0x1008;
    }

    /** The total station's instruments, held by the engine as the GPS receiver's are. */
    @Implementation
    protected static long GetStrumentiTop() {
        return 0x1009;
    }

    /**
     * The connected total station is a device, not rebuilt: what it can do is what it reports, none
     * of it until a test connects one that reports it (read by ShadowNativeLibGmw6cmsa).
     */
    public static void setTopCapabilities(boolean motor, boolean horizAngleSettable, boolean tempPressSettable) {
        EngineStore.put("topMotor", 0x1009, motor);
        EngineStore.put("topOrizAngleSet", 0x1009, horizAngleSettable);
        EngineStore.put("topTempPress", 0x1009, tempPressSettable);
    }

    /** As above, with whether the station gives a measure when asked (read by ShadowNativeLibGmw6cmsa). */
    public static void setTopCapabilities(boolean motor, boolean horizAngleSettable, boolean tempPressSettable, boolean dataOnRequest) {
        setTopCapabilities(motor, horizAngleSettable, tempPressSettable);
        EngineStore.put("topDataRequest", 0x1009, dataOnRequest);
    }

    /**
     * The GPS receiver is a device as well: the position it reports (latitude and longitude in
     * degrees, ellipsoidal height), none until a test sets it; each epoch carries it
     * (ShadowNativeLibGmw3dtsa).
     */
    public static void setGpsPosition(double lat, double lon, double height) {
        EngineStore.put("fix.lat", 0x1008, lat);
        EngineStore.put("fix.lon", 0x1008, lon);
        EngineStore.put("fix.height", 0x1008, height);
    }

    @Implementation
    protected static long CreateMeridDati() {
        long meridDati = EngineStore.newHandle();
        EngineStore.put("meridDati", 0, meridDati);
        return meridDati;
    }

    @Implementation
    protected static long GetMeridDati() {
        return EngineStore.get("meridDati", 0, 0L);
    }

    @Implementation
    protected static boolean SalvaFileFCE(String file, boolean comp) {
        try {
            File f = new File(file);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            Files.write(f.toPath(), "FCE".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
        EngineStore.put("projectFile", 0, file);
        return true;
    }

    /** A copy of the open project under another name (".gpf" added), the open project staying as it is. */
    @Implementation
    protected static boolean CopiaFileFCE(String file, int version) {
        if (!IsProjectLoaded()) return false;
        String open = GetNomeFileFCE();
        boolean saved = SalvaFileFCE(file + ".gpf", true);
        EngineStore.put("projectFile", 0, open);
        return saved;
    }

    @Implementation
    protected static boolean LeggeFileFCEFW1(long symMgr, String file) {
        if (!new File(file).isFile()) return false;
        EngineStore.put("projectFile", 0, file);
        return true;
    }

    @Implementation
    protected static boolean IsProjectLoaded() {
        return EngineStore.get("projectFile", 0, null) != null;
    }

    @Implementation
    protected static String GetNomeFileFCE() {
        return EngineStore.get("projectFile", 0, "");
    }

    @Implementation
    protected static boolean SalvaTmpFileFCE() {
        return IsProjectLoaded();
    }

    @Implementation
    protected static void ResetFile() {
        EngineStore.put("projectFile", 0, null);
    }

    @Implementation
    protected static void DeleteMeridDati() {
        EngineStore.put("meridDati", 0, 0L);
        EngineStore.put("projectFile", 0, null);
    }


    @Implementation
    protected static long GetCloudProject() {
        return 0x1007;
    }

    /** The project's cadastral survey (Pregeo rows), one per project. */
    @Implementation
    protected static long GetCCts() {
        return 0x1010;
    }
}
