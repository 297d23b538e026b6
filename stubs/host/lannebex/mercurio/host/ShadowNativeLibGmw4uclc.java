/*
 * Stand-in for the native engine (not part of the app) in NativeLibGmw4uclc: the point selection
 * (CPtSelezAr) keeps the points added to it with how each came in; a line stakeout calculation
 * has its own start and end point; a total-station profile stakeout calculation is a new handle;
 * a stakeout point (CalcPtPicc) has no measure ("none", 1.7E200)
 * until one is recorded, then gives the measured horizontal angle and the horizontal distance
 * (slope distance times the sine of the zenith angle, in gon); a polyline (TEgnPolyline) keeps its
 * vertices, each a new point until one is set in its place; line, arc, plane and polyline stakeout
 * calculations, the special measures' offset, column and plane (PFC 4) points and the
 * scan-section options, as their blocks below say.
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

    /** A total-station profile stakeout calculation: a new handle. */
    @Implementation
    protected static long CCalcLinePiccPrflTop_New() {
        return EngineStore.newHandle();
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
        EngineStore.put("reading", p, new double[] {slopeDist, zenith, horizAngle});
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

    private static List<Long> vertices(long polyline) {
        return EngineStore.list("vertices", polyline);
    }

    @Implementation
    protected static long TEgnPolyline_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void TEgnPolyline_Add(long polyline) {
        vertices(polyline).add(EngineStore.newHandle());
    }

    @Implementation
    protected static int TEgnPolyline_GetNoEgn(long polyline) {
        return vertices(polyline).size();
    }

    @Implementation
    protected static long TEgnPolyline_GetPntAt(long polyline, int i) {
        return EngineStore.at(vertices(polyline), i);
    }

    /** Puts a point at a vertex; an index past the vertices changes nothing. */
    @Implementation
    protected static void TEgnPolyline_SetPntAt(long polyline, long egn, int i) {
        List<Long> l = vertices(polyline);
        if (i >= 0 && i < l.size()) l.set(i, egn);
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

    // COGO in plain plane geometry: x east, y north, angles in gon, azimuths clockwise from north;
    // "none" (1.7E200) where a value cannot be had from the points given.
    private static boolean known(double... values) {
        for (double d : values) if (!(Math.abs(d) < 8.5E199)) return false;
        return true;
    }

    private static double azimuth(double x0, double y0, double x1, double y1) {
        if (!known(x0, y0, x1, y1) || (x0 == x1 && y0 == y1)) return EngineStore.NONE;
        double a = Math.atan2(x1 - x0, y1 - y0) * 200.0 / Math.PI;
        return a < 0 ? a + 400.0 : a;
    }

    private static double distance(double x0, double y0, double x1, double y1) {
        return known(x0, y0, x1, y1) ? Math.hypot(x1 - x0, y1 - y0) : EngineStore.NONE;
    }

    /** The angle at the vertex (point 1) between the start (0) and the end point (2): left angle,
     *  right angle (clockwise from the start to the end), 200 less the left angle, then distance
     *  and azimuth from the vertex to the start and to the end point. */
    @Implementation
    protected static double[] CCalcCOGO_CalcAngles(long v) {
        double[] x = new double[3], y = new double[3];
        for (int i = 0; i < 3; i++) {
            x[i] = TCOGOPnts_GetCoordX(v, i);
            y[i] = TCOGOPnts_GetCoordY(v, i);
        }
        double toStart = azimuth(x[1], y[1], x[0], y[0]), toEnd = azimuth(x[1], y[1], x[2], y[2]);
        double left = EngineStore.NONE, right = EngineStore.NONE, supplement = EngineStore.NONE;
        if (known(toStart, toEnd)) {
            right = ((toEnd - toStart) % 400.0 + 400.0) % 400.0;
            left = (400.0 - right) % 400.0;
            supplement = 200.0 - left;
        }
        return new double[] {left, right, supplement, distance(x[1], y[1], x[0], y[0]), toStart, distance(x[1], y[1], x[2], y[2]), toEnd};
    }

    /** From point 0 to point 1: azimuth, horizontal distance, delta north, east and height, slope
     *  (percent) and slope distance. */
    @Implementation
    protected static double[] CCalcCOGO_CalcInversePtPt(long v) {
        double x0 = TCOGOPnts_GetCoordX(v, 0), y0 = TCOGOPnts_GetCoordY(v, 0), z0 = TCOGOPnts_GetCoordZ(v, 0);
        double x1 = TCOGOPnts_GetCoordX(v, 1), y1 = TCOGOPnts_GetCoordY(v, 1), z1 = TCOGOPnts_GetCoordZ(v, 1);
        double h = distance(x0, y0, x1, y1);
        double dz = known(z0, z1) ? z1 - z0 : EngineStore.NONE;
        boolean slope = known(h, dz) && h > 0;
        return new double[] {azimuth(x0, y0, x1, y1), h, known(y0, y1) ? y1 - y0 : EngineStore.NONE,
                known(x0, x1) ? x1 - x0 : EngineStore.NONE, dz, slope ? dz / h * 100.0 : EngineStore.NONE,
                known(h, dz) ? Math.hypot(h, dz) : EngineStore.NONE};
    }

    /** Sides a, b, c from side a and the angles A, B, C. */
    private static double[] bySines(double a, double angA, double angB, double angC) {
        double k = a / Math.sin(angA * Math.PI / 200.0);
        return new double[] {a, k * Math.sin(angB * Math.PI / 200.0), k * Math.sin(angC * Math.PI / 200.0)};
    }

    private static boolean angles(double... values) {
        for (double d : values) if (!(d > 0 && d < 200.0)) return false;
        return true;
    }

    /** The three sides of a case, from the values as the type page hands them in (its distances
     *  in 0-2, its angles in 3-5); null when an angle is missing or out of (0, 200). The side-side-
     *  angle case takes the solution whose angle C is acute. */
    private static double[] triangleSides(int triangleCase, double[] v) {
        switch (triangleCase) {
            case 0: return new double[] {v[0], v[1], v[2]};                                         // a, b, c
            case 1: return angles(v[4]) ? new double[] {                                             // b, A, c
                    Math.sqrt(v[0] * v[0] + v[2] * v[2] - 2 * v[0] * v[2] * Math.cos(v[4] * Math.PI / 200.0)), v[0], v[2]} : null;
            case 2: if (!angles(v[5])) return null;                                                  // a, c, A
                double angC = Math.asin(v[1] * Math.sin(v[5] * Math.PI / 200.0) / v[0]) * 200.0 / Math.PI;
                return bySines(v[0], v[5], 200.0 - v[5] - angC, angC);
            case 3: return angles(v[3], v[4]) ? bySines(v[2], v[3], 200.0 - v[3] - v[4], v[4]) : null;   // A, C, a
            case 4: return angles(v[3], v[5]) ? bySines(v[1], 200.0 - v[3] - v[5], v[5], v[3]) : null;   // C, a, B
            default: return null;
        }
    }

    /** The triangle of the case: writes back sides a, b, c, angles A, B, C, perimeter and area;
     *  false, the values left as they were, when the values make no triangle. */
    @Implementation
    protected static boolean CCalcCOGO_CalcTriangle(int triangleCase, double[] v) {
        double[] s = triangleSides(triangleCase, v);
        if (s == null || !known(s) || Math.min(s[0], Math.min(s[1], s[2])) <= 0) return false;
        double a = s[0], b = s[1], c = s[2];
        if (a >= b + c || b >= a + c || c >= a + b) return false;
        double angA = Math.acos((b * b + c * c - a * a) / (2 * b * c)) * 200.0 / Math.PI;
        double angB = Math.acos((a * a + c * c - b * b) / (2 * a * c)) * 200.0 / Math.PI;
        double p = (a + b + c) / 2;
        double[] result = {a, b, c, angA, angB, 200.0 - angA - angB, 2 * p, Math.sqrt(p * (p - a) * (p - b) * (p - c))};
        System.arraycopy(result, 0, v, 0, result.length);
        return true;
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

    // Stakeout of a line, arc, plane or polyline. Each calculation is a new handle and is also the
    // selection (CPtSelezAr) of the points to stake out. It lies on what was last written to it: a
    // line's two vertices, an arc, a plane's three points (kept as an arc keeps its points: the
    // plane page reads them with the arc's accessors) or a polyline's vertices. Computing its points
    // puts into its selection the defined points and, where its options set an interval (a distance,
    // or type 0: a number of parts), the points at that interval along the line, the arc through
    // three points, or each polyline segment, named after the options' point name (the first
    // point's name and "_" when empty) and a running number; heights go linearly along the way.
    @Implementation
    protected static long CCalcLinePiccTop_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static long CCalcArcPiccTop_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static long CCalcPlanePiccTop_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static long CCalcPolylinePiccTop_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void CPtSelezAr_AnnullaVettorePunti(long sel) {
        selection(sel).clear();
    }

    private static boolean isOn(long sel, String what) {
        return what.equals(EngineStore.get("onWhat", sel, ""));
    }

    @Implementation
    protected static boolean CPtSelezAr_IsOnLine(long sel) {
        return isOn(sel, "line");
    }

    @Implementation
    protected static boolean CPtSelezAr_IsOnPolyLine(long sel) {
        return isOn(sel, "polyline");
    }

    @Implementation
    protected static boolean CPtSelezAr_IsOnArc(long sel) {
        return isOn(sel, "arc");
    }

    @Implementation
    protected static boolean CPtSelezAr_IsOnPlane(long sel) {
        return isOn(sel, "plane");
    }

    /** A point's name, coordinates and link, as the calculations keep them. */
    private static Object[] entry(long egn) {
        return new Object[] {ShadowNativeLibGmw2dtgn.Egn_GetNome(egn), ShadowNativeLibGmw2dtgn.Egn_GetCoordX(egn),
                ShadowNativeLibGmw2dtgn.Egn_GetCoordY(egn), ShadowNativeLibGmw2dtgn.Egn_GetCoordZ(egn), false};
    }

    private static List<Object[]> vertexEntries(long calc) {
        return EngineStore.list("stakeVert", calc);
    }

    @Implementation
    protected static void CalcLinePiccBase_SetVertLineToPick(long calc, long ini, long fin) {
        EngineStore.put("onWhat", calc, "line");
        vertexEntries(calc).clear();
        vertexEntries(calc).add(entry(ini));
        vertexEntries(calc).add(entry(fin));
    }

    @Implementation
    protected static void CalcPolylinePiccBase_Clear(long calc) {
        EngineStore.put("onWhat", calc, "polyline");
        vertexEntries(calc).clear();
    }

    @Implementation
    protected static void CalcPolylinePiccBase_SetNomeAndCoords(long calc, String name, double x, double y, double z, boolean linked) {
        vertexEntries(calc).add(new Object[] {name, x, y, z, linked});
    }

    /** The calculation's vertices into the polyline, each a new point. */
    @Implementation
    protected static void TEgnPolyline_CopyToTEgnPolyline(long polyline, long calc) {
        vertices(polyline).clear();
        for (Object[] v : vertexEntries(calc)) {
            long egn = EngineStore.newHandle();
            ShadowNativeLibGmw2dtgn.Egn_SetNomCoord(egn, (String) v[0], "", (Double) v[1], (Double) v[2], (Double) v[3]);
            vertices(polyline).add(egn);
        }
    }

    @Implementation
    protected static void TEgnPolyline_CopyFromTEgnPolyline(long polyline, long calc) {
        vertexEntries(calc).clear();
        for (long egn : vertices(polyline)) vertexEntries(calc).add(entry(egn));
    }

    @Implementation
    protected static void CalcArcPiccBase_SetVertArcToPicc(long calc, long arc) {
        EngineStore.put("onWhat", calc, "arc");
    }

    @Implementation
    protected static long TEgnPlane_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void TEgnPlane_SetPntAt(long plane, long pnt, int i) {
        TEgnArc_SetPntAt(plane, pnt, i);
    }

    @Implementation
    protected static void CalcPlanePicc_SetNomeAndCoords(long calc, int i, String name, double x, double y, double z, boolean linked) {
        EngineStore.put("onWhat", calc, "plane");
        CalcArcPicc_SetNomeAndCoords(calc, i, name, x, y, z, linked);
    }

    @Implementation
    protected static void TEgnPlane_CopyToTEgnPlane(long plane, long calc) {
        TEgnArc_CopyToTEgnArc(plane, calc);
    }

    @Implementation
    protected static void TEgnPlane_CopyFromTEgnPlane(long plane, long calc) {
        TEgnArc_CopyFromTEgnArc(plane, calc);
    }

    /** The points of a line, arc or plane kept by the calculation (null where none is). */
    private static Object[] arcEntry(long calc, int i) {
        return EngineStore.get("arc" + i, calc, null);
    }

    private static boolean usable(Object[] p) {
        return p != null && p[0] != null && !((String) p[0]).isEmpty() && known((Double) p[1], (Double) p[2]);
    }

    /** Valid when the three points are named, have coordinates and make a triangle. */
    @Implementation
    protected static boolean CalcPlanePicc_ArePntsValid(long calc, long plane) {
        Object[] a = arcEntry(calc, 0), b = arcEntry(calc, 1), c = arcEntry(calc, 2);
        if (!usable(a) || !usable(b) || !usable(c)) return false;
        double cross = ((Double) b[1] - (Double) a[1]) * ((Double) c[2] - (Double) a[2])
                - ((Double) b[2] - (Double) a[2]) * ((Double) c[1] - (Double) a[1]);
        return Math.abs(cross) > 1e-9;
    }

    /** The stakeout options of a calculation: one handle per calculation, made when first asked for. */
    private static long options(long calc) {
        long opz = EngineStore.get("opzPicc", calc, 0L);
        if (opz == 0) EngineStore.put("opzPicc", calc, opz = EngineStore.newHandle());
        return opz;
    }

    @Implementation
    protected static long CalcLinePiccBase_GetOpzPicchLine(long calc) {
        return options(calc);
    }

    @Implementation
    protected static long CalcArcPiccBase_GetOpzPicchArc(long calc) {
        return options(calc);
    }

    @Implementation
    protected static long CalcPolylinePiccBase_GetOpzPicchPolyline(long calc) {
        return options(calc);
    }

    @Implementation
    protected static long CalcEntityPicc_GetOpzPicchEntity(long calc) {
        return options(calc);
    }

    @Implementation
    protected static String OpzEntityPick_GetNomePt(long opz) {
        return EngineStore.get("nomePt", opz, "");
    }

    @Implementation
    protected static void OpzEntityPick_SetNomePt(long opz, String name) {
        EngineStore.put("nomePt", opz, name);
    }

    @Implementation
    protected static int OpzEntityPick_GetTypeCalc(long opz) {
        return EngineStore.get("typeCalc", opz, 0);
    }

    @Implementation
    protected static void OpzEntityPick_SetTypeCalc(long opz, int type) {
        EngineStore.put("typeCalc", opz, type);
    }

    @Implementation
    protected static double OpzEntityPick_GetValCalc(long opz) {
        return EngineStore.get("valCalc", opz, 0.0);
    }

    @Implementation
    protected static void OpzEntityPick_SetValCalc(long opz, double v) {
        EngineStore.put("valCalc", opz, v);
    }

    /** The interval along a way of the given length: none (0) unless the options set one. */
    private static double interval(long calc, double length) {
        long opz = options(calc);
        double v = OpzEntityPick_GetValCalc(opz);
        if (!known(v) || v <= 0) return 0;
        if (OpzEntityPick_GetTypeCalc(opz) != 0) return v;
        return (int) v >= 2 ? length / (int) v : 0;
    }

    private static String intervalName(long calc, Object[] first, int n) {
        String name = OpzEntityPick_GetNomePt(options(calc));
        return (name.isEmpty() ? first[0] + "_" : name) + n;
    }

    private static double between(double a, double b, double t) {
        return known(a, b) ? a + (b - a) * t : EngineStore.NONE;
    }

    /** A new point of the selection. */
    private static void addStakePoint(long calc, String name, double x, double y, double z) {
        long egn = EngineStore.newHandle();
        ShadowNativeLibGmw2dtgn.Egn_SetNomCoord(egn, name, "", x, y, z);
        CPtSelezAr_AggiungiPt(calc, egn, NativeLibGmw4uclc.PT_SELEZ_MODE);
    }

    /** A line's or polyline's points: each vertex, and the interval points of each segment. */
    @Implementation
    protected static int CalcLinePiccBase_CalcolaPunti(long calc) {
        List<Object[]> v = vertexEntries(calc);
        selection(calc).clear();
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            Object[] b = v.get(i);
            if (i > 0) {
                Object[] a = v.get(i - 1);
                double ax = (Double) a[1], ay = (Double) a[2], bx = (Double) b[1], by = (Double) b[2];
                double length = distance(ax, ay, bx, by), step = interval(calc, length);
                for (double d = step; step > 0 && d < length - 1e-6; d += step)
                    addStakePoint(calc, intervalName(calc, v.get(0), ++n), between(ax, bx, d / length), between(ay, by, d / length),
                            between((Double) a[3], (Double) b[3], d / length));
            }
            addStakePoint(calc, (String) b[0], (Double) b[1], (Double) b[2], (Double) b[3]);
        }
        return 0;
    }

    /**
     * The arc through three points (types 2 and 3: start 0, end 1, passing 2), running from the
     * start through the passing point to the end: centre x and y, radius, start angle (radians from
     * the x axis), direction (1 anticlockwise, -1 clockwise), sweep and the passing point's angle
     * from the start; null for other arcs and points on one line.
     */
    private static double[] arcThroughThree(long calc) {
        Object[] s = arcEntry(calc, 0), e = arcEntry(calc, 1), p = arcEntry(calc, 2);
        double[] c = CalcArcPicc_GetArcType(calc) >= 2 && usable(s) && usable(e) && usable(p) ? circleCentre(s, p, e) : null;
        if (c == null) return null;
        double a0 = angle(s, c), toEnd = turn(angle(e, c) - a0), toPassing = turn(angle(p, c) - a0);
        int dir = toPassing < toEnd ? 1 : -1;
        return new double[] {c[0], c[1], Math.hypot((Double) s[1] - c[0], (Double) s[2] - c[1]), a0, dir,
                dir > 0 ? toEnd : 2 * Math.PI - toEnd, dir > 0 ? toPassing : 2 * Math.PI - toPassing};
    }

    /** An arc's points: through three points, its points in order along it with the interval points; otherwise its named points. */
    @Implementation
    protected static int CalcArcPiccBase_CalcolaPunti(long calc) {
        EngineStore.put("onWhat", calc, "arc");
        double[] arc = arcThroughThree(calc);
        if (arc == null) return CalcPlanePiccBase_CalcolaPunti(calc);
        selection(calc).clear();
        Object[] s = arcEntry(calc, 0), e = arcEntry(calc, 1);
        double r = arc[2], length = r * arc[5], step = interval(calc, length);
        java.util.TreeMap<Double, Object[]> way = new java.util.TreeMap<>();
        way.put(0.0, s);
        way.put(r * arc[6], arcEntry(calc, 2));
        way.put(length, e);
        int n = 0;
        for (double d = step; step > 0 && d < length - 1e-6; d += step) {
            double a = arc[3] + arc[4] * d / r;
            way.putIfAbsent(d, new Object[] {intervalName(calc, s, ++n), arc[0] + r * Math.cos(a), arc[1] + r * Math.sin(a),
                    between((Double) s[3], (Double) e[3], d / length)});
        }
        for (Object[] q : way.values()) addStakePoint(calc, (String) q[0], (Double) q[1], (Double) q[2], (Double) q[3]);
        return 0;
    }

    /** The arc staked out: centre x, y, z (the start's height), radius, start and end angle anticlockwise; "none" but through three points. */
    @Implementation
    protected static double[] CalcArcPiccBase_GetCalcCoordArc(long calc) {
        double[] arc = arcThroughThree(calc);
        if (arc == null) return nones();
        double from = arc[4] > 0 ? arc[3] : arc[3] - arc[5];
        return new double[] {arc[0], arc[1], (Double) arcEntry(calc, 0)[3], arc[2], from, from + arc[5]};
    }

    private static double[] nones() {
        double[] none = new double[6];
        java.util.Arrays.fill(none, EngineStore.NONE);
        return none;
    }

    /** The line staked out: its first and last vertex, x, y, z each. */
    @Implementation
    protected static double[] CalcLinePiccBase_GetCalcCoordLine(long calc) {
        double[] all = CalcPolyLinePiccBase_GetCalcCoordPolyLine(calc);
        int n = all.length;
        return n < 6 ? nones() : new double[] {all[0], all[1], all[2], all[n - 3], all[n - 2], all[n - 1]};
    }

    /** The polyline staked out: its vertices, x, y, z each. */
    @Implementation
    protected static double[] CalcPolyLinePiccBase_GetCalcCoordPolyLine(long calc) {
        List<Object[]> v = vertexEntries(calc);
        double[] all = new double[3 * v.size()];
        for (int i = 0; i < all.length; i++) all[i] = (Double) v.get(i / 3)[1 + i % 3];
        return all;
    }

    private static double angle(Object[] q, double[] centre) {
        return Math.atan2((Double) q[2] - centre[1], (Double) q[1] - centre[0]);
    }

    private static double turn(double a) {
        return ((a % (2 * Math.PI)) + 2 * Math.PI) % (2 * Math.PI);
    }

    /** The centre of the circle through three points; null when they are on one line. */
    private static double[] circleCentre(Object[] a, Object[] b, Object[] c) {
        double bx = (Double) b[1] - (Double) a[1], by = (Double) b[2] - (Double) a[2];
        double cx = (Double) c[1] - (Double) a[1], cy = (Double) c[2] - (Double) a[2];
        double d = 2 * (bx * cy - by * cx);
        if (Math.abs(d) < 1e-9) return null;
        double b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
        return new double[] {(Double) a[1] + (cy * b2 - by * c2) / d, (Double) a[2] + (bx * c2 - cx * b2) / d};
    }

    /** A plane's points: its three points (as an arc not through three points: its named points). */
    @Implementation
    protected static int CalcPlanePiccBase_CalcolaPunti(long calc) {
        selection(calc).clear();
        for (int i = 0; i < 3; i++) {
            Object[] p = arcEntry(calc, i);
            if (usable(p)) addStakePoint(calc, (String) p[0], (Double) p[1], (Double) p[2], (Double) p[3]);
        }
        return 0;
    }

    /** The reading last recorded for the point being staked out: slope distance, zenith and horizontal angle ("none" before one). */
    private static double recordedReading(long p, int i) {
        double[] r = EngineStore.get("reading", p, null);
        return r != null ? r[i] : EngineStore.NONE;
    }

    @Implementation
    protected static double CalcPtPicc_GetDistInIniz(long p) {
        return recordedReading(p, 0);
    }

    @Implementation
    protected static double CalcPtPicc_GetAngVertIniz(long p) {
        return recordedReading(p, 1);
    }

    @Implementation
    protected static double CalcPtPicc_GetAngOrizIniz(long p) {
        return recordedReading(p, 2);
    }

    // Special measures (PFC) and scan-section options. A point's reading is its slope
    // distance, zenith angle and horizontal angle (its data 0, 1, 2; gon, clockwise); what is
    // computed from readings is plain plane geometry.

    /** A new measured point (eEtPun) of the engine's own, with no reading yet. */
    static long newPun() {
        long pun = EngineStore.newHandle();
        EngineStore.put("egnType", pun, lannebex.mercurio.wrapper.NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue);
        return pun;
    }

    static double gon(double radians) {
        return (radians * 200.0 / Math.PI % 400.0 + 400.0) % 400.0;
    }

    private static double radians(double gon) {
        return gon * Math.PI / 200.0;
    }

    /** A point's reading as horizontal distance, height difference and horizontal angle; null without one. */
    static double[] polar(long pun) {
        double d = ShadowNativeLibGmw3dtlc.Pun_GetDato0(pun), z = ShadowNativeLibGmw3dtlc.Pun_GetDato1(pun);
        double a = ShadowNativeLibGmw3dtlc.Pun_GetDato2(pun);
        if (!known(d, z, a)) return null;
        return new double[] {d * Math.sin(radians(z)), d * Math.cos(radians(z)), a};
    }

    /** The reading (slope distance, zenith, horizontal angle) to what lies at a horizontal distance
     *  and height difference, at a horizontal angle; "none" where it cannot be had. */
    static double[] reading(double h, double dz, double a) {
        if (!known(h, dz, a) || (h == 0 && dz == 0)) return new double[] {EngineStore.NONE, EngineStore.NONE, EngineStore.NONE};
        return new double[] {Math.hypot(h, dz), gon(Math.atan2(h, dz)), (a % 400.0 + 400.0) % 400.0};
    }

    private static void setReading(long pun, double[] r) {
        ShadowNativeLibGmw3dtlc.Pun_SetDtIntAng(pun, r[0], r[1], r[2]);
    }

    @Implementation
    protected static long CCalcOffsetPun_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void CCalcOffsetPun_SetPunto(long calc, long pun) {
        EngineStore.put("calcPun", calc, pun);
    }

    @Implementation
    protected static void CCalcOffsetPun_SetOffsetAngoli(long calc, double vertical, double horizontal) {
        EngineStore.put("offset", calc, new double[] {vertical, horizontal});
    }

    /** The offsets as the type 3 page hands them: right, up, forward of the line of sight. */
    @Implementation
    protected static void CCalcOffsetPun_SetOffsetCoord(long calc, double right, double up, double forward) {
        EngineStore.put("offset", calc, new double[] {right, up, forward});
    }

    /** The reading to the offset point: seen at the angles given, it keeps the point's horizontal
     *  distance (type 2); moved by the offsets, right and forward in plan and up (type 3). */
    private static double[] offsetReading(long calc) {
        double[] p = polar(EngineStore.get("calcPun", calc, 0L)), off = EngineStore.get("offset", calc, null);
        if (p == null || off == null) return reading(EngineStore.NONE, 0, 0);
        if (off.length == 2) return reading(p[0], p[0] / Math.tan(radians(off[0])), off[1]);
        double along = p[0] + off[2];
        return reading(Math.hypot(along, off[0]), p[1] + off[1], p[2] + gon(Math.atan2(off[0], along)));
    }

    @Implementation
    protected static double CCalcOffsetPun_GetDiInCalc(long calc) {
        return offsetReading(calc)[0];
    }

    @Implementation
    protected static double CCalcOffsetPun_GetAngVCalc(long calc) {
        return offsetReading(calc)[1];
    }

    @Implementation
    protected static double CCalcOffsetPun_GetAngOCalc(long calc) {
        return offsetReading(calc)[2];
    }

    /** Writes the reading to the offset point into the point set last. */
    @Implementation
    protected static void CCalcOffsetPun_CalcFinalePunto(long calc) {
        setReading(EngineStore.get("calcPun", calc, 0L), offsetReading(calc));
    }

    @Implementation
    protected static long CCalcColonna_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void CCalcColonna_SetPunto(long calc, long pun) {
        EngineStore.put("calcPun", calc, pun);
    }

    /** The tangents as the type 5 page hands them: the right one, then the left one. */
    @Implementation
    protected static void CCalcColonna_SetValAngoliTang(long calc, double right, double left) {
        EngineStore.put("tangents", calc, new double[] {right, left});
    }

    /** The column's centre: on the bisector of the tangents, the measured point on its near face;
     *  its reading and the radius. */
    private static double[] column(long calc) {
        double[] p = polar(EngineStore.get("calcPun", calc, 0L)), t = EngineStore.get("tangents", calc, null);
        double half = t == null ? 0 : ((t[0] - t[1]) % 400.0 + 400.0) % 400.0 / 2;
        if (p == null || !(half > 0 && half < 100)) return new double[] {EngineStore.NONE, EngineStore.NONE, EngineStore.NONE, EngineStore.NONE};
        double sin = Math.sin(radians(half)), centre = p[0] / (1 - sin);
        double[] r = reading(centre, p[1], t[1] + half);
        return new double[] {r[0], r[1], r[2], centre * sin};
    }

    @Implementation
    protected static double CCalcColonna_GetDistDaCentr(long calc) {
        return column(calc)[0];
    }

    @Implementation
    protected static double CCalcColonna_GetNewAngVert(long calc) {
        return column(calc)[1];
    }

    @Implementation
    protected static double CCalcColonna_GetAngConCentr(long calc) {
        return column(calc)[2];
    }

    @Implementation
    protected static double CCalcColonna_GetRaggio(long calc) {
        return column(calc)[3];
    }

    @Implementation
    protected static void CCalcColonna_CalcFinalePunto(long calc) {
        setReading(EngineStore.get("calcPun", calc, 0L), column(calc));
    }

    /** Vertices of a plane (three) or an alignment (two): each a new measured point until a picked
     *  point is set in its place; whether it is a picked ("old") one reads back as set. */
    static long withNewVertices(int n) {
        long v = EngineStore.newHandle();
        for (int i = 0; i < n; i++) CVertexAllRec_SetNewVrt(v, i);
        return v;
    }

    @Implementation
    protected static long CVertexAllRec_Create() {
        return withNewVertices(3);
    }

    @Implementation
    protected static long CVertexAllRec_GetVrt(long v, int i) {
        return EngineStore.get("vrt" + i, v, 0L);
    }

    @Implementation
    protected static void CVertexAllRec_SetVrt(long v, int i, long vrt) {
        EngineStore.put("vrt" + i, v, vrt);
    }

    @Implementation
    protected static void CVertexAllRec_SetNewVrt(long v, int i) {
        EngineStore.put("vrt" + i, v, newPun());
    }

    @Implementation
    protected static void CVertexAllRec_SetOld(long v, int i, boolean old) {
        EngineStore.put("vrtOld" + i, v, old);
    }

    @Implementation
    protected static boolean CVertexAllRec_IsOld(long v, int i) {
        return EngineStore.get("vrtOld" + i, v, false);
    }

    /** Scan-section options: what the pages write reads back (0 until written); saved to the ini,
     *  they are where the next options start. */
    @Implementation
    protected static long CScanSezOption_Create() {
        long o = EngineStore.newHandle();
        EngineStore.copyAll("scanSez", 0, o);
        return o;
    }

    @Implementation
    protected static void CScanSezOption_SaveOpzInIni(long o) {
        EngineStore.copyAll("scanSez", o, 0);
    }

    private static double scanValue(String name, long o) {
        return EngineStore.get("scanSez" + name, o, 0.0);
    }

    private static int scanMode(String name, long o) {
        return EngineStore.get("scanSez" + name, o, 0);
    }

    @Implementation
    protected static double CScanSezOption_GetStart(long o) {
        return scanValue("Start", o);
    }

    @Implementation
    protected static void CScanSezOption_SetStart(long o, double v) {
        EngineStore.put("scanSezStart", o, v);
    }

    @Implementation
    protected static double CScanSezOption_GetEnd(long o) {
        return scanValue("End", o);
    }

    @Implementation
    protected static void CScanSezOption_SetEnd(long o, double v) {
        EngineStore.put("scanSezEnd", o, v);
    }

    @Implementation
    protected static double CScanSezOption_GetFixed(long o) {
        return scanValue("Fixed", o);
    }

    @Implementation
    protected static void CScanSezOption_SetFixed(long o, double v) {
        EngineStore.put("scanSezFixed", o, v);
    }

    @Implementation
    protected static double CScanSezOption_GetStep(long o) {
        return scanValue("Step", o);
    }

    @Implementation
    protected static void CScanSezOption_SetStep(long o, double v) {
        EngineStore.put("scanSezStep", o, v);
    }

    @Implementation
    protected static double CScanSezOption_GetDistA(long o) {
        return scanValue("DistA", o);
    }

    @Implementation
    protected static void CScanSezOption_SetDistA(long o, double v) {
        EngineStore.put("scanSezDistA", o, v);
    }

    @Implementation
    protected static double CScanSezOption_GetDistB(long o) {
        return scanValue("DistB", o);
    }

    @Implementation
    protected static void CScanSezOption_SetDistB(long o, double v) {
        EngineStore.put("scanSezDistB", o, v);
    }

    @Implementation
    protected static int CScanSezOption_GetTipoDirez(long o) {
        return scanMode("TipoDirez", o);
    }

    @Implementation
    protected static void CScanSezOption_SetTipoDirez(long o, int v) {
        EngineStore.put("scanSezTipoDirez", o, v);
    }

    @Implementation
    protected static int CScanSezOption_GetStepType(long o) {
        return scanMode("StepType", o);
    }

    @Implementation
    protected static void CScanSezOption_SetStepType(long o, int v) {
        EngineStore.put("scanSezStepType", o, v);
    }

    @Implementation
    protected static int CScanSezOption_GetModeScan0(long o) {
        return scanMode("ModeScan0", o);
    }

    @Implementation
    protected static void CScanSezOption_SetModeScan0(long o, int v) {
        EngineStore.put("scanSezModeScan0", o, v);
    }

    @Implementation
    protected static int CScanSezOption_GetModeScan1(long o) {
        return scanMode("ModeScan1", o);
    }

    @Implementation
    protected static void CScanSezOption_SetModeScan1(long o, int v) {
        EngineStore.put("scanSezModeScan1", o, v);
    }

    @Implementation
    protected static int CScanSezOption_GetModeScan2(long o) {
        return scanMode("ModeScan2", o);
    }

    @Implementation
    protected static void CScanSezOption_SetModeScan2(long o, int v) {
        EngineStore.put("scanSezModeScan2", o, v);
    }

    @Implementation
    protected static int CScanSezOption_GetNSezA(long o) {
        return scanMode("NSezA", o);
    }

    @Implementation
    protected static void CScanSezOption_SetNSezA(long o, int v) {
        EngineStore.put("scanSezNSezA", o, v);
    }

    @Implementation
    protected static int CScanSezOption_GetNSezB(long o) {
        return scanMode("NSezB", o);
    }

    @Implementation
    protected static void CScanSezOption_SetNSezB(long o, int v) {
        EngineStore.put("scanSezNSezB", o, v);
    }

    // The plane point measure (PFC 4): the calculation keeps the station and its points 1 to 3 (0
    // where not in use: a horizontal plane through point 1, a vertical one through points 1 and 2,
    // else the plane through all three). A point stands on the plane its prism height below its
    // reading; a line of sight meets the plane where the prism, at the altitude given, stands on it.
    @Implementation
    protected static long CCalcPiano_Create() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void CCalcPiano_SetValRiferim(long calc, long cmp, long sta) {
        EngineStore.put("pianoSta", calc, sta);
    }

    @Implementation
    protected static void CCalcPiano_SetPunto1(long calc, long pun) {
        EngineStore.put("pianoPun1", calc, pun);
    }

    @Implementation
    protected static void CCalcPiano_SetPunto2(long calc, long pun) {
        EngineStore.put("pianoPun2", calc, pun);
    }

    @Implementation
    protected static void CCalcPiano_SetPunto3(long calc, long pun) {
        EngineStore.put("pianoPun3", calc, pun);
    }

    /** A point of the plane: east, north and height from the station; null where it has no reading. */
    private static double[] planePoint(long calc, int i) {
        long pun = EngineStore.get("pianoPun" + i, calc, 0L);
        double[] p = pun == 0 ? null : polar(pun);
        if (p == null) return null;
        double prism = ShadowNativeLibGmw3dtlc.Pun_GetAltPrisma(pun);
        return new double[] {p[0] * Math.sin(radians(p[2])), p[0] * Math.cos(radians(p[2])), p[1] - (known(prism) ? prism : 0)};
    }

    private static double[] minus(double[] a, double[] b) {
        return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /** The slope distance along the line of sight at the angles given to the prism at the altitude
     *  given above the plane; "none" where the line does not meet it ahead. */
    private static double planeDistance(long calc, double altitude, double horizontal, double vertical) {
        double[] p1 = planePoint(calc, 1), p2 = planePoint(calc, 2), p3 = planePoint(calc, 3), up = {0, 0, 1};
        if (p1 == null || !known(altitude, horizontal, vertical)) return EngineStore.NONE;
        double[] n = p2 == null ? up : cross(minus(p2, p1), p3 == null ? up : minus(p3, p1));
        double sin = Math.sin(radians(vertical));
        double along = n[0] * sin * Math.sin(radians(horizontal)) + n[1] * sin * Math.cos(radians(horizontal)) + n[2] * Math.cos(radians(vertical));
        double s = (n[0] * p1[0] + n[1] * p1[1] + n[2] * (p1[2] + altitude)) / along;
        return s > 0 && known(s) ? s : EngineStore.NONE;
    }

    @Implementation
    protected static double CCalcPiano_GetDistCalcolata(long calc, double altitude, double horizontal, double vertical) {
        return planeDistance(calc, altitude, horizontal, vertical);
    }

    /** A new point of the station, read at the angles given and the plane's distance, the altitude
     *  its prism height; 0 (none added) where the line of sight does not meet the plane. */
    @Implementation
    protected static long CCalcPiano_AddNewPun(long calc, double altitude, double horizontal, double vertical) {
        double distance = planeDistance(calc, altitude, horizontal, vertical);
        if (!known(distance)) return 0;
        long pun = newPun();
        ShadowNativeLibGmw3dtlc.Pun_SetDtIntAng(pun, distance, vertical, horizontal);
        ShadowNativeLibGmw3dtlc.Pun_SetAltPrisma(pun, altitude);
        EngineStore.<Long>list("points", EngineStore.get("pianoSta", calc, 0L)).add(pun);
        return pun;
    }
}
