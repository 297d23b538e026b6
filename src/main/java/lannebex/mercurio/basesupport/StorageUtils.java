/*
 * Finds storage paths: the primary external storage directory, and SD card or USB mount points
 * picked from /proc/mounts. getMountPoints collects mount points whose line mentions storage/.
 * findMountPoint returns the first of these that lies outside the primary path, has sd or usb in
 * its lowercase name and is a directory, or an empty string if none does.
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

public class StorageUtils {

	public static String getExternalStoragePath(Context context) {
		File internal = Environment.getExternalStorageDirectory();		
		return internal.getPath();
	}
	
	public static String getSdCardPath(Context context) {
		return findMountPoint(0, context);
	}
	
	public static String getUsbPath(Context context) {
		return findMountPoint(1, context);
	}
	
	private static String findMountPoint(int id, Context context) {
		String result = "";
		String exPath = getExternalStoragePath(context);
		String[] points = getMountPoints();
		int count = points.length;
		for(int i = 0; i < count; i++) {
			// A mount point contained in the primary path, such as /storage/emulated for
			// /storage/emulated/0, is skipped as the built-in storage.
			if(exPath.contains(points[i])) continue;			
			if(isMountOfType(points[i], id)) {
				result = points[i];
				break;
			}
		}
		return result;
	}
	
	private static boolean isMountOfType(String path, int id) {
		boolean result = false;
		// Id 0 matches sd and id 1 matches usb; any other id never matches.
		switch (id) {
		case 0:			
			if(path.toLowerCase(Locale.US).contains("sd")) {
				result = true;
			}			
			break;
			
		case 1:			
			if(path.toLowerCase(Locale.US).contains("usb")) {
				result = true;
			}			
			break;			
		}
		if(result == true) {
			result = new File(path).isDirectory();
		}
		return result;
	}
	
	public static String[] getMountPoints() {		
		BufferedReader bufferedReader = null;
		// Stays null when /proc/mounts cannot be opened or read.
		String[] result = null;
		try {
			bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			ArrayList<String> mountsList = new ArrayList<String>();			
			while ((line = bufferedReader.readLine()) != null) {
				StringTokenizer tokens = new StringTokenizer(line, " ");
				tokens.nextToken(); // Skip device name
				String element = tokens.nextToken(); // Mount point
				// The test is on the whole line, so a device or option mentioning storage/ also
				// admits the entry.
				if(line.contains("storage/")) {
					mountsList.add(element);					
				}
			}	
			result = new String[mountsList.size()];
			for (int i = 0; i < mountsList.size(); i++) {
				 result[i] = mountsList.get(i);
	        }
		} catch (FileNotFoundException exc) {
		} catch (IOException exc) {
		} finally {			
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException exc) {
				}
			}
		}
		return result;
	}	
}
