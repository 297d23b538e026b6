/*
 * Stand-in for the native engine (not part of the app) in NativeLibGdk0lang: the file-name
 * helpers and number comparisons doing their plain work; measures turned into text and back as
 * plain numbers (no unit conversion); a unit system whose settings are read back as set, offering
 * every unit of the program's own unit enums, and its saved configuration loaded back as saved;
 * the current units (CurrMeasUnitInfo) kept as copied in and handed back the same way;
 * a point name's progressive advanced (IncrementaNuProg);
 * and the edition flag IsModIta and the language flag IsLanguageIta, false unless a test sets them. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGdk0lang.class)
public class ShadowNativeLibGdk0lang {
    /** Only a test's own call sets the edition flag. */
    public static void setModIta(boolean value) {
        EngineStore.put("modIta", 0, value);
    }

    @Implementation
    protected static boolean IsModIta() {
        return EngineStore.get("modIta", 0, false);
    }

    /** Only a test's own call sets the language flag (Italian shows the Pregeo pages). */
    public static void setLanguageIta(boolean value) {
        EngineStore.put("languageIta", 0, value);
    }

    @Implementation
    protected static boolean IsLanguageIta() {
        return EngineStore.get("languageIta", 0, false);
    }

    /** The path without the extension of its file name. */
    @Implementation
    protected static String EliminaEstensioneFile(String file) {
        int dot = file.lastIndexOf('.');
        return dot > file.lastIndexOf('/') ? file.substring(0, dot) : file;
    }

    /** The file name without its folders and extension. */
    @Implementation
    protected static String EstraiIlNomeFile(String file) {
        return EliminaEstensioneFile(file.substring(file.lastIndexOf('/') + 1));
    }

    @Implementation
    protected static boolean FEsisteIlFile(String file) {
        return new java.io.File(file).isFile();
    }

    /** Creates the folder when it is missing; true when it exists afterwards. */
    @Implementation
    protected static boolean CheckSeDirExist(String dir) {
        java.io.File d = new java.io.File(dir);
        return d.isDirectory() || d.mkdirs();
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
    protected static String MeasUnitUtils_AreaToString(double a) {
        return MeasUnitUtils_ValueToString(a, 0, 0, 3, 0, false);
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

    /** The codes of the program's own unit enum: every unit is offered, the default list being the whole list. */
    private static int[] unitCodes(Enum<?>[] units) {
        int[] codes = new int[units.length];
        for (int i = 0; i < units.length; i++) {
            try {
                codes[i] = units[i].getClass().getField("m_iValue").getInt(units[i]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return codes;
    }

    private static void copyCodes(int[] codes, int[] out) {
        System.arraycopy(codes, 0, out, 0, Math.min(codes.length, out.length));
    }

    @Implementation
    protected static long MeasUnitSystem_New() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void MeasUnitSystem_Delete(long _handle) {}

    /** The units a new engine starts with: every unit and precision at its first value. */
    @Implementation
    protected static boolean MeasUnitSystem_LoadDefault(long _handle) {
        EngineStore.clearAll("mus.", _handle);
        return true;
    }

    @Implementation
    protected static boolean MeasUnitSystem_LoadConfig(long _handle) {
        return EngineStore.copyAll("mus.", SAVED_UNITS, _handle);
    }

    /** The handle the saved configuration is kept under (no system has it). */
    private static final long SAVED_UNITS = -1;

    @Implementation
    protected static boolean MeasUnitSystem_SaveConfig(long _handle) {
        EngineStore.put("mus.saved", _handle, true);    // a system left at its defaults is saved too
        return EngineStore.copyAll("mus.", _handle, SAVED_UNITS);
    }

    @Implementation
    protected static boolean MeasUnitSystem_IsCustom(long _handle) {
        return false;
    }

    @Implementation
    protected static int MeasUnitSystem_GetUnitSystem(long _handle) {
        return EngineStore.get("mus.UnitSystem", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetUnitSystem(long _handle, int iUnitSystem, boolean bCustom) {
        EngineStore.put("mus.UnitSystem", _handle, iUnitSystem);
    }

    @Implementation
    protected static int MeasUnitSystem_GetCoordDisplayMode(long _handle) {
        return EngineStore.get("mus.CoordDisplayMode", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetCoordDisplayMode(long _handle, int iCoordDisMo) {
        EngineStore.put("mus.CoordDisplayMode", _handle, iCoordDisMo);
    }

    @Implementation
    protected static int MeasUnitSystem_GetDistUnits(long _handle) {
        return EngineStore.get("mus.DistUnits", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetDistUnits(long _handle, int iDistUnits) {
        EngineStore.put("mus.DistUnits", _handle, iDistUnits);
    }

    @Implementation
    protected static int MeasUnitSystem_GetAreaUnits(long _handle) {
        return EngineStore.get("mus.AreaUnits", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetAreaUnits(long _handle, int iAreaUnits) {
        EngineStore.put("mus.AreaUnits", _handle, iAreaUnits);
    }

    @Implementation
    protected static int MeasUnitSystem_GetVolumeUnits(long _handle) {
        return EngineStore.get("mus.VolumeUnits", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetVolumeUnits(long _handle, int iVolUnits) {
        EngineStore.put("mus.VolumeUnits", _handle, iVolUnits);
    }

    @Implementation
    protected static int MeasUnitSystem_GetTSDistUnits(long _handle) {
        return EngineStore.get("mus.TSDistUnits", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetTSDistUnits(long _handle, int iTSDistUnits) {
        EngineStore.put("mus.TSDistUnits", _handle, iTSDistUnits);
    }

    @Implementation
    protected static int MeasUnitSystem_GetAngleUnits(long _handle) {
        return EngineStore.get("mus.AngleUnits", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetAngleUnits(long _handle, int iAngUnits) {
        EngineStore.put("mus.AngleUnits", _handle, iAngUnits);
    }

    @Implementation
    protected static int MeasUnitSystem_GetLatLonAngleUnits(long _handle) {
        return EngineStore.get("mus.LatLonAngleUnits", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetLatLonAngleUnits(long _handle, int iAngUnits) {
        EngineStore.put("mus.LatLonAngleUnits", _handle, iAngUnits);
    }

    @Implementation
    protected static int MeasUnitSystem_GetTSAngleUnits(long _handle) {
        return EngineStore.get("mus.TSAngleUnits", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetTSAngleUnits(long _handle, int iTsAngUnits) {
        EngineStore.put("mus.TSAngleUnits", _handle, iTsAngUnits);
    }

    @Implementation
    protected static void MeasUnitSystem_GetAllDistOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoAllDistOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetAllTSDistOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoTSDistOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetDefaultDistOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoDefaultDistOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetDefaultTSDistOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoDefaultTSDistOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetAllAngleOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoAngleOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetAllTSAngleOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoTSAngleOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetAllAreaOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAreaUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoAllAreaOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAreaUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetDefaultAreaOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAreaUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoDefaultAreaOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAreaUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetAllLatLonAngleOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoLatLonAngleOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetAllVolumeOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayVolumeUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoAllVolumeOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayVolumeUnits.values().length;
    }

    @Implementation
    protected static void MeasUnitSystem_GetDefaultVolumeOptions(long _handle, int[] arr) {
        copyCodes(unitCodes(lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayVolumeUnits.values()), arr);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNoDefaultVolumeOptions(long _handle) {
        return lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayVolumeUnits.values().length;
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumDistDec(long _handle) {
        return EngineStore.get("mus.NumDistDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumDistDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumDistDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumCoordDec(long _handle) {
        return EngineStore.get("mus.NumCoordDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumCoordDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumCoordDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumQuoteDec(long _handle) {
        return EngineStore.get("mus.NumQuoteDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumQuoteDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumQuoteDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumAreaDec(long _handle) {
        return EngineStore.get("mus.NumAreaDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumAreaDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumAreaDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumVolDec(long _handle) {
        return EngineStore.get("mus.NumVolDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumVolDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumVolDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumAngleDec(long _handle) {
        return EngineStore.get("mus.NumAngleDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumAngleDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumAngleDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumLatLonAngleDec(long _handle) {
        return EngineStore.get("mus.NumLatLonAngleDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumLatLonAngleDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumLatLonAngleDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumTSAngleDec(long _handle) {
        return EngineStore.get("mus.NumTSAngleDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumTSAngleDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumTSAngleDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumTSDistDec(long _handle) {
        return EngineStore.get("mus.NumTSDistDec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetNumTSDistDec(long _handle, int iNumDec) {
        EngineStore.put("mus.NumTSDistDec", _handle, iNumDec);
    }

    @Implementation
    protected static int MeasUnitSystem_GetNumScaleDec(long _handle) {
        return EngineStore.get("mus.NumScaleDec", _handle, 0);
    }

    @Implementation
    protected static int MeasUnitSystem_GetDistInchDecPrec(long _handle) {
        return EngineStore.get("mus.DistInchDecPrec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetDistInchDecPrec(long _handle, int iIdp) {
        EngineStore.put("mus.DistInchDecPrec", _handle, iIdp);
    }

    @Implementation
    protected static int MeasUnitSystem_GetTSDistInchDecPrec(long _handle) {
        return EngineStore.get("mus.TSDistInchDecPrec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetTSDistInchDecPrec(long _handle, int iIdp) {
        EngineStore.put("mus.TSDistInchDecPrec", _handle, iIdp);
    }

    @Implementation
    protected static int MeasUnitSystem_GetCoordInchDecPrec(long _handle) {
        return EngineStore.get("mus.CoordInchDecPrec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetCoordInchDecPrec(long _handle, int iIdp) {
        EngineStore.put("mus.CoordInchDecPrec", _handle, iIdp);
    }

    @Implementation
    protected static int MeasUnitSystem_GetQuoteInchDecPrec(long _handle) {
        return EngineStore.get("mus.QuoteInchDecPrec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetQuoteInchDecPrec(long _handle, int iIdp) {
        EngineStore.put("mus.QuoteInchDecPrec", _handle, iIdp);
    }

    @Implementation
    protected static int MeasUnitSystem_GetAreaInchDecPrec(long _handle) {
        return EngineStore.get("mus.AreaInchDecPrec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetAreaInchDecPrec(long _handle, int iIdp) {
        EngineStore.put("mus.AreaInchDecPrec", _handle, iIdp);
    }

    @Implementation
    protected static int MeasUnitSystem_GetVolInchDecPrec(long _handle) {
        return EngineStore.get("mus.VolInchDecPrec", _handle, 0);
    }

    @Implementation
    protected static void MeasUnitSystem_SetVolInchDecPrec(long _handle, int iIdp) {
        EngineStore.put("mus.VolInchDecPrec", _handle, iIdp);
    }

    /** The handle the current units are kept under (no system has it). */
    private static final long CURRENT_UNITS = -2;

    /** The system's units become the current ones, replacing them all. */
    @Implementation
    protected static void CurrMeasUnitInfo_CopyFrom(long _handle) {
        EngineStore.clearAll("mus.", CURRENT_UNITS);
        EngineStore.copyAll("mus.", _handle, CURRENT_UNITS);
    }

    /** The current units (the defaults until some are copied in) are copied into the system. */
    @Implementation
    protected static void CurrMeasUnitInfo_GetCurrMeasUnitSystem(long _handle) {
        EngineStore.clearAll("mus.", _handle);
        EngineStore.copyAll("mus.", CURRENT_UNITS, _handle);
    }

    /** East and north in the unit system's display order (east first unless north-east), the flag telling whether the first is east. */
    @Implementation
    protected static void MeasUnitSystem_EastNorthToCoords(long _handle, double east, double north, double[] first, double[] second, boolean[] firstIsEast) {
        firstIsEast[0] = MeasUnitSystem_GetCoordDisplayMode(_handle) != NativeLibGdk0lang.enumCoordDisplayMode.eCdmNorthEast.m_iValue;
        first[0] = firstIsEast[0] ? east : north;
        second[0] = firstIsEast[0] ? north : east;
    }

    /** The name's trailing number advanced by the steps given, its width kept; a name that ends
     *  in no digit cannot be advanced and comes back unchanged. */
    @Implementation
    protected static String IncrementaNuProg(String sNuProg, boolean bIncrement, int iLen) {
        int i = sNuProg.length();
        while (i > 0 && Character.isDigit(sNuProg.charAt(i - 1))) i--;
        if (i == sNuProg.length()) return sNuProg;
        String digits = sNuProg.substring(i);
        String next = new java.math.BigInteger(digits).add(java.math.BigInteger.valueOf(iLen)).toString();
        while (next.length() < digits.length()) next = "0" + next;
        return sNuProg.substring(0, i) + next;
    }
}
