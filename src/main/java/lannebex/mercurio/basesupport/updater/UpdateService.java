/*
 * Locally bound service: onBind returns a LocalBinder whose getService hands same-process callers
 * this instance and, through it, its single registry. The registry keeps a synchronized list of
 * weak references to screens, so registered activities can still be garbage-collected.
 */
package lannebex.mercurio.basesupport.updater;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound by the screens that configure the updater, which register themselves in its registry by
 * weak reference, so the service keeps none of them alive.
 */
public class UpdateService extends Service {
    private final ActivityRegistry registry = new ActivityRegistry();

    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    public static class ActivityRegistry {
        private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

        public synchronized void register(WeakReference<Activity> activity) {
            // WeakReference compares by identity, so only the same reference object counts as a
            // duplicate; a new reference to the same activity is added again.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }

        public synchronized void unregister(WeakReference<Activity> activity) {
            // Removal also matches by reference object, so callers must pass the reference they
            // registered.
            activities.remove(activity);
        }
    }

    public ActivityRegistry getActivityRegistry() {
        return registry;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them lead to the same service.
        return new LocalBinder();
    }
}
