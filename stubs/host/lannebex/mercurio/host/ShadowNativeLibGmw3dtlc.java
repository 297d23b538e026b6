/*
 * Stand-in for the native engine (not part of the app): the project's jobs and stations of
 * NativeLibGmw3dtlc. A project holds its current job; stations added to a job are listed, found
 * and deleted again; a station's fields are read back as set, and its coordinates are "none"
 * (1.7E200) until set; a special measure's point and its copy stored in the station. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtlc.class)
public class ShadowNativeLibGmw3dtlc {
    private static List<Long> jobs(long cmp) {
        List<Long> jobs = EngineStore.list("jobs", cmp);
        if (jobs.isEmpty()) jobs.add(EngineStore.newHandle());
        return jobs;
    }

    private static List<Long> stations(long job) {
        return EngineStore.list("stations", job);
    }

    @Implementation
    protected static long LibCmp_AddJob(long cmp, boolean isTarget) {
        long job = EngineStore.newHandle();
        jobs(cmp).add(job);
        return job;
    }

    @Implementation
    protected static long LibCmp_GetJobAt(long cmp, int index) {
        return EngineStore.at(jobs(cmp), index);
    }

    @Implementation
    protected static int LibCmp_GetCurrJobIndex(long cmp) {
        return EngineStore.get("currJob", cmp, 0);
    }

    /** The project's orientation scale: its type and value are kept as set; the type reads back (0 until set). */
    @Implementation
    protected static void LibCmp_SetTypeScala(long cmp, int type) {
        EngineStore.put("typeScala", cmp, type);
    }

    @Implementation
    protected static int LibCmp_GetTypeScala(long cmp) {
        return EngineStore.get("typeScala", cmp, 0);
    }

    @Implementation
    protected static void LibCmp_SetValScala(long cmp, double value) {
        EngineStore.put("valScala", cmp, value);
    }

    @Implementation
    protected static long LibCmp_AddSta(long cmp, long job, boolean isCurrent) {
        long sta = EngineStore.newHandle();
        stations(job).add(sta);
        if (isCurrent) EngineStore.put("currSta", cmp, sta);
        return sta;
    }

    @Implementation
    protected static long LibCmp_GetCurrSta(long cmp) {
        return EngineStore.get("currSta", cmp, 0L);
    }

    @Implementation
    protected static int LibCmp_GetStaArSizePtr(long cmp, long job) {
        return stations(job).size();
    }

    @Implementation
    protected static int LibCmp_GetStaArSizeNum(long cmp, long jobIndex) {
        return stations(EngineStore.at(EngineStore.list("jobs", cmp), (int) jobIndex)).size();
    }

    @Implementation
    protected static long LibCmp_GetStaAt(long cmp, long job, int index) {
        return EngineStore.at(stations(job), index);
    }

    @Implementation
    protected static void LibCmp_GetIndiciDiSta(long cmp, long sta, int[] indices) {
        List<Long> jobs = jobs(cmp);
        indices[0] = -1;
        indices[1] = -1;
        for (int j = 0; j < jobs.size(); j++) {
            int i = stations(jobs.get(j)).indexOf(sta);
            if (i >= 0) {
                indices[0] = j;
                indices[1] = i;
            }
        }
    }

    @Implementation
    protected static void LibCmp_DelStaAt(long cmp, int jobIndex, int index) {
        List<Long> st = stations(LibCmp_GetJobAt(cmp, jobIndex));
        if (index < 0 || index >= st.size()) return;
        long sta = st.remove(index);
        if (LibCmp_GetCurrSta(cmp) == sta) EngineStore.put("currSta", cmp, 0L);
    }

    @Implementation
    protected static String Job_GetStrProgr(long job) {
        return EngineStore.get("strProgr", job, "");
    }

    @Implementation
    protected static void Job_SetStrProgr(long job, String s) {
        EngineStore.put("strProgr", job, s);
    }

    @Implementation
    protected static String Sta_GetStrProgr(long sta) {
        return EngineStore.get("strProgr", sta, "");
    }

    @Implementation
    protected static void Sta_SetStrProgr(long sta, String s) {
        EngineStore.put("strProgr", sta, s);
    }

    @Implementation
    protected static String Sta_GetIden(long sta) {
        return EngineStore.get("iden", sta, "");
    }

    @Implementation
    protected static void Sta_SetIden(long sta, String s) {
        EngineStore.put("iden", sta, s);
    }

    @Implementation
    protected static String Sta_GetNome(long sta) {
        return EngineStore.get("nome", sta, "");
    }

    @Implementation
    protected static double Sta_GetAltStr(long sta) {
        return EngineStore.get("altStr", sta, 0.0);
    }

    @Implementation
    protected static void Sta_SetAltStr(long sta, double h) {
        EngineStore.put("altStr", sta, h);
    }

    @Implementation
    protected static double Sta_GetAnCoAz(long sta) {
        return EngineStore.get("anCoAz", sta, 0.0);
    }

    @Implementation
    protected static void Sta_SetAnCoAz(long sta, double az) {
        EngineStore.put("anCoAz", sta, az);
    }

    @Implementation
    protected static double Sta_GetCoordX(long sta) {
        return EngineStore.get("x", sta, EngineStore.NONE);
    }

    @Implementation
    protected static double Sta_GetCoordY(long sta) {
        return EngineStore.get("y", sta, EngineStore.NONE);
    }

    @Implementation
    protected static double Sta_GetCoordZ(long sta) {
        return EngineStore.get("z", sta, EngineStore.NONE);
    }

    @Implementation
    protected static boolean Sta_EstValidoXY(long sta) {
        return Math.abs(Sta_GetCoordX(sta)) < 8.5E199 && Math.abs(Sta_GetCoordY(sta)) < 8.5E199;
    }

    /** Points: a new point has no measure ("none") until one is set; points stored from a station are listed in it. */
    @Implementation
    protected static long Pun_New(long ori, boolean addRef, long parentSta, long cloudParent) {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static long LibCmp_AddPunFromSta(long cmp, long sta, boolean isTarget) {
        long pun = EngineStore.newHandle();
        EngineStore.<Long>list("points", sta).add(pun);
        return pun;
    }

    @Implementation
    protected static int LibCmp_GetPunArSize(long cmp, long sta) {
        return EngineStore.<Long>list("points", sta).size();
    }

    @Implementation
    protected static long LibCmp_GetPunAt(long cmp, long sta, int index) {
        return EngineStore.at(EngineStore.list("points", sta), index);
    }

    @Implementation
    protected static void Pun_SetDtIntAng(long pun, double distance, double verticalAngle, double horizontalAngle) {
        EngineStore.put("dato0", pun, distance);
        EngineStore.put("dato1", pun, verticalAngle);
        EngineStore.put("dato2", pun, horizontalAngle);
    }

    @Implementation
    protected static void Pun_AnnullaLeVarPun(long pun) {
        Pun_SetDtIntAng(pun, EngineStore.NONE, EngineStore.NONE, EngineStore.NONE);
    }

    @Implementation
    protected static double Pun_GetDato0(long pun) {
        return EngineStore.get("dato0", pun, EngineStore.NONE);
    }

    @Implementation
    protected static double Pun_GetDato1(long pun) {
        return EngineStore.get("dato1", pun, EngineStore.NONE);
    }

    @Implementation
    protected static double Pun_GetDato2(long pun) {
        return EngineStore.get("dato2", pun, EngineStore.NONE);
    }

    /** The slope distance, vertical and horizontal angle are the point's data 0, 1 and 2. */
    @Implementation
    protected static double Pun_GetDistInc(long pun) {
        return Pun_GetDato0(pun);
    }

    @Implementation
    protected static double Pun_GetAngVert(long pun) {
        return Pun_GetDato1(pun);
    }

    @Implementation
    protected static double Pun_GetAngOriz(long pun) {
        return Pun_GetDato2(pun);
    }

    @Implementation
    protected static double Pun_GetAltPrisma(long pun) {
        return EngineStore.get("altPrisma", pun, 0.0);
    }

    @Implementation
    protected static void Pun_SetAltPrisma(long pun, double h) {
        EngineStore.put("altPrisma", pun, h);
    }

    // The project's orientation points (Pregeo row 8): added, listed and deleted; an orientation
    // point's type, reliabilities and height note read back as set; Ori_CopyOperation copies them
    // and the point's element fields (name, texts, note, coordinates, code 22).
    private static final String[] ORI_FIELDS = {"nome", "secScri", "terScri", "note", "x", "y", "z", "code22",
            "oriTipoPunto", "oriAttendibO", "oriAttendibV", "oriNotaAlt"};

    static List<Long> oris() {
        return EngineStore.list("oris", lannebex.mercurio.wrapper.NativeLibGmw8flce.GetLibCmp());
    }

    @Implementation
    protected static long LibCmp_AddOri(long cmp, boolean isTarget) {
        long ori = EngineStore.newHandle();
        EngineStore.list("oris", cmp).add(ori);
        return ori;
    }

    @Implementation
    protected static int LibCmp_GetOriArSize(long cmp) {
        return EngineStore.list("oris", cmp).size();
    }

    @Implementation
    protected static long LibCmp_GetOriAt(long cmp, int i) {
        return EngineStore.at(EngineStore.list("oris", cmp), i);
    }

    @Implementation
    protected static void LibCmp_DelOriAt(long cmp, int i) {
        List<Long> l = EngineStore.list("oris", cmp);
        if (i >= 0 && i < l.size()) l.remove(i);
    }

    @Implementation
    protected static long Ori_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void Ori_CopyOperation(long ori, long src) {
        for (String f : ORI_FIELDS) EngineStore.put(f, ori, EngineStore.get(f, src, null));
    }

    @Implementation
    protected static int Ori_GetTipoPunto(long ori) {
        return EngineStore.get("oriTipoPunto", ori, 0);
    }

    @Implementation
    protected static void Ori_SetTipoPunto(long ori, int type) {
        EngineStore.put("oriTipoPunto", ori, type);
    }

    @Implementation
    protected static short Ori_GetAttendibO(long ori) {
        return EngineStore.get("oriAttendibO", ori, (short) 0);
    }

    @Implementation
    protected static void Ori_SetAttendibO(long ori, short v) {
        EngineStore.put("oriAttendibO", ori, v);
    }

    @Implementation
    protected static short Ori_GetAttendibV(long ori) {
        return EngineStore.get("oriAttendibV", ori, (short) 0);
    }

    @Implementation
    protected static void Ori_SetAttendibV(long ori, short v) {
        EngineStore.put("oriAttendibV", ori, v);
    }

    @Implementation
    protected static String Ori_GetNotaAlt(long ori) {
        return EngineStore.get("oriNotaAlt", ori, "");
    }

    @Implementation
    protected static void Ori_SetNotaAlt(long ori, String v) {
        EngineStore.put("oriNotaAlt", ori, v);
    }

    // Measure screens: the jobs the project holds are counted (none before the first is
    // made or read), and a job's name reads back as set.
    @Implementation
    protected static int LibCmp_GetJobArSize(long cmp) {
        return EngineStore.list("jobs", cmp).size();
    }

    @Implementation
    protected static String Job_GetNome(long job) {
        return EngineStore.get("nome", job, "");
    }

    @Implementation
    protected static void Job_SetNome(long job, String name) {
        EngineStore.put("nome", job, name);
    }

    /** A special measure (PFC) starts from a copy of the measure note: a measured point of its own. */
    @Implementation
    protected static long LibCmp_InitializePFCOperation(long cmp, long sta, long note) {
        long pun = ShadowNativeLibGmw4uclc.newPun();
        EngineStore.copyAll("", note, pun);
        return pun;
    }

    /** A copy of the point stored in the station (the callers hand the station first, then the point). */
    @Implementation
    protected static long LibCmp_AddPunFromPun(long cmp, long sta, long pun, boolean duplicate) {
        long copy = ShadowNativeLibGmw4uclc.newPun();
        EngineStore.copyAll("", pun, copy);
        EngineStore.<Long>list("points", sta).add(copy);
        return copy;
    }
}
