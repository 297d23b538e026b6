/*
 * Timer task that triggers the native auto-commit step only while the inherited IsBlocked gate is
 * open.
 */
package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

class CAutoCommitTimer extends CHttpTimer {

	public CAutoCommitTimer(JHttpConnService a_rParent) {
		
		m_rParent = a_rParent;
	}
	
	public void run() {

		if(!IsBlocked()){
			
			//Call Native implementation
			NativeLibGmw2dtgn.CCloudManager_OnTimerAutoCommit();
		}
	}

}
