package lannebex.mercurio.basesupport;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.PowerManager;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

/**
 * Reports free memory to the native library. Uses memService, not service, and skips only while
 * the screen is off.
 */
class MemoryMonitorTask extends ServiceTimerTask
{
	protected JMemoryManagerService memService;
	private MemoryInfo memInfo;

	@Override
	protected boolean shouldSkip()
	{
		if (this.memService == null) return true;

		//se lo schermo è spento non faccio nulla
		PowerManager pm = (PowerManager) this.memService.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) return true;

		return false;
	}

	public MemoryMonitorTask(JMemoryManagerService memService)
	{
		this.memService = memService;
		// Reused on every run.
		memInfo = new MemoryInfo();
	}

	@Override
	public void run()
	{
		//se lo schermo è spento non faccio nulla
		if(shouldSkip()) return;

		ActivityManager actManager = (ActivityManager) memService.getSystemService(Context.ACTIVITY_SERVICE);

		actManager.getMemoryInfo(memInfo);
		// Memory above the system low-memory threshold. This is negative when available memory is
		// below it.
		long availMem = memInfo.availMem - memInfo.threshold;

		// above the threshold only 75% of the available memory is reported
		final long safetyThresh = 1024*1024*1024; // 1Gb 
		// For example, 2 GiB above the threshold is reported as 1.5 GiB.
		if(availMem > safetyThresh)
			availMem = (availMem * 75) / 100;

		// The second argument is true when the system is not in a low-memory state.
		NativeLibGdk0lang.SetAvailableMem(availMem, !memInfo.lowMemory); 
	}
}
