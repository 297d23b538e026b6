/*
 * Declares static native entry points and nothing else, so every call crosses JNI into native code
 * and no Java-side state is kept between calls. Methods are grouped by the prefix before the first
 * underscore. Most take a leading long self that Java forwards unchecked, while the
 * FReceiverSupportCapability group takes only an int receiver. Results come back as return values
 * or, where a boolean[] or int[] is passed, through elements native code can set in the caller's
 * array. Java enforces no order of calls among them.
 */
package lannebex.mercurio.wrapper;

/**
 * Unless native code registers these methods explicitly, each method's JNI symbol is built from
 * the package, class and method names, with every underscore escaped as _1. For example,
 * CEStrumentiGps_Shutdown binds to
 * Java_lannebex_mercurio_wrapper_NativeLibGmw4cmsa_CEStrumentiGps_1Shutdown. Renaming the package,
 * the class or a method without changing the native side makes the first call throw
 * UnsatisfiedLinkError.
 */
public class NativeLibGmw4cmsa {

    public static native boolean CEStrumentiGps_CancelOccupationPt(long self, String name);

    /**
     * Gives a second result through ok, because a Java method cannot return both a String and a
     * flag. The caller allocates the array and reads its elements after the call.
     */
    public static native String CEStrumentiGps_ChekDialResult(long self, boolean[] ok);

    public static native boolean CEStrumentiGps_CompleteConnectToSer(long self);

    /**
     * profile is a plain long that Java never inspects. stationName reaches native code as a JNI
     * string, and a null reference is not rejected on the Java side.
     */
    public static native boolean CEStrumentiGps_ConnectGprsToCasterStation(long self, long profile, String stationName);

    public static native boolean CEStrumentiGps_ConnectGprsToInternet(long self, long profile);

    /**
     * data is passed as a reference to the caller's byte array, so native code sees its contents
     * at call time and can also write into it.
     */
    public static native void CEStrumentiGps_CreateNTripMessage(long self, int codeType, byte[] data);

    public static native void CEStrumentiGps_DeleteProtocol(long self);

    public static native boolean CEStrumentiGps_DisconnectGprsFromCasterSite(long self);

    public static native boolean CEStrumentiGps_EventDYM(long self, String value);

    public static native boolean CEStrumentiGps_EventSIT(long self, String value);

    public static native int CEStrumentiGps_ExecuteEventCase(long self, long eventId);

    public static native long CEStrumentiGps_GetAllData(long self);

    public static native boolean CEStrumentiGps_GetDataFromRic(long self, long options);

    public static native boolean CEStrumentiGps_GetELCCalibrationMode(long self);

    /**
     * The three flags are independent booleans, so Java does not require exactly one of asMinutes,
     * asHours and asDays to be true. Any combination reaches native code as given.
     */
    public static native boolean CEStrumentiGps_GetELCCalibrationOutOfDateFlag(long self, boolean asMinutes, boolean asHours, boolean asDays);

    public static native int CEStrumentiGps_GetELCCalibrationRemainingTime(long self);

    /**
     * Takes the same three independent unit flags as GetELCCalibrationOutOfDateFlag, passed in the
     * same order.
     */
    public static native String CEStrumentiGps_GetELCCalibrationTime(long self, boolean asMinutes, boolean asHours, boolean asDays);

    public static native String CEStrumentiGps_GetGGAMessage(long self, boolean withPrefix);

    public static native String CEStrumentiGps_GetGprsStreamTable(long self, long selection);

    /**
     * Returns void and takes no Java array, so whatever it produces is visible to the caller only
     * through native state reached via output.
     */
    public static native void CEStrumentiGps_GetLastGpsDataReceived(long self, long output);

    public static native String CEStrumentiGps_GetModemGprsStatus(long self);

    public static native int CEStrumentiGps_GetModemSignalQuality(long self);

    public static native String CEStrumentiGps_GetNomeFileStGoComputer(long self);

    public static native int CEStrumentiGps_GetRicFirmwareVersion(long self);

    public static native boolean CEStrumentiGps_IsGprsConnected(long self);

    public static native boolean CEStrumentiGps_IsGsmIntConnect(long self, long index);

    public static native boolean CEStrumentiGps_IsLongLinkConnect(long self);

    public static native boolean CEStrumentiGps_IsProtocolValid(long self);

    public static native boolean CEStrumentiGps_IsRecStGoOnComputer(long self);

    public static native String CEStrumentiGps_IsRecStGoOnReceiver(long self);

    public static native boolean CEStrumentiGps_SearchLongLinkDevice(long self, long options);

    public static native boolean CEStrumentiGps_SearchLongLinkStation(long self, long options);

    public static native boolean CEStrumentiGps_SendMessageEmNor(long self);

    public static native boolean CEStrumentiGps_SendModemMsgForKeepConnect(long self);

    public static native boolean CEStrumentiGps_SendSetMessageForStartGSM(long self, long channel, long mode);

    public static native boolean CEStrumentiGps_SendSetMessageForStopGSM(long self, long channel);

    public static native boolean CEStrumentiGps_SetAntennaMode(long self, long mode);

    public static native boolean CEStrumentiGps_SetAntennaType(long self, long antennaType);

    public static native void CEStrumentiGps_SetBubbleData(long self, double value1, double value2);

    public static native void CEStrumentiGps_SetCompassData(long self, double value);

    public static native boolean CEStrumentiGps_SetConfig(long self, long messageType, long messageValue);

    public static native boolean CEStrumentiGps_SetELCCalibrationMode(long self, boolean enable, boolean invert, boolean reverse);

    public static native boolean CEStrumentiGps_SetInitNvram(long self);

    public static native void CEStrumentiGps_SetJavaBTCmdsServiceAccessor(long self, long accessor);

    /**
     * Reports two flags: the boolean return value and whatever native code stores in the
     * caller-allocated ok array.
     */
    public static native boolean CEStrumentiGps_SetModemDialNumber(long self, long input, boolean[] ok);

    public static native boolean CEStrumentiGps_SetModemDisconnected(long self);

    /**
     * pin travels as a long, not a String. flags is a caller-allocated int array that native code
     * can fill as a second output.
     */
    public static native boolean CEStrumentiGps_SetModemPin(long self, long pin, int[] flags);

    public static native boolean CEStrumentiGps_SetModemProfile(long self);

    public static native void CEStrumentiGps_SetOpzAdvance(long self, long opzAdvance);

    public static native boolean CEStrumentiGps_SetOpzFormatMsgRTK(long self, long formatMsg);

    public static native boolean CEStrumentiGps_SetOpzRicMsgRTK(long self, long ricMsgRtk);

    public static native boolean CEStrumentiGps_SetOpzSatFromRic(long self, long opzSatFromRic);

    /**
     * longLinkType is an int, unlike the long values most sibling setters take, so native code
     * reads it as a 32-bit jint.
     */
    public static native void CEStrumentiGps_SetProtocolType(long self, int longLinkType);

    public static native boolean CEStrumentiGps_SetRtkReset(long self, boolean resetAll);

    public static native void CEStrumentiGps_SetSendDataToClientReceiver(long self, boolean sendData, boolean forceMode);

    public static native boolean CEStrumentiGps_Shutdown(long self);

    public static native boolean CEStrumentiGps_StartLongLinkToDevice(long self, long options, long callbacks, long userData);

    public static native boolean CEStrumentiGps_StartLongLinkToStation(long self, long opzCorr, long opzSost, long opzVarie);

    public static native boolean CEStrumentiGps_StartModemGSM(long self, long channel, long mode, long options, boolean reset);

    public static native boolean CEStrumentiGps_StartOccupationPt( long self, String name, String comment);

    public static native boolean CEStrumentiGps_StartRecRtcmOnComputer(long self, String filePath);

    public static native boolean CEStrumentiGps_StartRecStGoOnComputer(long self, String filePath);

    public static native boolean CEStrumentiGps_StartRecStGoOnReceiver(long self, double interval, String options);

    public static native boolean CEStrumentiGps_StopLongLink(long self, long options);

    public static native boolean CEStrumentiGps_StopMessages(long self);

    public static native boolean CEStrumentiGps_StopModemGSM(long self, long channel, long mode, boolean reset);

    public static native boolean CEStrumentiGps_StopOccupationPt(long self, String name);

    public static native boolean CEStrumentiGps_StopRecStGoOnComputer(long self);

    public static native boolean CEStrumentiGps_StopRecStGoOnReceiver(long self);

    public static native void CEStrumentiGps_SwitchModemToCommand(long self);

    /**
     * Same output pattern as ChekDialResult: a String is returned and the ok array carries an
     * extra flag back to the caller.
     */
    public static native String CEStrumentiGps_SwitchModemToData(long self, boolean[] ok);

    /**
     * After self come three ints (port, timeout, retries), then device, then two more ints
     * (baudRate, flags). Swapping any two int arguments still compiles, so the argument order must
     * match the native implementation.
     */
    public static native boolean CEStrumentiGps_TryConnectToSerial(long self, int port, int timeout, int retries, String device, int baudRate, int flags);

    public static native void CEStrumentiGps_UseHighRateForPosition(long self, boolean highRate);

    /**
     * Takes no self and returns void. Any result can reach the caller only through native state
     * tied to output.
     */
    public static native void FReceiverSupportCapability_IpBtAdrShortInt2Char(long value, long output);

    /**
     * The capability queries take only an int receiver code and no self, so they need no native
     * object to exist first. Each returns a single yes/no for that code.
     */
    public static native boolean FReceiverSupportCapability_IsReceiverSupportsAlsoLongLink(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsBeiDou(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsE5E6(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsExtGPRS(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsExtGSM(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsGalileo(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsIntGPRS(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsIntGSM(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsIntRadio(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsIntRadioCoSe(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsIntRadioConf(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsL2C(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsL5(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsLLAndExtRadio(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsLLAndFull(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsLongLink(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsOnlyLongLink(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsQll(int receiver);

    public static native boolean FReceiverSupportCapability_IsReceiverSupportsTilt(int receiver);

    public static native boolean SelParametriRadio_ConfigureRadio(long self);

    /**
     * userProfile is a Java object reference rather than a long, so native code works on the Java
     * object itself through JNI.
     */
    public static native void SelParametriRadio_ConfirmData(long self, boolean confirm, StructUserProfile userProfile);

    public static native void SelParametriRadio_Delete(long self);

    public static native int SelParametriRadio_GetCurSelOfCombo(long self, int combo);

    public static native boolean SelParametriRadio_GetFrqRadio(long self);

    /**
     * Returns the count a caller can loop up to when reading items with GetItemDataOfCombo and
     * GetItemTextOfCombo. Java itself never bounds the item index.
     */
    public static native int SelParametriRadio_GetItemCountOfCombo(long self, int combo);

    public static native int SelParametriRadio_GetItemDataOfCombo(long self, int combo, int item);

    public static native String SelParametriRadio_GetItemTextOfCombo(long self, int combo, int item);

    public static native String SelParametriRadio_GetLabelOfCombo(long self, int combo);

    public static native void SelParametriRadio_InitializeData(long self);

    public static native boolean SelParametriRadio_IsConfigurationDone(long self);

    public static native boolean SelParametriRadio_IsConfigurationModified(long self);

    public static native boolean SelParametriRadio_IsEnabledCombo(long self, int combo);

    public static native boolean SelParametriRadio_IsPossibleToGetChannels(long self);

    public static native boolean SelParametriRadio_IsVisibleCombo(long self, int combo);

    /**
     * Takes no self and returns a long; the other SelParametriRadio methods receive that kind of
     * value as self. Nothing in Java calls SelParametriRadio_Delete automatically, so pairing New
     * with Delete is left entirely to callers.
     */
    public static native long SelParametriRadio_New(long value, long context, boolean flag);

    public static native void SelParametriRadio_RecomputeLists(long self);

    /**
     * combo, item and value are three adjacent ints, so a call with them out of order compiles
     * unnoticed.
     */
    public static native boolean SelParametriRadio_SetCurSelOfCombo(long self, int combo, int item, int value);

    public static native void SelParametriRadio_SetDefaults(long self);

    public static native void TLongLinkBaseData_Delete(long self);

    public static native String TLongLinkBaseData_GetBaseName(long self);

    public static native String TLongLinkBaseData_GetIpAddr(long self);

    public static native String TLongLinkBaseData_GetRiceverID(long self);

    /**
     * Takes no arguments. The long it returns is the kind of value the TLongLinkBaseData getters,
     * setters and Delete take as self.
     */
    public static native long TLongLinkBaseData_New();

    public static native void TLongLinkBaseData_SetBaseData(long self, long baseData);

    public static native void TLongLinkBaseData_SetBaseName(long self, String baseName);

    public static native void TLongLinkBaseData_SetRiceverID(long self, String receiverId);
    /**
     * Has the same int-only form as the other capability queries and likewise needs no self.
     */
    public static native boolean FReceiverSupportCapability_IsReceiverSupportsLLAndRadioBT(int receiver);
}
