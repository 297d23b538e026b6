/*
 * Stand-in for the support library's notification helper under the shrunk name the code calls
 * (android.support.v4.a.u, builder d). Not served under this name: each call hands on to the
 * served android.support.v4.app.NotificationCompat.Builder, which does the work.
 */
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class u {
    public static class d {
        private final NotificationCompat.Builder builder;

        public d(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        /** The content intent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** The small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** The time shown. */
        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Whether the notification is ongoing. */
        public d a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** The title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** The text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Notification a() {
            return builder.getNotification();
        }
    }
}
