/*
 * Stand-in for the native engine (not part of the app): NativeLibGmw3dtct's cadastral survey (Pregeo
 * "Cts") as the program writes it: the heading fields of row 0, the lists of rows 3/6, 4/5/6 and
 * 7/6, row 9, the distances, each row's type, fields and vertices, read back as written ("" or 0
 * until set). The comuni of a province come from a small table of the stand-in's own (the engine's
 * data files are not here). Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtct.class)
public class ShadowNativeLibGmw3dtct {
    @Implementation
    protected static String Cts_GetAllRigComment(long cts) {
        return "";
    }

    private static String text(String name, long h) { return EngineStore.get(name, h, ""); }

    // The comuni of a province: cadastral code and name, from the stand-in's own table
    private static final java.util.Map<String, String[][]> COMUNI = java.util.Map.of(
            "MI", new String[][] {{"F205", "MILANO"}},
            "NA", new String[][] {{"F839", "NAPOLI"}, {"G964", "POZZUOLI"}},
            "RM", new String[][] {{"H501", "ROMA"}, {"M297", "FIUMICINO"}},
            "TO", new String[][] {{"L219", "TORINO"}});
    private static String[] comune(long comuni, int i) {
        String[][] l = EngineStore.get("comuni", comuni, new String[0][]);
        return i >= 0 && i < l.length ? l[i] : new String[] {"", ""};
    }
    @Implementation protected static long CtsComuni_New() { return EngineStore.newHandle(); }
    @Implementation protected static void CtsComuni_CaricaElenco(long comuni, String prov) {
        EngineStore.put("comuni", comuni, COMUNI.getOrDefault(prov == null ? "" : prov.toUpperCase(java.util.Locale.ROOT), new String[0][]));
    }
    @Implementation protected static int CtsComuni_GetNoComuni(long comuni) { return EngineStore.get("comuni", comuni, new String[0][]).length; }
    @Implementation protected static String CtsComuni_GetCodeComune(long comuni, int i) { return comune(comuni, i)[0]; }
    @Implementation protected static String CtsComuni_GetNameComune(long comuni, int i) { return comune(comuni, i)[1]; }

    // Row 0: heading of the survey
    @Implementation protected static String Cts_GetAnno(long cts) { return text("ctsAnno", cts); }
    @Implementation protected static void Cts_SetAnno(long cts, String v) { EngineStore.put("ctsAnno", cts, v); }
    @Implementation protected static String Cts_GetGior(long cts) { return text("ctsGior", cts); }
    @Implementation protected static void Cts_SetGior(long cts, String v) { EngineStore.put("ctsGior", cts, v); }
    @Implementation protected static String Cts_GetMese(long cts) { return text("ctsMese", cts); }
    @Implementation protected static void Cts_SetMese(long cts, String v) { EngineStore.put("ctsMese", cts, v); }
    @Implementation protected static String Cts_GetProt(long cts) { return text("ctsProt", cts); }
    @Implementation protected static void Cts_SetProt(long cts, String v) { EngineStore.put("ctsProt", cts, v); }
    @Implementation protected static String Cts_GetProvCm(long cts) { return text("ctsProvCm", cts); }
    @Implementation protected static void Cts_SetProvCm(long cts, String v) { EngineStore.put("ctsProvCm", cts, v); }
    @Implementation protected static String Cts_GetCdCm(long cts) { return text("ctsCdCm", cts); }
    @Implementation protected static void Cts_SetCdCm(long cts, String v) { EngineStore.put("ctsCdCm", cts, v); }
    @Implementation protected static String Cts_GetFogl(long cts) { return text("ctsFogl", cts); }
    @Implementation protected static void Cts_SetFogl(long cts, String v) { EngineStore.put("ctsFogl", cts, v); }
    @Implementation protected static String Cts_GetMapp(long cts) { return text("ctsMapp", cts); }
    @Implementation protected static void Cts_SetMapp(long cts, String v) { EngineStore.put("ctsMapp", cts, v); }
    @Implementation protected static String Cts_GetTcnN(long cts) { return text("ctsTcnN", cts); }
    @Implementation protected static void Cts_SetTcnN(long cts, String v) { EngineStore.put("ctsTcnN", cts, v); }
    @Implementation protected static String Cts_GetTcnC(long cts) { return text("ctsTcnC", cts); }
    @Implementation protected static void Cts_SetTcnC(long cts, String v) { EngineStore.put("ctsTcnC", cts, v); }
    @Implementation protected static String Cts_GetTcnNIscr(long cts) { return text("ctsTcnNIscr", cts); }
    @Implementation protected static void Cts_SetTcnNIscr(long cts, String v) { EngineStore.put("ctsTcnNIscr", cts, v); }
    @Implementation protected static String Cts_GetTcnCF(long cts) { return text("ctsTcnCF", cts); }
    @Implementation protected static void Cts_SetTcnCF(long cts, String v) { EngineStore.put("ctsTcnCF", cts, v); }
    @Implementation protected static String Cts_GetProv(long cts) { return text("ctsProv", cts); }
    @Implementation protected static void Cts_SetProv(long cts, String v) { EngineStore.put("ctsProv", cts, v); }
    @Implementation protected static String Cts_GetQual(long cts) { return text("ctsQual", cts); }
    @Implementation protected static void Cts_SetQual(long cts, String v) { EngineStore.put("ctsQual", cts, v); }
    @Implementation protected static int Cts_GetOpzIsModestEn(long cts) { return EngineStore.get("ctsModestEn", cts, 0); }
    @Implementation protected static void Cts_SetOpzIsModestEn(long cts, int v) { EngineStore.put("ctsModestEn", cts, v); }

    // The row lists of a survey: rows 3 and 6, rows 4, 5 and 6, rows 7 and 6
    private static List<Long> rows(String list, long cts) { return EngineStore.list(list, cts); }
    private static void delAt(List<Long> l, int i) { if (i >= 0 && i < l.size()) l.remove(i); }
    /** Adds the row (a new one when 0) and returns it. */
    private static int add(List<Long> l, long rig) {
        if (rig == 0) rig = Rig_New();
        l.add(rig);
        return (int) rig;
    }

    @Implementation protected static int Riga36_GetRigArSize(long cts) { return rows("riga36", cts).size(); }
    @Implementation protected static long Riga36_GetRigAt(long cts, int i) { return EngineStore.at(rows("riga36", cts), i); }
    @Implementation protected static int Riga36_AddRig(long cts, long rig) { return add(rows("riga36", cts), rig); }
    @Implementation protected static void Riga36_DelRigAt(long cts, int i) { delAt(rows("riga36", cts), i); }
    @Implementation protected static int Riga36_GetIndiciDiRig(long cts, long rig) { return rows("riga36", cts).indexOf(rig); }

    @Implementation protected static int Riga456_GetRigArSize(long cts) { return rows("riga456", cts).size(); }
    @Implementation protected static long Riga456_GetRigAt(long cts, int i) { return EngineStore.at(rows("riga456", cts), i); }
    @Implementation protected static int Riga456_AddRig(long cts, long rig) { return add(rows("riga456", cts), rig); }
    @Implementation protected static void Riga456_DelRigAt(long cts, int i) { delAt(rows("riga456", cts), i); }
    @Implementation protected static int Riga456_GetIndiciDiRig(long cts, long rig) { return rows("riga456", cts).indexOf(rig); }
    @Implementation protected static char Riga456_GetTipoRiga(long cts, int i) { return Rig_GetTipoRiga(EngineStore.at(rows("riga456", cts), i)); }
    @Implementation protected static int Riga456_InsRigAt(long cts, int i, long rig) {
        List<Long> l = rows("riga456", cts);
        l.add(Math.max(0, Math.min(i, l.size())), rig);
        return l.indexOf(rig);
    }

    @Implementation protected static int Riga76_GetRigArSize(long cts) { return rows("riga76", cts).size(); }
    @Implementation protected static long Riga76_GetRigAt(long cts, int i) { return EngineStore.at(rows("riga76", cts), i); }
    @Implementation protected static void Riga76_DelRigAt(long cts, int i) { delAt(rows("riga76", cts), i); }
    @Implementation protected static int Riga76_GetIndiciDiRig(long cts, long rig) { return rows("riga76", cts).indexOf(rig); }
    @Implementation protected static char Riga76_GetTipoRiga(long cts, int i) { return Rig_GetTipoRiga(EngineStore.at(rows("riga76", cts), i)); }

    /** Row 9 of a survey: one row, made the first time it is asked for. */
    @Implementation protected static long Cts_GetRiga9(long cts) {
        long r = EngineStore.get("riga9", cts, 0L);
        if (r == 0) {
            r = Rig_New();
            EngineStore.put("tipoRiga", r, '9');
            EngineStore.put("riga9", cts, r);
        }
        return r;
    }
    @Implementation protected static String Riga9_GetCaso(long rig) { return text("caso", rig); }
    @Implementation protected static void Riga9_SetCaso(long rig, String v) { EngineStore.put("caso", rig, v); }

    // A row: type, spec, labels, values ("none", 1.7E200, until set) and its vertices
    private static final String[] RIG_FIELDS = {"tipoRiga", "specRiga", "lblNome1", "lblNome2", "lblMater", "datoRea1", "datoRea2", "datoInt1", "datoInt2"};

    @Implementation protected static long Rig_New() { return EngineStore.newHandle(); }
    @Implementation protected static void Rig_Delete(long rig) { Rig_DelAllVrt(rig); }
    /** Copies the fields and the vertices (as new vertices) of the second row into the first, as
     *  the program calls it (first the copy it edits, then the row it stores into). */
    @Implementation protected static void Rig_Copy(long dest, long source) {
        for (String f : RIG_FIELDS) EngineStore.put(f, dest, EngineStore.get(f, source, null));
        Rig_DelAllVrt(dest);
        for (long v : rows("vrt", source)) {
            long c = CtsVrt_New();
            for (String f : VRT_FIELDS) EngineStore.put(f, c, EngineStore.get(f, v, null));
            rows("vrt", dest).add(c);
        }
    }
    @Implementation protected static char Rig_GetTipoRiga(long rig) { return EngineStore.get("tipoRiga", rig, '\0'); }
    @Implementation protected static void Rig_SetTipoRiga(long rig, char v) { EngineStore.put("tipoRiga", rig, v); }
    @Implementation protected static char Rig_GetSpecRiga(long rig) { return EngineStore.get("specRiga", rig, '\0'); }
    @Implementation protected static void Rig_SetSpecRiga(long rig, char v) { EngineStore.put("specRiga", rig, v); }
    @Implementation protected static String Rig_GetLblNome1(long rig) { return text("lblNome1", rig); }
    @Implementation protected static void Rig_SetLblNome1(long rig, String v) { EngineStore.put("lblNome1", rig, v); }
    @Implementation protected static String Rig_GetLblNome2(long rig) { return text("lblNome2", rig); }
    @Implementation protected static void Rig_SetLblNome2(long rig, String v) { EngineStore.put("lblNome2", rig, v); }
    @Implementation protected static String Rig_GetLblMater(long rig) { return text("lblMater", rig); }
    @Implementation protected static void Rig_SetLblMater(long rig, String v) { EngineStore.put("lblMater", rig, v); }
    @Implementation protected static double Rig_GetDatoRea1(long rig) { return EngineStore.get("datoRea1", rig, EngineStore.NONE); }
    @Implementation protected static void Rig_SetDatoRea1(long rig, double v) { EngineStore.put("datoRea1", rig, v); }
    @Implementation protected static double Rig_GetDatoRea2(long rig) { return EngineStore.get("datoRea2", rig, EngineStore.NONE); }
    @Implementation protected static void Rig_SetDatoRea2(long rig, double v) { EngineStore.put("datoRea2", rig, v); }
    @Implementation protected static short Rig_GetDatoInt1(long rig) { return EngineStore.get("datoInt1", rig, (short) 0); }
    @Implementation protected static void Rig_SetDatoInt1(long rig, short v) { EngineStore.put("datoInt1", rig, v); }
    @Implementation protected static short Rig_GetDatoInt2(long rig) { return EngineStore.get("datoInt2", rig, (short) 0); }
    @Implementation protected static void Rig_SetDatoInt2(long rig, short v) { EngineStore.put("datoInt2", rig, v); }
    @Implementation protected static int Rig_AddVrt(long rig, long vrt) { rows("vrt", rig).add(vrt); return rows("vrt", rig).size() - 1; }
    @Implementation protected static void Rig_DelAllVrt(long rig) { rows("vrt", rig).clear(); }
    @Implementation protected static int Rig_GetVrtArSize(long rig) { return rows("vrt", rig).size(); }
    @Implementation protected static long Rig_GetVrtAt(long rig, int i) { return EngineStore.at(rows("vrt", rig), i); }

    // A vertex of a row: point name, colour and line type codes
    private static final String[] VRT_FIELDS = {"vrtLbl", "vrtCol", "vrtTln"};

    @Implementation protected static long CtsVrt_New() { return EngineStore.newHandle(); }
    @Implementation protected static void CtsVrt_Delete(long vrt) {}
    @Implementation protected static String CtsVrt_GetLbl(long vrt) { return text("vrtLbl", vrt); }
    @Implementation protected static void CtsVrt_SetLbl(long vrt, String v) { EngineStore.put("vrtLbl", vrt, v); }
    @Implementation protected static char CtsVrt_GetCol(long vrt) { return EngineStore.get("vrtCol", vrt, '\0'); }
    @Implementation protected static void CtsVrt_SetCol(long vrt, char v) { EngineStore.put("vrtCol", vrt, v); }
    @Implementation protected static char CtsVrt_GetTln(long vrt) { return EngineStore.get("vrtTln", vrt, '\0'); }
    @Implementation protected static void CtsVrt_SetTln(long vrt, char v) { EngineStore.put("vrtTln", vrt, v); }

    // The distances of a survey
    @Implementation protected static long Cts_AddDistanza(long cts) { long d = EngineStore.newHandle(); rows("distanze", cts).add(d); return d; }
    @Implementation protected static int Cts_GetDistanzaArSize(long cts) { return rows("distanze", cts).size(); }
    @Implementation protected static long Cts_GetDistanzaAt(long cts, int i) { return EngineStore.at(rows("distanze", cts), i); }
    @Implementation protected static String CtsDistanza_GetNome1(long d) { return text("distNome1", d); }
    @Implementation protected static void CtsDistanza_SetNome1(long d, String v) { EngineStore.put("distNome1", d, v); }
    @Implementation protected static String CtsDistanza_GetNome2(long d) { return text("distNome2", d); }
    @Implementation protected static void CtsDistanza_SetNome2(long d, String v) { EngineStore.put("distNome2", d, v); }
    @Implementation protected static String CtsDistanza_GetAttoAgg(long d) { return text("distAttoAgg", d); }
    @Implementation protected static void CtsDistanza_SetAttoAgg(long d, String v) { EngineStore.put("distAttoAgg", d, v); }
    @Implementation protected static double CtsDistanza_GetDist(long d) { return EngineStore.get("distDist", d, EngineStore.NONE); }
    @Implementation protected static void CtsDistanza_SetDist(long d, double v) { EngineStore.put("distDist", d, v); }
    @Implementation protected static double CtsDistanza_GetSqm(long d) { return EngineStore.get("distSqm", d, EngineStore.NONE); }
    @Implementation protected static void CtsDistanza_SetSqm(long d, double v) { EngineStore.put("distSqm", d, v); }
}
