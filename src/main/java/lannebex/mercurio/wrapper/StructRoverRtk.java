/*
 * Holds rover RTK settings: the correction input port, accuracy criteria, sound type, bubble
 * limit, NTRIP access, network and GSM connection data, and the ionosphere correction type. The
 * constructor gives every field a default and creates its own StructPortParams, so no reference
 * field starts null.
 */
package lannebex.mercurio.wrapper;

///////////////////////////////////////////////////////////////////////
public class StructRoverRtk
{
	/////////////// Parametri di INPUT CORRECTION ////////////////

    public StructPortParams m_stRTKInPort;
	    		
	   ///////
	public boolean m_bSendMsgNemea;

	///////////////  Criteri di ACCURATEZZA	///////////////
	public boolean m_bAccMetodTypeFx;
	public boolean m_bAccMetodTypeFl;
	public boolean m_bAccMetodTypeCd;
    /**
     * The four m_bAccMetodType flags are separate booleans that all start true; nothing here
     * requires any of them to stay set.
     */
    public boolean m_bAccMetodTypeSd;
    public int m_nAccSQMType;
    public double m_nAccSQMHValue;    //In mm.
    public double m_nAccSQMVValue;	//In mm.
    public double m_dAccPdopValue;
	/////////////// Avviso sonoro //////////////
	public int  m_nTipoSound;
    ///////////////////////////  Limit BUBBLE-ELC ////////////////
    public int    m_nElcUseType;         // Uno tra: -> NO_ELC, DUALAXIS, MONOAXIS
    public double m_dElcBubbleLimit;     // Bubble limit for ELC analys in radians. 20' = 0.005815524 radiant

    ///////////////////////////////  Parametri NTRASP ///////////////
    public boolean m_bUseProtocolNTrip;
    /**
     * The NTRIP strings start empty, and nothing here links them to m_bUseProtocolNTrip, which
     * starts false.
     */
    public String m_sServerIp;           //ip server
    public String m_sUserNameNtr;
    public String m_sPasswordNtr;
    public String m_sMountPntNtr;

    ////////////////////////////  Parametri SYNCRONOUS NETWORK //////
    public NativeLibGmw2scom.eReceiverPort m_eVirtualPort_OLD;       //---> Deprecated.

    ////////////// Parametri di SYNCRONOUS NETWORK	/////////////
    public int m_nNetworkType;
    
    /////////////// Parametri Ethernet e WiFi	/////////////
    public String      m_sSnStIndIp;   			/////  MONO CONNESSIONE
    public int         m_nSnStPorta;

    /////////////// Parametri GSM-GPRS	/////////////
    public String m_sDialNumGprs;
    public String m_sUserGsm;
    public String m_sPasswordGsm;
    public String m_sPinGsm;
    public String m_sApnGsm;                //Gestore

    ///////////////////////// Parameters INMARSAT //////////////
    public int m_iSatelEgnos_OLD;
    public int m_iTypeCorrIono;

    ////////////////////////////////////////////////
    public StructRoverRtk()
    {
        m_stRTKInPort           = new StructPortParams();
        m_bSendMsgNemea         = true;
        m_bAccMetodTypeFx       = true;
        m_bAccMetodTypeFl       = true;
        m_bAccMetodTypeCd       = true;
        m_bAccMetodTypeSd       = true;
        m_nAccSQMType           = 0;
        m_nAccSQMHValue         = 0.05;
        m_nAccSQMVValue         = 0.05;
        m_dAccPdopValue         = 3.5;
        m_nTipoSound            = 0;
        m_nElcUseType           = 0;                    /* NO_ELC */
        // This is the same raw radian default that StructTopog uses for its own bubble limit.
        m_dElcBubbleLimit       = 0.034906585039886556;
        m_bUseProtocolNTrip       = false;
        m_sServerIp               = "";
        m_sUserNameNtr            = "";
        m_sPasswordNtr            = "";
        m_sMountPntNtr            = "";
        // The deprecated port still gets a default, so it is not null after construction.
        m_eVirtualPort_OLD        = NativeLibGmw2scom.eReceiverPort.eSerialPortB;
        m_nNetworkType            = 1001;
        m_sSnStIndIp              = "";
        m_nSnStPorta              = 0;
        // The GPRS dial string and the APN are preset, while the GSM user, password and PIN start
        // empty.
        m_sDialNumGprs            = "*99***1#";
        m_sUserGsm                = "";
        m_sPasswordGsm            = "";
        m_sPinGsm                 = "";
        m_sApnGsm                 = "ibox.tim.it";
        m_iSatelEgnos_OLD         = 0;
        m_iTypeCorrIono           = 2;
    }
}
