package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

/**
 * Timer task that triggers the native auto-commit whenever shouldSkip allows it.
 */
class AutoCommitTask extends ServiceTimerTask
{
	public AutoCommitTask(JHttpConnService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		//se lo schermo è spento non faccio nulla
		if(shouldSkip()) return;

		NativeLibGmw2dtgn.CCloudManager_OnTimerAutoCommit(); 
	}
}
