/*
 * Stand-in for the native engine (not part of the app): the ini file of NativeLibGdk1io, kept in
 * memory for the run. A value written under a section and key is read back; an unknown key gives
 * the caller's default. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGdk1io;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGdk1io.class)
public class ShadowNativeLibGdk1io {
    private static Object get(String sec, String key, Object def) {
        return EngineStore.get("ini " + sec + "\u0000" + key, 0, def);
    }

    private static boolean put(String sec, String key, Object value) {
        EngineStore.put("ini " + sec + "\u0000" + key, 0, value);
        return true;
    }

    @Implementation
    protected static int GetIntValueFromIni(String sec, String key, int def) {
        return ((Number) get(sec, key, def)).intValue();
    }

    @Implementation
    protected static short GetShortValueFromIni(String sec, String key, short def) {
        return ((Number) get(sec, key, def)).shortValue();
    }

    @Implementation
    protected static boolean GetBoolValueFromIni(String sec, String key, boolean def) {
        return (Boolean) get(sec, key, def);
    }

    @Implementation
    protected static double GetDoubleValueFromIni(String sec, String key, double def) {
        return ((Number) get(sec, key, def)).doubleValue();
    }

    @Implementation
    protected static String GetStringValueFromIni(String sec, String key, String def) {
        return (String) get(sec, key, def);
    }

    @Implementation
    protected static boolean WriteBoolValueInIni(String sec, String key, boolean value) {
        return put(sec, key, value);
    }

    @Implementation
    protected static boolean WriteIntValueInIni(String sec, String key, int value) {
        return put(sec, key, value);
    }

    @Implementation
    protected static boolean WriteShortValueInIni(String sec, String key, short value) {
        return put(sec, key, value);
    }

    @Implementation
    protected static boolean WriteDoubleValueInIni(String sec, String key, double value) {
        return put(sec, key, value);
    }

    @Implementation
    protected static boolean WriteStringValueInIni(String sec, String key, String value) {
        return put(sec, key, value);
    }


    /** The program's data folder: where the wrapper was initialized, else the app's files folder. */
    static String dataFolder() {
        String root = ShadowNativeLibMercurio.dataPath();
        if (root == null) root = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getPath();
        return root;
    }

    private static String folder(String name) {
        File f = new File(dataFolder(), name);
        f.mkdirs();
        return f.getPath();
    }

    @Implementation
    protected static void SetNameFolderNoSlash(String path) {
        EngineStore.put("jobFolder", 0, path);
    }

    @Implementation
    protected static String GetJobFolderNoSlash() {
        String set = EngineStore.get("jobFolder", 0, null);
        return set != null ? set : folder("Jobs");
    }

    @Implementation
    public static String GetProfileUserFolderWthSlash() {
        return folder("Profiles") + "/";
    }

    @Implementation
    protected static String GetProfilePredefFolderWthSlash() {
        return folder("ProfilesPredef") + "/";
    }

    @Implementation
    protected static String GetComboFolderWthSlash() {
        return folder("Combo") + "/";
    }

    @Implementation
    protected static String GetComboUtenteFolderWthSlash() {
        return folder("ComboUser") + "/";
    }

    /** A file of the program's support folder (<data>/Support, created); a data file the program
     *  ships (src/main/resources/Support) is put there the first time it is asked for. */
    @Implementation
    protected static String GetProgramSupportFolderPath(String name) {
        File file = new File(folder("Support"), name);
        try (java.io.InputStream shipped = ShadowNativeLibGdk1io.class.getClassLoader().getResourceAsStream("Support/" + name)) {
            if (shipped != null && !file.exists()) java.nio.file.Files.copy(shipped, file.toPath());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return file.getPath();
    }
}
