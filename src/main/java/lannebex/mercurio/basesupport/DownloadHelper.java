/*
 * Enqueues downloads with the system DownloadManager into a public external-storage folder, and
 * opens files in a viewer app. startDownload gets the cached manager, registers the completion
 * receiver built in the constructor and keeps the id that enqueue returns. The receiver looks that
 * id up, gives the local path to the callback on success, and unregisters once the download has
 * succeeded or failed. The static helpers check that a viewer resolves before starting it.
 */
package lannebex.mercurio.basesupport;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.List;

public class DownloadHelper {

	private Context context;
	private IFileDownloadListener callback;
	private long downloadId = 0l;
	/**
	 * Static, so all instances and the static helpers share one manager; getDownloadManager
	 * fetches it once and then reuses it.
	 */
	private static DownloadManager downloadManager;
	private BroadcastReceiver receiver;
	private boolean receiverRegistered = false;
	
	public DownloadHelper(Context context, IFileDownloadListener callback) {
		BroadcastReceiver br = new BroadcastReceiver(){
			@Override
		    public void onReceive(Context context, Intent intent) {			
				if(downloadId != 0 && downloadManager != null && DownloadHelper.this.callback != null) {
					if ( DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals( intent.getAction() )) {
						// Every completion broadcast in the system lands here, and filtering the
						// query by the stored id ties it to this helper's download.
						DownloadManager.Query q = new DownloadManager.Query();
				        q.setFilterById( downloadId );
	
				        Cursor c = downloadManager.query( q );
				        if ( c.moveToFirst() ) {
				            int status = c.getInt( c.getColumnIndex( DownloadManager.COLUMN_STATUS ) );
				            if ( status == DownloadManager.STATUS_SUCCESSFUL ) {
				                Uri uri = Uri.parse( c.getString( c.getColumnIndex( DownloadManager.COLUMN_LOCAL_URI ) ) );
				                String path = uri.getPath();
				                DownloadHelper.this.callback.onDownloadComplete(downloadId, path);
				            }
				            // Pending, running or paused statuses leave the receiver registered,
				            // so a later broadcast can still report the outcome.
				            if ( status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED ) {
				                releaseReceiver();
				            }
				        }
				        c.close();

					}
						
				}
		    }
		};
		this.context = context;
		this.callback = callback;
		// The receiver is registered only when there is a callback, while a download is pending;
		// downloadId 0 means nothing has been enqueued.
		if(this.callback != null) {
			this.receiver = br;
		}		
	}
	
	public static boolean openDownloadedFile(Context activity, long downloadId) {
		downloadManager = getDownloadManager(activity);
		if(downloadManager == null) return false;
		Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
		String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
		return startViewIntent(activity, uri, mimeType);
	}
	
	public static boolean openFile(Context activity, String path, String mimeType) {
		Uri uri = Uri.parse("file://" + path);
		return startViewIntent(activity, uri, mimeType);
	}
	
	public static boolean startViewIntent(Context context, Uri uri, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		// Resolving the intent first lets the method return false instead of starting an intent
		// that no activity can handle.
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
				intent,PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos.isEmpty()) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}
	
	public boolean startDownload(String url, String destPath, String filename, String mimeType) {
		downloadManager = getDownloadManager(context);
		if(downloadManager == null) return false;
		// setDestinationInExternalPublicDir expects a folder relative to external storage, so the
		// storage root is cut out. With root /storage/emulated/0, the path
		// /storage/emulated/0/Download becomes /Download.
		destPath = destPath.replace( Environment.getExternalStorageDirectory().getPath(), "" );
		Uri uri = Uri.parse( url );
		DownloadManager.Request r = new DownloadManager.Request( uri );
		r.setTitle( filename );
		if(!"".equals(mimeType)) {
			r.setMimeType(mimeType);
		}
		// Registering before enqueue means the receiver is already listening when completion
		// arrives, and the flag stops a second download from registering it twice.
		if(receiver != null && !receiverRegistered) {
			context.registerReceiver( receiver, new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ));
			receiverRegistered = true;
		}
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			r.allowScanningByMediaScanner();
			r.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
		}			
		r.setDestinationInExternalPublicDir( destPath, filename );  
		// Replaces any earlier id, so only the latest download is reported to the callback.
		downloadId = downloadManager.enqueue( r );		
		return true;
	}
	
	private void releaseReceiver() {
		if(receiverRegistered) {
			context.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
	
	private static DownloadManager getDownloadManager(Context context) {
		// Reuse the cached download manager
		if (downloadManager != null) {
			return downloadManager;
		}
		// Try to configure download manager
		if (context != null && isDownloadManagerAvailable(context)) {
			downloadManager = (DownloadManager) context.getSystemService( Context.DOWNLOAD_SERVICE );
			return downloadManager;
		}
		return null;
	}
	
	private static boolean isDownloadManagerAvailable(Context context) {
		try {
			// Available only if the system downloads UI can be resolved
			boolean result = false;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				return result;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			// A failed lookup counts as unavailable, so getDownloadManager returns null and the
			// public methods that use it return false.
			e.printStackTrace();
		}
		return false;
	}
	
}
