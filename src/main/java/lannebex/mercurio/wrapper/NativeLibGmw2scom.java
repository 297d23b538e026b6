/*
 * Gives Java code a way to read native receiver-configuration data: five static bit tests, enums
 * that turn integer codes into named constants, and static native methods bound through JNI. Each
 * enum keeps its code in m_iValue and turns a code back into a constant with ValtoEnum, which
 * scans values() and returns null for an unknown code. Every UserProfile_ method except
 * NewInstance and LoadProfileType takes a long objId, the type NewInstance returns and
 * DeleteInstance receives, so a caller holds one handle and passes it to each getter and setter.
 * The ServerList_ and MessageRtk_ methods take no handle and address entries by index, code or
 * name.
 */
package lannebex.mercurio.wrapper;

/**
 * Every member is static, so callers reach it through the class name and no instance state is
 * shared between calls.
 */
public class NativeLibGmw2scom {
    
    /**
     * Tests bit 5, value 32. The mask leaves either 0 or 0x20, which is never negative even for a
     * negative iVal, so "> 0" acts as a nonzero test; isBit5Set(0x25) is true and isBit5Set(0x1F)
     * is false.
     */
    public static boolean isBit5Set( int iVal ) {
        return (iVal & 0x20) > 0;
    }

    /**
     * Bit 4 is 16: 0x18 & 0x10 = 0x10 gives true, while 0x0F gives false.
     */
    public static boolean isBit4Set( int iVal ) {
        return (iVal & 0x10) > 0;
    }

    /**
     * Bit 3 is 8, counting from bit 0; there is no helper for bit 0, so isBit3Set(0x09) is true
     * although 0x09 also has bit 0 set.
     */
    public static boolean isBit3Set( int iVal ) {
        return (iVal & 0x08) > 0;
    }

    /**
     * Bit 2 is 4: isBit2Set(6) is true because 6 & 4 = 4.
     */
    public static boolean isBit2Set( int iVal ) {
        return (iVal & 0x04) > 0;
    }

    /**
     * Bit 1 is 2; isBit1Set(1) is false because only bit 0 is set in 1.
     */
    public static boolean isBit1Set( int iVal ) {
        return (iVal & 0x02) > 0;
    }    
    
    /**
     * Ports, codes -1 through 10. m_iValue is not ordinal(): eSerialPortA has ordinal 1 but code
     * 0, so integer codes must be read from m_iValue and turned back with ValtoEnum, never through
     * ordinal() or values()[i].
     */
    public static enum eReceiverPort {
        /**
         * -1 is the only negative code; it is a real constant, unlike the null ValtoEnum returns
         * for a code that matches nothing.
         */
        eSerialNull(-1),
        eSerialPortA(0),
        eSerialPortB(1),
        eSerialPortC(2),
        eSerialPortD(3),        
        eBtClientA(4),
        eBtServerA(5),
        eDevNtripA(6),
        eModemA(  7),    
        eUsbPortA(8),    
        eConentionTp( 9),    
        eDvMvpA( 10);            

        /**
         * Set once by the private constructor; this integer, not the enum's position, identifies
         * the constant.
         */
        public final int m_iValue;
        private eReceiverPort(int iVal){ m_iValue = iVal; }

        /**
         * Linear scan over values(), which builds a new array on each call; with twelve constants
         * the cost is small. ValtoEnum(3) returns eSerialPortD, while ValtoEnum(11) returns null,
         * so callers must check the result before dereferencing it.
         */
        public static eReceiverPort ValtoEnum(int _iVal) {
            for (eReceiverPort field : eReceiverPort.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            // Reached only when no constant carries _iVal; null here means an unknown code, not
            // eSerialNull.
            return null; 
        }
    } 
    
    /**
     * External device kinds, codes -1 through 10, each code one below the constant's ordinal as in
     * eReceiverPort.
     */
    public static enum eExtDeviceType {
        eDispNull(-1),            // Non utilizzato, come default
        eDispRadioRicInt(0),      // Radio (da utilizzare con jDigitaLink)      - Con ricevitore interno
        eDispRadioRicExt(1),      // Radio (da utilizzare con jDigitaLink)      - Con ricevitore esterno
        eDispGsmRicInt(2),        // Gsm               - Con ricevitore interno
        eDispGsmRicExt(3),        // Gsm               - Con ricevitore esterno
        eDispLongLink(4)  ,       // LongLink
        eDispGprsCel( 5),         // Connessione UMTS/ EDGE GPRS - Con modem interno (solo RS3)   
        eDispGprsGsmRicI( 6),     // Connessione UMTS/ EDGE GPRS - Con ricevitore GSM interno    
        eDispGprsGsmRicE( 7),     // Connessione UMTS/ EDGE GPRS - Con ricevitore GSM esterno   
        eDispEgnos( 8),           // EGNOS 
        eDispGprsPalm( 9),        // Connessione GPRS Internet Tramite PALM/SMARTPHONE
        eDispRadioPalmExt( 10);   // Connessione UHF Tramite PALM/SMARTPHONE

        public final int m_iValue;
        private eExtDeviceType(int iVal){ m_iValue = iVal; }

        /**
         * Same scan as eReceiverPort.ValtoEnum: ValtoEnum(5) returns eDispGprsCel and
         * ValtoEnum(-2) returns null.
         */
        public static eExtDeviceType ValtoEnum(int _iVal) {
            for (eExtDeviceType field : eExtDeviceType.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }

    /**
     * Radio models, codes -1 through 11; 11 is the highest code, so ValtoEnum(12) or anything
     * above it yields null.
     */
    public static enum eExtRadioType {
        eRadioNull(-1),            // Non utilizzato, come default
        eRadioSatel(0),    // Satel
        eRadioPacifCrest(1),    // Pasific Crest
        eRadioGeneric(2),       // Generic
        eRadioDigitTopcon(3),     // DiGiLink Topcon
        eRadioDigitTrimbe(4),      // DiGiLink Trimbe
        eRadioR2LiteFH(5),      // R2LiteFH ( )
        eRadioR2LiteUHF(6),     // R2LiteUHF ( )
        eRadioFH915Plus(7),     // FH915+ ( )
        eRadioDigitUHF(8),     // Digital UHF Topcon
        eRadioDigitUHF2(9),     // Digital UHF
        eRadioSatel3AS( 10),     // Satel Velocity
        eRadioSatel4BT( 11);

        public final int m_iValue;
        private eExtRadioType(int iVal){ m_iValue = iVal; }

        /**
         * The first match wins; no two constants share a code, so at most one can match.
         */
        public static eExtRadioType ValtoEnum(int _iVal) {
            for (eExtRadioType field : eExtRadioType.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }

    /**
     * Link protocols, codes -1 through 12. The trailing notes say which radios accept each one;
     * nothing in this enum enforces those pairings.
     */
    public static enum eRadioProtTp {
        eProtocNull(-1),          // Non utilizzato, come default
        eProtocTrimTalk(0),       // Protocollo l.S.M. Trim Talk
        eProtocPDL(1),            // Protocollo P.D.L.
        eProtocSatel3AS(2),       // Satel3AS (no FCS) supportato solo dai Satel 3AS
        eProtocSatel3ASFcs( 3),   // Satel3AS (con FCS)  supportato solo dai Satel 3AS
        eProtocTPS(4),            // TPS supportato solo dagli X900 +
        eProtocFH915(5),          // FH915
        eProtocFH915Plus(6),      // FH915 +
        eProtocSimplex(7),        // Simplex (RS1, no connessione con RD)
        eProtocPDL4FSK(8),        // PDL4FSK
        eProtocPDLGMSK(9),        // PDLGMSK
        eProtocTrimTalkP(10),     // Protocollo l.S.M. Trim Talk Potenziato lato s3
        eProtocTrimTalkT(11),     // Protocollo l.S.M. Trim Talk Transperent lato s3
        eProtocPacCreastFst(12);  // Protocollo Pasific Crest Fast

        public final int m_iValue;
        private eRadioProtTp(int iVal){ m_iValue = iVal; }

        /**
         * ValtoEnum(12) returns eProtocPacCreastFst and ValtoEnum(13) returns null.
         */
        public static eRadioProtTp ValtoEnum(int _iVal) {
            for (eRadioProtTp field : eRadioProtTp.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }

    /**
     * Channel spacing, codes -1 through 2. eSpagingDoNotSet carries code 2; the 0xFF in its note
     * is not what ValtoEnum compares, so ValtoEnum(0xFF) returns null.
     */
    public static enum eRadioSpacing {
        eSpacNull(-1),      // Non utilizzato, come default
        /**
         * Nothing here ties this spacing to eRadioProtTp, so code that combines the two must check
         * the pairing itself.
         */
        eSpacing25kHz(0),   // 25Khz solo per protocolli TPS, FH915, PDL4FSK, MPD, Velocity (da non usare con altri)
        eSpaging125kHz(1),  // 12.5Khz
        eSpagingDoNotSet(2);// 0xFF - Do Not Set

        public final int m_iValue;
        private eRadioSpacing(int iVal){ m_iValue = iVal; }

        /**
         * ValtoEnum(1) returns eSpaging125kHz.
         */
        public static eRadioSpacing ValtoEnum(int _iVal) {
            for (eRadioSpacing field : eRadioSpacing.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }

    /**
     * Same -1/0/1/2 layout as eRadioFecTp; eFcsDoNotSet carries code 2, not the 0xFF in its note.
     */
    public static enum eRadioFcsTp {
        eFcsNull(-1),       // Non utilizzato, come default
        eFcsOff(0),         // FCS off
        eFcsOn(1),          // FCS on
        eFcsDoNotSet(2);    // 0xFF - Do Not Set

        public final int m_iValue;
        private eRadioFcsTp(int iVal){ m_iValue = iVal; }

        /**
         * ValtoEnum(0) returns eFcsOff, not eFcsNull, because eFcsNull carries -1.
         */
        public static eRadioFcsTp ValtoEnum(int _iVal) {
            for (eRadioFcsTp field : eRadioFcsTp.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }

    /**
     * Codes and lookup match eRadioFcsTp, but the two are separate types, so a constant of one
     * never equals a constant of the other.
     */
    public static enum eRadioFecTp {
        eFecNull(-1),       // Non utilizzato, come default
        eFecOff(0),         // FEC off
        eFecOn(1),          // FEC on
        eFecDoNotSet(2);    // 0xFF - Do Not Set

        public final int m_iValue;
        private eRadioFecTp(int iVal){ m_iValue = iVal; }

        public static eRadioFecTp ValtoEnum(int _iVal) {
            for (eRadioFecTp field : eRadioFecTp.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }
    
    /**
     * Codes -1, 0, 1, 2 and 0x64 (100). Because of the gap, m_iValue cannot serve as an array
     * index: ValtoEnum(100) returns eScrambVal, while 3 through 99 return null.
     */
    public static enum eRadioScrambTp {
        eScrambNull(-1),        // Non utilizzato, come default
        eScrambOff(0),          // Encript disbale
        eScrambOn(1),           // Encript enable
        eScrambDoNotSet(2),     // Encript non sintonizzato
        eScrambVal(0x64);       // Il messaggio contiene anche il codice segreto

        public final int m_iValue;
        private eRadioScrambTp(int iVal){ m_iValue = iVal; }

        /**
         * Finds eScrambVal because the scan compares m_iValue rather than position.
         */
        public static eRadioScrambTp ValtoEnum(int _iVal) {
            for (eRadioScrambTp field : eRadioScrambTp.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }
    
    /**
     * Channel flag with codes -1, 0 and 1.
     */
    public static enum eRadioChanelTp {
        eChanNull(-1),           // Non utilizzato, come default
        eChanNotSel(0),          // Canale non selezionato
        eChanSelected(1);        // Canale selezionato

        public final int m_iValue;
        private eRadioChanelTp(int iVal){ m_iValue = iVal; }

        /**
         * ValtoEnum(1) returns eChanSelected; ValtoEnum(2) returns null.
         */
        public static eRadioChanelTp ValtoEnum(int _iVal) {
            for (eRadioChanelTp field : eRadioChanelTp.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }
    
    /**
     * Hopping regions, codes -1 through 2. The notes give a band and channel range for each of the
     * two FH915 variants; for eFhLocAustralia the second variant is marked unsupported, which only
     * the note records.
     */
    public static enum eRadioFhLocat {
        eFhLocNull(-1),                 // Non utilizzato, come default

        eFhLocNorthAmerica(0),          // FH915  915 - 928 Mhz (26 canali) dal canale 0 al 25
                                        //  FH915 +   902 -  928 Mhz (48
                                        // Canali)  dal canale   208 al 255
        eFhLocAustralia(1),             // FH915   974 - 980 Mhz (5 canali)  Dal canale 10 al 14
                                        //  FH915 +   Non supportati
        eFhLocNewZealand( 2);           // FH915   922 - 927 Mhz (5 canali)  Dal canale 0 al 4
                                        //  FH915 +   902 -  928 Mhz (10
                                        // Canali)  dal canale   208 al 215

        public final int m_iValue;
        /**
         * Stores the code in the m_iValue field declared above; enum constructors are private.
         */
        private eRadioFhLocat(int iVal){ m_iValue = iVal; }

        public static eRadioFhLocat ValtoEnum(int _iVal) {
            for (eRadioFhLocat field : eRadioFhLocat.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }
    
    /**
     * Power levels with codes rising with power, so comparing m_iValue puts eRadPow100mW (0) below
     * eRadPow1W (3).
     */
    public static enum eRadioPowBase {
        eRadPowNull(-1),             // Non utilizzato, come default
        eRadPow100mW(0),             // 100 mW
        eRadPow250mW(1),             // 250 mW
        eRadPow500mW(2),             // 500 mW
        eRadPow1W( 3);               // 1 Watt

        public final int m_iValue;
        private eRadioPowBase(int iVal){ m_iValue = iVal; }

        public static eRadioPowBase ValtoEnum(int _iVal) {
            for (eRadioPowBase field : eRadioPowBase.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }
    
    /**
     * Modulation types, codes -1 through 3.
     */
    public static enum eRadioModulTp {
        eModulNull(-1),      // Non utilizzato, come default
        eModulDQPSK(0),      // Modulazione di tipo DQPSK (Tipica dei Trimbe Digital Link)
        eModulGMSK(1),       // Modulazione di tipo GMSK (Usata nei Radio "PDL" e compatibili)
        eModul4FSK(2),       // Modulazione di tipo 4FSK (Usata nei Radio Pacific Crest SSR compatibili)
        eModulDBPSK( 3);      // Modulazione di tipo DBPSK
        
        public final int m_iValue;
        private eRadioModulTp(int iVal){ m_iValue = iVal; }

        /**
         * ValtoEnum(3) returns eModulDBPSK; ValtoEnum(4) returns null.
         */
        public static eRadioModulTp ValtoEnum(int _iVal) {
            for (eRadioModulTp field : eRadioModulTp.values()) {
                if (field.m_iValue == _iVal) {
                    return field;
                }
            }
            return null; 
        }
    }
    
    /**
     * Native methods have their bodies linked through JNI; calling one before its library is
     * loaded throws UnsatisfiedLinkError. This one takes two Strings and returns a String.
     */
    public static native String FGetEncodeUserPwd( String pszUserName, String pszPwd );
    /**
     * The buffer is passed as a byte[] reference, so native code receives the caller's own array,
     * along with a boolean and an int.
     */
    public static native void CBluetoothCommands_HandleIncomeData( boolean bStandardProt, int iAlsoSoloGGM, byte[] PcBufferInputData);    

    /**
     * Takes no argument and returns an int; the next two take an int index, and
     * GetIndiceFromCodeBase reverses GetMessageCodeBase's signature, taking a code and returning
     * an index.
     */
    public static native  int MessageRtk_GetNuMessageBase();
    public static native String MessageRtk_GetNomeMessageBase( int iIndice );
    public static native  int MessageRtk_GetMessageCodeBase( int iIndice );
    public static native  int MessageRtk_GetIndiceFromCodeBase( int iMesCod );
    public static native  int MessageRtk_GetStatusMessageNmea( int itypCod );

    /**
     * The four Rover methods have the same signatures as the Base methods above.
     */
    public static native  int MessageRtk_GetNuMessageRover();
    public static native  String MessageRtk_GetNomeMessageRover( int iIndice );
    public static native  int MessageRtk_GetMessageCodeRover( int iIndice );
    public static native  int MessageRtk_GetIndiceFromCodeRover( int iMesCod );        
    
    // Lista Server Rtk Per Profilo
    public static native void ServerList_LoadList();
    public static native void ServerList_SaveList();
    public static native int ServerList_GetNoTotalServers();
    public static native String ServerList_GetServerName( String pszServerId );
    /**
     * Java Strings are immutable, so the String[] is the only parameter through which native code
     * can pass text back; the boolean return comes alongside.
     */
    public static native boolean ServerList_GetFromTotalServerData( int  iSrvIndice, String[] pszListStringName );
    public static native void ServerList_DelCustomServer( int  iSrvIndice );
    /**
     * Takes the three Strings that AddCustomServer takes, plus an int index.
     */
    public static native void ServerList_ModifyCustomServer( String pszSrvName, String pszSrvIp, String pszSrvPort, int iCusSrvIndice );
    public static native void ServerList_AddCustomServer( String pszSrvName, String pszSrvIp, String pszSrvPort );            
    
    // class UserProfile 
    public static native long UserProfile_NewInstance();
    /**
     * Receives the same kind of long handle that UserProfile_NewInstance returns.
     */
    public static native void UserProfile_DeleteInstance( long objId );
    
    public static native String UserProfile_GetProfileNameGps( long objId );
    public static native String UserProfile_GetProfileNameTopog( long objId );
    public static native String UserProfile_GetProfileName( long objId );
    public static native void UserProfile_SetProfileType( long objId, int iTypProf );
    public static native void UserProfile_SetProfileName(long objId, String pszProfName);
    
    /**
     * Returns an int rather than a boolean, unlike the IsProfile queries below.
     */
    public static native int UserProfile_SaveProfile( long objId );
    public static native int UserProfile_LoadProfile( long objId, boolean bInfoOnly );
    /**
     * Takes a profile name and no handle, so it can be called without first creating an instance.
     */
    public static native int UserProfile_LoadProfileType( String pszProfileName ); // this static
    public static native boolean UserProfile_IsProfileGps( long objId );
    public static native boolean UserProfile_IsProfileGpsAndLaser( long objId );
    public static native boolean UserProfile_IsProfileGpsAndLaserGis( long objId );
    public static native boolean UserProfile_IsProfileGpsAndLaserStnd( long objId );
    public static native boolean UserProfile_IsProfileGpsAndTopog( long objId );
    public static native boolean UserProfile_IsProfileGpsGis( long objId );
    public static native boolean UserProfile_IsProfileGpsStnd( long objId );
    public static native boolean UserProfile_IsProfileTopog( long objId );
    public static native boolean UserProfile_IsProfileVisualization( long objId );
    public static native boolean UserProfile_IsProfPredefined( long objId );
    
    public static native void UserProfile_SetProfile( long objId, StructUserProfile structIn );
    /**
     * Returns void, so any result reaches the caller only through the structOut object it passes,
     * which the caller must allocate first.
     */
    public static native void UserProfile_GetProfile( long objId, StructUserProfile structOut );
    
    public static native boolean UserProfile_InitFromPredefinedFile( long objId, String pszProfName );
    
    public static native void UserProfile_SetGPSBtName( long objId, String pszBtName );
    public static native String UserProfile_GetGPSBtName( long objId );
    /**
     * The address is a String here, while the external-device addresses further down come back as
     * ints.
     */
    public static native void UserProfile_SetGPSBtAddr( long objId, String pszBtAddr );
    public static native String UserProfile_GetGPSBtAddr( long objId );
    public static native int UserProfile_GetGPSModel( long objId );
    public static native int UserProfile_GetGPSTypeConn( long objId );
    public static native int UserProfile_GetGPSTypeRic( long objId );
    public static native int UserProfile_GetGPSMode( long objId );
    public static native boolean UserProfile_GetGPSUseSatGPS( long objId );    
    public static native boolean UserProfile_GetGPSUseSatGLO( long objId );
    public static native double UserProfile_GetGPSCutOffAngle( long objId );
    public static native int UserProfile_GetGPSBaudRate( long objId );
    public static native int UserProfile_GetGPSMark( long objId );    
    
    public static native boolean UserProfile_GetNmeaIsActiveVTG( long objId );    
    public static native int UserProfile_GetNmeaTypeMsgDgps( long objId );
    
    public static native String UserProfile_GetLongLinkName( long objId );    
    public static native double UserProfile_GetRoverRTKAccSQMHValue( long objId );    
    public static native double UserProfile_GetRoverRTKAccSQMVValue( long objId );
    public static native double UserProfile_GetRoverRTKAccPdopValue( long objId );    
    public static native int UserProfile_GetRoverRTKAccSQMType( long objId );
    public static native boolean UserProfile_GetRoverRTKAccMetodTypeSd( long objId );
    public static native boolean UserProfile_GetRoverRTKAccMetodTypeFl( long objId );
    public static native boolean UserProfile_GetRoverRTKAccMetodTypeFx( long objId );
    public static native boolean UserProfile_GetRoverRTKAccMetodTypeCd( long objId );
    public static native double UserProfile_GetRoverRTKAccBubbleValue( long objId );
    public static native int UserProfile_GetRoverRTKAccBubbleType( long objId );
    
    public static native int UserProfile_GetPostProcRicMinMemory( long objId );
    public static native boolean UserProfile_GetPostProcUseLimitPP( long objId );    
    public static native double UserProfile_GetPostProcMaxPDOP( long objId );
    public static native int UserProfile_GetPostProcMinNSat( long objId );        
    
    public static native boolean UserProfile_GetGPSPpRecPalm( long objId );    
    public static native boolean UserProfile_GetGPSPpRecRicv( long objId );
    public static native boolean UserProfile_GetGPSPpRecCorr( long objId );    
    
    public static native String UserProfile_GetSatel4BTName( long objId );
    
    public static native void UserProfile_SetTopogBtName( long objId, String PertName );
    public static native String UserProfile_GetTopogBtName( long objId );
    
    public static native void UserProfile_SetTopogBtAddr( long objId, String PrmAddres );
    public static native String UserProfile_GetTopogBtAddr( long objId );
    
    public static native int UserProfile_GetTopogModel( long objId );
    public static native int UserProfile_GetTopogTypeConn( long objId );    
    public static native int UserProfile_GetTopogBaudRate( long objId );
    public static native int UserProfile_GetTopogDataBits( long objId );    
    public static native int UserProfile_GetTopogStopBits( long objId );

    public static native int UserProfile_GetTopogAccBubbleType( long objId );
    public static native double UserProfile_GetTopogAccBubbleValue( long objId );
    
    public static native int UserProfile_GetTopogMotParamsNuDecMis( long objId );
    /**
     * Returns a Java char, a 16-bit UTF-16 unit, unlike the int getters around it.
     */
    public static native char UserProfile_GetTopogParity( long objId );
    
    public static native int UserProfile_GetMotorModMisColl( long objId );       
    public static native int  UserProfile_GetMotorTpStRot( long objId );    
    
    /**
     * Both take only the handle and return a boolean.
     */
    public static native boolean UserProfile_CalcAltAntEffBase( long objId );    
    public static native boolean UserProfile_CalcAltAntEffRover( long objId );
    
    public static native void UserProfile_SetRoverRTKMountPntNtr( long objId, String MP );
    public static native String UserProfile_GetRoverRTKMountPntNtr( long objId );    
        
    public static native String UserProfile_GetRoverRTKServerIp( long objId );    
    public static native int UserProfile_GetRoverRTKNumInPort( long objId );    
    public static native String UserProfile_GetRoverRTKApnGsm( long objId );    
    public static native String UserProfile_GetRoverRTKUserNameNtr( long objId );    
    public static native String UserProfile_GetRoverRTKPasswordNtr( long objId );    
    public static native String UserProfile_GetRoverRTKUserGms( long objId );
    public static native String UserProfile_GetRoverRTKDialNumGprs( long objId );
    public static native int UserProfile_GetRoverRTKInPortDeviceType( long objId );
    public static native int UserProfile_GetRoverRTKInPortExtRadioType( long objId );
    public static native int UserProfile_GetRoverRTKInPortRTKMode( long objId );
    public static native int UserProfile_GetRoverRTKInPortMsgType( long objId );
    public static native int UserProfile_GetRoverRTKInPortBaudRate( long objId );
    public static native int UserProfile_GetRoverRTKInPortConfidence( long objId );
    public static native double UserProfile_GetRoverRTKInPortMaxTimeRTCM( long objId );
    
    public static native int UserProfile_GetGpsRoverRtkTypeConnExtRic( long objId );
    public static native String UserProfile_GetGpsRoverRtkBtNameExtDev( long objId );
    /**
     * Address parts come back as two separate ints, N and S, rather than as one String.
     */
    public static native int UserProfile_GetGpsRoverRtkBtAddrNExtDev( long objId );
    public static native int UserProfile_GetGpsRoverRtkBtAddrSExtDev( long objId );
    
    public static native int UserProfile_GetBaseRTKPortDeviceType( long objId );
    public static native int UserProfile_GetBaseRTKPortExtRadioType( long objId );    
    
    public static native int UserProfile_GetGpsBaseTypeConnExtRic( long objId );
    public static native String UserProfile_GetGpsBaseBtNameExtDev( long objId );
    public static native int UserProfile_GetGpsBaseBtAddrNExtDev( long objId );
    public static native int UserProfile_GetGpsBaseBtAddrSExtDev( long objId );
    
    /**
     * Base antenna heights and height type have setters; the rover antenna values below have
     * getters only.
     */
    public static native void UserProfile_SetAntennaBaseAntHEff( long objId, double dAntHEff );
        public static native double UserProfile_GetAntennaBaseAntHEff( long objId );    
    public static native void UserProfile_SetAntennaBaseAntHMis( long objId, double dAntHMis );
    public static native double UserProfile_GetAntennaBaseAntHMis( long objId );
    public static native int UserProfile_GetAntennaBaseModel( long objId ); 
    public static native void UserProfile_SetAntennaBaseHType( long objId, int iHType );
    public static native int UserProfile_GetAntennaBaseHType( long objId );    
    public static native double UserProfile_GetAntennaRoverAntHEff( long objId );
    public static native double UserProfile_GetAntennaRoverAntHMis( long objId );    
    public static native int UserProfile_GetAntennaRoverModel( long objId );
    public static native int UserProfile_GetAntennaRoverHType( long objId );        
    
    /**
     * Only IFrBaseline, PdopMaxValue, AFPeriod and VrsOption have setters in this group; every
     * other Advance value is read-only from Java.
     */
    public static native void UserProfile_SetAdvanceIFrBaseline( long objId, double dIFrBaseline );
    public static native double UserProfile_GetAdvanceIFrBaseline( long objId );
    public static native void UserProfile_SetAdvancePdopMaxValue( long objId, double dPdopMax );      
    public static native double UserProfile_GetAdvancePdopMaxValue( long objId );
    public static native void UserProfile_SetAdvanceAFPeriod( long objId, double dPeriod );
    public static native double UserProfile_GetAdvanceAFPeriod( long objId );    
    public static native boolean UserProfile_GetAdvanceVrsOption( long objId );    
    public static native void UserProfile_SetAdvanceVrsOption( long objId, boolean bVrsOption );
    
    public static native int UserProfile_GetAdvanceAntiInterference( long objId );    
    public static native boolean UserProfile_GetAdvanceCarrierMultiPath( long objId );
    public static native boolean UserProfile_GetAdvanceCLoop( long objId );
    public static native boolean UserProfile_GetAdvanceStaticMode( long objId );
    public static native int UserProfile_GetAdvanceFreqStatus( long objId );
    public static native double UserProfile_GetAdvanceFreqAmp( long objId );
    public static native double UserProfile_GetAdvanceFreqValue( long objId );
    public static native int UserProfile_GetAdvanceCurUpdateRate( long objId );
    public static native int UserProfile_GetAdvanceDopplerSmooth( long objId );
    public static native int UserProfile_GetAdvancePosUpdateRate( long objId );
    public static native boolean UserProfile_GetAdvanceCodeMultiPath( long objId );
    public static native int UserProfile_GetAdvanceCind( long objId );
    public static native int UserProfile_GetAdvanceMinIono( long objId );
    public static native int UserProfile_GetAdvanceNomIono( long objId );    
    public static native int UserProfile_GetAdvanceCodeSmooth( long objId );        
    public static native double UserProfile_GetAdvanceCodeGuidedLoopBand( long objId );
    public static native double UserProfile_GetAdvanceGuidedLoopBand( long objId );
    public static native int UserProfile_GetAdvanceOscillator( long objId );
    public static native int UserProfile_GetAdvanceSource( long objId );
    public static native int UserProfile_GetAdvanceRawUpdateRate( long objId );    
    public static native int UserProfile_GetAdvancePosCurUpdateRate( long objId );
    public static native double UserProfile_GetAdvancePllBand( long objId );
    public static native boolean UserProfile_GetAdvanceTrackingL1L2( long objId );
    public static native int UserProfile_GetAdvancePllOrder( long objId );
    public static native boolean UserProfile_GetAdvanceCoOpTrackLoop( long objId );
    public static native boolean UserProfile_GetAdvanceAdaptiveGuideLoop( long objId );    
    public static native double UserProfile_GetAdvancePllIndividual( long objId );
    public static native double UserProfile_GetAdvancePllCommon( long objId );
    public static native int UserProfile_GetTopogMotParamsEDMType(long objId);
    /**
     * Takes an int instead of a profile handle and returns a boolean.
     */
    public static native boolean IS_ELC_PALM(int elcUseType);
}
