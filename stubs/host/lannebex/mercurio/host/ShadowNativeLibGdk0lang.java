/*
 * Stand-in for the native engine (not part of the app): the file-name helpers of
 * NativeLibGdk0lang, doing their plain string work. Every other native of the class keeps
 * Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGdk0lang.class)
public class ShadowNativeLibGdk0lang {
    /** The path without the extension of its file name. */
    @Implementation
    protected static String EliminaEstensioneFile(String file) {
        int dot = file.lastIndexOf('.');
        return dot > file.lastIndexOf('/') ? file.substring(0, dot) : file;
    }

    /** The file name without its folders. */
    @Implementation
    protected static String EstraiIlNomeFile(String file) {
        return file.substring(file.lastIndexOf('/') + 1);
    }

    /** The number as typed, with ',' taken as '.'; "none" (1.7E200) when empty or not a number. No unit conversion. */
    @Implementation
    protected static double MeasUnitUtils_StringToValue(String s, int measUnit, int units, int inchDecPrec, boolean useCurrent) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 1.7E200;
        }
    }

    /** The value with the given decimals; empty for "none". No unit conversion. */
    @Implementation
    protected static String MeasUnitUtils_ValueToString(double v, int measUnit, int units, int numDec, int inchDecPrec, boolean addLabel) {
        return Math.abs(v) < 8.5E199 ? String.format(java.util.Locale.US, "%." + Math.max(0, numDec) + "f", v) : "";
    }

    @Implementation
    protected static String MeasUnitUtils_TSAngleToString(double v) {
        return MeasUnitUtils_ValueToString(v, 0, 0, 4, 0, false);
    }

    @Implementation
    protected static String MeasUnitUtils_TSDistToString(double v) {
        return MeasUnitUtils_ValueToString(v, 0, 0, 3, 0, false);
    }

    /** The angle reduced into [0, 400) gon. */
    @Implementation
    protected static double LimiteAng0_400(double a) {
        double r = a % 400.0;
        return r < 0 ? r + 400.0 : r;
    }

    /** Plain comparisons: the engine's own tolerance is not known here. */
    @Implementation
    protected static boolean ML_GE(double a, double b) {
        return a >= b;
    }

    @Implementation
    protected static boolean ML_GT(double a, double b) {
        return a > b;
    }

    @Implementation
    protected static boolean ML_LE(double a, double b) {
        return a <= b;
    }

    @Implementation
    protected static boolean ML_LT(double a, double b) {
        return a < b;
    }

    @Implementation
    protected static boolean ML_GEZERO(double a) {
        return a >= 0;
    }

    @Implementation
    protected static boolean ML_GTZERO(double a) {
        return a > 0;
    }

    @Implementation
    protected static boolean ML_LTZERO(double a) {
        return a < 0;
    }

    @Implementation
    protected static boolean ML_GTONE(double a) {
        return a > 1;
    }

    @Implementation
    protected static String MeasUnitUtils_DistToString(double d, int distType, int units, int numDec, boolean addLabel) {
        return MeasUnitUtils_ValueToString(d, 0, 0, numDec, 0, false);
    }

    @Implementation
    protected static String MeasUnitUtils_DistToStringMaxChar(double d, int distType, int units, int numDec, boolean addLabel, int maxChar) {
        return lannebex.mercurio.wrapper.NativeLibMercurio.formatDoubleFitted(d, maxChar, numDec);
    }

    @Implementation
    protected static String MeasUnitUtils_PosAngleToString(double a, int units) {
        return MeasUnitUtils_ValueToString(a, 0, 0, 4, 0, false);
    }

    @Implementation
    protected static String MeasUnitUtils_RotAngleToString(double a, int units) {
        return MeasUnitUtils_ValueToString(a, 0, 0, 4, 0, false);
    }

    @Implementation
    protected static String MeasUnitUtils_LenGeomAngleToString(double a, int units) {
        return MeasUnitUtils_ValueToString(a, 0, 0, 4, 0, false);
    }

    @Implementation
    protected static String MeasUnitUtils_LatAngleToString(double a) {
        return MeasUnitUtils_ValueToString(a, 0, 0, 8, 0, false);
    }

    @Implementation
    protected static String MeasUnitUtils_LonAngleToString(double a) {
        return MeasUnitUtils_ValueToString(a, 0, 0, 8, 0, false);
    }

    @Implementation
    protected static String MeasUnitUtils_SpeedToString(double v, int units) {
        return MeasUnitUtils_ValueToString(v, 0, 0, 2, 0, false);
    }

    /** East and north as they are, east first. */
    @Implementation
    protected static void MeasUnitUtils_CoordsToStrings(double east, double north, String[] out1, String[] out2, boolean[] ok) {
        out1[0] = MeasUnitUtils_ValueToString(east, 0, 0, 3, 0, false);
        out2[0] = MeasUnitUtils_ValueToString(north, 0, 0, 3, 0, false);
        ok[0] = true;
    }

    @Implementation
    protected static void MeasUnitUtils_String1ToCoord(String s, double[] out, boolean[] ok) {
        out[0] = MeasUnitUtils_StringToValue(s, 0, 0, 0, false);
        ok[0] = Math.abs(out[0]) < 8.5E199;
    }

    /** A label is shown as the caller gives it; unit names are the engine's and are not added. */
    @Implementation
    protected static String MeasUnitUtils_GetDistLabel(String label, int units, boolean addUnits) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetAngleLabel(String label, int units, boolean addUnits) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetAreaLabel(String label, int units, boolean addUnits) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetVolumeLabel(String label, int units, boolean addUnits) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetCoord1Label(String label, int mode) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetCoord2Label(String label, int mode) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetLatLonLabel(String label, int type) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetSpeedLabel(String label, int units) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetTSAngleLabel(String label, int units) {
        return label;
    }

    @Implementation
    protected static String MeasUnitUtils_GetTSDistLabel(String label, int units) {
        return label;
    }
}
