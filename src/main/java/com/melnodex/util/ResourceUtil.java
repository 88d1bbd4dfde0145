/*
 * Looks up string resources through the App instance, so callers need no Context of their own.
 */
package com.melnodex.util;

import com.melnodex.dj.App;

public final class ResourceUtil {
	private ResourceUtil() {
	}

	public static String getString(int resId) {
		return App.getInstance().getString(resId);
	}
}
