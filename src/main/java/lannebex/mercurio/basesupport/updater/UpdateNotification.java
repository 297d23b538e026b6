/*
 * Holds one Notification and posts or withdraws it through the system NotificationManager under an
 * id chosen by the caller; posting again under the same id replaces the earlier one.
 */
package lannebex.mercurio.basesupport.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * A notification the updater posts at one step of an update (available, downloading, install).
 */
public abstract class UpdateNotification {
    /**
     * Protected access also opens it to this package, letting the handlers set its tap intent
     * before showing it.
     */
    protected final Notification notification;

    protected UpdateNotification(Notification notification) {
        this.notification = notification;
    }

    public void show(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
