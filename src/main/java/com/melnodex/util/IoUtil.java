/*
 * Closes a stream or other Closeable without throwing, for use in finally blocks where a close
 * error must not hide the earlier outcome.
 */
package com.melnodex.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil {
	private IoUtil() {
	}

	/** Closes c if it is not null, ignoring IOException. */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
