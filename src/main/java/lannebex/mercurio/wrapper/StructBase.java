/*
 * Holds an RTK output port and an antenna, both created fresh for each instance.
 */
package lannebex.mercurio.wrapper;

public class StructBase {


	public StructPortParams m_stRTKOutPort;
	public StructAntenna m_stAntenna;

	public StructBase() {
		m_stRTKOutPort = new StructPortParams();
		m_stAntenna = new StructAntenna();
	}

}
