/*
 * Holds motor and measurement settings as public ints plus one boolean light flag. The constructor
 * sets fixed defaults, and nothing here checks ranges, so any value a caller writes is kept as it
 * is.
 */
package lannebex.mercurio.wrapper;

public class StructMotor
{
	public int m_nHorizScan;
	public int m_nVertScan;
	public int m_nWaitTime;
	public int m_nScanPattern;
	public int m_nTiltCorr;
	public int m_nEDM_Meas;
	public int m_nEDM_Track;
	public int m_nTrackSpeed;
	public boolean m_bTrackLight;
	public int m_nPrismUse;
	public int m_nAtrUse;
	public int m_nTpStRot;
	public int m_nModMisColl;
	public int m_nNuDecMis;

	///////////////////////////////////////////////////
	public StructMotor()
	{
        // Both scan sizes default to 20 and the wait time to 120; their units are not defined
        // here.
        m_nHorizScan      = 20;
        m_nVertScan       = 20;
        m_nWaitTime       = 120;
        m_nScanPattern    = 0;
        m_nTiltCorr       = 2;
        m_nEDM_Meas       = 2;
        m_nEDM_Track      = 3;
        m_nTrackSpeed     = 0;
        m_bTrackLight     = true;
        m_nPrismUse       = 0;
        m_nAtrUse         = 0;
        m_nTpStRot        = 0;
        m_nModMisColl     = 0;
        m_nNuDecMis       = 3;
	}
}
