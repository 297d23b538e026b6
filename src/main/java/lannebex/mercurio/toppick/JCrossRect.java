/*
 * Axis-aligned rectangle stored as left, top, right and bottom pixel edges and used as a point hit
 * test.
 */
package lannebex.mercurio.toppick;

class JCrossRect
{
	// Metadati del rettangolo
	private int	m_iLeft;
	private int	m_iTop;
	private int	m_iRight;
	private int	m_iBottom;

	public JCrossRect( int a_iLeft, int a_iTop, int a_iRight, int a_iBottom )
	{
		m_iLeft = a_iLeft;
		m_iTop = a_iTop;
		m_iRight = a_iRight;
		m_iBottom = a_iBottom;
	}

	public boolean IsInside( int a_iX, int a_iY )
	{
		// All four edges are inclusive, so a point on the border counts as inside.
		return (a_iX >= m_iLeft) && (a_iX <= m_iRight) && (a_iY >= m_iTop) && (a_iY <= m_iBottom);
	}
}
