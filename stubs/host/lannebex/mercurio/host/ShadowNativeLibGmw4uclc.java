/*
 * Stand-in for the native engine (not part of the app) in NativeLibGmw4uclc: the point selection
 * (CPtSelezAr) keeps the points added to it with how each came in; a line stakeout calculation
 * has its own start and end point; a stakeout point (CalcPtPicc) has no measure ("none", 1.7E200)
 * until one is recorded, then gives the measured horizontal angle and the horizontal distance
 * (slope distance times the sine of the zenith angle, in gon).
 * Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw4uclc.class)
public class ShadowNativeLibGmw4uclc {
    private static List<long[]> selection(long sel) {
        return EngineStore.list("selection", sel);
    }

    @Implementation
    protected static long CPtSelezAr_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void CPtSelezAr_AggiungiPt(long sel, long egn, int type) {
        selection(sel).add(new long[] {egn, type});
    }

    @Implementation
    protected static int CPtSelezAr_GetNuPtSel(long sel) {
        return selection(sel).size();
    }

    @Implementation
    protected static long CPtSelezAr_GetEgnSelAt(long sel, int i) {
        List<long[]> l = selection(sel);
        return i >= 0 && i < l.size() ? l.get(i)[0] : 0;
    }

    @Implementation
    protected static int CPtSelezAr_GetTypePtAt(long sel, int i) {
        List<long[]> l = selection(sel);
        return i >= 0 && i < l.size() ? (int) l.get(i)[1] : 0;
    }

    @Implementation
    protected static boolean CPtSelezAr_TogliePtAt(long sel, int i) {
        List<long[]> l = selection(sel);
        if (i < 0 || i >= l.size()) return false;
        l.remove(i);
        return true;
    }

    /** The start (0) or end (1) point of a line stakeout calculation, made the first time it is asked for. */
    @Implementation
    protected static long CCalcLinePiccTop_GetEgn(long calc, int i) {
        long egn = EngineStore.get("lineEgn" + i, calc, 0L);
        if (egn == 0 && calc != 0) EngineStore.put("lineEgn" + i, calc, egn = EngineStore.newHandle());
        return egn;
    }

    // An arc to stake out: its calculation keeps a name, coordinates and link per point (0 start,
    // 1 end, 2 passing) and its type; the arc's element list (TEgnArc) keeps a point per index.
    // Copying to the list makes each point an element with the calculation's name and
    // coordinates; copying from it reads them back.
    @Implementation
    protected static void CalcArcPicc_SetNomeAndCoords(long calc, int i, String name, double x, double y, double z, boolean linked) {
        EngineStore.put("arc" + i, calc, new Object[] {name, x, y, z, linked});
    }

    @Implementation
    protected static void CalcArcPicc_SetArcType(long calc, int type) {
        EngineStore.put("arcType", calc, type);
    }

    @Implementation
    protected static int CalcArcPicc_GetArcType(long calc) {
        return EngineStore.get("arcType", calc, 0);
    }

    @Implementation
    protected static long TEgnArc_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void TEgnArc_SetPntAt(long arc, long pnt, int i) {
        EngineStore.put("arcPnt" + i, arc, pnt);
    }

    @Implementation
    protected static long TEgnArc_GetPntAt(long arc, int i) {
        return EngineStore.get("arcPnt" + i, arc, 0L);
    }

    @Implementation
    protected static void TEgnArc_CopyToTEgnArc(long arc, long calc) {
        for (int i = 0; i < 3; i++) {
            Object[] p = EngineStore.get("arc" + i, calc, null);
            if (p == null) continue;
            long egn = EngineStore.newHandle();
            ShadowNativeLibGmw2dtgn.Egn_SetNomCoord(egn, (String) p[0], "", (Double) p[1], (Double) p[2], (Double) p[3]);
            TEgnArc_SetPntAt(arc, egn, i);
        }
    }

    /** As TEgnArc_CopyToTEgnArc; false (data missing) when a point the arc's type needs has no name. */
    @Implementation
    protected static boolean TEgnArc_CopyToTEgnArcWithExt(long arc, long calc, long cadEng) {
        TEgnArc_CopyToTEgnArc(arc, calc);
        int needed = CalcArcPicc_GetArcType(calc) == NativeLibGmw4uclc.ARC_TYPE_TWO_POINTS ? 2 : 3;
        for (int i = 0; i < needed; i++)
            if (ShadowNativeLibGmw2dtgn.Egn_GetNome(TEgnArc_GetPntAt(arc, i)).isEmpty()) return false;
        return true;
    }

    @Implementation
    protected static void TEgnArc_CopyFromTEgnArc(long arc, long calc) {
        for (int i = 0; i < 3; i++) {
            long egn = TEgnArc_GetPntAt(arc, i);
            if (egn != 0)
                CalcArcPicc_SetNomeAndCoords(calc, i, ShadowNativeLibGmw2dtgn.Egn_GetNome(egn), ShadowNativeLibGmw2dtgn.Egn_GetCoordX(egn),
                        ShadowNativeLibGmw2dtgn.Egn_GetCoordY(egn), ShadowNativeLibGmw2dtgn.Egn_GetCoordZ(egn), false);
        }
    }

    /** A position of a scan: its horizontal and vertical angle and distance ("none" until set) and whether it is measured. */
    @Implementation
    protected static long CPosizDaFare_Meas_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void CPosizDaFare_Meas_SetOriz(long m, double v) {
        EngineStore.put("measOriz", m, v);
    }

    @Implementation
    protected static double CPosizDaFare_Meas_GetOriz(long m) {
        return EngineStore.get("measOriz", m, EngineStore.NONE);
    }

    @Implementation
    protected static void CPosizDaFare_Meas_SetVert(long m, double v) {
        EngineStore.put("measVert", m, v);
    }

    @Implementation
    protected static double CPosizDaFare_Meas_GetVert(long m) {
        return EngineStore.get("measVert", m, EngineStore.NONE);
    }

    @Implementation
    protected static void CPosizDaFare_Meas_SetDist(long m, double v) {
        EngineStore.put("measDist", m, v);
    }

    @Implementation
    protected static double CPosizDaFare_Meas_GetDist(long m) {
        return EngineStore.get("measDist", m, EngineStore.NONE);
    }

    @Implementation
    protected static void CPosizDaFare_Meas_SetValid(long m, boolean valid) {
        EngineStore.put("measValid", m, valid);
    }

    @Implementation
    protected static boolean CPosizDaFare_Meas_IsValid(long m) {
        return EngineStore.get("measValid", m, false);
    }

    @Implementation
    protected static long CalcPtPicc_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void CalcPtPicc_SetValMisPtMisurato(long p, double prismH, double slopeDist, double zenith, double horizAngle, long type) {
        EngineStore.put("angOriz", p, horizAngle);
        EngineStore.put("distOriz", p, slopeDist * Math.sin(zenith * Math.PI / 200.0));
    }

    @Implementation
    protected static void CalcPtPicc_SetAngOrMisurato(long p, double horizAngle) {
        EngineStore.put("angOriz", p, horizAngle);
    }

    @Implementation
    protected static double CalcPtPicc_GetAngOrizMis(long p) {
        return EngineStore.get("angOriz", p, EngineStore.NONE);
    }

    @Implementation
    protected static double CalcPtPicc_GetDistOrizMis(long p) {
        return EngineStore.get("distOriz", p, EngineStore.NONE);
    }

    /** The stretch of the polyline being staked out: none (1.7E200) until the engine has one. */
    @Implementation
    protected static double[] CalcPolyLinePiccBase_GetTrattoSuSegm(long p) {
        return new double[] {EngineStore.NONE, EngineStore.NONE, EngineStore.NONE, EngineStore.NONE};
    }

    /** The triangle cases named as the program's own TriangleCase constants, in code order. */
    @Implementation
    protected static String[] COGOTriangle_GetTypeStrings() {
        NativeLibGmw4uclc.TriangleCase[] cases = NativeLibGmw4uclc.TriangleCase.values();
        String[] names = new String[cases.length];
        for (NativeLibGmw4uclc.TriangleCase c : cases) names[c.code] = c.name().substring(1);
        return names;
    }

    /** The COGO points register: name, coordinates and link per position, read back as set. */
    @Implementation
    protected static long TCOGOPnts_New(int limit) {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void TCOGOPnts_SetNomeAndCoords(long v, int i, String name, double x, double y, double z, boolean linked) {
        EngineStore.put("cogo" + i, v, new Object[] {name, x, y, z, linked});
    }

    @Implementation
    protected static void TCOGOPnts_SetPntAt(long v, long egn, int i) {
        TCOGOPnts_SetNomeAndCoords(v, i, EngineStore.get("nome", egn, ""), EngineStore.get("x", egn, EngineStore.NONE),
                EngineStore.get("y", egn, EngineStore.NONE), EngineStore.get("z", egn, EngineStore.NONE), false);
    }

    private static Object cogo(long v, int i, int field, Object def) {
        Object[] p = EngineStore.get("cogo" + i, v, null);
        return p != null ? p[field] : def;
    }

    @Implementation
    protected static String TCOGOPnts_GetNome(long v, int i) {
        return (String) cogo(v, i, 0, "");
    }

    @Implementation
    protected static double TCOGOPnts_GetCoordX(long v, int i) {
        return (Double) cogo(v, i, 1, 0.0);
    }

    @Implementation
    protected static double TCOGOPnts_GetCoordY(long v, int i) {
        return (Double) cogo(v, i, 2, 0.0);
    }

    @Implementation
    protected static double TCOGOPnts_GetCoordZ(long v, int i) {
        return (Double) cogo(v, i, 3, 0.0);
    }

    @Implementation
    protected static boolean TCOGOPnts_GetLinked(long v, int i) {
        return (Boolean) cogo(v, i, 4, false);
    }

    /** The differences to the target: "none" (no solution), as the engine's stakeout geometry is not rebuilt. */
    @Implementation
    protected static double CalcPtPicc_GetAngOrizDif(long p) {
        return EngineStore.NONE;
    }

    @Implementation
    protected static double CalcPtPicc_GetDistOrizDif(long p) {
        return EngineStore.NONE;
    }

    @Implementation
    protected static double CalcPtPicc_GetDistTransDif(long p) {
        return EngineStore.NONE;
    }

    @Implementation
    protected static double CalcPtPicc_GetDistLongDif(long p) {
        return EngineStore.NONE;
    }

    @Implementation
    protected static double CalcPtPicc_GetQuotaDif(long p) {
        return EngineStore.NONE;
    }

    /** The solution lines (x1, y1, x2, y2): none while there is no solution. */
    private static double[] noLine() {
        return new double[] {EngineStore.NONE, EngineStore.NONE, EngineStore.NONE, EngineStore.NONE};
    }

    @Implementation
    protected static double[] CalcPtPicc_GetLinePolarPic1(long p) {
        return noLine();
    }

    @Implementation
    protected static double[] CalcPtPicc_GetLinePolarPic2(long p) {
        return noLine();
    }

    @Implementation
    protected static double[] CalcPtPicc_GetLineTangPic1(long p) {
        return noLine();
    }

    @Implementation
    protected static double[] CalcPtPicc_GetLineTangPic2(long p) {
        return noLine();
    }

    @Implementation
    protected static double[] CalcPtPicc_GetLineTangPic3(long p) {
        return noLine();
    }

    /** The drawing passed (a new one when 0) and a new polyline; the extents are left as passed. */
    @Implementation
    protected static long[] CreatePolyline3D(long drawing, long eng, long view, long coords, double[] extents) {
        return new long[] {drawing != 0 ? drawing : EngineStore.newHandle(), EngineStore.newHandle()};
    }
}
