/*
 * Axis-aligned rectangle test with inclusive edges: (4, 4, 270, 270) contains both (4, 4) and
 * (270, 270).
 */
package lannebex.mercurio.topmeasure;

class JCrossRect
{
    private int
            m_iLeft,
            m_iTop,
            m_iRight,
            m_iBottom;

    public JCrossRect(int a_iLeft, int a_iTop, int a_iRight, int a_iBottom)
    {
        m_iLeft = a_iLeft;
        m_iTop = a_iTop;
        m_iRight = a_iRight;
        m_iBottom = a_iBottom;
    }

    public boolean IsInside(int x, int y)
    {
        return(x >= m_iLeft && x <= m_iRight && y >= m_iTop && y <= m_iBottom);
    }
}
