/*
 * Declares two groups of static native methods whose bodies run as native code. PrismArchive calls
 * take no ptr, so they work on one archive kept in native state that every caller shares; a prism
 * is reached either by int index or by a long returned from the archive. CEStrumentiTop calls take
 * a long ptr first that selects the native object they act on. Results come back as return values
 * or through arrays the caller passes in.
 */
package lannebex.mercurio.wrapper;

/**
 * The class has no fields and only the implicit default constructor, so it is used purely through
 * its static methods.
 */
public class NativeLibGmw6cmsa {

    /**
     * The returned long is what the GetPrism and SetPrism accessors take as prism, alongside the
     * values from GetPrismAt.
     */
    public static native long PrismArchive_AddNewPrism(int type, String name, double arg2, double arg3, double arg4, double arg5);
    /**
     * Indices are plain ints that Java does not check. GetNoPrisms and GetMaxPrisms give the
     * counts a caller can check them against.
     */
    public static native void PrismArchive_SwapPrism(int first, int second);
    public static native void PrismArchive_DeletePrismAt(int index);
    /**
     * Each accessor takes a prism value instead of an index, so one prism can be read or changed
     * without knowing its position.
     */
    public static native String PrismArchive_GetPrismName(long prism);
    public static native double PrismArchive_GetPrismAperture(long prism);
    public static native double PrismArchive_GetPrismOffsetV(long prism);
    public static native double PrismArchive_GetPrismHeight(long prism);
    public static native double PrismArchive_GetPrismConst(long prism);
    public static native void PrismArchive_SetPrismName(long prism, String name);
    public static native void PrismArchive_SetPrismAperture(long prism, double value);
    public static native void PrismArchive_SetPrismOffsetV(long prism, double value);
    public static native void PrismArchive_SetPrismHeight(long prism, double value);
    public static native void PrismArchive_SetPrismConst(long prism, double value);
    public static native int PrismArchive_GetPrismType(long prism);
    public static native void PrismArchive_SetPrismType(long prism, int type);
    public static native long PrismArchive_GetPrismAt(int index);
    public static native int PrismArchive_GetMaxPrisms();
    public static native int PrismArchive_GetNoPrisms();
    /**
     * No path or handle is passed, so the destination of the save is decided on the native side.
     */
    public static native void PrismArchive_SaveDataIntoFile();
    public static native void PrismArchive_DoSetPrismArchiveType();
    /**
     * The Curr methods take no prism argument, so they read and write a single current selection
     * shared by every caller.
     */
    public static native int PrismArchive_GetCurrPrismNum();
    public static native double PrismArchive_GetCurrAstaAndOfsPrismH();
    public static native double PrismArchive_GetCurrPrismOffset();
    public static native double PrismArchive_GetCurrPrismAperture();
    public static native double PrismArchive_GetCurrAstaHeight();
    public static native int PrismArchive_GetCurrPrismType();
    public static native void PrismArchive_SetCurrAstaHeight(double height);
    public static native void PrismArchive_SetCurrPrismNum(int num);

    /**
     * Each CEStrumentiTop method takes ptr first, so one native object is chosen per call, unlike
     * the archive methods above.
     */
    public static native double CEStrumentiTop_GetLastStoredDistIncl(long ptr);
    public static native void CEStrumentiTop_SetLastStoredDistIncl(long ptr, double value);
    public static native double CEStrumentiTop_GetLastStoredAngVert(long ptr);
    public static native void CEStrumentiTop_SetLastStoredAngVert(long ptr, double value);
    public static native double CEStrumentiTop_GetLastAngVert(long ptr);
    public static native double CEStrumentiTop_GetLastAngOriz(long ptr);
    public static native int CEStrumentiTop_Get1stFunction(long ptr);
    public static native int CEStrumentiTop_Get2ndFunction(long ptr);
    public static native int CEStrumentiTop_Get3rdFunction(long ptr);
    public static native int CEStrumentiTop_GetBattery(long ptr);
    /**
     * The Do methods return an int whose meaning is defined only on the native side.
     */
    public static native int CEStrumentiTop_Do1stFunction(long ptr);
    public static native int CEStrumentiTop_Do2ndFunction(long ptr);
    public static native int CEStrumentiTop_Do3rdFunction_Values(long ptr, double arg1, double arg2);
    public static native int CEStrumentiTop_SetProtocolType(long ptr);
    public static native int CEStrumentiTop_GetProtocolType(long ptr);
    public static native void CEStrumentiTop_DeleteProtocol(long ptr);
    public static native boolean CEStrumentiTop_IsRemoteInstrument(long ptr);
    /**
     * It shares its name with PrismArchive_SetCurrPrismNum but takes a ptr and returns a boolean,
     * so it acts on one object rather than on the shared archive.
     */
    public static native boolean CEStrumentiTop_SetCurrPrismNum(long ptr, int num);
    public static native boolean CEStrumentiTop_IsConnect(long ptr);
    public static native void CEStrumentiTop_SetIsConnect(long ptr, boolean connected);
    public static native boolean CEStrumentiTop_Disconnect(long ptr);
    public static native boolean CEStrumentiTop_IsProtocolValid(long ptr);
    public static native int CEStrumentiTop_GetStatusInfo(long ptr);
    public static native void CEStrumentiTop_UpdateBatteryAndStatusI(long ptr);
    public static native void CEStrumentiTop_SetLaserStatus(long ptr, int status);
    public static native void CEStrumentiTop_SetStInitialized(long ptr, boolean initialized);
    public static native boolean CEStrumentiTop_SendUpdateConfigurationParam(long ptr);
    public static native boolean CEStrumentiTop_DoStopContinuousMode(long ptr);
    public static native void CEStrumentiTop_SendSetStandbyMode(long ptr);
    public static native boolean CEStrumentiTop_SendSetHAngle(long ptr, double angle);
    public static native void CEStrumentiTop_SendStartDisContinuosMod(long ptr);
    public static native boolean CEStrumentiTop_DoStartContinuousMode(long ptr);
    public static native void CEStrumentiTop_SendSearchPrismHere(long ptr);
    public static native void CEStrumentiTop_DoResetDistAndVAngPrec(long ptr);
    public static native void CEStrumentiTop_SendStopContinuosMode(long ptr);
    public static native boolean CEStrumentiTop_IsVertAngleSupported(long ptr);
    public static native boolean CEStrumentiTop_IsHorizAngleSupported(long ptr);
    public static native boolean CEStrumentiTop_OrizAngleCanBeSet(long ptr);
    public static native void CEStrumentiTop_DoMeasureOnStation(long ptr, boolean arg1);
    public static native boolean CEStrumentiTop_SetStationHeight(long ptr, double arg1, double arg2);
    public static native boolean CEStrumentiTop_IsInTracking(long ptr);
    public static native int CEStrumentiTop_CheckVldt3rdFunction(long ptr);
    public static native boolean CEStrumentiTop_DataCanBeRequested(long ptr);
    public static native boolean CEStrumentiTop_HasWindowsForSearchAndCo(long ptr);
    public static native boolean CEStrumentiTop_CanOutContinuousAng(long ptr);
    public static native boolean CEStrumentiTop_CanOutContinuousAngAndDs(long ptr);
    public static native boolean CEStrumentiTop_IsAbleToSetTempAndPress(long ptr);
    /**
     * The boolean return and the caller's double array together carry the result; the array is
     * filled in place.
     */
    public static native boolean CEStrumentiTop_GetTempAndPressSetted(long ptr, double[] values);
    public static native boolean CEStrumentiTop_SetPpmFromTempAndPress(long ptr, double arg1, double arg2, double arg3);
    /**
     * It returns the computed double, while SetPpmFromTempAndPress with the same three doubles
     * returns only a boolean.
     */
    public static native double CEStrumentiTop_ComputePpmValue(long ptr, double arg1, double arg2, double arg3);
    public static native boolean CEStrumentiTop_IsInSearching(long ptr);
    public static native boolean CEStrumentiTop_DoSwitchContinuousModeTo(long ptr, boolean enabled);
    public static native void CEStrumentiTop_SetOptionContinuousMode(long ptr, boolean enabled);
    public static native boolean CEStrumentiTop_IsInContinuosMode(long ptr);
    public static native boolean CEStrumentiTop_IsBatteryLevelAvailable(long ptr);
    public static native boolean CEStrumentiTop_SetStationCoord(long ptr, double arg1, double arg2, double arg3);
    public static native boolean CEStrumentiTop_HasMotorCapabilities(long ptr);
    /**
     * Distance readings come back in the caller's values array, not in the boolean return.
     */
    public static native boolean CEStrumentiTop_SendModalGetDist(long ptr, int arg1, int arg2, double[] values, boolean arg4);
    public static native boolean CEStrumentiTop_IsAbleToFullChangePrism(long ptr);
    public static native boolean CEStrumentiTop_IsAbleToChangePrismNoPrL(long ptr);
    public static native boolean CEStrumentiTop_IsAbleToChangePrismNoPrN(long ptr);
    public static native void CEStrumentiTop_DoStartOperationsOnDlg(long ptr, boolean arg1);
    public static native void CEStrumentiTop_DoStopOperationsOnDlg(long ptr);
    public static native void CEStrumentiTop_SetDataRequestForDlgBar(long ptr, boolean requested);
    /**
     * The two longs are passed as opaque values, so Java cannot check that they refer to anything
     * valid.
     */
    public static native void CEStrumentiTop_SetJavaBTCmdsServiceAccessor(long ptr, long arg1, long arg2);
    /**
     * Both the String and the byte array cross as references, so a null for either reaches native
     * code as a null reference.
     */
    public static native void CEStrumentiTop_OnBleCharact(long ptr, String characteristic, byte[] value);
    public static native void CEStrumentiTop_ExecuteEventCase(long ptr, int eventCase);
    public static native void CEStrumentiTop_DataToClients(long ptr, String data);
    public static native void CEStrumentiTop_SendDataAfterProcess(long ptr);
    public static native void CEStrumentiTop_StopActivitiesOnStaz(long ptr);
    public static native int CEStrumentiTop_DoSetPrismFromArchive(long ptr);
    public static native int CEStrumentiTop_CheckVldt2ndFunction(long ptr);
    public static native void CEStrumentiTop_SendFaceLR(long ptr, boolean arg1);
    public static native boolean CEStrumentiTop_SendModalGetAngle(long ptr, int arg1, int arg2, boolean arg3);
    public static native void CEStrumentiTop_SendModalFaceLR(long ptr, boolean arg1);
    public static native boolean CEStrumentiTop_SendModalCollimate(long ptr);
    public static native boolean CEStrumentiTop_SendModalAbsRotate(long ptr, double arg1, double arg2);
    /**
     * Like SendModalGetDist, it returns a boolean and writes its readings into the values array.
     */
    public static native boolean CEStrumentiTop_SendModalAbsRotAndDist(long ptr, double arg1, double arg2, double[] values);
    public static native void CEStrumentiTop_SendHVRotate(long ptr, int arg1, int arg2);
    public static native boolean CEStrumentiTop_SendGetAngle(long ptr);
    public static native boolean CEStrumentiTop_SendGetDist(long ptr);
    /**
     * It returns void, so any outcome is left in the native object that arg1 addresses.
     */
    public static native void CEStrumentiTop_DoCheckStatusAfterMeas(long ptr, long arg1);
    public static native boolean CEStrumentiTop_TypeMeasureCanBeRequest(long ptr);
    public static native void CEStrumentiTop_DoStopContinuousGetTilt(long ptr);
    public static native void CEStrumentiTop_DoStartContinuousGetTilt(long ptr);
    /**
     * The single boolean is the only input besides ptr.
     */
    public static native void CEStrumentiTop_SetAngleMode(long ptr, boolean arg1);
}
