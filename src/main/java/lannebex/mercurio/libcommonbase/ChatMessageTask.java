/*
 * Carries one chat message with its extra text and notify flag, so that run() can hand them to the
 * adapter in a single addItem call.
 */
package lannebex.mercurio.libcommonbase;

import lannebex.mercurio.basesupport.ItemListAdapter;
import lannebex.mercurio.wrapper.StructChatMsg;

/**
 * forwards a single chat message to the receiving adapter
 */
class ChatMessageTask implements Runnable {
	private ItemListAdapter receiver;
	private StructChatMsg msg;
	private String text;
	private boolean notify;
	
	ChatMessageTask(ItemListAdapter logger, StructChatMsg msg, String text, boolean notify) {
		this.receiver=logger;
		this.msg=msg;
		this.text=text;
		this.notify=notify;
	}
	
	@Override
	public void run() {
		// Any status of 4 or above marks the message as the last of its group.
		boolean finish_group_msg=false;
		if (msg.m_iStatus>=4)			
			finish_group_msg=true;
		receiver.addItem(msg.m_iMsgId, msg.m_sText, text, notify, finish_group_msg);
	}
}
