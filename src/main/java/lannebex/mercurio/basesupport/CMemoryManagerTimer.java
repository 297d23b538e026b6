/*
 * Periodically tells native code how much memory it may use, and skips the report while the screen
 * is off. It declares its own m_rParent of the memory service type, which hides the inherited
 * field. It also overrides IsBlocked to check only the screen.
 */
package lannebex.mercurio.basesupport;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

class CMemoryManagerTimer extends CHttpTimer {
	
	protected JMemoryManagerService m_rParent;
	/**
	 * Reused on every run so that getMemoryInfo refills the same object each tick.
	 */
	private ActivityManager.MemoryInfo m_memInfo;
	
	@Override
	protected boolean IsBlocked() {
		
		boolean bRet = true;

		if(m_rParent != null) {
			PowerManager rPowermanager = (PowerManager) m_rParent.getSystemService(Context.POWER_SERVICE);
			if(rPowermanager.isScreenOn()){
				
				bRet = false;
			}
		}

		return bRet;
	}	
	
	public CMemoryManagerTimer(JMemoryManagerService a_rParent) {

		m_rParent = a_rParent;
		m_memInfo = new ActivityManager.MemoryInfo();
	}	
	
	@SuppressWarnings("deprecation")
	public void run() {

		if(!IsBlocked()) {
			ActivityManager actManager = (ActivityManager) m_rParent.getSystemService(Context.ACTIVITY_SERVICE);
			actManager.getMemoryInfo(m_memInfo);
			
			// Example: 3 GB available minus a 0.5 GB threshold leaves 2.5 GB; being over 1 GB,
			// this is cut to 75%, about 1.875 GB.
			long iMemAvailable = m_memInfo.availMem - m_memInfo.threshold;
			//Se piu' di 1 GB usa solo il 75%
			if(iMemAvailable > 1024L * 1024L * 1024L)
				iMemAvailable = (75 * iMemAvailable) / 100;
			
			// The second argument is true when the system is not reporting low memory.
			NativeLibGdk0lang.SetAvailableMem(iMemAvailable, !m_memInfo.lowMemory);
		}
	}
}
