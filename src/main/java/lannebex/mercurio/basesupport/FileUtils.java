/*
 * Static helpers that copy one file onto another and turn a string into a usable file name.
 */
package lannebex.mercurio.basesupport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the extra-note pages (photos, sketches).
 */
public final class FileUtils
{
	private FileUtils() {}

	/**
	 * Copies the file at source to destination, replacing it; false if either cannot be opened or
	 * the copy fails.
	 */
	public static boolean copyFile(String source, String destination)
	{
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			// The source is opened first, so if it cannot be read the destination is never
			// created. Otherwise the destination is truncated and overwritten.
			out = new FileOutputStream(destination);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KiB chunks until read returns -1 at end of file.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Each stream is closed on its own, so a failure closing one does not skip the other.
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable stream)
	{
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * Replaces the characters a file name may not hold (\ / : * ? " < > | and control characters)
	 * with '_', e.g. "P1/2" gives "P1_2".
	 */
	public static String toValidFileName(String name)
	{
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
