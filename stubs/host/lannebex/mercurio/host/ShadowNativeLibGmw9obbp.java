/*
 * Stand-in for the native engine (not part of the app): NativeLibGmw9obbp's CSV and TXT import and
 * export of points, done from what the program's configuration page (JDlgImportExportCfgTxtCsv)
 * writes to the ini sections "Importazione" and "Esportazione": the file (FileName), the target
 * (Type), the chosen group (StaGrpSel), the header lines (Num_righe), the field of each column
 * (Campo1-6: name, east, north, height, code, none), the separator (Delimit: space, comma, tab;
 * a comma for CSV), the removal of double quotes (DelApice) and fixed-length columns (FixLength,
 * LCampo1-6). Import puts the file's points into a new point group named after the file; export
 * writes the points of the chosen point group, or of every group. Only the point-group target is
 * served: stations and GPS groups, and the engine's own formats (DXF/DWG, MM2, MM3, PRG, images),
 * answer failure; the alignment's options and point, and the point a total station is to move to,
 * are kept as their blocks below say; every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw9obbp.class)
public class ShadowNativeLibGmw9obbp {
    private static final String IMPORT = "Importazione", EXPORT = "Esportazione";
    private static final int NAME = 0, EAST = 1, NORTH = 2, HEIGHT = 3, CODE = 4, NO_FIELD = 5;
    /** Every group, as the configuration page stores its "all data" choice. */
    private static final int ALL_GROUPS = 999999;
    private static final String[] SEPARATORS = {" ", ",", "\t"};

    private static int ini(String section, String key, int def) {
        return NativeLibGdk1io.GetIntValueFromIni(section, key, def);
    }

    private static boolean fixedLength(String section, boolean csv) {
        return !csv && NativeLibGdk1io.GetBoolValueFromIni(section, "FixLength", false);
    }

    private static String separator(String section, boolean csv) {
        int d = ini(section, "Delimit", 0);
        return csv ? "," : SEPARATORS[d >= 0 && d < SEPARATORS.length ? d : 0];
    }

    /** The six columns of a line, split as the settings say (runs of spaces count as one). */
    private static String[] columns(String line, boolean csv) {
        String[] cols = new String[6];
        if (fixedLength(IMPORT, csv)) {
            int at = 0;
            for (int i = 0; i < 6; i++) {
                int end = Math.min(line.length(), at + Math.max(0, ini(IMPORT, "LCampo" + (i + 1), 12)));
                cols[i] = at < end ? line.substring(at, end) : "";
                at = end;
            }
            return cols;
        }
        String sep = separator(IMPORT, csv);
        String[] parts = sep.equals(" ") ? line.trim().split(" +") : line.split(sep, -1);
        for (int i = 0; i < 6; i++) cols[i] = i < parts.length ? parts[i] : "";
        return cols;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return EngineStore.NONE;
        }
    }

    /** 0 when every point line was read, 1 when some could not be (no name or no east and north), -1 when no point was. */
    private static long importPoints(boolean csv) {
        String path = NativeLibGdk1io.GetStringValueFromIni(IMPORT, "FileName", "");
        List<String> lines;
        try {
            if (ini(IMPORT, "Type", 0) != 0) return -1;
            lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        boolean unquote = NativeLibGdk1io.GetBoolValueFromIni(IMPORT, "DelApice", false);
        long lib = NativeLibGmw8flce.GetLibPnt();
        int group = -1, skipped = 0;
        for (String line : lines.subList(Math.min(Math.max(0, ini(IMPORT, "Num_righe", 0)), lines.size()), lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] cols = columns(line, csv);
            String name = "", code = "";
            double x = EngineStore.NONE, y = EngineStore.NONE, z = EngineStore.NONE;
            for (int i = 0; i < 6; i++) {
                String v = (unquote ? cols[i].replace("\"", "") : cols[i]).trim();
                switch (ini(IMPORT, "Campo" + (i + 1), NO_FIELD)) {
                    case NAME: name = v; break;
                    case EAST: x = number(v); break;
                    case NORTH: y = number(v); break;
                    case HEIGHT: z = number(v); break;
                    case CODE: code = v; break;
                    default: break;
                }
            }
            if (name.isEmpty() || !(Math.abs(x) < 8.5E199 && Math.abs(y) < 8.5E199)) {
                skipped++;
                continue;
            }
            if (group < 0) {
                String file = new File(path).getName();
                long grp = NativeLibGmw3dtpn.LibPnt_AddGrp(lib, true);
                NativeLibGmw3dtpn.GrpPnt_SetLabels(grp, file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file, "", "", "");
                group = NativeLibGmw3dtpn.LibPnt_GetNoGrps(lib) - 1;
            }
            long pt = NativeLibGmw3dtpn.LibPnt_AddPtn(lib, group, true);
            NativeLibGmw2dtgn.Egn_SetNomCoord(pt, name, "", x, y, z);
            NativeLibGmw2dtgn.Egn_SetSecScri(pt, code);
        }
        return group < 0 ? -1 : skipped > 0 ? 1 : 0;
    }

    private static String coordinate(double v) {
        return Math.abs(v) < 8.5E199 ? String.format(Locale.US, "%.3f", v) : "";
    }

    /** A point's line: its fields in the columns' order, up to the last column that has one. */
    private static String line(long pt, String[] names, boolean csv) {
        List<String> cols = new ArrayList<>();
        int last = -1;
        for (int i = 0; i < 6; i++) {
            int field = ini(EXPORT, "Campo" + (i + 1), NO_FIELD);
            String v;
            if (pt == 0) v = field >= NAME && field < NO_FIELD ? names[field] : "";
            else if (field == NAME) v = NativeLibGmw2dtgn.Egn_GetNome(pt);
            else if (field == EAST) v = coordinate(NativeLibGmw2dtgn.Egn_GetCoordX(pt));
            else if (field == NORTH) v = coordinate(NativeLibGmw2dtgn.Egn_GetCoordY(pt));
            else if (field == HEIGHT) v = coordinate(NativeLibGmw2dtgn.Egn_GetCoordZ(pt));
            else if (field == CODE) v = NativeLibGmw2dtgn.Egn_GetSecScri(pt);
            else v = "";
            if (field >= NAME && field < NO_FIELD) last = i;
            if (fixedLength(EXPORT, csv)) {
                int width = Math.max(1, ini(EXPORT, "LCampo" + (i + 1), 12));
                v = String.format("%-" + width + "s", v).substring(0, width);
            }
            cols.add(v);
        }
        return String.join(fixedLength(EXPORT, csv) ? "" : separator(EXPORT, csv), cols.subList(0, last + 1));
    }

    /** Writes the header lines (the first naming the columns) and the points of the chosen group, or of every group. */
    private static boolean exportPoints(boolean csv) {
        if (ini(EXPORT, "Type", 0) != 0) return false;
        String[] names = org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getStringArray(lannebex.mercurio.main.R.array.impexpcfg_fields);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ini(EXPORT, "Num_righe", 0); i++) out.add(i == 0 ? line(0, names, csv) : "");
        int chosen = ini(EXPORT, "StaGrpSel", ALL_GROUPS);
        long lib = NativeLibGmw8flce.GetLibPnt();
        for (int g = 0; g < NativeLibGmw3dtpn.LibPnt_GetNoGrps(lib); g++) {
            if (chosen != ALL_GROUPS && chosen != (int) NativeLibGmw3dtpn.LibPnt_GetGrpAt(lib, g)) continue;
            for (int i = 0; i < NativeLibGmw3dtpn.LibPnt_GetNoPtns(lib, g); i++)
                out.add(line(NativeLibGmw3dtpn.LibPnt_GetPtnAt(lib, g, i), names, csv));
        }
        try {
            File file = new File(NativeLibGdk1io.GetStringValueFromIni(EXPORT, "FileName", ""));
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), out, StandardCharsets.UTF_8);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Implementation
    protected static long FImportCSVFile() {
        return importPoints(true);
    }

    @Implementation
    protected static long FImportTXTFile() {
        return importPoints(false);
    }

    @Implementation
    protected static boolean FExportCSVFile() {
        return exportPoints(true);
    }

    @Implementation
    protected static boolean FExportTXTFile() {
        return exportPoints(false);
    }

    /** The point a total station is to move to, from the device data and an acquisition: a new handle keeping both. */
    @Implementation
    protected static long CCalcPntToMove_New(long first, long second) {
        long calc = EngineStore.newHandle();
        EngineStore.put("pntToMove", calc, new long[] {first, second});
        return calc;
    }

    // Alignment (PFC): the options keep what the pages write and read it back (0, false
    // or "" until written); vertices A and B are kept as CVertexAllRec keeps a plane's. The point
    // is computed in plain plane geometry from the current station: east, north, height.
    @Implementation
    protected static long CAlignOptions_Create(long merid) {
        return ShadowNativeLibGmw4uclc.withNewVertices(2);
    }

    @Implementation
    protected static long CAlignOptions_Vector_GetVertex(long o, int i) {
        return ShadowNativeLibGmw4uclc.CVertexAllRec_GetVrt(o, i);
    }

    @Implementation
    protected static void CAlignOptions_Vector_SetVertex(long o, int i, long vrt) {
        ShadowNativeLibGmw4uclc.CVertexAllRec_SetVrt(o, i, vrt);
    }

    @Implementation
    protected static void CAlignOptions_Vector_NewVertex(long o, int i) {
        ShadowNativeLibGmw4uclc.CVertexAllRec_SetNewVrt(o, i);
    }

    @Implementation
    protected static void CAlignOptions_Vector_SetOldV(long o, int i, boolean old) {
        ShadowNativeLibGmw4uclc.CVertexAllRec_SetOld(o, i, old);
    }

    @Implementation
    protected static boolean CAlignOptions_Vector_IsOldV(long o, int i) {
        return ShadowNativeLibGmw4uclc.CVertexAllRec_IsOld(o, i);
    }

    @Implementation
    protected static double CAlignOptions_GetDistance(long o) {
        return EngineStore.get("alignDistance", o, 0.0);
    }

    @Implementation
    protected static void CAlignOptions_SetDistance(long o, double v) {
        EngineStore.put("alignDistance", o, v);
    }

    @Implementation
    protected static double CAlignOptions_GetSquadro(long o) {
        return EngineStore.get("alignSquadro", o, 0.0);
    }

    @Implementation
    protected static void CAlignOptions_SetSquadro(long o, double v) {
        EngineStore.put("alignSquadro", o, v);
    }

    @Implementation
    protected static double CAlignOptions_GetDiffQuota(long o) {
        return EngineStore.get("alignDiffQuota", o, 0.0);
    }

    @Implementation
    protected static void CAlignOptions_SetDiffQuota(long o, double v) {
        EngineStore.put("alignDiffQuota", o, v);
    }

    @Implementation
    protected static int CAlignOptions_GetTypeDistance(long o) {
        return EngineStore.get("alignTypeDistance", o, 0);
    }

    @Implementation
    protected static void CAlignOptions_SetTypeDistance(long o, int v) {
        EngineStore.put("alignTypeDistance", o, v);
    }

    @Implementation
    protected static int CAlignOptions_GetTypeCalcQuot(long o) {
        return EngineStore.get("alignTypeCalcQuot", o, 0);
    }

    @Implementation
    protected static void CAlignOptions_SetTypeCalcQuot(long o, int v) {
        EngineStore.put("alignTypeCalcQuot", o, v);
    }

    @Implementation
    protected static boolean CAlignOptions_GetTypePoint(long o) {
        return EngineStore.get("alignTypePoint", o, false);
    }

    @Implementation
    protected static void CAlignOptions_SetTypePoint(long o, boolean v) {
        EngineStore.put("alignTypePoint", o, v);
    }

    @Implementation
    protected static boolean CAlignOptions_GetTypePregeo(long o) {
        return EngineStore.get("alignTypePregeo", o, false);
    }

    @Implementation
    protected static void CAlignOptions_SetTypePregeo(long o, boolean v) {
        EngineStore.put("alignTypePregeo", o, v);
    }

    @Implementation
    protected static boolean CAlignOptions_GetQuotaPregeo(long o) {
        return EngineStore.get("alignQuotaPregeo", o, false);
    }

    @Implementation
    protected static void CAlignOptions_SetQuotaPregeo(long o, boolean v) {
        EngineStore.put("alignQuotaPregeo", o, v);
    }

    @Implementation
    protected static String CAlignOptions_GetPointNewName(long o) {
        return EngineStore.get("alignNewName", o, "");
    }

    @Implementation
    protected static void CAlignOptions_SetPointNewName(long o, String v) {
        EngineStore.put("alignNewName", o, v);
    }

    @Implementation
    protected static void CAlignOptions_SetPointNewDesc(long o, String v) {
        EngineStore.put("alignNewDesc", o, v);
    }

    /** Where a vertex lies from the current station: a measured point by its reading turned by the
     *  station's orientation, another point by its coordinates less the station's; null unknown. */
    private static double[] fromStation(long vert) {
        long sta = lannebex.mercurio.wrapper.NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
        if (NativeLibGmw2dtgn.Egn_GetEgnType(vert) == NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue) {
            double[] p = ShadowNativeLibGmw4uclc.polar(vert);
            if (p == null) return null;
            double az = (p[2] + ShadowNativeLibGmw3dtlc.Sta_GetAnCoAz(sta)) * Math.PI / 200.0;
            return new double[] {p[0] * Math.sin(az), p[0] * Math.cos(az), p[1]};
        }
        double x = NativeLibGmw2dtgn.Egn_GetCoordX(vert) - ShadowNativeLibGmw3dtlc.Sta_GetCoordX(sta);
        double y = NativeLibGmw2dtgn.Egn_GetCoordY(vert) - ShadowNativeLibGmw3dtlc.Sta_GetCoordY(sta);
        double z = NativeLibGmw2dtgn.Egn_GetCoordZ(vert) - ShadowNativeLibGmw3dtlc.Sta_GetCoordZ(sta);
        if (!lannebex.mercurio.wrapper.NativeLibMercurio.isWithinLimit(x) || !lannebex.mercurio.wrapper.NativeLibMercurio.isWithinLimit(y)) return null;
        return new double[] {x, y, z};
    }

    /** Both vertices are known and apart in plan. */
    @Implementation
    protected static boolean CAlignOptions_MemorizzaPtOrig(long o) {
        double[] a = fromStation(CAlignOptions_Vector_GetVertex(o, 0)), b = fromStation(CAlignOptions_Vector_GetVertex(o, 1));
        return a != null && b != null && (a[0] != b[0] || a[1] != b[1]);
    }

    /**
     * The point on the alignment from A to B at the distance given (horizontal, or along the slope
     * of A-B; from A, or from B, by type 0-3), the squadro to its right; its height along A-B (type
     * 0), that plus the difference (1), or A's (2) or B's (3) plus the difference. It is stored in
     * the current station under the name and description given, with its reading from the station
     * and, where the station has them, its coordinates; false when it cannot be had.
     */
    @Implementation
    protected static boolean CAlignOptions_CalcolaPunto(long o) {
        if (!CAlignOptions_MemorizzaPtOrig(o)) return false;
        double[] a = fromStation(CAlignOptions_Vector_GetVertex(o, 0)), b = fromStation(CAlignOptions_Vector_GetVertex(o, 1));
        double len = Math.hypot(b[0] - a[0], b[1] - a[1]), ux = (b[0] - a[0]) / len, uy = (b[1] - a[1]) / len;
        int type = CAlignOptions_GetTypeDistance(o), quota = CAlignOptions_GetTypeCalcQuot(o);
        double d = CAlignOptions_GetDistance(o), s = CAlignOptions_GetSquadro(o), diff = CAlignOptions_GetDiffQuota(o);
        if (type >= 2) d = d * len / Math.hypot(len, b[2] - a[2]);
        double along = (type % 2 == 0 ? 0 : len) + d;
        double x = a[0] + along * ux + s * uy, y = a[1] + along * uy - s * ux;
        double z = quota == 2 ? a[2] + diff : quota == 3 ? b[2] + diff : a[2] + (b[2] - a[2]) * along / len + (quota == 1 ? diff : 0);
        long cmp = NativeLibGmw8flce.GetLibCmp(), sta = lannebex.mercurio.wrapper.NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmp);
        double[] r = ShadowNativeLibGmw4uclc.reading(Math.hypot(x, y), z, ShadowNativeLibGmw4uclc.gon(Math.atan2(x, y)) - ShadowNativeLibGmw3dtlc.Sta_GetAnCoAz(sta));
        if (!lannebex.mercurio.wrapper.NativeLibMercurio.isWithinLimit(r[0])) return false;
        long pun = lannebex.mercurio.wrapper.NativeLibGmw3dtlc.LibCmp_AddPunFromSta(cmp, sta, true);
        NativeLibGmw2dtgn.Egn_SetNome(pun, CAlignOptions_GetPointNewName(o));
        NativeLibGmw2dtgn.Egn_SetSecScri(pun, EngineStore.get("alignNewDesc", o, ""));
        ShadowNativeLibGmw3dtlc.Pun_SetDtIntAng(pun, r[0], r[1], r[2]);
        if (ShadowNativeLibGmw3dtlc.Sta_EstValidoXY(sta))
            NativeLibGmw2dtgn.Egn_SetCoord(pun, ShadowNativeLibGmw3dtlc.Sta_GetCoordX(sta) + x, ShadowNativeLibGmw3dtlc.Sta_GetCoordY(sta) + y,
                    ShadowNativeLibGmw3dtlc.Sta_GetCoordZ(sta) + z);
        return true;
    }
}
