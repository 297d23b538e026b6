/*
 * Stand-in for the native engine (not part of the app): the GPS groups of NativeLibGmw3dtgp. A
 * group added is listed in the library's groups and becomes the current one; its fields
 * are read back as set ("" or 0 until then). A measured point is listed in its group and is the
 * library's last point; its latitude, longitude and height read back as set. Every other native of
 * the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtgp.class)
public class ShadowNativeLibGmw3dtgp {
    private static List<Long> groups(long lib) {
        return EngineStore.list("groups", lib);
    }

    @Implementation
    protected static long LibGps_AddGrp(long lib, boolean createWithBaseCoord) {
        long grp = EngineStore.newHandle();
        groups(lib).add(grp);
        EngineStore.put("currGrp", lib, grp);
        return grp;
    }

    @Implementation
    protected static int LibGps_GetGrpArSize(long lib) {
        return groups(lib).size();
    }

    @Implementation
    protected static long LibGps_GetGrpAt(long lib, int index) {
        return EngineStore.at(groups(lib), index);
    }

    @Implementation
    protected static long LibGps_GetCurrGrp(long lib) {
        return EngineStore.get("currGrp", lib, 0L);
    }

    /** A measured point added to a group: the library's last point. */
    static long addPoint(long lib, long grp, String name, double lat, double lon, double height) {
        long pun = EngineStore.newHandle();
        EngineStore.<Long>list("gpsPoints", grp).add(pun);
        EngineStore.put("nome", pun, name);
        PunGps_SetLat(pun, lat);
        PunGps_SetLong(pun, lon);
        PunGps_SetElev(pun, height);
        EngineStore.put("lastPun", lib, pun);
        return pun;
    }

    @Implementation
    protected static long LibGps_GetLastPun(long lib) {
        return EngineStore.get("lastPun", lib, 0L);
    }

    @Implementation
    protected static int LibGps_GetPunArSize(long lib, int grpIndex) {
        return EngineStore.list("gpsPoints", LibGps_GetGrpAt(lib, grpIndex)).size();
    }

    @Implementation
    protected static long LibGps_GetPunAt(long lib, int grpIndex, int index) {
        return EngineStore.at(EngineStore.list("gpsPoints", LibGps_GetGrpAt(lib, grpIndex)), index);
    }

    @Implementation
    protected static void PunGps_SetLat(long pun, double v) {
        EngineStore.put("punLat", pun, v);
    }

    @Implementation
    protected static double PunGps_GetLat(long pun) {
        return EngineStore.get("punLat", pun, EngineStore.NONE);
    }

    @Implementation
    protected static void PunGps_SetLong(long pun, double v) {
        EngineStore.put("punLong", pun, v);
    }

    @Implementation
    protected static double PunGps_GetLong(long pun) {
        return EngineStore.get("punLong", pun, EngineStore.NONE);
    }

    @Implementation
    protected static void PunGps_SetElev(long pun, double v) {
        EngineStore.put("punElev", pun, v);
    }

    @Implementation
    protected static double PunGps_GetElev(long pun) {
        return EngineStore.get("punElev", pun, EngineStore.NONE);
    }

    @Implementation
    protected static void GrpGps_SetNomeGrp(long grp, String v) {
        EngineStore.put("nomeGrp", grp, v);
    }

    @Implementation
    protected static String GrpGps_GetNomeGrp(long grp) {
        return EngineStore.get("nomeGrp", grp, "");
    }

    @Implementation
    protected static void GrpGps_SetData(long grp, String v) {
        EngineStore.put("data", grp, v);
    }

    @Implementation
    protected static String GrpGps_GetData(long grp) {
        return EngineStore.get("data", grp, "");
    }

    @Implementation
    protected static void GrpGps_SetStrum(long grp, String v) {
        EngineStore.put("strum", grp, v);
    }

    @Implementation
    protected static String GrpGps_GetStrum(long grp) {
        return EngineStore.get("strum", grp, "");
    }

    @Implementation
    protected static void GrpGps_SetOper(long grp, String v) {
        EngineStore.put("oper", grp, v);
    }

    @Implementation
    protected static String GrpGps_GetOper(long grp) {
        return EngineStore.get("oper", grp, "");
    }

    @Implementation
    protected static void GrpGps_SetLocal(long grp, String v) {
        EngineStore.put("local", grp, v);
    }

    @Implementation
    protected static String GrpGps_GetLocal(long grp) {
        return EngineStore.get("local", grp, "");
    }

    @Implementation
    protected static void GrpGps_SetBaseAltAnt(long grp, double v) {
        EngineStore.put("baseAltAnt", grp, v);
    }

    @Implementation
    protected static double GrpGps_GetBaseAltAnt(long grp) {
        return EngineStore.get("baseAltAnt", grp, 0.0);
    }

    @Implementation
    protected static int GrpGps_SetTargetDrawing(long grp, int useCurrentDrw) {
        EngineStore.put("targetDrawing", grp, useCurrentDrw);
        return useCurrentDrw;
    }

    @Implementation
    protected static int GrpGps_GetTargetDrawing(long grp) {
        return EngineStore.get("targetDrawing", grp, 0);
    }

    // The library's list of coordinate conversions: added ones get a new handle; a group keeps
    // the conversion given to it (0 until then).
    private static List<Long> convCoords(long lib) {
        return EngineStore.list("convCoords", lib);
    }

    @Implementation
    protected static int LibGpsListCC_AddConvCo(long lib) {
        convCoords(lib).add(EngineStore.newHandle());
        return convCoords(lib).size() - 1;
    }

    @Implementation
    protected static int LibGpsListCC_GetNuArConvCo(long lib) {
        return convCoords(lib).size();
    }

    @Implementation
    protected static long LibGpsListCC_GetConvCoAt(long lib, int index) {
        return EngineStore.at(convCoords(lib), index);
    }

    @Implementation
    protected static void LibGpsListCC_DelConvCo(long lib, int index) {
        List<Long> c = convCoords(lib);
        if (index >= 0 && index < c.size()) c.remove(index);
    }

    @Implementation
    protected static boolean LibGpsListCC_GetIndiciDiConvCo(long lib, long convCoord, int[] index) {
        index[0] = convCoords(lib).indexOf(convCoord);
        return index[0] >= 0;
    }

    @Implementation
    protected static void GrpGps_SetConvCoord(long grp, long convCoord) {
        EngineStore.put("convCoord", grp, convCoord);
    }

    @Implementation
    protected static long GrpGps_GetConvCoord(long grp) {
        return EngineStore.get("convCoord", grp, 0L);
    }

    /** The current group's coordinate conversion (0 without a group or a conversion). */
    @Implementation
    protected static long LibGps_GetCurrValidConvCoord(long lib) {
        return GrpGps_GetConvCoord(LibGps_GetCurrGrp(lib));
    }

    @Implementation
    protected static void LibGps_GetIndiciDiGrp(long lib, long grp, int[] index) {
        index[0] = groups(lib).indexOf(grp);
    }

    /** A working GPS point (as a stakeout makes before storing one): a new handle keeping its name. */
    @Implementation
    protected static long PunGps_New(long grp, boolean isTot, long tod, long entVert) {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void PunGps_SetNome(long pun, String name) {
        EngineStore.put("nome", pun, name);
    }
}
