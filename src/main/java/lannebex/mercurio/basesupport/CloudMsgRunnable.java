/*
 * Runnable that shows a long toast with a fixed message when run; it holds the context and text so
 * the toast can be posted and shown later.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;

class CloudMsgRunnable implements Runnable {

	private Context m_rContext;
	private String m_sMessage;
	
	CloudMsgRunnable(Context a_rContext, String a_sMessage) {
		
		m_rContext = a_rContext;
		m_sMessage = a_sMessage;
	}
	
	@Override
	public void run() {
		
		Toast toast = GToast.makeText(m_rContext, m_sMessage, Toast.LENGTH_LONG);
        toast.show();
	}

}
