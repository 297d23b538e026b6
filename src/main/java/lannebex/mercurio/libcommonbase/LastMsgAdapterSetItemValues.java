/*
 * Runnable that carries one row update for a ListAdapterLastMsg and applies it when run, so the
 * setItemValues call can be handed to whatever executes Runnables instead of being made directly.
 */
package lannebex.mercurio.libcommonbase;

import lannebex.mercurio.basesupport.ListAdapterLastMsg;

/**
 * Classe di supporto per cambio impostazione contenuto
 */
class LastMsgAdapterSetItemValues implements Runnable {
    private ListAdapterLastMsg m_rLastMsgAdapter ;
    private int m_iDevIndex ;
    private String m_sText ;
    private int m_iNumNewMsgs ;
    private String m_sTime ;

    /**
     * Values are stored as given and passed unchanged to setItemValues.
     */
    LastMsgAdapterSetItemValues (ListAdapterLastMsg a_rLastMsgAdapter, int a_iDevIndex, String a_sText, int a_iNumNewMsgs, String a_sTime) {
        m_rLastMsgAdapter = a_rLastMsgAdapter ;
        m_iDevIndex = a_iDevIndex ;
        m_sText = a_sText ;
        m_iNumNewMsgs = a_iNumNewMsgs ;
        m_sTime = a_sTime ;
    } // end LastMsgAdapterSetItemValues ctor
 
    public void run() {
        m_rLastMsgAdapter.setItemValues (m_iDevIndex, m_sText, m_iNumNewMsgs, m_sTime) ;
    } // end run
} // end LastMsgAdapterSetItemValues
