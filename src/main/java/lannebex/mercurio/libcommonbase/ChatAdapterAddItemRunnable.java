package lannebex.mercurio.libcommonbase;

import lannebex.mercurio.basesupport.ListAdapterChat;
import lannebex.mercurio.wrapper.StructChatMsg;

/**
 * Adds a chat message to the chat adapter; meant to be posted to the UI thread.
 */

class ChatAdapterAddItemRunnable implements Runnable {
    /**
     * The adapter, time and flag are fixed when the runnable is built, but the message is read
     * only in run, so its status is taken at that moment.
     */
    private ListAdapterChat m_rChatAdapter;
    private StructChatMsg m_rMsg;
    private String m_sTime;
    private boolean m_bMine;

    ChatAdapterAddItemRunnable(ListAdapterChat a_rChatAdapter, StructChatMsg a_rMsg, String a_sTime, boolean a_bMine) {
        m_rChatAdapter = a_rChatAdapter;
        m_rMsg = a_rMsg;
        m_sTime = a_sTime;
        m_bMine = a_bMine;
    }

    @Override
    public void run() {
        // a status of 4 or higher marks the message as read
        boolean l_bRead = (m_rMsg.m_iStatus >= 4) ? true : false;
        this.m_rChatAdapter.addItem(m_rMsg.m_iMsgId, m_rMsg.m_sText, m_sTime, m_bMine, l_bRead);
    }
}
