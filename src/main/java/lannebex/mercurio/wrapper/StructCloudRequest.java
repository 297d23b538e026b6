/*
 * Bundles one request with its parameter packet, response, password, result status, manual flag
 * and two numeric fields. It has a default constructor and a copy constructor that copies all
 * eight fields.
 */
package lannebex.mercurio.wrapper;

public class StructCloudRequest
{
    public int    m_eRequest;
    public String m_sParamPacket;
    public String m_sResponse;
    public String m_sPassword;
    public int    m_eResStatus;
    public int    m_hSyncEvent;
    public boolean m_bManual;
    public long   m_pCloudPrj;

    public StructCloudRequest()
    {
        // Defaults are zero numbers, false and empty strings, so no String field starts null.
        m_eRequest      = 0;
        m_sParamPacket  = "";
        m_sResponse     = "";
        m_sPassword     = "";
        m_eResStatus    = 0;
        m_hSyncEvent    = 0;
        m_bManual       = false;
        m_pCloudPrj     = 0;
    }

    //////////////////////////////////////////////////  CopyCloudRequest  //////////////
    public StructCloudRequest(final StructCloudRequest stCloudReq)
    {
        m_eRequest     = stCloudReq.m_eRequest;
        m_sParamPacket = stCloudReq.m_sParamPacket;
        m_sResponse    = stCloudReq.m_sResponse;
        m_sPassword    = stCloudReq.m_sPassword;
        m_eResStatus   = stCloudReq.m_eResStatus;
        m_hSyncEvent   = stCloudReq.m_hSyncEvent;
        m_bManual      = stCloudReq.m_bManual;
        m_pCloudPrj    = stCloudReq.m_pCloudPrj;
    }
}
