/*
 * Helpers over java.io for checking, sizing, copying and deleting files by path. copyFile opens
 * and closes both streams itself and hands the byte loop to copy, which RingtoneUtils also calls
 * with streams it owns.
 */
package com.melnodex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
	private FileUtil() {
	}

	/** False for a null or empty path. */
	public static boolean fileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** Length in bytes, 0 if missing; a directory gives the total of its files. */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		return sizeOf(new File(path));
	}

	private static long sizeOf(File file) {
		// A missing path also falls through here, because File.length gives 0 for a file that does
		// not exist. An unreadable directory has null children and counts as 0.
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}

	/** Copies src to dst, creating dst's parent directories. */
	public static void copyFile(String src, String dst) {
		File target = new File(dst);
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(target);
			copy(in, out);
		} catch (IOException e) {
			// A failed open or copy is printed, not thrown, so callers see no error; the finally
			// block still closes whichever streams were opened.
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
		}
	}

	/** Copies what is left of in to out. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed here; the caller closes them.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	public static void deleteFile(String path) {
		if (fileExists(path)) {
			new File(path).delete();
		}
	}
}
