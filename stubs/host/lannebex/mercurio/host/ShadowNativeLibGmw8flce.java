/*
 * Stand-in for the native engine (not part of the app): the open project of NativeLibGmw8flce.
 * Each engine library has one stable handle. Saving writes the project file and makes it the open
 * project; reading opens a project file that exists; resetting closes it. The project file holds
 * only a marker: the engine's own file format is not rebuilt. Every other native of the class keeps
 * Robolectric's default.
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
