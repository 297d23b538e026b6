/*
 * Single method that Updater calls once it has found a newer release; it may block the calling
 * thread, and any exception it throws is caught and logged by Updater.
 */
package lannebex.mercurio.basesupport.updater;

import android.content.Context;

/**
 * Fetches the update package at apkUrl and offers it for installation, showing the download
 * notification while it works and the install notification when the package is ready.
 */
public interface UpdateHandler {
    void update(Context context, String apkUrl, UpdateNotification download, UpdateNotification install) throws Exception;
}
