/*
 * Keeps one time per key in a shared map; canClick answers true and records the time only when the
 * interval has passed.
 */
package com.melnodex.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Lets an action through at most once per interval, per key. */
public final class ClickThrottle {
	private static final long DEFAULT_INTERVAL = 500L;
	private static final Map<String, Long> lastAllowed = new HashMap<String, Long>();

	private ClickThrottle() {
	}

	public static boolean canClick(String key) {
		return canClick(key, DEFAULT_INTERVAL);
	}

	/** True if ms have passed since the last true for key; a true records the time. */
	public static synchronized boolean canClick(String key, long ms) {
		long now = SystemClock.elapsedRealtime();
		Long last = lastAllowed.get(key);
		// Example with 500 ms: true at 1000, false at 1300, true at 1500; a false records nothing,
		// so quick repeated taps do not extend the wait.
		if (last != null && now - last < ms) {
			return false;
		}
		lastAllowed.put(key, now);
		return true;
	}
}
