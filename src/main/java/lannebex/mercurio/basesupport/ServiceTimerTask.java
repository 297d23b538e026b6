package lannebex.mercurio.basesupport;

import android.content.Context;
import android.os.PowerManager;

import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.TimerTask;

/**
 * Base for timer tasks. Subclasses must set service before scheduling, otherwise every run is
 * skipped.
 */
abstract class ServiceTimerTask extends TimerTask
{
	protected JHttpConnService service;

	protected boolean shouldSkip()
	{
		if(this.service == null) return true;

		//se lo schermo è spento non faccio nulla
		PowerManager pm = (PowerManager) this.service.getSystemService(Context.POWER_SERVICE);
		if(!pm.isScreenOn()) return true;

		//se non c'è un progetto non faccio nulla
		long hcloudproject = NativeLibGmw8flce.GetCloudProject();
		// A zero handle means no cloud project is open.
		if(hcloudproject == 0) return true;
		
		return false;
	}
}
