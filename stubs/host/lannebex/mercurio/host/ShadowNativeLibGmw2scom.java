/*
 * Stand-in for the native engine (not part of the app): the user profile of NativeLibGmw2scom, its
 * text fields and the profile structure the profile screens write. A field set through its setter
 * is read back; one never set is empty or the new profile's value. A saved profile's file holds
 * every field of it, and loading reads them all back. Every other native of the class keeps
 * Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.StructUserProfile;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw2scom.class)
public class ShadowNativeLibGmw2scom {
    @Implementation
    protected static void UserProfile_SetRoverRTKMountPntNtr(long objId, String mp) {
        EngineStore.put("RoverRTKMountPntNtr", objId, mp);
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKMountPntNtr(long objId) {
        return EngineStore.get("RoverRTKMountPntNtr", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKServerIp(long objId) {
        return EngineStore.get("RoverRTKServerIp", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKApnGsm(long objId) {
        return EngineStore.get("RoverRTKApnGsm", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKUserNameNtr(long objId) {
        return EngineStore.get("RoverRTKUserNameNtr", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKPasswordNtr(long objId) {
        return EngineStore.get("RoverRTKPasswordNtr", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKUserGms(long objId) {
        return EngineStore.get("RoverRTKUserGms", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetRoverRTKDialNumGprs(long objId) {
        return EngineStore.get("RoverRTKDialNumGprs", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetGpsRoverRtkBtNameExtDev(long objId) {
        return EngineStore.get("GpsRoverRtkBtNameExtDev", objId, "");
    }

    @Implementation
    protected static String ServerList_GetServerName(String serverId) {
        return serverId;
    }


    /** The profile as the profile screens last wrote it; a new profile until then. */
    private static StructUserProfile profile(long objId) {
        StructUserProfile p = EngineStore.get("profile", objId, null);
        if (p == null) {
            p = new StructUserProfile();
            EngineStore.put("profile", objId, p);
        }
        return p;
    }

    @Implementation
    protected static void UserProfile_SetProfile(long objId, StructUserProfile in) {
        EngineStore.put("profile", objId, StructCopy.copy(in));
    }

    @Implementation
    protected static void UserProfile_GetProfile(long objId, StructUserProfile out) {
        StructCopy.copyInto(profile(objId), out);
    }

    @Implementation
    protected static int UserProfile_GetGPSTypeRic(long objId) {
        return profile(objId).m_stGps.m_nTypeRic;
    }

    @Implementation
    protected static int UserProfile_GetGPSMode(long objId) {
        return profile(objId).m_stGps.m_nMode;
    }

    @Implementation
    protected static int UserProfile_GetGPSModel(long objId) {
        return profile(objId).m_stGps.m_nModel;
    }

    @Implementation
    protected static int UserProfile_GetTopogModel(long objId) {
        return profile(objId).m_stTopog.m_nModel;
    }

    /** The receiver's advanced settings (MercurioMain's menu 1739) are kept in the profile. */
    @Implementation
    protected static void UserProfile_SetAdvanceAFPeriod(long objId, double v) {
        profile(objId).m_stGps.m_stAdvance.m_dAFPeriod = v;
    }

    @Implementation
    protected static double UserProfile_GetAdvanceAFPeriod(long objId) {
        return profile(objId).m_stGps.m_stAdvance.m_dAFPeriod;
    }

    @Implementation
    protected static void UserProfile_SetAdvanceVrsOption(long objId, boolean v) {
        profile(objId).m_stGps.m_stAdvance.m_bVrsOption = v;
    }

    @Implementation
    protected static boolean UserProfile_GetAdvanceVrsOption(long objId) {
        return profile(objId).m_stGps.m_stAdvance.m_bVrsOption;
    }

    @Implementation
    protected static void UserProfile_SetAdvanceIFrBaseline(long objId, double v) {
        profile(objId).m_stGps.m_stAdvance.m_dIFrBaseline = v;
    }

    @Implementation
    protected static double UserProfile_GetAdvanceIFrBaseline(long objId) {
        return profile(objId).m_stGps.m_stAdvance.m_dIFrBaseline;
    }

    @Implementation
    protected static void UserProfile_SetAdvancePdopMaxValue(long objId, double v) {
        profile(objId).m_stGps.m_stAdvance.m_dPdopMaxValue = v;
    }

    @Implementation
    protected static double UserProfile_GetAdvancePdopMaxValue(long objId) {
        return profile(objId).m_stGps.m_stAdvance.m_dPdopMaxValue;
    }

    /** The rover's RTK input device as the profile's RTK device page wrote it. */
    @Implementation
    protected static int UserProfile_GetRoverRTKInPortDeviceType(long objId) {
        NativeLibGmw2scom.eExtDeviceType d = profile(objId).m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType;
        return d != null ? d.m_iValue : -1;
    }

    @Implementation
    protected static boolean UserProfile_GetGPSPpRecPalm(long objId) {
        return profile(objId).m_stGps.m_bPpRecPalm;
    }

    @Implementation
    protected static boolean UserProfile_GetGPSPpRecRicv(long objId) {
        return profile(objId).m_stGps.m_bPpRecRicv;
    }

    @Implementation
    protected static boolean UserProfile_GetGPSPpRecCorr(long objId) {
        return profile(objId).m_stGps.m_bPpRecCorr;
    }

    @Implementation
    protected static long UserProfile_NewInstance() {
        return EngineStore.newHandle();
    }

    @Implementation
    protected static void UserProfile_SetProfileName(long objId, String name) {
        profile(objId).m_sFileName = name;
    }

    @Implementation
    protected static String UserProfile_GetProfileName(long objId) {
        return profile(objId).m_sFileName;
    }

    @Implementation
    protected static void UserProfile_SetProfileType(long objId, int type) {
        profile(objId).m_nType = type;
    }

    /** Writes every field of the profile to a file named after it in the user profiles folder; 0 when written. */
    @Implementation
    protected static int UserProfile_SaveProfile(long objId) {
        java.util.Properties fields = new java.util.Properties();
        StructCopy.write(profile(objId), "", fields);
        for (String k : TEXT_FIELDS)
            if (EngineStore.get(k, objId, null) != null) fields.setProperty("text." + k, EngineStore.get(k, objId, ""));
        try (java.io.Writer w = Files.newBufferedWriter(profileFile(objId).toPath(), StandardCharsets.UTF_8)) {
            fields.store(w, null);
            return 0;
        } catch (IOException e) {
            return 3;
        }
    }

    /** Reads the profile file of that name back, every field as written: 0 when found, 3 when there is none. */
    @Implementation
    protected static int UserProfile_LoadProfile(long objId, boolean infoOnly) {
        java.util.Properties fields = read(profileFile(objId));
        if (fields == null) return 3;
        StructCopy.read(profile(objId), "", fields);
        for (String k : TEXT_FIELDS)
            if (fields.getProperty("text." + k) != null) EngineStore.put(k, objId, fields.getProperty("text." + k));
        return 0;
    }

    /** The profile's text fields kept beside its structure (set through this class), saved and loaded with it. */
    private static final String[] TEXT_FIELDS = {"RoverRTKMountPntNtr", "GPSBtName", "GPSBtAddr", "TopogBtName", "TopogBtAddr"};

    private static File profileFile(long objId) {
        return new File(ShadowNativeLibGdk1io.GetProfileUserFolderWthSlash() + profile(objId).m_sFileName + ".dat");
    }

    /** The fields a profile file holds; null when it cannot be read. */
    private static java.util.Properties read(File f) {
        java.util.Properties fields = new java.util.Properties();
        try (java.io.Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            fields.load(r);
            return fields;
        } catch (IOException e) {
            return null;
        }
    }

    /** Profile types as the profile screens set them: 0 total station, 1 GPS, 2 GPS and laser, 3 total station and GPS, 4 view only. */
    @Implementation
    protected static boolean UserProfile_IsProfileTopog(long objId) {
        return profile(objId).m_nType == 0;
    }

    @Implementation
    protected static boolean UserProfile_IsProfileGps(long objId) {
        return profile(objId).m_nType == 1;
    }

    @Implementation
    protected static boolean UserProfile_IsProfileGpsAndLaser(long objId) {
        return profile(objId).m_nType == 2;
    }

    @Implementation
    protected static boolean UserProfile_IsProfileGpsAndTopog(long objId) {
        return profile(objId).m_nType == 3;
    }

    @Implementation
    protected static boolean UserProfile_IsProfileVisualization(long objId) {
        return profile(objId).m_nType == 4;
    }

    @Implementation
    protected static void UserProfile_SetGPSBtName(long objId, String v) {
        EngineStore.put("GPSBtName", objId, v);
    }

    @Implementation
    protected static String UserProfile_GetGPSBtName(long objId) {
        return EngineStore.get("GPSBtName", objId, "");
    }

    @Implementation
    protected static void UserProfile_SetGPSBtAddr(long objId, String v) {
        EngineStore.put("GPSBtAddr", objId, v);
    }

    @Implementation
    protected static String UserProfile_GetGPSBtAddr(long objId) {
        return EngineStore.get("GPSBtAddr", objId, "");
    }

    @Implementation
    protected static void UserProfile_SetTopogBtName(long objId, String v) {
        EngineStore.put("TopogBtName", objId, v);
    }

    @Implementation
    protected static String UserProfile_GetTopogBtName(long objId) {
        return EngineStore.get("TopogBtName", objId, "");
    }

    @Implementation
    protected static void UserProfile_SetTopogBtAddr(long objId, String v) {
        EngineStore.put("TopogBtAddr", objId, v);
    }

    @Implementation
    protected static String UserProfile_GetTopogBtAddr(long objId) {
        return EngineStore.get("TopogBtAddr", objId, "");
    }

    @Implementation
    protected static String UserProfile_GetProfileNameGps(long objId) {
        String s = profile(objId).m_sFileProfGps;
        return s != null ? s : "";
    }

    @Implementation
    protected static String UserProfile_GetProfileNameTopog(long objId) {
        String s = profile(objId).m_sFileProfSt;
        return s != null ? s : "";
    }

    /** The type a saved profile file holds; -1 when it cannot be read. */
    @Implementation
    protected static int UserProfile_LoadProfileType(String path) {
        java.util.Properties fields = read(new File(path));
        try {
            return Integer.parseInt(fields == null ? null : fields.getProperty("m_nType"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The effective antenna height is the measured one (the engine's offset geometry is not rebuilt). */
    @Implementation
    protected static boolean UserProfile_CalcAltAntEffRover(long objId) {
        return Math.abs(profile(objId).m_stGps.m_stRover.m_stAntenna.m_nAntHMis) < 8.5E199;
    }

    @Implementation
    protected static boolean UserProfile_CalcAltAntEffBase(long objId) {
        return Math.abs(profile(objId).m_stGps.m_stBase.m_stAntenna.m_nAntHMis) < 8.5E199;
    }

    @Implementation
    protected static double UserProfile_GetAntennaRoverAntHEff(long objId) {
        return profile(objId).m_stGps.m_stRover.m_stAntenna.m_nAntHMis;
    }

    @Implementation
    protected static double UserProfile_GetAntennaBaseAntHEff(long objId) {
        return profile(objId).m_stGps.m_stBase.m_stAntenna.m_nAntHMis;
    }
}
