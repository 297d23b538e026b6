/*
 * Holds post-processing limits: whether to apply them, a minimum satellite count, a memory
 * minimum, a maximum PDOP and a sound type. The constructor presets 5 satellites, 100000 and 5.0.
 */
package lannebex.mercurio.wrapper;

////////////////////// Parametri di POST PROCESSING //////////////////////////
public class StructPostProc
{
	public boolean  m_bUseLimitPP;   
	public int      m_nMinNSat;   
	public int      m_nRicMinMemory;
	public double  m_dMaxPDOP;
	public int 	m_nTipoSound;

	////////////////
	public StructPostProc()
	{
        m_bUseLimitPP                   = true;
        m_nMinNSat                      = 5;
        m_nRicMinMemory                 = 100000;
        m_dMaxPDOP                      = 5.0;
        m_nTipoSound                    = 0;
	}
}
