/*
 * Holds the settings for a GNSS receiver: connection and Bluetooth data, which constellations and
 * satellites to use, tracked signals, SBAS counts and a cut-off angle. The constructor fills fixed
 * defaults. It also creates fresh StructAdvance, StructBase, StructRover and StructNmea objects,
 * so each StructGps owns its nested settings and shares none with another instance.
 */
package lannebex.mercurio.wrapper;

public class StructGps
{
	/////// Gnss Receiver parameters ////////
	public int m_nMark;
	public int m_nModel;
	public int m_nTypeConn;
	public int m_nPort;
	public int m_nBaudRate;
	public NativeLibGmw2scom.eReceiverPort m_ePortRic;
    public String m_sBtName;
    public short  m_usBtAddrN;      //Bluetooth numerico.
    public int m_uiBtAddrS;     	//Bluetooth Radio Internal scompattato.

	//////  Parametri di configuration, processing and accuracy ///////
	public int m_nMode;
	public int m_nTypeRic;          //(0~2)	
	/**
	 * m_bPpRecPalm is not assigned in the constructor, so it keeps Java's default of false.
	 */
	public boolean m_bPpRecPalm;
	public boolean m_bPpRecRicv;
	public boolean m_bPpRecCorr;
	public boolean m_bUseSatGPS;
	public boolean m_bUseSatGLO;
	public boolean m_bUseSatGAL;
	public boolean m_bUseSatBEI;
	public boolean m_bUseSatQZS;   

    /**
     * As a long, -1 has all 64 bits set and 0 has none. The constructor uses -1 for GPS, GLO, GAL,
     * BEI and QZS, and 0 for SBA and SQZ.
     */
    public long m_nSelectedSatGPS;
    public long m_nSelectedSatGLO;
    public long m_nSelectedSatGAL;
    public long m_nSelectedSatBEI;
    public long m_nSelectedSatQZS;
    public long m_nSelectedSatSBA;
    public long m_nSelectedSatSQZ;

	public int m_nNuSbasEGNOS;
    public int m_nNuSbasWAAS;
    public int m_nNuSbasOTHER;
    public int m_nNuSbasBEI;
    public int m_nNuSbasVARI;

	/**
	 * The trailing numbers restart at 0 for each constellation, counting its signal flags in
	 * order.
	 */
	public boolean m_bTrackSatGpsL5;	//0;
	public boolean m_bTrackSatGpsL2C;	//1;
	public boolean m_bTrackSatGpsPcod;	//2;
	public boolean m_bTrackSatGloL2C;	//0;
	public boolean m_bTrackSatGloPcod;	//1;
	public boolean m_bTrackSatGalE5;	//0;
	public boolean m_bTrackSatGalE6;	//1;
	public boolean m_bTrackSatQzsL5;	//0;
	public boolean m_bTrackSatQzsL2C;	//1;
	public boolean m_bTrackSatBeiB2;	//0;

	public double m_nCutOffAngle;

	public StructAdvance m_stAdvance;

    /////////////////////// MODE BASE	///////////////////////
    public StructBase  m_stBase;

    /////////////////////// MODE ROVER	///////////////////////
    public StructRover m_stRover;

   /////////////////////// NMEA MESSAGES ///////////////////////////////
	public StructNmea m_stNmea;

	///////////////////////////////////////////////////
	public StructGps()
	{
        m_nMark              = 1;
        m_nModel             = 31;  //eTeo5250RTK;
        m_nTypeConn          = 0;
        m_nPort              = 10;
        m_nBaudRate          = 115200;
        // The default is a NativeLibGmw2scom constant, so m_ePortRic is not null after
        // construction.
        m_ePortRic           = NativeLibGmw2scom.eReceiverPort.eSerialPortA;
        m_sBtName            = "";
        m_usBtAddrN          = 0;
        m_uiBtAddrS          = 0;
        m_nMode              = 0;             /* RoverStatico*/
        m_nTypeRic           = 1;
        m_bPpRecRicv         = false;
        m_bPpRecCorr         = false;
        // Only GPS and GLO start enabled; GAL, BEI and QZS start off.
        m_bUseSatGPS         = true;
        m_bUseSatGLO         = true;
        m_bUseSatGAL         = false;
        m_bUseSatBEI         = false;
        m_bUseSatQZS         = false;
        m_nSelectedSatGPS    = -1; //All the Sat (1-31)
        m_nSelectedSatGLO    = -1; //All the Sat (1-24)
        m_nSelectedSatGAL    = -1; //All the Sat (1-36)
        m_nSelectedSatBEI    = -1; //All the Sat (1-37)
        m_nSelectedSatQZS    = -1; //All the Sat (1-10)
        m_nSelectedSatSBA    = 0;  //None Sat
        m_nSelectedSatSQZ    = 0;  //None Sat
        m_nNuSbasEGNOS       = 0;      /* none */
        m_nNuSbasWAAS        = 0;      /* none */
        m_nNuSbasOTHER       = 0;      /* none */
        m_nNuSbasBEI         = 0;      /* none */
        m_nNuSbasVARI        = 0;
        // Of the signal flags, only GpsL2C, GpsPcod and GloL2C start true.
        m_bTrackSatGpsL5     = false;
        m_bTrackSatGpsL2C    = true;
        m_bTrackSatGpsPcod   = true;
        m_bTrackSatGloL2C    = true;
        m_bTrackSatGloPcod   = false;
        m_bTrackSatGalE5     = false;
        m_bTrackSatGalE6     = false;
        m_bTrackSatQzsL5     = false;
        m_bTrackSatQzsL2C    = false;
        m_bTrackSatBeiB2     = false;
        m_nCutOffAngle       = 10.0;

    /////////////////	
        m_stAdvance        = new StructAdvance();
        m_stBase           = new StructBase();
        m_stRover          = new StructRover();
        m_stNmea           = new StructNmea();
	}
}
