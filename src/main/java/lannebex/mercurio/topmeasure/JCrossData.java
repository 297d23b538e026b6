/*
 * Fixed hit-test layout for a 276×276 cross control, made of one outer border, a centre square,
 * four arrow bodies and four arrow heads. Each zone is a JCrossRect, and callers ask which zone
 * holds a touch point. Edges are inclusive, so zones can share a line: (137, 32) is inside both
 * the north head (y 4..32) and the north body (y 32..122). Gaps also exist: (123, 137) sits
 * between the west body (x to 122) and the centre (x from 124), so only the outer border contains
 * it. Every zone lies within the outer border, so that check alone never identifies a zone.
 */
package lannebex.mercurio.topmeasure;

class JCrossData
{
    /**
     * These default dimensions leave a 4-unit margin around the outer border at 4..270.
     */
    private int
            m_iWidth = 276,
            m_iHeight = 276;

    private JCrossRect
            m_rExtBorder,
            m_rCenterZone,
            m_rArrowBodyNord,
            m_rArrowBodyEst,
            m_rArrowBodySud,
            m_rArrowBodyOvest,
            m_rArrowHeadNord,
            m_rArrowHeadEst,
            m_rArrowHeadSud,
            m_rArrowHeadOvest;


    public JCrossData()
    {
        m_rExtBorder = new JCrossRect(4, 4, 270, 270);
        // The centre square spans 124..150 on both axes. The bodies stop 2 units short of it, at
        // 122 and 152, and reach the heads at 32 and 242.
        m_rCenterZone = new JCrossRect(124, 124, 150, 150);
        m_rArrowBodyNord = new JCrossRect(124, 32, 150, 122);
        m_rArrowBodyEst = new JCrossRect(152, 124, 242, 150);
        m_rArrowBodySud = new JCrossRect(124, 152, 150, 242);
        m_rArrowBodyOvest = new JCrossRect(32, 124, 122, 150);
        // Each head is 54 units wide (110..164), centred on the 26-unit-wide body, and 28 units
        // deep against the border edge.
        m_rArrowHeadNord = new JCrossRect(110, 4, 164, 32);
        m_rArrowHeadEst = new JCrossRect(242, 110, 270, 164);
        m_rArrowHeadSud = new JCrossRect(110, 242, 164, 270);
        m_rArrowHeadOvest = new JCrossRect(4, 110, 32, 164);
    }

    public int GetWidth()
    {
        return(m_iWidth);
    }

    public int GetHeight()
    {
        return(m_iHeight);
    }

    public boolean IsInsideExtBorder(int x, int y)
    {
        return(m_rExtBorder.IsInside(x, y));
    }

    public boolean IsInsideCenterZone(int x, int y)
    {
        return(m_rCenterZone.IsInside(x, y));
    }

    public boolean IsInsideArrowBodyNord(int x, int y)
    {
        return(m_rArrowBodyNord.IsInside(x, y));
    }

    public boolean IsInsideArrowBodyEst(int x, int y)
    {
        return( m_rArrowBodyEst.IsInside(x, y));
    }

    public boolean IsInsideArrowBodySud(int x, int y)
    {
        return(m_rArrowBodySud.IsInside(x, y));
    }

    public boolean IsInsideArrowBodyOvest(int x, int y)
    {
        return(m_rArrowBodyOvest.IsInside(x, y));
    }

    public boolean IsInsideArrowHeadNord(int x, int y)
    {
        return(m_rArrowHeadNord.IsInside(x, y));
    }

    public boolean IsInsideArrowHeadEst(int x, int y)
    {
        return(m_rArrowHeadEst.IsInside(x, y));
    }

    public boolean IsInsideArrowHeadSud(int x, int y)
    {
        return(m_rArrowHeadSud.IsInside(x, y));
    }

    public boolean IsInsideArrowHeadOvest(int x, int y)
    {
        return(m_rArrowHeadOvest.IsInside(x, y));
    }
}
