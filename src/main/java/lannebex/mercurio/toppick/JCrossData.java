/*
 * Describes the fixed pixel layout of a 276 by 276 cross-shaped control: an outer border, a
 * central zone, and four arrows, each split into a body and a wider head. Every region is a
 * JCrossRect, and each IsInside method passes the point to one rectangle's hit test, so callers
 * check the regions one at a time.
 */
package lannebex.mercurio.toppick;

class JCrossData
{
	// Metadati della croce di pick
	private int		m_iWidth	= 276;
	/**
	 * The outer border runs from 4 to 270, which leaves a 4-pixel margin on the left and top and a
	 * 6-pixel margin on the right and bottom.
	 */
	private int		m_iHeight	= 276;

	// Perimetro esterno
	private JCrossRect	m_rExtBorder	= new JCrossRect( 4, 4, 270, 270 );

	// Pulsante centrale per invio punto
	private JCrossRect	m_rCenterZone	= new JCrossRect( 124, 124, 150, 150 );

	// Corpo delle frecce per spostamento cursore
	private JCrossRect	m_rArrowBodyNord	= new JCrossRect( 124, 32, 150, 122 );	// NORD
	private JCrossRect	m_rArrowBodyEst		= new JCrossRect( 152, 124, 242, 150 );	// EST
	private JCrossRect	m_rArrowBodySud		= new JCrossRect( 124, 152, 150, 242 );	// SUD
	private JCrossRect	m_rArrowBodyOvest	= new JCrossRect( 32, 124, 122, 150 );	// OVEST

	// Punta delle frecce per spostamento cursore
	private JCrossRect	m_rArrowHeadNord	= new JCrossRect( 110, 4, 164, 32 );	// NORD
	private JCrossRect	m_rArrowHeadEst		= new JCrossRect( 242, 110, 270, 164 );	// EST
	private JCrossRect	m_rArrowHeadSud		= new JCrossRect( 110, 242, 164, 270 );	// SUD
	private JCrossRect	m_rArrowHeadOvest	= new JCrossRect( 4, 110, 32, 164 );	// OVEST

	public JCrossData()
	{
	}

	public int GetWidth()
	{
		return m_iWidth;
	}

	public int GetHeight()
	{
		return m_iHeight;
	}

	public boolean IsInsideExtBorder( int a_iX, int a_iY )
	{
		return m_rExtBorder.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideCenterZone( int a_iX, int a_iY )
	{
		return m_rCenterZone.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowBodyNord( int a_iX, int a_iY )
	{
		return m_rArrowBodyNord.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowBodyEst( int a_iX, int a_iY )
	{
		return m_rArrowBodyEst.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowBodySud( int a_iX, int a_iY )
	{
		return m_rArrowBodySud.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowBodyOvest( int a_iX, int a_iY )
	{
		return m_rArrowBodyOvest.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowHeadNord( int a_iX, int a_iY )
	{
		return m_rArrowHeadNord.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowHeadEst( int a_iX, int a_iY )
	{
		return m_rArrowHeadEst.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowHeadSud( int a_iX, int a_iY )
	{
		return m_rArrowHeadSud.IsInside( a_iX, a_iY );
	}

	public boolean IsInsideArrowHeadOvest( int a_iX, int a_iY )
	{
		return m_rArrowHeadOvest.IsInside( a_iX, a_iY );
	}

}
