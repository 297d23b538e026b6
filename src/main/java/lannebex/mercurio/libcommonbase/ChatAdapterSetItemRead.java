/*
 * Captures a chat adapter, an item and a read flag at construction, so that a later run() sets
 * that item's read state on the adapter.
 */
package lannebex.mercurio.libcommonbase;

import lannebex.mercurio.basesupport.ListAdapterChat;

class ChatAdapterSetItemRead implements Runnable {
    private ListAdapterChat m_rChatAdapter;
    private int m_iItem;
    private boolean m_bRead;
    ChatAdapterSetItemRead(ListAdapterChat a_rChatAdapter, int a_iItem, boolean a_bRead) {
        m_rChatAdapter = a_rChatAdapter;
        m_iItem = a_iItem;
        m_bRead = a_bRead;
    }

    @Override
    public void run () {
        // The item value is passed through unchecked, so ListAdapterChat decides how it is matched
        // and what happens when nothing matches.
        this.m_rChatAdapter.setItemRead(this.m_iItem, this.m_bRead);
    }
}
