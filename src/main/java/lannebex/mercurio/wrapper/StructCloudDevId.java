/*
 * Describes a device with a numeric id, a physical id string, a name and a color value. It has a
 * default constructor and a field-by-field copy constructor.
 */
package lannebex.mercurio.wrapper;

public class StructCloudDevId
{
    public int    m_iDevId;
    public String m_sPhysDevId;
    public String m_sName;
    public short  m_iColor;

    /////
    public StructCloudDevId()
    {
        // Name and physical id start empty rather than null, while m_iDevId and m_iColor stay
        // zero.
        m_sPhysDevId = "";
        m_sName      = "";
    }

    //////////////////////////////////////////////////  CopyCloudDevId  //////////////
    public StructCloudDevId(StructCloudDevId stDevId)
    {
        m_iDevId     = stDevId.m_iDevId;
        m_sPhysDevId = stDevId.m_sPhysDevId;
        m_sName      = stDevId.m_sName;
        m_iColor     = stDevId.m_iColor;
    }
}
