/*
 * Builder collects the source, handler and three notifications, keeping only the application
 * context, and build starts a thread running the check at once. run fetches the release info,
 * compares its versionCode with the installed package's, and on a newer release shows the
 * available notification and hands over to the handler. Every failure, including a Builder part
 * never set, ends as a logged warning.
 */
package lannebex.mercurio.basesupport.updater;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Checks, off the UI thread, whether the release described by the source is newer than the
 * installed app; if so it posts the available notification and lets the handler fetch it.
 */
public class Updater implements Runnable {
    /**
     * The handlers use 2 and 3, so this notification is never replaced by theirs.
     */
    static final int AVAILABLE_ID = 1;
    final Builder config;

    Updater(Builder config) {
        this.config = config;
    }

    public static class Builder {
        final Context context;
        UpdateSource source;
        UpdateHandler handler;
        UpdateNotification available, download, install;

        public Builder(Context context) {
            // The application context outlives the screen that built the updater.
            this.context = context.getApplicationContext();
        }

        public Builder setUpdateSource(UpdateSource source) { this.source = source; return this; }
        public Builder setUpdateHandler(UpdateHandler handler) { this.handler = handler; return this; }
        public Builder setAvailableNotification(UpdateNotification n) { this.available = n; return this; }
        public Builder setDownloadNotification(UpdateNotification n) { this.download = n; return this; }
        public Builder setInstallNotification(UpdateNotification n) { this.install = n; return this; }

        /** Starts the check in the background and returns the updater doing it. */
        public Updater build() {
            Updater updater = new Updater(this);
            new Thread(updater, "Updater").start();
            return updater;
        }
    }

    @Override
    public void run() {
        Context context = config.context;
        try {
            JSONObject info = config.source.getUpdateInfo();
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // An equal code counts as not newer: 42 against an installed 42 returns without
            // notifying.
            if (info.getLong("versionCode") <= installed) {
                return;
            }
            // Stays posted; nothing here removes it.
            config.available.show(context, AVAILABLE_ID);
            // Runs on this background thread; LegacyUpdateHandler blocks it for the whole
            // download.
            config.handler.update(context, info.getString("url"), config.download, config.install);
        } catch (Exception e) {
            // No update this time (no network, no release file, or a bad one).
            Log.w("Updater", "update check failed: " + e);
        }
    }
}
