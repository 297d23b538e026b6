/*
 * Stand-in for the native engine (not part of the app): NativeLibGmw5stct's Pregeo helpers the row
 * screens call. The vertex lists a row may use are the names of the survey's points the stand-in
 * knows (the named orientation points of the project, NativeLibGmw3dtlc.LibCmp_AddOri), never null.
 * The engine's Pregeo format checks are not rebuilt: the name, protocol, height and update-type
 * checks answer -1, the engine's "no error". A row 4/5's written spec is its first point's name and
 * its three-character type field. The distance check counts the survey's distances as its pairs.
 * Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.ArrayList;
import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw5stct.class)
public class ShadowNativeLibGmw5stct {
    @Implementation protected static long ListaVerticiPregeo_New() { return EngineStore.newHandle(); }

    /** The names of the project's orientation points, in order, those without a name left out. */
    private static String[] vertices() {
        List<String> names = new ArrayList<>();
        for (long ori : ShadowNativeLibGmw3dtlc.oris()) {
            String n = EngineStore.get("nome", ori, "");
            if (!n.isEmpty()) names.add(n);
        }
        return names.toArray(new String[0]);
    }

    @Implementation protected static String[] ListaVerticiPregeo_GetLista3(long l) { return vertices(); }
    @Implementation protected static String[] ListaVerticiPregeo_GetLista4(long l) { return vertices(); }
    @Implementation protected static String[] ListaVerticiPregeo_GetLista41(long l) { return vertices(); }
    @Implementation protected static String[] ListaVerticiPregeo_GetVertex(long l) { return vertices(); }

    @Implementation protected static int FControlloNome(String v) { return -1; }
    @Implementation protected static int FControlloNomePF8(String v) { return -1; }
    @Implementation protected static int FControlloProt(String v) { return -1; }
    @Implementation protected static int FControlloQuota(double v) { return -1; }
    @Implementation protected static int FVerificaTipoAgg(String tipoAgg, int modestEn) { return -1; }

    /** The distance check: the pairs of fiducial points to check are the distances of the survey it
     *  is given, as the survey lists them; the tolerances themselves are the engine's. */
    @Implementation protected static long VerificaToll_New() { return EngineStore.newHandle(); }
    @Implementation protected static void VerificaToll_SetVars(long v, long libCmp, long libGps, long cts) { EngineStore.put("verTollCts", v, cts); }
    @Implementation protected static int VerificaToll_CoppiePF_Size(long v) {
        return lannebex.mercurio.wrapper.NativeLibGmw3dtct.Cts_GetDistanzaArSize(EngineStore.get("verTollCts", v, 0L));
    }

    @Implementation protected static String CtsOutStr_GetWriteSpecRow45(long rig) {
        return EngineStore.get("lblNome1", rig, "") + "   ";
    }
}
