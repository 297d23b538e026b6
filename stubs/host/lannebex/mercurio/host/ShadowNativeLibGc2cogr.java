/*
 * Stand-in for the native engine (not part of the app): the coordinate conversions of
 * NativeLibGc2cogr. A conversion's name, horizontal and vertical projection kinds and base GPS
 * datum transformation are read back as set ("" or -1 / 0 until then); an angle turned between
 * radians and sexagesimal degrees stays the number it is, as the stand-in keeps angles as typed.
 * Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGc2cogr.class)
public class ShadowNativeLibGc2cogr {

    @Implementation
    protected static void ConvCoord_SetNameConvCoord(long cc, String name) {
        EngineStore.put("ccName", cc, name);
    }

    @Implementation
    protected static String ConvCoord_GetNameConvCoord(long cc) {
        return EngineStore.get("ccName", cc, "");
    }

    @Implementation
    protected static boolean ConvCoord_SetTpProiezOr(long cc, int tp, boolean useProjection, String[] pr) {
        EngineStore.put("ccTpOr", cc, tp);
        pr[0] = "";
        return true;
    }

    @Implementation
    protected static int ConvCoord_GetTpProiezOr(long cc) {
        return EngineStore.get("ccTpOr", cc, -1);
    }

    @Implementation
    protected static boolean ConvCoord_SetTpProiezVr(long cc, int tp, boolean useProjection, String[] pr) {
        EngineStore.put("ccTpVr", cc, tp);
        pr[0] = "";
        return true;
    }

    @Implementation
    protected static int ConvCoord_GetTpProiezVr(long cc) {
        return EngineStore.get("ccTpVr", cc, -1);
    }

    @Implementation
    protected static void ConvCoord_SetTpDtBaseGps(long cc, int tp) {
        EngineStore.put("ccTpDtBaseGps", cc, tp);
    }

    @Implementation
    protected static int ConvCoord_GetTpDtBaseGps(long cc) {
        return EngineStore.get("ccTpDtBaseGps", cc, 0);
    }

    @Implementation
    protected static boolean ConvCoord_SetProjIdEtDatum(long cc, String proj, String datum) {
        EngineStore.put("ccProj", cc, proj);
        EngineStore.put("ccDatum", cc, datum);
        return true;
    }

    @Implementation
    protected static void ConvCoord_GetProjIdEtDatum(long cc, String[] projEtDatum) {
        projEtDatum[0] = EngineStore.get("ccProj", cc, "");
        projEtDatum[1] = EngineStore.get("ccDatum", cc, "");
    }

    // The active projections are the ones saved (none until then); the engine's projection and
    // datum database is not rebuilt, so no projection lists datums.
    @Implementation
    protected static void TpsProjM_SaveActiveProjects(String[] ids, String[] names) {
        EngineStore.put("activeProjIds", 0, ids.clone());
        EngineStore.put("activeProjNames", 0, names.clone());
    }

    @Implementation
    protected static int TpsProjM_GetNuActiveProjects() {
        return EngineStore.get("activeProjIds", 0, new String[0]).length;
    }

    @Implementation
    protected static void TpsProjM_GetActiveProjects(String[] ids, String[] names) {
        String[] i = EngineStore.get("activeProjIds", 0, new String[0]);
        String[] n = EngineStore.get("activeProjNames", 0, new String[0]);
        System.arraycopy(i, 0, ids, 0, Math.min(i.length, ids.length));
        System.arraycopy(n, 0, names, 0, Math.min(n.length, names.length));
    }

    @Implementation
    protected static String[] TpsProjM_GetTpsDatumsOfProj(String id, boolean[] added) {
        return new String[0];
    }

    @Implementation
    protected static String[] TpsProjM_GetDatumCollect() {
        return new String[0];
    }

    /**
     * The stand-in keeps angles as typed, with no unit conversion (MeasUnitUtils_StringToValue):
     * an angle is the same number in either unit.
     */
    @Implementation
    protected static double AngSesdFromRadi(double as) {
        return as;
    }

    @Implementation
    protected static double AngRadiFromSesd(double as) {
        return as;
    }
}
