/*
 * Stand-in for the native engine (not part of the app): NativeLibGmw5ucsa proposes the next point
 * name from the name last stored (its next number; empty before any); a GPS line, arc or profile
 * stakeout calculation is a new handle; a point acquisition keeps the last epoch handed to it and
 * stores the measured point in the current GPS group; measures of several epochs and GPS stakeout,
 * as their blocks below say. Every other native of the class keeps
 * Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw5ucsa.class)
public class ShadowNativeLibGmw5ucsa {
    @Implementation
    protected static String StoreLibPt_GetNextNomeLibCmp(long ptr) {
        String last = EngineStore.get("lastNome", ptr, "");
        return last.isEmpty() ? "" : nextName(last);
    }

    @Implementation
    protected static void StoreLibPt_SetInMemNomeLibCmp(long ptr, String name) {
        EngineStore.put("lastNome", ptr, name);
    }

    /** The name with its trailing number one up, as wide as before ("P9" gives "P10", "A007" "A008"); "1" added to a name without one. */
    static String nextName(String name) {
        String next = ShadowNativeLibGdk0lang.IncrementaNuProg(name, false, 1);
        return next.equals(name) ? name + "1" : next;
    }

    /** A GPS line stakeout calculation: a new handle. */
    @Implementation
    protected static long CalcLinePiccGps_New() {
        return EngineStore.newHandle();
    }

    /** A GPS profile stakeout calculation: a new handle. */
    @Implementation
    protected static long CalcLinePiccPrflGps_New() {
        return EngineStore.newHandle();
    }

    /** A GPS arc stakeout calculation: a new handle. */
    @Implementation
    protected static long CalcArcPiccGps_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static long AcquisPtEx_New() {
        return EngineStore.newHandle();
    }

    /** The acquisition keeps the position of the epoch handed to it (see ShadowNativeLibGmw3dtsa). */
    @Implementation
    protected static void AcquisPtEx_SetNewDatiSat(long acq, long satData) {
        EngineStore.copyAll("fix.", satData, acq);
    }

    /**
     * Stores the measured point in the current GPS group under the options' point name, at the
     * position of the last epoch; false without a group or a position. Unless the options' name
     * increment is turned off, their name moves on to its next number.
     */
    @Implementation
    protected static boolean AcquisPtEx_AcquisisciDett(long acq, long opts) {
        long lib = NativeLibGmw8flce.GetLibGps();
        long grp = ShadowNativeLibGmw3dtgp.LibGps_GetCurrGrp(lib);
        double lat = EngineStore.get("fix.lat", acq, EngineStore.NONE);
        if (grp == 0 || Math.abs(lat) > 8.5E199) return false;
        String name = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(opts);
        ShadowNativeLibGmw3dtgp.addPoint(lib, grp, name, lat, EngineStore.get("fix.lon", acq, EngineStore.NONE),
                EngineStore.get("fix.height", acq, EngineStore.NONE));
        if (EngineStore.get("IncremenPt", opts, true)) NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(opts, nextName(name));
        return true;
    }

    // Stakeout: a GPS plane or polyline stakeout calculation is a new handle. A stakeout
    // acquisition keeps the last epoch handed to it and its target, the selection's point at the
    // options' index (the index given, when one is); accepting a staked point stores it in the
    // current GPS group under the working point's name, at the position of the last epoch (false
    // without a group or a position).
    @Implementation
    protected static long CalcPlanePiccGps_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static long CalcPolylinePiccGps_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static long AcquisPiccEx_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void AcquisPiccEx_SetNewDatiSat(long acq, long satData) {
        EngineStore.copyAll("fix.", satData, acq);
    }

    @Implementation
    protected static void AcquisPiccEx_SelezPtPicc(long acq, long opts, long sel, int index, boolean forced) {
        if (index >= 0) NativeLibGmw3dtsa.OpzPicchett_SetIndexPtPic(opts, index);
        EngineStore.put("target", acq, NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(sel, NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(opts)));
    }

    @Implementation
    protected static String AcquisPiccEx_GetNomePPic(long acq) {
        return NativeLibGmw2dtgn.Egn_GetNome(EngineStore.get("target", acq, 0L));
    }

    @Implementation
    protected static boolean AcquisPiccEx_AccettaPtPicc(long acq, long opts, long sel, long pun, int index, boolean onEntity) {
        long lib = NativeLibGmw8flce.GetLibGps();
        long grp = ShadowNativeLibGmw3dtgp.LibGps_GetCurrGrp(lib);
        double lat = EngineStore.get("fix.lat", acq, EngineStore.NONE);
        if (grp == 0 || Math.abs(lat) > 8.5E199) return false;
        ShadowNativeLibGmw3dtgp.addPoint(lib, grp, NativeLibGmw2dtgn.Egn_GetNome(pun), lat, EngineStore.get("fix.lon", acq, EngineStore.NONE),
                EngineStore.get("fix.height", acq, EngineStore.NONE));
        return true;
    }

    // Measures of several epochs: a resumed acquisition takes each epoch with a position
    // that the receiver reports; after the options' number of epochs the point is complete. Mean of
    // epochs (102) and the calculated methods (300-302) complete at the mean of those epochs, which
    // the screen then stores; a trajectory by epochs (200) stores its point itself, where the
    // receiver is. Other methods never complete.
    @Implementation
    protected static void AcquisPtEx_Resume(long acq) {
        EngineStore.put("acqOn", acq, true);
    }

    @Implementation
    protected static void AcquisPtEx_Suspend(long acq) {
        EngineStore.put("acqOn", acq, false);
    }

    @Implementation
    protected static void AcquisPtEx_AzzeraContatori(long acq, long opts) {
        EngineStore.put("acqSum", acq, null);
    }

    @Implementation
    protected static boolean AcquisPtEx_VerificaSatDett(long acq, long opts, long cad, boolean auto) {
        int method = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(opts);
        double lat = EngineStore.get("fix.lat", acq, EngineStore.NONE);
        if (!EngineStore.get("acqOn", acq, false) || Math.abs(lat) > 8.5E199
                || !(method == 102 || method == 200 || method >= 300 && method <= 302)) return false;
        double[] sum = EngineStore.get("acqSum", acq, new double[4]);
        sum[0] += lat;
        sum[1] += EngineStore.get("fix.lon", acq, EngineStore.NONE);
        sum[2] += EngineStore.get("fix.height", acq, EngineStore.NONE);
        if (++sum[3] < NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(opts)) {
            EngineStore.put("acqSum", acq, sum);
            return false;
        }
        EngineStore.put("acqSum", acq, null);
        if (method == 200) return AcquisPtEx_AcquisisciDett(acq, opts);
        EngineStore.put("fix.lat", acq, sum[0] / sum[3]);
        EngineStore.put("fix.lon", acq, sum[1] / sum[3]);
        EngineStore.put("fix.height", acq, sum[2] / sum[3]);
        return true;
    }
}
