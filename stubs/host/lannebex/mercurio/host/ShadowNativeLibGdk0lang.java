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
}
