/*
 * Uncaught-exception handler that logs the top stack frame's method name with the exception text,
 * starts the splash screen with CLEAR_TOP and NEW_TASK, then kills the current process.
 */
package lannebex.mercurio.basesupport;

import android.content.Intent;
import android.util.Log;

import lannebex.mercurio.main.JDlgSplashscreen;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private BaseApplication app;


	public CrashHandler(BaseApplication app) {
		super();
		this.app = app;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		
		StackTraceElement[] stackTrace = ex.getStackTrace();
		String className = stackTrace[0].getMethodName();

		String sLog = className + " -- " + ex.toString();
		Log.d("MERCURIO-EXCEPTION", sLog);


		Intent intent = new Intent(app, JDlgSplashscreen.class);
		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
		
		android.os.Process.killProcess(android.os.Process.myPid());

	}
}
