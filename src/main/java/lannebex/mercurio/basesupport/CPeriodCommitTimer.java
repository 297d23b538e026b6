/*
 * Timer task that triggers the native periodic-commit step only while the inherited IsBlocked gate
 * is open.
 */
package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

class CPeriodCommitTimer extends CHttpTimer {

	public CPeriodCommitTimer(JHttpConnService a_rParent) {

		m_rParent = a_rParent;
	}

	public void run() {

		if(!IsBlocked()) {			
			//Call Native implementation
			NativeLibGmw2dtgn.CCloudManager_OnTimerPeriodCommit();
		}
	}
}
