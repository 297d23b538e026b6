/*
 * Stand-in for the native engine (not part of the app): the DTM library of NativeLibGmw3dtcl. A DTM
 * the program adds is kept with its name, becomes the active one and is listed again until it is
 * removed; the points handed to its calculation (TDTMPnts) are kept with it. The triangulation,
 * boundaries, breaklines and volumes are the engine's and are not rebuilt: a DTM has no triangles.
 * Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtcl.class)
public class ShadowNativeLibGmw3dtcl {
    private static List<Long> dtms(long lib) {
        return EngineStore.list("dtms", lib);
    }

    private static List<double[]> points(long handle) {
        return EngineStore.list("dtmPoints", handle);
    }

    @Implementation
    protected static long TDTMPnts_New() {
        return EngineStore.newHandle();
    }

    /** Adds the point (east, north, height) and returns its index. */
    @Implementation
    protected static long TDTMPnts_AddPnt(long pts, double x, double y, double z) {
        points(pts).add(new double[] {x, y, z});
        return points(pts).size() - 1;
    }

    @Implementation
    protected static void TDTMPnts_Clear(long pts) {
        points(pts).clear();
    }

    /** A new DTM of that name (or the one given, renamed, when the library holds it), made active. */
    @Implementation
    protected static long LibDtm_AddDtm(long lib, long dtm, String name) {
        if (!dtms(lib).contains(dtm)) {
            dtm = EngineStore.newHandle();
            dtms(lib).add(dtm);
        }
        EngineStore.put("dtmName", dtm, name);
        LibDtm_SetDtmPrjActive(lib, dtm);
        return dtm;
    }

    /** The active DTM keeps the points of the calculation. */
    @Implementation
    protected static void LibDtm_CalcTriangles(long lib, long cadEng, long pts) {
        List<double[]> kept = points(LibDtm_GetDtmPrjActive(lib));
        kept.clear();
        kept.addAll(points(pts));
    }

    @Implementation
    protected static void LibDtm_RemoveDtm(long lib, long dtm) {
        dtms(lib).remove(dtm);
        if (LibDtm_GetDtmPrjActive(lib) == dtm) LibDtm_SetDtmPrjActive(lib, 0);
    }

    @Implementation
    protected static long LibDtm_GetDtmPrjActive(long lib) {
        return EngineStore.get("dtmActive", lib, 0L);
    }

    @Implementation
    protected static void LibDtm_SetDtmPrjActive(long lib, long dtm) {
        EngineStore.put("dtmActive", lib, dtm);
    }

    @Implementation
    protected static int LibDtm_GetNoDtmPrj(long lib) {
        return dtms(lib).size();
    }

    @Implementation
    protected static long LibDtm_GetDtmPrj(long lib, int index) {
        return EngineStore.at(dtms(lib), index);
    }

    @Implementation
    protected static String DtmPrj_GetName(long dtm) {
        return EngineStore.get("dtmName", dtm, "");
    }
}
