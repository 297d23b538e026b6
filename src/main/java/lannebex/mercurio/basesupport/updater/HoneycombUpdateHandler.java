/*
 * Enqueues the package URL with the system DownloadManager and returns at once, without blocking
 * the update thread. A one-off broadcast receiver waits for the completion broadcast carrying this
 * download's id, then reuses the inherited offerInstall to post the install notification.
 */
package lannebex.mercurio.basesupport.updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Hands the download to the system's DownloadManager (API 11 on), which shows its progress; the
 * install notification is posted when the manager reports the download complete.
 */
public class HoneycombUpdateHandler extends LegacyUpdateHandler {
    @Override
    public void update(final Context context, String apkUrl, UpdateNotification download, final UpdateNotification install) {
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id = dm.enqueue(new DownloadManager.Request(Uri.parse(apkUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE));
        // Completion broadcasts arrive for every download, so the receiver filters by id itself.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing extra reads as -1, which never matches this download's id.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistered after its own download, so the receiver lives for one update only.
                c.unregisterReceiver(this);
                Uri apk = dm.getUriForDownloadedFile(id);
                // A failed download has no file, and then no install notification is posted.
                if (apk != null) {
                    offerInstall(c, apk, install);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
    }
}
