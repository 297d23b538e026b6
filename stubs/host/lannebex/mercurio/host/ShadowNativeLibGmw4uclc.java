/*
 * Stand-in for the native engine (not part of the app) in NativeLibGmw4uclc: the point selection
 * (CPtSelezAr) keeps the points added to it with how each came in; a stakeout point (CalcPtPicc)
 * has no measure ("none", 1.7E200) until one is recorded, then gives the measured horizontal
 * angle and the horizontal distance (slope distance times the sine of the zenith angle, in gon).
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
}
