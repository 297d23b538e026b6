package lannebex.mercurio.basesupport.updater;

import android.app.Notification;

/**
 * A notification that only informs: an update is available, or ready to install.
 */
public class InfoNotification extends UpdateNotification {
    public InfoNotification(Notification notification) {
        super(notification);
    }
}
