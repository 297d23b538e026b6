package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

/**
 * Timer task that triggers the native periodic commit unless shouldSkip says to skip.
 */
class PeriodCommitTask extends ServiceTimerTask
{
	public PeriodCommitTask(JHttpConnService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		//se lo schermo è spento non faccio nulla
		if(shouldSkip()) return;

		NativeLibGmw2dtgn.CCloudManager_OnTimerPeriodCommit();
	}
}
