/*
 * Groups rover settings into RTK, post-processing and antenna parts. The constructor creates a new
 * instance of each, so no rover shares nested settings with another.
 */
package lannebex.mercurio.wrapper;

///////////////////////////////////////////////////////////////////////
public class StructRover
{
	/////////////////////////// Parametri ROVER RTK/////////////////
	public StructRoverRtk m_stRoverRTK;

	/////////////// Parametri di POST PROCESSING /////////////
	public StructPostProc m_stRoverPP;

	public StructAntenna m_stAntenna;

	///////////////////////////////////////////////////
	public StructRover()
	{
        m_stRoverRTK = new StructRoverRtk();
        m_stRoverPP  = new StructPostProc();
        m_stAntenna  = new StructAntenna();
	}
}
