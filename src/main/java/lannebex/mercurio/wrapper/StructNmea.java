/*
 * Holds two NMEA options: the VTG flag, which starts on, and a DGPS message type, which starts at
 * 0.
 */
package lannebex.mercurio.wrapper;

public class StructNmea
{
	public boolean m_bActiveVTG;
	public int m_nTypeMsgDgps;

	///////////////////////////////////////////////////
	public StructNmea()
	{
        m_bActiveVTG    = true;
        m_nTypeMsgDgps  = 0;
	}
}
