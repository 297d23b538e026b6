/*
 * Wraps the system DownloadManager. download enqueues a file into a public external storage
 * directory and remembers its id. A receiver registered in the constructor reports that download's
 * local path when it finishes successfully. Static helpers open a downloaded file or a local path
 * with an ACTION_VIEW intent, but only if some app can handle it. The manager is cached in a
 * static field shared by every instance and by the static helpers.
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
import android.os.Environment;

import java.io.File;
import java.util.List;

public class JFileDownload {

	private Context m_rContext;
	private IFileDownloadListener m_rListener;

	/**
	 * Filled lazily by getDownloadManager and reused afterwards.
	 */
	private static DownloadManager m_rDownloadManager = null;
	/**
	 * Id of the latest enqueued download; 0 means none yet. Each new download replaces it, so only
	 * the latest one is reported.
	 */
	private long m_iCurrDownloadId = 0;
	
	public JFileDownload(Context a_rContext, IFileDownloadListener a_rListener) {
		m_rContext = a_rContext;
		m_rListener = a_rListener;

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts are ignored until a download has been enqueued.
				if ((m_iCurrDownloadId != 0) && (m_rDownloadManager != null) && (m_rListener != null)) {
					String action = intent.getAction();
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
						DownloadManager.Query query = new DownloadManager.Query();
						// The query uses the stored id, not the id in the intent, so the status
						// read is always that of the latest download.
						query.setFilterById(m_iCurrDownloadId);
						Cursor rCursor = m_rDownloadManager.query(query);
						if (rCursor.moveToFirst()) {
				            int columnIndex = rCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				            if (rCursor.getInt(columnIndex) ==
				                    DownloadManager.STATUS_SUCCESSFUL) {
			                    // COLUMN_LOCAL_URI holds a file URI string; getPath drops the
			                    // scheme and leaves a plain file path.
			                    String sFilePath = Uri.parse(rCursor.getString(rCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
			                    m_rListener.onDownloadComplete(m_iCurrDownloadId, sFilePath);
				            }
						}
						// The cursor is closed whether or not a row was found.
						rCursor.close();
					}
				}
			}
		};
		
		if (m_rListener != null) {
			// With no listener the receiver is not registered and no completion is reported.
			a_rContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	public static boolean openDownloadedFile(Context a_rContext, long a_iDownloadId) {
		boolean bRes;
		
		m_rDownloadManager = getDownloadManager(a_rContext);
		if (m_rDownloadManager == null) {
			bRes = false;
		} else {
			// The download id yields both the content URI and the MIME type for the view intent.
			Uri rFilePath = m_rDownloadManager.getUriForDownloadedFile(a_iDownloadId);
			String sMimePath = m_rDownloadManager.getMimeTypeForDownloadedFile(a_iDownloadId);
			bRes = openFile(a_rContext, rFilePath, sMimePath);
		}
		return bRes;
	}

	public static boolean openFile(Context a_rContext, String a_sFilePath, String a_sMimePath) {
		String sFilePath = "file://" + a_sFilePath;
		Uri rFilePath = Uri.parse(sFilePath);
		return openFile(a_rContext, rFilePath, a_sMimePath);
	}

	public static boolean openFile(Context a_rContext, Uri a_rFilePath, String a_sMimePath) {
		boolean bRes;
		
		Intent rViewDoc = new Intent(Intent.ACTION_VIEW);
		rViewDoc.setDataAndType(a_rFilePath, a_sMimePath);

		PackageManager packageManager = a_rContext.getPackageManager();
		// Checking for a matching activity first avoids the ActivityNotFoundException that
		// startActivity throws when no app handles the intent.
		List<ResolveInfo> vApps = packageManager.queryIntentActivities(rViewDoc, PackageManager.MATCH_DEFAULT_ONLY);
		if (vApps.isEmpty()) {
			bRes = false;
		} else {
			a_rContext.startActivity(rViewDoc);
			bRes = true;
		}
		return bRes;
	}

	public boolean download(String a_sUrl, String a_sDirPath, String a_sFileName, String a_sMimeType) {
		// False only when no DownloadManager is available; enqueue results are not checked
		// further.
		boolean bRes = true;
		
		m_rDownloadManager = getDownloadManager(m_rContext);
		if (m_rDownloadManager == null) {
			bRes = false;
		} else {
			File rExtDirPath = Environment.getExternalStorageDirectory();
			String sExtDirPath = rExtDirPath.getPath();
			// setDestinationInExternalPublicDir takes a directory relative to the external storage
			// root; with root "/storage/emulated/0", "/storage/emulated/0/Download" becomes
			// "/Download".
			String sDirPath = a_sDirPath.replace(sExtDirPath, ""); 
			Uri rUri = Uri.parse(a_sUrl);
			DownloadManager.Request rRequest = new DownloadManager.Request(rUri);
			rRequest.setTitle(a_sFileName);
			// An empty MIME type leaves the type to the DownloadManager.
			if (!"".equals(a_sMimeType)) {
				rRequest.setMimeType(a_sMimeType);
			}
			// These request options exist only from API 11.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				rRequest.allowScanningByMediaScanner();
				rRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			rRequest.setDestinationInExternalPublicDir(sDirPath, a_sFileName);
			// Stored so the receiver can match the completion to this download.
			m_iCurrDownloadId = m_rDownloadManager.enqueue(rRequest);
		}
		
		return bRes;
	}

	private static DownloadManager getDownloadManager(Context a_rContext) {
		DownloadManager rDownloadManager;
		// A cached instance is returned even when the context is null.
		if (m_rDownloadManager != null) {
			rDownloadManager = m_rDownloadManager;
		} else if (a_rContext == null) {
			rDownloadManager = null;
		} else if (!isDownloadManagerAvailable(a_rContext)) {
			rDownloadManager = null;
		} else {
			m_rDownloadManager = (DownloadManager)(a_rContext.getSystemService(Context.DOWNLOAD_SERVICE));
			rDownloadManager = m_rDownloadManager;
		}
		return rDownloadManager;
	}
	
	private static boolean isDownloadManagerAvailable(Context a_rContext) {
		boolean bAvailable = false;
	    try {
	        // Below API 9 the manager is reported unavailable.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
	            Intent i = new Intent(Intent.ACTION_MAIN);
	            i.addCategory(Intent.CATEGORY_LAUNCHER);
	            // Availability is judged by whether the system downloads list activity resolves.
	            i.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	            List<ResolveInfo> vList = a_rContext.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
	            bAvailable = vList.size() > 0;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return bAvailable;
	}

}
