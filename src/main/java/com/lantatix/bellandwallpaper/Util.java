/*
 * Small string and file helpers used across the app.
 */
package com.lantatix.bellandwallpaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {
	public static String concatStr(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			sb.append(s);
		}
		return sb.toString();
	}

	/** Copies the file src to dest; true only when the whole file was copied. */
	public static boolean writeSingleFile(String src, String dest, int mode) {
		File in = new File(src);
		File out = new File(dest);
		out.getParentFile().mkdirs();
		long copied = 0;
		// The source opens first, so a missing source fails before the destination is created or
		// emptied; any I/O error returns false.
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
				copied += n;
			}
		} catch (Exception e) {
			return false;
		}
		// An empty source copies zero bytes and still returns true.
		return copied == in.length();
	}
}
