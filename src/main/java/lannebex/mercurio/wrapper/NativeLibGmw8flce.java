/*
 * Declares static native entry points, with no Java bodies, that hand out long handles to engine
 * objects and load, save and reset project files. Java only stores these handles as plain numbers,
 * and other calls here take such numbers back as long parameters, for example LoadDatiLib and
 * LeggeFileFCEFW1. The class loads no library itself, so the native symbols must already be
 * loaded, for instance by NativeLibMercurio's static block, or the first call throws
 * UnsatisfiedLinkError.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw8flce {
    //CCadEng
    public static native long GetCadEng();

    // LibCmp
    public static native long GetLibCmp();

    // CCloudProject
    public static native long GetCloudProject();

    // DocSymMgr
    public static native long GetDocSymMgr();

    // LibGis
    public static native long GetLibGis();

    // MeridDati
    public static native long GetMeridDati();

    // LibCodes
    public static native long GetLibCodes();

    // LibDtm
    public static native long GetLibDtm();

    // LibPnt
    public static native long GetLibPnt();

    // LibGps
    public static native long GetLibGps();

    // StrumentiTop
    public static native long GetStrumentiTop();

    // StrumentiGps
    public static native long GetStrumentiGps();

    // CSDCcts
    public static native long GetCCts();

    public static native long GetDisLibCts();

    public static native long GetDisLibGps();

    // DisPtNome
    public static native long GetDisPtNome();

    public static native long GetDisLibPnt();

    public static native long GetDisLibCmp();

    /**
     * The long returned here is the ptr argument of the other CNomiDupInterface calls. Java does
     * no check on it, so a zero or stale value goes to native code as it is.
     */
    public static native long CNomiDupInterface_GetInstance();
    public static native void CNomiDupInterface_SetAccessor(long ptr, long ac);
    /**
     * Java checks no range on the int index ir before the native call runs.
     */
    public static native boolean CNomiDupInterface_GetEgnModAt(long ptr, int ir);
    public static native long CNomiDupInterface_GetEgnArAt(long ptr, int ir);
    public static native int CNomiDupInterface_GetEgnArSize(long ptr);
    public static native int CNomiDupInterface_GetEgnModSize(long ptr);

    public static native void StoreLibPt_AfterVerificaNomeInterface(int nPtSelected, String nominuovo, String desnuovo);

    public static native void AnnullaAggiunte();

    /**
     * Lib and Dati are long handles taken from other native calls. Only a boolean comes back, so
     * any reason for failure stays on the native side.
     */
    public static native boolean LoadDatiLib(long Lib, long Dati, String sFile);

    public static native boolean CopiaFileFCE(String sFileFCE,int MaxSta);

    public static native void ResetFile();

    public static native boolean LeggeFileFCEFW1(long SymMgr, String sFile);

    public static native boolean IsProjectLoaded();

    public static native boolean SalvaFileFCE(String sFile, boolean bComp);

    public static native long GetUserProf();

    public static native long GetConfigRic();

    public static native boolean SalvaTmpFileFCE();

    public static native String GetNomeFileFCE();

    public static native void MoveAllImage(String sOldPrefix,String sNewPrefix);

    public static native long  GetLibProfile();

    public static native long  GetLibRoad();

    /**
     * CreateMeridDati and CreateMeridDatiLib return handles, but DeleteMeridDati takes no
     * argument, so the native side alone decides which object it acts on.
     */
    public static native long CreateMeridDati();
    public static native long CreateMeridDatiLib();
    public static native void DeleteMeridDati();

    // Restituiscono la classe corrispondente a partire dal puntatore CDataLib
    public static native long GetLibCmp_FromLib(long pCDataLib);
    public static native long GetLibGps_FromLib(long pCDataLib);
    public static native long GetLibPnt_FromLib(long pCDataLib);
}
