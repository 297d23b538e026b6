/*
 * Base timer task for periodic cloud jobs; subclasses set m_rParent and run their work only when
 * IsBlocked returns false.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.os.PowerManager;

import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.TimerTask;

abstract class CHttpTimer extends TimerTask {	

	protected JHttpConnService m_rParent;
	
	protected boolean IsBlocked() {

		// Blocked by default, so work runs only with a parent set, the screen on and a nonzero
		// cloud project handle.
		boolean bRet = true;
		
		if(m_rParent != null) {
			
			PowerManager rPowermanager = (PowerManager)m_rParent.getSystemService(Context.POWER_SERVICE);
			if(rPowermanager.isScreenOn() && NativeLibGmw8flce.GetCloudProject() != 0){
				bRet = false;
			}
		}
		
		return bRet;
	}
}
