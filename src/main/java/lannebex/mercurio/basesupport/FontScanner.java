/*
 * Walks three fixed system font folders and maps each file's absolute path to the name
 * FontNameReader reads from it. Files with no name are skipped, as are folders that are missing or
 * unreadable. Returns null rather than an empty map when nothing is found.
 */
package lannebex.mercurio.basesupport;

import java.io.File;
import java.util.HashMap;

public class FontScanner {

	public static HashMap<String, String> scanFontDirectories() {
		String[] dirs = {"/system/fonts", "/system/font", "/data/fonts"};
		HashMap<String, String> result = new HashMap<String, String>();
		File directory = null;
		String font = null;
		File[] files = null;
		FontNameReader fnReader = new FontNameReader();
		for(String dir: dirs) {
			directory = new File(dir);
			if(directory.exists()) {
				files = directory.listFiles();
			} else {
				continue;
			}			
			if(files!=null) {
				for(File file : files) {
					font = fnReader.readFontName(file.getAbsolutePath()); 
					if(font != null) {
						result.put(file.getAbsolutePath(), font);
					}
				}
			}
		}
		if(result.isEmpty()) {
			result = null;
		}		
		return result;
	}
	
}
