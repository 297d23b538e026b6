/*
 * Uncaught-exception handler: it logs the throwing method of the top stack frame and the
 * exception, restarts the app at its splash activity in a new task with CLEAR_TOP, then kills the
 * current process.
 */
package lannebex.mercurio.basesupport;

import android.content.Intent;
import android.util.Log;

import lannebex.mercurio.main.JDlgSplashscreen;

/**
 * Handler delle eccezioni non catturate
 */
public class JMercurioExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * The application context is used to start the activity because no activity is available here;
     * that is why FLAG_ACTIVITY_NEW_TASK is set below.
     */
    private BaseApplication m_rApp = null;

    //-------------------------------------------------------------------------------------------
    public JMercurioExceptionHandler(BaseApplication a_rApp) 
    {
    	m_rApp = a_rApp;
    }

    //-------------------------------------------------------------------------------------------
    @Override
    public void uncaughtException(Thread thread, Throwable ex) 
    {
    	Log.d("MERCURIO-EXCEPTION", ex.getStackTrace()[0].getMethodName()+" -- "+ex.toString());

    	// riavvio la prima activity dell'applicazione
    	Intent rIntent = new Intent(m_rApp, JDlgSplashscreen.class);
    	rIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	m_rApp.startActivity(rIntent);
    	// The restart intent has already been sent, and the process then ends itself instead of
    	// returning to the thread that crashed.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
}
