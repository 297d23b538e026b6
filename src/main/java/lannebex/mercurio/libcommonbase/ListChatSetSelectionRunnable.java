/*
 * Runnable that defers moving a ListView's selection to a stored position until something executes
 * it.
 */
package lannebex.mercurio.libcommonbase;

import android.widget.ListView;

class ListChatSetSelectionRunnable implements Runnable 
{
    private ListView m_rListChat;
    private int m_iPos;
    
    ListChatSetSelectionRunnable(ListView a_rListChat, int a_iPos) 
    {
        m_rListChat = a_rListChat ;
        m_iPos = a_iPos ;
    }
    
    public void run() 
    {
    	m_rListChat.setSelection (m_iPos);
    }
} // end ListChatSetSelectionRunnable
