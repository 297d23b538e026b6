/*
 * Sets FLAG_NO_CLEAR on the wrapped notification in place, so the caller's Notification object
 * itself is changed before it is ever shown.
 */
package lannebex.mercurio.basesupport.updater;

import android.app.Notification;

/**
 * The notification shown while the update package downloads; it cannot be swiped away.
 */
public class DownloadNotification extends UpdateNotification {
    public DownloadNotification(Notification notification) {
        super(notification);
        notification.flags |= Notification.FLAG_NO_CLEAR;
    }
}
