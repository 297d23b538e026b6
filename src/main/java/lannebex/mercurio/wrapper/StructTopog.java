package lannebex.mercurio.wrapper;

/**
 * Preferences for the internal total station, plus its motor settings in m_stMotor.
 */
public class StructTopog
{
	////////////////////////////////////////////////////////////////////////////////////
	/////////////////////  Preferences for the Initialisation of the INTERNAL Total Station	////////////////////
	public int    	 m_nMark;
	public int     	 m_nModel;
	public int     	 m_nTypeConn;
	public int     	 m_nPort;           //Piu non e significant, serve il Bluetooth int.
	public int     	 m_nBaudRate;
	public int     	 m_nBitStop;
	public int     	 m_nByteSize;
	public String 	 m_sBtName;
	public short     m_usBtAddrN;
	public int       m_uiBtAddrS;
	public char      m_nParity;
	public int       m_nRadioChann;
	public int       m_iTpEnterBtn;
	public int       m_iTpFireBtn;
	public int       m_iTpAggNewAng;
    ///////////////////////////  Limit BUBBLE-ELC ////////////////
	public int       m_nElcUseType;         // Uno tra: -> NO_ELC, DUALAXIS, MONOAXIS
	public double    m_dElcBubbleLimit;     // Bubble limit for ELC analys in radians. 20' = 0.005815524 radiant
	///////////////////////////  Parametri MOTORS //////////////
    public StructMotor m_stMotor;
 
	///////////////////////////////////////////////////
	public StructTopog()
	{
		m_nMark        = 101000;  // ePentaxS10B_RK;
		m_nModel       = 101008;  // ePentaxS10B_RK;
		m_nTypeConn    = 0;     //Tipo connection-> 0: Seriale, 1: Bluetooth
		m_nPort        = 10;
		// The serial default is 1200 baud, 7 data bits, even parity and 1 stop bit (7E1), unlike
		// the 8N1 used in StructPortParams.
		m_nBaudRate    = 1200;
		m_nBitStop     = 1;
		m_nByteSize    = 7;
		m_sBtName      = "";
		m_usBtAddrN    = 0;
		m_uiBtAddrS    = 0;
		m_nParity      = 'E';
		m_nRadioChann  = 1;
		m_iTpEnterBtn  = 0; ////> off
		m_iTpFireBtn   = 0; ////> off
		m_iTpAggNewAng = 0; ////> off
		m_nElcUseType    = 0;               /* NO_ELC */
		// This 2-degree limit (pi/90 rad) is a copy of the StructRoverRtk default, not a shared
		// value.
		m_dElcBubbleLimit = 0.034906585039886556;
		// Always created, so m_stMotor is never null after construction.
		m_stMotor = new StructMotor();
	}
}
