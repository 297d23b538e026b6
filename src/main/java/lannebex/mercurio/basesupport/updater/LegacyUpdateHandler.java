/*
 * Blocks the calling thread while it streams the package from the URL into update.apk in the
 * external cache folder, showing the download notification meanwhile. offerInstall, shared with
 * HoneycombUpdateHandler, points the install notification's tap at an installer intent for the
 * file and posts it.
 */
package lannebex.mercurio.basesupport.updater;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the package itself into the app's cache folder; tapping the install notification
 * opens the installer on it.
 */
public class LegacyUpdateHandler implements UpdateHandler {
    /**
     * Updater posts the available notification under 1, so the three notifications never replace
     * one another.
     */
    static final int DOWNLOAD_ID = 2;
    static final int INSTALL_ID = 3;

    @Override
    public void update(Context context, String apkUrl, UpdateNotification download, UpdateNotification install) throws Exception {
        // The same file name is overwritten on every update.
        File apk = new File(context.getExternalCacheDir(), "update.apk");
        download.show(context, DOWNLOAD_ID);
        try {
            InputStream in = new URL(apkUrl).openStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            download.cancel(context, DOWNLOAD_ID);
        }
        offerInstall(context, Uri.fromFile(apk), install);
    }

    void offerInstall(Context context, Uri apk, UpdateNotification install) {
        // FLAG_ACTIVITY_NEW_TASK is set because the activity starts from a notification, outside
        // any task.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sets the tap action on the shared install notification before posting it.
        install.notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        install.show(context, INSTALL_ID);
    }
}
