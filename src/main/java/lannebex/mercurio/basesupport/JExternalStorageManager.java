/*
 * Finds the mount point of removable SD or USB storage by reading /proc/mounts. Candidates are
 * mount lines containing "storage/", minus any path contained in the primary external storage
 * path. The first candidate whose lower-cased path contains "sd" or "usb", and which exists as a
 * directory, is returned. An empty string means nothing matched.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class JExternalStorageManager {

	/**
	 * Substrings searched in lower-cased mount paths to classify a mount.
	 */
	private static final String USB_KEY = "usb"; 
	private static final String SD_KEY = "sd";

	private static final int TYPE_SD = 0; 
	private static final int TYPE_USB = 1;
	
	public static String getEmulPath(Context c) {
		// Primary external storage path, used by getExtPath to exclude mounts.
		String sPath = Environment.getExternalStorageDirectory().getPath(); 
		return sPath;
	}

	public static String getSdPath(Context c) {
		String sPath = getExtPath(TYPE_SD, c); 
		return sPath;
	}

	public static String getUsbPath(Context c) {
		String sPath = getExtPath(TYPE_USB, c); 
		return sPath;
	}

	private static String getExtPath(int a_iType, Context c) {
		String sLocalPath = getEmulPath(c);
		// Returned unchanged when no directory matches.
		String sPath = "";
		
		String[] dirs = getStorageDirectories();
		for (int j = 0; j < dirs.length; j++){
			String sPathExtStorage = dirs[j];
			// The test is whether the primary path contains the mount: with primary
			// "/storage/emulated/0", "/storage/emulated" is skipped while "/storage/sdcard1" is
			// kept.
			if (!sLocalPath.contains(sPathExtStorage)) {
				if (checkPathValid(sPathExtStorage, a_iType)) {
					// The first match in /proc/mounts order wins.
					sPath = sPathExtStorage;
					break;
				}
			}
		}

		return sPath;
	}	

	public static String[] getStorageDirectories() {
	    String[] dirs = null;
		BufferedReader bufReader = null;
		try {
			// Each line holds space-separated fields: device, mount point, filesystem type,
			// options and so on.
			bufReader = new BufferedReader(new FileReader("/proc/mounts"));

			ArrayList<String> list = new ArrayList<String>();
			String line;
			while ((line = bufReader.readLine()) != null) {
	            StringTokenizer tokens = new StringTokenizer(line, " ");
	            tokens.nextToken(); //device
	            String mountpoint = tokens.nextToken(); //mount point
	            // The whole line is tested, so "storage/" may appear in any field, but only the
	            // mount point column is stored.
	            if (line.contains("storage/")) {
		            list.add(mountpoint);
	            }
			}
            dirs = new String[list.size()];
            for (int i=0; i<list.size(); i++) {
            	dirs[i] = list.get(i);
            }

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {}
			}
		}
		
		// Null if /proc/mounts cannot be opened or read.
		return dirs;
	}

	private static boolean checkPathValid(String a_sPath, int a_iType) {
		boolean bValid = false;
		switch(a_iType) {
			case TYPE_SD:
				// Locale.US keeps lower-casing independent of the device locale.
				bValid = a_sPath.toLowerCase(Locale.US).contains(SD_KEY);
				break;
			case TYPE_USB:
				bValid = a_sPath.toLowerCase(Locale.US).contains(USB_KEY);
				break;
		}
		if (bValid) {
			// Controllo esistenza della directory
			File sTestPath = new File(a_sPath);
			// The mount must currently exist as a directory.
			bValid = sTestPath.isDirectory(); 
		}
		return bValid;
	}

}
