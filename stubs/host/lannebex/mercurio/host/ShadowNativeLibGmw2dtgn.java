/*
 * Stand-in for the native engine (not part of the app): an element's (point's or station's) name,
 * identifier and coordinates of NativeLibGmw2dtgn, read back as set; coordinates are "none"
 * (1.7E200) until set; the cloud account, device registration and projects (sent to and taken
 * out of the cloud); the code library's codes; sketch and photo names and element types. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw2dtgn.class)
public class ShadowNativeLibGmw2dtgn {
    @Implementation
    protected static long Egn_New() {
        return EngineStore.newHandle();
    }

    /** Copies all that an element holds into another (the first handle). */
    @Implementation
    protected static void Egn_CopyOperation(long to, long from) {
        EngineStore.copyAll("", from, to);
    }

    @Implementation
    protected static void Egn_SetNomCoord(long egn, String name, String iden, double x, double y, double z) {
        EngineStore.put("nome", egn, name);
        EngineStore.put("iden", egn, iden);
        EngineStore.put("x", egn, x);
        EngineStore.put("y", egn, y);
        EngineStore.put("z", egn, z);
    }

    @Implementation
    protected static void Egn_AnnullaCoor(long egn) {
        EngineStore.put("x", egn, EngineStore.NONE);
        EngineStore.put("y", egn, EngineStore.NONE);
        EngineStore.put("z", egn, EngineStore.NONE);
    }

    @Implementation
    protected static String Egn_GetNome(long egn) {
        return EngineStore.get("nome", egn, "");
    }

    /** The engine's type and status labels of an element are not rebuilt: both empty. */
    @Implementation
    protected static String[] Egn_GetTypeStat(long egn) {
        return new String[] {"", ""};
    }

    @Implementation
    protected static void Egn_SetNome(long egn, String name) {
        EngineStore.put("nome", egn, name);
    }

    @Implementation
    protected static double Egn_GetCoordX(long egn) {
        return EngineStore.get("x", egn, EngineStore.NONE);
    }

    @Implementation
    protected static double Egn_GetCoordY(long egn) {
        return EngineStore.get("y", egn, EngineStore.NONE);
    }

    @Implementation
    protected static double Egn_GetCoordZ(long egn) {
        return EngineStore.get("z", egn, EngineStore.NONE);
    }

    /** Cloud sign-in stand-in, no server: 1 (no account, ask for one) until an account is created, then 2 (ready). */
    @Implementation
    protected static int CCloudManager_CheckUserAccount() {
        return EngineStore.get("cloudAccount", 0, null) != null ? 2 : 1;
    }

    /**
     * Any non-empty email and password are accepted. Only the email is kept, and a second call
     * replaces the account.
     */
    @Implementation
    protected static boolean CCloudManager_CreateUserAccount(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) return false;
        EngineStore.put("cloudAccount", 0, email);
        return true;
    }

    /**
     * Any non-empty secret registers the device. It is kept as given, and a later call replaces
     * it.
     */
    @Implementation
    protected static boolean CCloudManager_Register(String secret) {
        if (secret == null || secret.isEmpty()) return false;
        EngineStore.put("cloudDevId", 0, secret);
        return true;
    }

    @Implementation
    protected static boolean CCloudManager_IsDevIdSet() {
        return EngineStore.get("cloudDevId", 0, null) != null;
    }

    /** Code lists: each list keeps the codes added to it, each with its option (display settings) handle. */
    private static java.util.List<long[]> codes(long list) {
        return EngineStore.list("codes", list);
    }

    @Implementation
    protected static long LibCodes_CloneCodes(long lib, long[] lists) {
        long copy = EngineStore.newHandle();
        codes(copy).addAll(codes(lib));
        if (lists != null && lists.length > 0) lists[0] = copy;
        return copy;
    }

    @Implementation
    protected static int LibCodes_GetNumCodes(long lib) {
        return codes(lib).size();
    }

    /** OK in the code library commits the edited clone: its codes become the library's. */
    @Implementation
    protected static void LibCodes_DoCommitDlgModifies(long lib, long clone) {
        java.util.List<long[]> edited = new java.util.ArrayList<>(codes(clone));
        codes(lib).clear();
        codes(lib).addAll(edited);
    }

    @Implementation
    protected static long LibCodes_GetCodeAt(long lib, int i) {
        return ListCodes_GetCodeItemData(lib, i);
    }

    @Implementation
    protected static String Code_GetCodeId(long code) {
        return EngineStore.get("codeName", code, "");
    }

    /** Lineworks and areas: each linework (area) code the library holds stands for its linework
     *  (area), named as the code; it has no vertices until the engine draws one. */
    private static java.util.List<Long> codesOfType(long lib, NativeLibGmw2dtgn.enumCodeType type) {
        java.util.List<Long> l = new java.util.ArrayList<>();
        for (long[] c : codes(lib)) if (Code_GetCodeType(c[0]) == type.m_iValue) l.add(c[0]);
        return l;
    }

    @Implementation
    protected static int LibCodes_GetNumCodeLineworks(long lib) {
        return codesOfType(lib, NativeLibGmw2dtgn.enumCodeType.eCtLinework).size();
    }

    @Implementation
    protected static long LibCodes_GetCodeLineworkAt(long lib, int i) {
        return EngineStore.at(codesOfType(lib, NativeLibGmw2dtgn.enumCodeType.eCtLinework), i);
    }

    @Implementation
    protected static int LibCodes_GetNumCodeAreas(long lib) {
        return codesOfType(lib, NativeLibGmw2dtgn.enumCodeType.eCtArea).size();
    }

    @Implementation
    protected static long LibCodes_GetCodeAreaAt(long lib, int i) {
        return EngineStore.at(codesOfType(lib, NativeLibGmw2dtgn.enumCodeType.eCtArea), i);
    }

    @Implementation
    protected static String CodeLinework_GetName(long lw) {
        return Code_GetCodeId(lw);
    }

    @Implementation
    protected static long CodeLinework_GetCode(long lw) {
        return lw;
    }

    @Implementation
    protected static String CodeArea_GetName(long area) {
        return Code_GetCodeId(area);
    }

    @Implementation
    protected static long CodeArea_GetCode(long area) {
        return area;
    }

    /** A vertex may take every vertex type of the program's own enum, named after it. */
    @Implementation
    protected static int[] FCodeUtils_GetLineworkVrtTypes(boolean area) {
        // The area flag is ignored, so lineworks and areas are offered the same types: every
        // constant of enumCodeVrtType, in declaration order.
        NativeLibGmw2dtgn.enumCodeVrtType[] types = NativeLibGmw2dtgn.enumCodeVrtType.values();
        int[] values = new int[types.length];
        for (int i = 0; i < types.length; i++) values[i] = types[i].m_iValue;
        return values;
    }

    @Implementation
    protected static String FCodeUtils_ConvertVrtTypeToName(int type) {
        NativeLibGmw2dtgn.enumCodeVrtType t = NativeLibGmw2dtgn.enumCodeVrtType.ValtoEnum(type);
        // The label is the constant's name without its first four characters; a value for which
        // ValtoEnum gives null gives an empty string.
        return t == null ? "" : t.name().substring(4);
    }

    @Implementation
    protected static long ListCodes_AddCodeOpz(long list, int type, String name, String desc) {
        long code = EngineStore.newHandle();
        long opz = EngineStore.newHandle();
        EngineStore.put("codeName", code, name);
        EngineStore.put("nomeOpz", opz, name);
        EngineStore.put("codeDesc", code, desc);
        EngineStore.put("codeType", code, type);
        codes(list).add(new long[] {code, opz});
        return code;
    }

    @Implementation
    protected static long ListCodes_GetCodeItemData(long list, int i) {
        java.util.List<long[]> c = codes(list);
        return i >= 0 && i < c.size() ? c.get(i)[0] : 0;
    }

    @Implementation
    protected static String ListCodes_GetCodeString(long list, int i) {
        return EngineStore.get("codeName", ListCodes_GetCodeItemData(list, i), "");
    }

    @Implementation
    protected static long OpzListDisEgn_GetNuOpz(long list) {
        return codes(list).size();
    }

    @Implementation
    protected static long OpzListDisEgn_GetOpz(long list, long i) {
        java.util.List<long[]> c = codes(list);
        return i >= 0 && i < c.size() ? c.get((int) i)[1] : 0;
    }

    @Implementation
    protected static String OpzListDisEgn_GetNomeOpzList(long list) {
        return EngineStore.get("nomeOpzList", list, "");
    }

    @Implementation
    protected static String OpzDisEgn_GetNomeOpz(long opz) {
        return EngineStore.get("nomeOpz", opz, "");
    }

    @Implementation
    protected static int Code_GetCodeType(long code) {
        return EngineStore.get("codeType", code, 0);
    }

    @Implementation
    protected static void Code_SetCodeType(long code, int type) {
        EngineStore.put("codeType", code, type);
    }

    @Implementation
    protected static String Code_GetCodeDesc(long code) {
        return EngineStore.get("codeDesc", code, "");
    }

    @Implementation
    protected static void Code_SetCodeDesc(long code, String desc) {
        EngineStore.put("codeDesc", code, desc);
    }

    /** Cloud projects: created once the device is registered, listed again, and a project's cloud id and flag read back. */
    @Implementation
    protected static long CCloudManager_CreatePrj(String name) {
        // Without a registered device no project is made and 0 is returned.
        if (!CCloudManager_IsDevIdSet()) return 0;
        java.util.List<lannebex.mercurio.wrapper.StructCloudPrj> l = EngineStore.list("cloudPrj", 0);
        lannebex.mercurio.wrapper.StructCloudPrj p = new lannebex.mercurio.wrapper.StructCloudPrj();
        // Ids count up from 1 in order of creation, so the third project made in a run gets 3; the
        // name is not checked for duplicates.
        p.m_iId = l.size() + 1;
        p.m_sName = name;
        p.m_sCreatorDid = EngineStore.get("cloudPhysDevId", 0, "");
        l.add(p);
        return p.m_iId;
    }

    /**
     * The all flag is ignored: every project created in this run is returned, in order of
     * creation.
     */
    @Implementation
    protected static lannebex.mercurio.wrapper.StructCloudPrj[] CCloudManager_ListPrj(boolean all) {
        java.util.List<lannebex.mercurio.wrapper.StructCloudPrj> l = EngineStore.list("cloudPrj", 0);
        return l.toArray(new lannebex.mercurio.wrapper.StructCloudPrj[0]);
    }

    @Implementation
    protected static long CCloudProject_GetPrjId(long prj) {
        return EngineStore.get("cloudPrjId", prj, 0L);
    }

    @Implementation
    protected static void CCloudProject_SetPrjId(long prj, long id) {
        EngineStore.put("cloudPrjId", prj, id);
    }

    @Implementation
    protected static boolean CCloudProject_IsCloud(long prj) {
        return EngineStore.get("cloudPrjOn", prj, false);
    }

    @Implementation
    protected static void CCloudProject_SetCloud(long prj, boolean on) {
        EngineStore.put("cloudPrjOn", prj, on);
    }

    /** Sending a project to the cloud gives it that cloud id and marks it; taking it out unmarks it. */
    @Implementation
    protected static void CCloudManager_ToCloud(long prj, long id, boolean newVer) {
        // The newVer flag is ignored; sending again only overwrites the stored cloud id.
        CCloudProject_SetPrjId(prj, id);
        CCloudProject_SetCloud(prj, true);
    }

    @Implementation
    protected static void CCloudManager_ToNotCloud(long prj) {
        CCloudProject_SetCloud(prj, false);
    }

    @Implementation
    protected static void CCloudManager_SetPhysDevId(String id) {
        EngineStore.put("cloudPhysDevId", 0, id);
    }

    /** An item of the open job is held by someone else only while the job is in the cloud under a project another device created. */
    @Implementation
    protected static boolean CCloudManager_IsEditable(long item) {
        // The item handle is ignored, so every item of the open job gets the same answer, decided
        // by the job's cloud project and by which device created it.
        long prj = lannebex.mercurio.wrapper.NativeLibGmw8flce.GetCloudProject();
        if (!CCloudProject_IsCloud(prj)) return true;
        for (lannebex.mercurio.wrapper.StructCloudPrj p : CCloudManager_ListPrj(true))
            if (p.m_iId == CCloudProject_GetPrjId(prj)) return p.m_sCreatorDid.equals(EngineStore.get("cloudPhysDevId", 0, ""));
        // A job whose cloud id matches no listed project stays editable.
        return true;
    }

    @Implementation
    protected static int Code_GetStyleAreaHatch(long code) {
        return EngineStore.get("codeHatch", code, 0);
    }

    @Implementation
    protected static void Code_SetStyleAreaHatch(long code, int hatch) {
        EngineStore.put("codeHatch", code, hatch);
    }

    @Implementation
    protected static String Code_GetLineworkLinetype(long code) {
        return EngineStore.get("codeLinetype", code, "");
    }

    @Implementation
    protected static void Code_SetLineworkLinetype(long code, String name) {
        EngineStore.put("codeLinetype", code, name);
    }

    @Implementation
    protected static String Egn_GetSecScri(long egn) {
        return EngineStore.get("secScri", egn, "");
    }

    @Implementation
    protected static void Egn_SetSecScri(long egn, String s) {
        EngineStore.put("secScri", egn, s);
    }

    // An element's third text, note, coordinates and codes, read back as set.
    @Implementation
    protected static String Egn_GetTerScri(long egn) {
        return EngineStore.get("terScri", egn, "");
    }

    @Implementation
    protected static void Egn_SetTerScri(long egn, String s) {
        EngineStore.put("terScri", egn, s);
    }

    @Implementation
    protected static String Egn_GetNote(long egn) {
        return EngineStore.get("note", egn, "");
    }

    @Implementation
    protected static void Egn_SetNote(long egn, String s) {
        EngineStore.put("note", egn, s);
    }

    @Implementation
    protected static void Egn_SetCoord(long egn, double x, double y, double z) {
        EngineStore.put("x", egn, x);
        EngineStore.put("y", egn, y);
        EngineStore.put("z", egn, z);
    }

    @Implementation
    protected static void Egn_SetCode(long egn, int code, boolean on) {
        EngineStore.put("code" + code, egn, on);
    }

    @Implementation
    protected static boolean Egn_IsCoded(long egn, int code) {
        return EngineStore.get("code" + code, egn, false);
    }

    // Measure screens: an element's sketch and photo file names read back as set, "" when none.
    @Implementation
    protected static String Egn_GetNomeSchizzo(long egn) {
        return EngineStore.get("nomeSchizzo", egn, "");
    }

    @Implementation
    protected static void Egn_SetNomeSchizzo(long egn, String name) {
        EngineStore.put("nomeSchizzo", egn, name);
    }

    @Implementation
    protected static String Egn_GetNomeFoto(long egn, int i) {
        return EngineStore.get("nomeFoto" + i, egn, "");
    }

    @Implementation
    protected static void Egn_SetNomeFoto(long egn, int i, String name) {
        EngineStore.put("nomeFoto" + i, egn, name);
    }

    /** An element's type: the one the engine gave it when it made it (a PFC point, a copied point,
     *  a vertex of a PFC or alignment), else a measured point (eEtPun) when a station of the
     *  project holds it; 0 for the rest. */
    @Implementation
    protected static int Egn_GetEgnType(long egn) {
        Integer type = EngineStore.get("egnType", egn, null);
        if (type != null) return type;
        long cmp = lannebex.mercurio.wrapper.NativeLibGmw8flce.GetLibCmp();
        for (long job : EngineStore.<Long>list("jobs", cmp))
            for (long sta : EngineStore.<Long>list("stations", job))
                if (EngineStore.list("points", sta).contains(egn)) return NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue;
        return 0;
    }
}
