package lannebex.mercurio.wrapper;

 /**
  * Parameters for an external device port. StructRoverRtk holds one of these as its correction
  * input port.
  */
 public class StructPortParams
 {
 	/////////  Tipo apparato esterno collegato alla General Porta -> DispRadioRicInt	///////////	
 	public NativeLibGmw2scom.eExtDeviceType m_eDeviceType;
 		
 	/////////  Variabili relative alla RADIO. Utilizzate quando eDeviceType = EXT_RADIO	////////////		
 	public NativeLibGmw2scom.eExtRadioType m_eExtRadioType;
            
 	//////// Parametri di connection del Ricevente 
     public int m_nTypeConnExtRic;             	// Tipo di comunication con l'esterno: Seriale, Bluetooth o GSM
     public NativeLibGmw2scom.eReceiverPort m_ePortExtRic;   
                    
     //////// Parametri di connection del Palmare  
     public int m_nTypeConnExtPalm;	// Uno tra i valori della struttura 'ListaPorteInternePalm" o porte esterne
     public int m_nPortExtPalm;

     /////// Parametri e port di Communication
     public int m_nBaudRateExtDev;
     public int m_nBitStopExtDev;
     public int m_nByteSizeExtDev;
     /**
      * Parity is stored as a single letter, 'N' by default here, while StructTopog defaults to
      * 'E'.
      */
     public char m_nParityExtDev;
 
     public String m_sBtNameExtDev;
     public short m_usBtAddrNExtDev;      //Bluetooth numerico.
     public int m_uiBtAddrSExtDev;        //Bluetooth scompattato.
 
        ///////////////////////////////
     public int m_nMSGType;
     public int m_nRTKMode;
     public int m_nConfidence;
     /**
      * The constructor sets 30 seconds.
      */
     public double m_nMaxTimeRTCM;      //free (0-1200 con passi di 0.1)

     ///// Parametri modem     
     public NativeLibGmw2scom.eRadioModulTp     m_eRadioModulation;        // FSK, GMSK, BPSK, OFDM, ecc.
     public NativeLibGmw2scom.eRadioProtTp    	m_eRadioProtocol;          // CSI, Satelline, TRimTalk, ecc.
     public NativeLibGmw2scom.eRadioSpacing     m_eRadioSpacing;           // In kHz 6.25, 12.5, 10, ecc.
     public NativeLibGmw2scom.eRadioFcsTp    	m_eRadioFCS;               // 8bit, 16bit, ecc.
     public NativeLibGmw2scom.eRadioScrambTp    m_eRadioScrambling;        // No, Yes, ecc.
     public NativeLibGmw2scom.eRadioFecTp       m_eRadioFEC;               // No, Yes
     public NativeLibGmw2scom.eRadioChanelTp    m_eRadioChanel;            // A, B, ecc.
     public NativeLibGmw2scom.eRadioFhLocat     m_eRadioFhLocat;
     public NativeLibGmw2scom.eRadioPowBase     m_eRadioPowBase;           // Da 50mW a 2W
     /**
      * The constructor sets -1, outside the 0 to 49 range noted here, while the other radio fields
      * start at their Null enum members.
      */
     public int                                 m_nuRadioChanel;           // Un uint da 0 a 49
     public String                     m_sNamerdChannel;          // 16 Chars
   
    ////
    public StructPortParams()
    {    
        m_eDeviceType             = NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt;
        m_eExtRadioType           = NativeLibGmw2scom.eExtRadioType.eRadioPacifCrest;
        m_nTypeConnExtRic         = 0;	/*Tipo connection-> 0: Seriale, 1: Bluetooth*/
        // The receiver side defaults to a serial connection on eSerialPortC.
        m_ePortExtRic             = NativeLibGmw2scom.eReceiverPort.eSerialPortC;
        m_nTypeConnExtPalm        = 1;  /* Centrino */
        m_nPortExtPalm            = 10;
        // The default line is 115200 baud, 8 data bits, no parity and 1 stop bit (8N1).
        // StructTopog uses 1200 baud, 7E1.
        m_nBaudRateExtDev         = 115200;
        m_nBitStopExtDev          = 1;
        m_nByteSizeExtDev         = 8;
        m_nParityExtDev           = 'N';
        m_sBtNameExtDev           = "";
        m_usBtAddrNExtDev         = 0;
        m_uiBtAddrSExtDev         = 0;
        m_nMSGType                = 2004; 	// messaggio di default RTCM16
        m_nRTKMode                = 0; 		// modo RTK di default velocissimo                  
        m_nConfidence             = 1;
        m_nMaxTimeRTCM            = 30.;    //Seconds
        // Every modem enum starts at its Null member, so no radio setting is chosen by default.
        m_eRadioModulation        = NativeLibGmw2scom.eRadioModulTp.eModulNull;
        m_eRadioProtocol          = NativeLibGmw2scom.eRadioProtTp.eProtocNull;
        m_eRadioSpacing           = NativeLibGmw2scom.eRadioSpacing.eSpacNull;
        m_eRadioFCS               = NativeLibGmw2scom.eRadioFcsTp.eFcsNull;
        m_eRadioScrambling        = NativeLibGmw2scom.eRadioScrambTp.eScrambNull;
        m_eRadioFEC               = NativeLibGmw2scom.eRadioFecTp.eFecNull;
        m_eRadioChanel            = NativeLibGmw2scom.eRadioChanelTp.eChanNull;
        m_eRadioFhLocat           = NativeLibGmw2scom.eRadioFhLocat.eFhLocNull;
        m_eRadioPowBase           = NativeLibGmw2scom.eRadioPowBase.eRadPowNull;
        m_nuRadioChanel           = -1;
        m_sNamerdChannel          = "";
    }
 }
