/*
 * Holds one chat message: its id, sender and receiver ids, text, time string and a status code.
 * Two constructors build it, either from separate values or by copying every field of another
 * message.
 */
package lannebex.mercurio.wrapper;

public class StructChatMsg
{
    public long m_iMsgId;
    public int  m_iSenderId;
    public int  m_iReceiverId;
    public String m_sText;
    public String m_sTime;
    public int  m_iStatus;

    /**
     * Status codes run from 0 to 9: NEW comes first, then DOWNLOADED, READ and NOTIFIED, each
     * followed by a _WAIT and a _DONE step. Nothing here limits m_iStatus to these values.
     */
    static public final int CHATMSG_NEW             = 0;
    static public final int CHATMSG_DOWNLOADED      = 1;
    static public final int CHATMSG_DOWNLOADED_WAIT = 2;
    static public final int CHATMSG_DOWNLOADED_DONE = 3;
    static public final int CHATMSG_READ            = 4;
    static public final int CHATMSG_READ_WAIT       = 5;
    static public final int CHATMSG_READ_DONE       = 6;
    static public final int CHATMSG_NOTIFIED        = 7;
    static public final int CHATMSG_NOTIFIED_WAIT   = 8;
    static public final int CHATMSG_NOTIFIED_DONE   = 9;

    /**
     * Copies field by field, so the source must not be null. The copy shares the source's String
     * objects; because Strings are immutable, neither message can change the other's text.
     */
    public StructChatMsg(final StructChatMsg stChatMsg)
    {
        m_iMsgId      = stChatMsg.m_iMsgId;
        m_iSenderId   = stChatMsg.m_iSenderId;
        m_iReceiverId = stChatMsg.m_iReceiverId;
        m_sText       = stChatMsg.m_sText;
        m_sTime       = stChatMsg.m_sTime;
        m_iStatus     = stChatMsg.m_iStatus;
    }


    public StructChatMsg(long iMsgId, int iSenderId, int iReceiverId,
                         String sText, String sTime, int iStatus)
    {
        m_iMsgId      = iMsgId;
        m_iSenderId   = iSenderId;
        m_iReceiverId = iReceiverId;
        m_sText       = sText;
        m_sTime       = sTime;
        m_iStatus     = iStatus;
    }
}
/////////////////////////  StructChatMsg  /////////////////////////
