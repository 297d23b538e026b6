/*
 * Bound service that owns the cloud HTTP worker thread and the periodic commit and status timers.
 * The first bind registers the instance with native code and hands the returned accessor to the
 * native cloud manager. The owner then calls start to create the worker, addRequest to queue work,
 * and the timer methods to schedule tasks. Destroying the service removes the foreground
 * notification, cancels all timers and shuts the worker down. ObserverHandler keeps weak
 * references to activities that want updates.
 */
package lannebex.mercurio.basesupport;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public class JHttpConnService extends Service {

    private final IBinder binder = new LocalBinder();
    private boolean notificationShown = false;
    private Handler handler = new ObserverHandler();
    /**
     * 0 means not yet registered with native code. It is set once and never reset in this class.
     */
    private long nativeAccessor = 0;
    /**
     * Null until start is called. While it is null, setParams, addRequest and pauseMainThread do
     * nothing, and isRequestInProcess reports false.
     */
    private CloudConnection httpThread = null;

    // timers and tasks
    private Timer statusTimer = null;
    private Timer periodCommitTimer = null;
    private Timer autoCommitTimer = null;
    private AutoCommitTask autoCommitTask = null;
    private PeriodCommitTask periodCommitTask = null;
    private StatusReportTask statusTask = null;

    public class LocalBinder extends Binder {
        public JHttpConnService getService() {
            return JHttpConnService.this;
        }
    }

    public ObserverHandler getHandler() {
        return (ObserverHandler) handler;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ServiziMercurio", "[HTTPService] onStartCommand");
        // START_NOT_STICKY means the system does not recreate the service by itself after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("ServiziMercurio", "[HTTPService] onTaskRemoved");
        ((BaseApplication) getApplication()).destroyServices();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Registration happens only on the first bind of this instance. Later binds reuse the same
        // accessor.
        if (nativeAccessor == 0) {
            nativeAccessor = RegMySelf(hashCode());
            NativeLibGmw2dtgn.CCloudManager_SetJavaHttpConnServiceAccessor(nativeAccessor);
            ((BaseApplication) getApplication()).setSessionActive(true);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d("ServiziMercurio", "[HTTPService] onDestroy");
        hideNotification();
        stop();
    }

    public void showNotification() {
        Log.d("ServiziMercurio", "[HTTPService] startServiceNotification");
        // The flag makes repeated calls harmless, and hideNotification resets it.
        if (!notificationShown) {
            notificationShown = true;

            String title = getResources().getString(R.string.CloudNoteTitle);
            String message = getResources().getString(R.string.CloudNoteState);

            Notification notification = new android.support.v4.app.NotificationCompat.Builder(this)
                            .setContentIntent(null)
                            .setSmallIcon(R.drawable.lbs_stat_notify_cloud)
                            .setWhen(System.currentTimeMillis())
                            .setOngoing(false)
                            .setContentTitle(title)
                            .setContentText(message)
                            .getNotification();

            // Promotes the service to the foreground under a fixed notification id.
            startForeground(1337, notification);
        }
    }

    public void hideNotification() {
        Log.d("ServiziMercurio", "[HTTPService] stopServiceNotification");
        if (notificationShown) {
            notificationShown = false;
            stopForeground(true);
        }
    }

    public void setParams(String url, int port, int timeout, String username) {
        if (httpThread != null) {
            httpThread.configure(url, port, timeout, username);
        }
    }

    /**
     * Does nothing if a worker already exists. Use setParams to change the settings of a running
     * one.
     */
    public void start(String url, int port, int timeout, String username) {
        if (httpThread != null) {
            return;
        }

        httpThread = new CloudConnection(url, port, timeout, username);
        httpThread.start();
    }

    /**
     * Timers are cancelled before the worker shuts down. Setting the worker to null lets start
     * create a fresh one afterwards.
     */
    private void stop() {
        Log.d("ServiziMercurio", "[HTTPService] stop");
        stopAutoCommitTimer();
        stopPeriodCommitTimer();
        stopStatusTimer();
        if (httpThread == null) {
            return;
        }
        httpThread.shutdown();
        httpThread = null;
    }

    public boolean isRequestInProcess() {
        if (httpThread == null) {
            return false;
        }
        return httpThread.isBusy();
    }

    /**
     * Requests sent before start are dropped without notice.
     */
    public void addRequest(int type, String project, String postData, int timeout, boolean updateStatus, boolean pauseUserInterface, long reqId) {
        if (httpThread != null) {
            CloudConnection.CloudRequest cloudRequest = new CloudConnection.CloudRequest(type, project, postData, timeout, updateStatus, pauseUserInterface, reqId);
            httpThread.enqueue(cloudRequest);
        }
    }

    public void pauseMainThread() {
        if (httpThread != null) {
            httpThread.awaitResponse();
        }
    }

    // TimerTasks

    public void startAutoCommitTimer(int timeout) {
        // Any earlier timer is cancelled first, so only one of each kind runs. The first run
        // happens after timeout milliseconds, then repeats every timeout milliseconds.
        stopAutoCommitTimer();
        autoCommitTimer = new Timer();
        autoCommitTask = new AutoCommitTask(this);
        autoCommitTimer.schedule(autoCommitTask, timeout, timeout);
    }

    public void startPeriodCommitTimer(int timeout) {
        stopPeriodCommitTimer();
        periodCommitTimer = new Timer();
        periodCommitTask = new PeriodCommitTask(this);
        periodCommitTimer.schedule(periodCommitTask, timeout, timeout);
    }

    public void startStatusTimer(int timeout) {
        stopStatusTimer();
        statusTimer = new Timer();
        statusTask = new StatusReportTask(this);
        statusTimer.schedule(statusTask, timeout, timeout);
    }

    public void stopAutoCommitTimer() {
        // Cancelling the task and the timer ends the timer thread. Calling the method with
        // nothing started is a no-op.
        if (autoCommitTask != null) {
            autoCommitTask.cancel();
        }
        if (autoCommitTimer != null) {
            autoCommitTimer.cancel();
        }
    }

    public void stopPeriodCommitTimer() {
        if (periodCommitTask != null) {
            periodCommitTask.cancel();
        }
        if (periodCommitTimer != null) {
            periodCommitTimer.cancel();
        }
    }

    public void stopStatusTimer() {
        if (statusTask != null) {
            statusTask.cancel();
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
    }


    //native library functions
    public native long RegMySelf(int oggetto);

    /**
     * Keeps weak references to observer activities so registering does not keep them alive.
     */
    public static class ObserverHandler extends Handler {
        private final ArrayList<WeakReference<CloudBaseActivity>> observers = new ArrayList<WeakReference<CloudBaseActivity>>();

        ObserverHandler() {
        }

        public void addObserver(WeakReference<CloudBaseActivity> ptr) {
            for (int i = 0; i < observers.size(); i++) {
                // Compares references by identity, so two different WeakReference objects wrapping
                // the same activity are both added. Callers should keep and reuse the same
                // reference.
                if (observers.get(i) == ptr) {
                    return;
                }
            }
            observers.add(ptr);
        }

        public void removeObserver(WeakReference<CloudBaseActivity> ptr) {
            // WeakReference does not override equals, so removal also needs the very reference
            // object that was added.
            observers.remove(ptr);
        }

    }
}
