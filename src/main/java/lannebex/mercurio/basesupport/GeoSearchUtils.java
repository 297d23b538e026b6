package lannebex.mercurio.basesupport;

import android.content.Context;
import android.content.Intent;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.topbase.JDlgCommandSearch;
import lannebex.mercurio.topmeasure.JDlgPFCAlign_DefPnts;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import org.acra.ACRA;

/**
 * Static helpers that search, compare and check points held by the native
 * libraries obtained via NativeLibGmw8flce.
 */
public class GeoSearchUtils {

    // region Algorithms definitions

    /**
     * Coordinate system selector used by findValidPointByName.
     */
    public enum CoordSystem {
        /**
         * The code values are fixed at 0 and 1. findValidPointByName chooses between the
         * geographic WGS84 and geocentric getters by the enum constant, not by code.
         */
        eGeograf(0),
        eGeoCen(1);

        final int code;
        CoordSystem(int i) { code = i; }
    }

    // endregion

    // region Names management

    /**
     * Generates the next name for a new point from the current gps group:
     * scans the group's points backward, increments each name and returns
     * the first incremented name that differs from the original.
     * Falls back to "100" if none is found or the search is disabled.
     *
     * @param aUseCurrGrp  true to search the current gps group
     * @param aMaiuscolo   flag passed to the name increment
     * @param aPostLength  width of the sequential number portion
     * @return the next name string
     */
    public static String nextUniqueName(boolean aUseCurrGrp, boolean aMaiuscolo,
                                        int aPostLength) {
        // Returns "100" in these cases: the search is off, the current group has a negative index,
        // the group is empty, or every name increments to itself ignoring case.
        if (aUseCurrGrp) {
            long handleLibGps = NativeLibGmw8flce.GetLibGps();
            long grpCurr = NativeLibGmw3dtgp.LibGps_GetCurrGrp(handleLibGps);

            int[] indGrp = new int[1];
            NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(handleLibGps, grpCurr, indGrp);

            if (indGrp[0] >= 0) {
                // Scan points backward to find the last incrementable name
                int iPunCurr = NativeLibGmw3dtgp.LibGps_GetPunArSize(handleLibGps, indGrp[0]) - 1;
                // Points are tried from the highest index down; the first one whose name changes
                // when incremented decides the result.
                while (iPunCurr >= 0) {
                    long handlePun = NativeLibGmw3dtgp.LibGps_GetPunAt(handleLibGps, indGrp[0], iPunCurr);
                    String strName = NativeLibGmw2dtgn.Egn_GetNome(handlePun);
                    String strNameNew = NativeLibGdk0lang.IncrementaNuProg(
                            strName, aMaiuscolo, aPostLength);
                    // The comparison ignores case, so a result that differs from the original only
                    // in letter case counts as unchanged and the scan moves on.
                    if (strName.compareToIgnoreCase(strNameNew) != 0) {
                        return strNameNew;
                    }
                    iPunCurr--;
                }
            }
        }
        return "100";
    }

    // endregion

    // region Catasto methods

    /**
     * Applies Italian catasto Pregeo provisional location to the current
     * survey if it contains catasto-named points from a previous import.
     * Scans the libCmp for origins with "PF" prefix and sets the provisional
     * location from the INI config file values for provincia and comune.
     */
    public static void applyCatastoPregeo() {
        // Set the provisional location for Pregeo of catasto survey
        long handleConvCoord = NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(
                NativeLibGmw8flce.GetLibGps());
        long handleLibCmp = NativeLibGmw8flce.GetLibCmp();
        int iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(handleLibCmp);
        String strConcat = "PF00" + "/";
        boolean isCatastoDXF = false;

        for (int iOri = 0; iOri < iNoOri; iOri++) {
            long handleOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(handleLibCmp, iOri);
            String strNome = NativeLibGmw3dtlc.Ori_GetNome(handleOri);
            // Matches names shaped like "PF00/". It checks 'P' at index 0, 'F' at index 1 and '/'
            // at index 4. The length test (more than 4 characters) keeps charAt(4) in range.
            // Characters 2 and 3 are never compared, so "PF12/7" matches while "PF/12" and "PF00"
            // do not. One match is enough to flag the survey.
            if (strNome.length() > strConcat.length() - 1
                    && strNome.charAt(0) == strConcat.charAt(0)
                    && strNome.charAt(1) == strConcat.charAt(1)
                    && strNome.charAt(strConcat.length() - 1)
                    == strConcat.charAt(strConcat.length() - 1)) {
                isCatastoDXF = true;
                break;
            }
        }

        if (isCatastoDXF == true) {
            String sValue = "";
            String strTafSection = "CATASTO";
            String strTafProvincia = "TAF_PROVINCIA";
            String strTafComune = "TAF_COMUNE";
            String strProv = "";
            String strComu = "";
            String strDefault = "";

            sValue = NativeLibGdk1io.GetStringValueFromIni(
                    strTafSection, strTafProvincia, strDefault);
            strProv = sValue;
            sValue = NativeLibGdk1io.GetStringValueFromIni(strTafSection, strTafComune, strDefault);
            strComu = sValue;
            // An INI value may carry a " - " suffix, and only the part before it is passed on: "TO
            // - Torino" becomes "TO". Because the test is idx > 0, a value with no " - " is passed
            // whole, and so is one that starts with " - ". A missing key yields the empty default.
            int idx = strProv.indexOf(" - ");
            if (idx > 0) strProv = strProv.substring(0, idx);
            idx = strComu.indexOf(" - ");
            if (idx > 0) strComu = strComu.substring(0, idx);
            NativeLibGc2cogr.ConvCoord_SetPregeoProvTemp(handleConvCoord, strProv, strComu);
        }
    }

    // endregion

    // region Points by name retrieving

    /**
     * Searches for a point by name in the libCmp, libGps, and libPnt
     * structures, returning the native handle if found, 0 otherwise.
     *
     * @param aEgnName           name to search for
     * @param aEgnIgnore         station to ignore
     * @param aGrpIgnore         gps group to ignore
     * @return native handle of the found point, or 0
     */
    public static long findPointByName(String aEgnName, long aEgnIgnore, long aGrpIgnore) {
        // Search order is origins, Ocm, stations with their points, gps groups, then libPnt. The
        // first case-sensitive name match wins, so a duplicated name resolves to the earliest
        // container.
        long handleLibCmp = NativeLibGmw8flce.GetLibCmp();
        int iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(handleLibCmp);
        for (int iOri = 0; iOri < iNoOri; iOri++) {
            long handleOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(handleLibCmp, iOri);
            if (NativeLibGmw2dtgn.Egn_GetNome(handleOri).equals(aEgnName)) return handleOri;
        }

        int iNoOcm = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(handleLibCmp);
        for (int iOcm = 0; iOcm < iNoOcm; iOcm++) {
            long handleOcm = NativeLibGmw3dtlc.LibCmp_GetOcmAt(handleLibCmp, iOcm);
            if (NativeLibGmw2dtgn.Egn_GetNome(handleOcm).equals(aEgnName)) return handleOcm;
        }

        int iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(handleLibCmp);
        for (int iJob = 0; iJob < iNoJob; iJob++) {
            long handleJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(handleLibCmp, iJob);
            int iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(handleLibCmp, handleJob);
            for (int iSta = 0; iSta < iNoSta; iSta++) {
                long handleSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(handleLibCmp, handleJob, iSta);
                // Ignoring a station also skips every point listed under it, because the point
                // loop is nested inside this test. Stations without valid XY are skipped the same
                // way.
                if (aEgnIgnore != handleSta && NativeLibGmw3dtlc.Sta_EstValidoXY(handleSta)) {
                    if (NativeLibGmw2dtgn.Egn_GetNome(handleSta).equals(aEgnName)) return handleSta;
                    int iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(handleLibCmp, handleSta);
                    for (int iPun = 0; iPun < iNoPun; iPun++) {
                        long handlePun = NativeLibGmw3dtlc.LibCmp_GetPunAt(handleLibCmp, handleSta, iPun);
                        if (NativeLibGmw2dtgn.Egn_GetNome(handlePun).equals(aEgnName)) return handlePun;
                    }
                }
            }
        }

        long handleLibGps = NativeLibGmw8flce.GetLibGps();
        int iNoGps = NativeLibGmw3dtgp.LibGps_GetGrpArSize(handleLibGps);
        for (int iGrp = 0; iGrp < iNoGps; iGrp++) {
            long handleGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(handleLibGps, iGrp);
            // aGrpIgnore is compared with group handles here. A group whose CdElab is not valid is
            // skipped together with all its points.
            if (aGrpIgnore != handleGrp && NativeLibGmw3dtgp.GrpGps_IsCdElabValid(handleGrp)) {
                int iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(handleLibGps, iGrp);
                for (int iPun = 0; iPun < iNoPun; iPun++) {
                    long handlePun = NativeLibGmw3dtgp.LibGps_GetPunAt(handleLibGps, iGrp, iPun);
                    if (NativeLibGmw2dtgn.Egn_GetNome(handlePun).equals(aEgnName)) return handlePun;
                }
            }
        }

        long handleLibPnt = NativeLibGmw8flce.GetLibPnt();
        int iNoGrpPnt = NativeLibGmw3dtpn.LibPnt_GetNoGrps(handleLibPnt);
        for (int iGrpPnt = 0; iGrpPnt < iNoGrpPnt; iGrpPnt++) {
            int iNoPtn = NativeLibGmw3dtpn.LibPnt_GetNoPtns(handleLibPnt, iGrpPnt);
            for (int iPtn = 0; iPtn < iNoPtn; iPtn++) {
                long handlePtn = NativeLibGmw3dtpn.LibPnt_GetPtnAt(handleLibPnt, iGrpPnt, iPtn);
                if (NativeLibGmw2dtgn.Egn_GetNome(handlePtn).equals(aEgnName)) return handlePtn;
            }
        }

        return 0;
    }

    /**
     * Searches for a group or point by name in the libGps and libCmp
     * structures, returning the native handle if found and valid, 0 otherwise.
     *
     * @param aEgnName           name to search for
     * @param aCdInReferenceTo   reference coordinate type for validation
     * @param aConvCoordToIgnore gps group whose conversion coordinates are excluded from search
     *                           (0 to search all groups)
     * @return native handle of the found point, or 0
     */
    public static long findValidPointByName(String aEgnName,
                                            CoordSystem aCdInReferenceTo,
                                            long aConvCoordToIgnore) {
        // Every slot starts at 1.7E200. The array is shared by all candidates, and each switch
        // calls a getter on it before the limit test.
        double[] dCoord = {1.7E200, 1.7E200, 1.7E200};

        long handleLibGps = NativeLibGmw8flce.GetLibGps();
        int iNoGps = NativeLibGmw3dtgp.LibGps_GetGrpArSize(handleLibGps);
        for (int iGrp = 0; iGrp < iNoGps; iGrp++) {
            long handleGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(handleLibGps, iGrp);
            boolean isToBeChecked = false;
            if (aConvCoordToIgnore == 0) isToBeChecked = true;
            else {
                // A non-zero aConvCoordToIgnore is a group handle. That group is skipped, and so
                // is any group that elaborates with the same conversion coordinates as it. With 0,
                // every group is searched.
                if (aConvCoordToIgnore != handleGrp
                        && NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(
                        handleGrp, NativeLibGmw3dtgp.GrpGps_GetConvCoord(
                                aConvCoordToIgnore)) == false) isToBeChecked = true;
            }
            if (isToBeChecked == true) {
                if (NativeLibGmw3dtgp.GrpGps_GetNomeGrp(handleGrp).equals(aEgnName)) {
                    switch (aCdInReferenceTo) {
                        case eGeograf:
                            NativeLibGmw3dtgp.GrpGps_GetGrafWgs84(handleGrp, dCoord);
                            break;
                        case eGeoCen:
                            NativeLibGmw3dtgp.GrpGps_GetGeocCeFaMis(handleGrp, dCoord);
                            break;
                    }
                    // A name match whose coordinates fail the limit test does not end the search;
                    // the group's points and later containers are still tried. Candidates are
                    // tried in this order: gps group names, their points, then libCmp geographic
                    // origins.
                    if (NativeLibMercurio.isWithinLimit(dCoord[0])
                            && NativeLibMercurio.isWithinLimit(dCoord[1])
                            && NativeLibMercurio.isWithinLimit(dCoord[2])) return handleGrp;
                }
                int iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(handleLibGps, iGrp);
                for (int iPun = 0; iPun < iNoPun; iPun++) {
                    long handlePun = NativeLibGmw3dtgp.LibGps_GetPunAt(handleLibGps, iGrp, iPun);
                    if (NativeLibGmw2dtgn.Egn_GetNome(handlePun).equals(aEgnName)) {
                        switch (aCdInReferenceTo) {
                            case eGeograf:
                                NativeLibGmw3dtgp.PunGps_GetGrafWgs84(handlePun, dCoord);
                                break;
                            case eGeoCen:
                                NativeLibGmw3dtgp.PunGps_GetGeocCeFaMis(handlePun, dCoord);
                                break;
                        }
                        if (NativeLibMercurio.isWithinLimit(dCoord[0])
                                && NativeLibMercurio.isWithinLimit(dCoord[1])
                                && NativeLibMercurio.isWithinLimit(dCoord[2])) return handlePun;
                    }
                }
            }
        }

        long handleLibCmp = NativeLibGmw8flce.GetLibCmp();
        int iNoGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(handleLibCmp);
        for (int iGeo = 0; iGeo < iNoGeo; iGeo++) {
            long handleGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(handleLibCmp, iGeo);
            if (NativeLibGmw2dtgn.Egn_GetNome(handleGeo).equals(aEgnName)) {
                switch (aCdInReferenceTo) {
                    case eGeograf:
                        NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(handleGeo, dCoord);
                        break;
                    case eGeoCen:
                        NativeLibGmw3dtlc.OriGeo_GetCoordGeoCent(handleGeo, dCoord);
                        break;
                }
                if (NativeLibMercurio.isWithinLimit(dCoord[0])
                        && NativeLibMercurio.isWithinLimit(dCoord[1])
                        && NativeLibMercurio.isWithinLimit(dCoord[2])) return handleGeo;
            }
        }

        return 0;
    }

    /**
     * Returns true if a valid station other than the ignored one has the
     * same name, false if an origin or Ocm has it or no station matches.
     */
    public static boolean isNameTaken(long aEgnHandle, long aGrpIgnore) {
        String strNome = NativeLibGmw2dtgn.Egn_GetNome(aEgnHandle);

        long handleLibCmp = NativeLibGmw8flce.GetLibCmp();
        int iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(handleLibCmp);
        for (int iOri = 0; iOri < iNoOri; iOri++) {
            long handleOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(handleLibCmp, iOri);
            // Origins and Ocm are checked before any station, so a match there decides the result
            // first. Points under stations, gps groups and libPnt are not consulted.
            if (NativeLibGmw2dtgn.Egn_GetNome(handleOri).equals(strNome)) return false;
        }

        int iNoOcm = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(handleLibCmp);
        for (int iOcm = 0; iOcm < iNoOcm; iOcm++) {
            long handleOcm = NativeLibGmw3dtlc.LibCmp_GetOcmAt(handleLibCmp, iOcm);
            if (NativeLibGmw2dtgn.Egn_GetNome(handleOcm).equals(strNome)) return false;
        }

        int iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(handleLibCmp);
        for (int iJob = 0; iJob < iNoJob; iJob++) {
            long handleJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(handleLibCmp, iJob);
            int iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(handleLibCmp, handleJob);
            for (int iSta = 0; iSta < iNoSta; iSta++) {
                long handleSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(handleLibCmp, handleJob, iSta);
                // Here aGrpIgnore is compared with station handles.
                if (aGrpIgnore != handleSta && NativeLibGmw3dtlc.Sta_EstValidoXY(handleSta)) {
                    if (NativeLibGmw2dtgn.Egn_GetNome(handleSta).equals(strNome)) return true;
                }
            }
        }
        return false;
    }

    public static long findStationByNameAndCoords(long aEgnHandle) {
        String strNome = NativeLibGmw2dtgn.Egn_GetNome(aEgnHandle);
        double dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(aEgnHandle);
        double dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(aEgnHandle);
        double dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(aEgnHandle);

        long handleLibCmp = NativeLibGmw8flce.GetLibCmp();
        int iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(handleLibCmp);
        for (int iJob = 0; iJob < iNoJob; iJob++) {
            long handleJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(handleLibCmp, iJob);
            int iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(handleLibCmp, iJob);
            for (int iSta = 0; iSta < iNoSta; iSta++) {
                long handleSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(handleLibCmp, handleJob, iSta);
                String strNomeSta = NativeLibGmw3dtlc.Sta_GetNome(handleSta);
                double dCoordXSta = NativeLibGmw3dtlc.Sta_GetCoordX(handleSta);
                double dCoordYSta = NativeLibGmw3dtlc.Sta_GetCoordY(handleSta);
                double dCoordZSta = NativeLibGmw3dtlc.Sta_GetCoordZ(handleSta);

                // The name comparison is case-sensitive and the coordinates use exact ==, so a
                // station matches only with identical values; a NaN coordinate never matches. The
                // first such station is returned.
                if (strNome.compareTo(strNomeSta) == 0 && dCoordX == dCoordXSta && dCoordY == dCoordYSta && dCoordZ == dCoordZSta)
                    return handleSta;
            }
        }

        return 0;
    }

    // endregion

    // region Coordinates checking

    /**
     * Converts the point's geographic coordinates to plane coordinates with the
     * current valid conversion and stores them; returns false if not possible.
     */
    public static boolean convertToPlaneCoords(long aEgnHandle) {
        long handleLibGps = NativeLibGmw8flce.GetLibGps();
        long handleConvCoord = NativeLibGmw3dtgp.LibGps_GetCurrValidConvCoord(handleLibGps);
        // Without a current valid conversion, returns false and leaves the point unchanged.
        if (handleConvCoord == 0) return false;

        double[] dCoordGps = new double[3];
        // aEgnHandle is read through the OriGeo getter, so it is expected to be a geographic
        // origin.
        NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(aEgnHandle, dCoordGps);
        double[] dCoordUtm = new double[3];
        NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(handleConvCoord,
                dCoordGps[0], dCoordGps[1], dCoordGps[2], 0.0, dCoordUtm, false);
        if (NativeLibMercurio.isAboveLimit(dCoordUtm[0])
                || NativeLibMercurio.isAboveLimit(dCoordUtm[1])
                || NativeLibMercurio.isAboveLimit(dCoordUtm[2])) return false;

        // The point is overwritten with plane coordinates only when none of the three is above the
        // limit. On a false return its coordinates stay as they were.
        NativeLibGmw2dtgn.Egn_SetCoord(aEgnHandle, dCoordUtm[0], dCoordUtm[1], dCoordUtm[2]);
        return true;
    }

    public static boolean readLastGpsCoords(long aBtPrHandle, double[] dLatMis) {
        // dLatMis needs at least two slots: [0] for latitude and [1] for longitude. Both start at
        // 1.7E200, which is what the caller sees after a false return.
        dLatMis[1] = dLatMis[0] = 1.7E200;

        boolean isExecOk = false;
        // A zero handle, an invalid protocol or invalid last data all lead to a false return.
        if (aBtPrHandle != 0) {
            if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(aBtPrHandle) == true) {
                long handleGpsData = NativeLibGmw3dtsa.ISatAllGpsData_New();
                NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(aBtPrHandle, handleGpsData);
                if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(handleGpsData)) {
                    dLatMis[0] = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(handleGpsData);
                    dLatMis[1] = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(handleGpsData);
                    isExecOk = true;
                }
            }
        }

        return isExecOk;
    }

    public static boolean isAtLeast(double dA, double dB, double dPercToll) {
        if (NativeLibMercurio.isWithinLimit(dA) && NativeLibMercurio.isWithinLimit(dB)) {
            // The tolerance is absolute plus relative: dPercToll + dPercToll * |dB|. With dB = 100
            // and dPercToll = 0.001 it is 0.101, so any dA >= 99.899 passes. A value that fails
            // isWithinLimit makes the result false.
            return dA >= dB - (dPercToll + dPercToll * Math.abs(dB));
        } else return false;
    }

    public static boolean isBelow(double dA, double dB, double dPercToll) {
        if (NativeLibMercurio.isWithinLimit(dA) && NativeLibMercurio.isWithinLimit(dB)) {
            // Uses the same tolerance as isAtLeast, so within the limits the two return opposite
            // results. If either value fails isWithinLimit, both return false.
            return dA < dB - (dPercToll + dPercToll * Math.abs(dB));
        } else return false;
    }

    public static void startCommandSearch(Context aContext,
                                            double aAngOriz,
                                            double aAngVert,
                                            JDlgCommandSearch.CommandType aTypeCmd,
                                            int aRequestCode, int aCaller) {
        Intent intent = new Intent(aContext, JDlgCommandSearch.class);
        // The extra keys are plain strings; renaming one needs the same change where
        // JDlgCommandSearch reads it.
        intent.putExtra("iTypeCmd", aTypeCmd.code);
        intent.putExtra("dAngOriz", aAngOriz);
        intent.putExtra("dAngVert", aAngVert);
        // aContext must be of the type matching aCaller (0: ActionBarActivity, 1:
        // JDlgPFCAlign_DefPnts), or the cast throws ClassCastException. Any other aCaller starts
        // nothing. The result returns to that activity under aRequestCode.
        switch (aCaller){
            case 0:
                ((ActionBarActivity)aContext).startActivityForResult(intent, aRequestCode);
                break;
            case 1:
                ((JDlgPFCAlign_DefPnts)aContext).startActivityForResult(intent, aRequestCode);
                break;
        }
    }

    public static void reportException(Exception e, String msg) {
        msg = "LANNEBEX EXCEPTION : " + msg + "\n";
        Exception newEx = null;
        // The new exception takes e's cause and, on the next step, e's stack trace, so the report
        // points at the original throw site. With msg "load" and message "boom" the text is
        // "LANNEBEX EXCEPTION : load\nboom"; a null message appends "null". Without e, the trace is
        // the one from this method.
        if (e != null) newEx = new Exception(msg + e.getMessage(), e.getCause());
        else newEx = new Exception(msg);
        if (e != null) newEx.setStackTrace(e.getStackTrace());
        // Sends the report without crashing the app, and the caller carries on.
        ACRA.getErrorReporter().handleSilentException(newEx);
    }

    public static boolean isSamePoint(long aEgnHandle01, long aEgnHandle02) {
        String strNome01 = NativeLibGmw2dtgn. Egn_GetNome(aEgnHandle01);
        String strSecAltFuTerAn01 = NativeLibGmw2dtgn. Egn_GetSecScri(aEgnHandle01);
        double dCoordX01 = NativeLibGmw2dtgn. Egn_GetCoordX(aEgnHandle01);
        double dCoordY01 = NativeLibGmw2dtgn. Egn_GetCoordY(aEgnHandle01);
        double dCoordZ01 = NativeLibGmw2dtgn. Egn_GetCoordZ(aEgnHandle01);
        String strNome02 = NativeLibGmw2dtgn. Egn_GetNome(aEgnHandle02);
        String strSecAltFuTerAn02 = NativeLibGmw2dtgn. Egn_GetSecScri(aEgnHandle02);
        double dCoordX02 = NativeLibGmw2dtgn. Egn_GetCoordX(aEgnHandle02);
        double dCoordY02 = NativeLibGmw2dtgn. Egn_GetCoordY(aEgnHandle02);
        double dCoordZ02 = NativeLibGmw2dtgn. Egn_GetCoordZ(aEgnHandle02);

        // Names and SecScri must match exactly. Each coordinate of the first point must be at
        // least the second's minus (0.001 + 0.001·|second|). For example, X2 = 1000 accepts X1 >=
        // 998.999. isAtLeast is not symmetric, so it is applied in both argument orders.
        return strNome01.equals(strNome02) && strSecAltFuTerAn01.equals(strSecAltFuTerAn02)
                && isAtLeast(dCoordX01, dCoordX02, 0.001) && isAtLeast(dCoordX02, dCoordX01, 0.001)
                && isAtLeast(dCoordY01, dCoordY02, 0.001) && isAtLeast(dCoordY02, dCoordY01, 0.001)
                && isAtLeast(dCoordZ01, dCoordZ02, 0.001) && isAtLeast(dCoordZ02, dCoordZ01, 0.001);
    }

    /**
     * Searches for a point equal to the one passed in the libCmp, libGps, and libPnt
     * structures, returning the native handle if found and valid, 0 otherwise.
     *
     * @param aEgnHandle  specified point
     * @return native handle of the found point, or 0
     */
    public static long findSamePoint(long aEgnHandle) {
        // Order is origins, Ocm, geographic origins, stations with their points, gps groups, then
        // libPnt, and the first match wins. If aEgnHandle itself is in one of these lists, it can
        // be returned as its own match.
        long handleLibCmp = NativeLibGmw8flce.GetLibCmp();

        int iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(handleLibCmp);
        for (int iOri = 0; iOri < iNoOri; iOri++) {
            long handleOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(handleLibCmp, iOri);
            if (isSamePoint(handleOri, aEgnHandle)) return handleOri;
        }

        int iNoOcm = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(handleLibCmp);
        for (int iOcm = 0; iOcm < iNoOcm; iOcm++) {
            long handleOcm = NativeLibGmw3dtlc.LibCmp_GetOcmAt(handleLibCmp, iOcm);
            if (isSamePoint(handleOcm, aEgnHandle)) return handleOcm;
        }

        int iNoGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(handleLibCmp);
        for (int iGeo = 0; iGeo < iNoGeo; iGeo++) {
            long handleGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(handleLibCmp, iGeo);
            if (isSamePoint(handleGeo, aEgnHandle)) return handleGeo;
        }

        int iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(handleLibCmp);
        for (int iJob = 0; iJob < iNoJob; iJob++) {
            long handleJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(handleLibCmp, iJob);
            int iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(handleLibCmp, handleJob);
            for (int iSta = 0; iSta < iNoSta; iSta++) {
                long handleSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(handleLibCmp, handleJob, iSta);
                // Stations without valid XY are skipped together with their points.
                if (NativeLibGmw3dtlc.Sta_EstValidoXY(handleSta)) {
                    if (isSamePoint(handleSta, aEgnHandle)) return handleSta;
                    int iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(handleLibCmp, handleSta);
                    for (int iPun = 0; iPun < iNoPun; iPun++) {
                        long handlePun = NativeLibGmw3dtlc.LibCmp_GetPunAt(handleLibCmp, handleSta, iPun);
                        if (isSamePoint(handlePun, aEgnHandle)) return handlePun;
                    }
                }
            }
        }

        long handleLibGps = NativeLibGmw8flce.GetLibGps();
        int iNoGps = NativeLibGmw3dtgp.LibGps_GetGrpArSize(handleLibGps);
        for (int iGrp = 0; iGrp < iNoGps; iGrp++) {
            long handleGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(handleLibGps, iGrp);
            if (NativeLibGmw3dtgp.GrpGps_IsCdElabValid(handleGrp)) {
                if (NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(handleGrp, 0) == false) {
                    int iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(handleLibGps, iGrp);
                    for (int iPun = 0; iPun < iNoPun; iPun++) {
                        long handlePun = NativeLibGmw3dtgp.LibGps_GetPunAt(handleLibGps, iGrp, iPun);
                        if (isSamePoint(handlePun, aEgnHandle)) return handlePun;
                    }
                }
            }
        }

        long handleLibPnt = NativeLibGmw8flce.GetLibPnt();
        int iNoGrpPnt = NativeLibGmw3dtpn.LibPnt_GetNoGrps(handleLibPnt);
        for (int iGrpPnt = 0; iGrpPnt < iNoGrpPnt; iGrpPnt++) {
            int iNoPtn = NativeLibGmw3dtpn.LibPnt_GetNoPtns(handleLibPnt, iGrpPnt);
            for (int iPtn = 0; iPtn < iNoPtn; iPtn++) {
                long handlePtn = NativeLibGmw3dtpn.LibPnt_GetPtnAt(handleLibPnt, iGrpPnt, iPtn);
                if (isSamePoint(handlePtn, aEgnHandle)) return handlePtn;
            }
        }

        return 0;
    }

    // endregion
}
