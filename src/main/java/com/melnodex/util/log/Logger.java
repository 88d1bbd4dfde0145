/*
 * Thin static wrappers over android.util.Log, one per level, plus helpers that turn the current
 * call stack into text for debug output.
 */
package com.melnodex.util.log;

import android.util.Log;

/** App logging over android.util.Log. */
public final class Logger {
	private Logger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Same as d. */
	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/** Logs t with its stack trace; t may be null. */
	public static void e(String tag, Throwable t) {
		// String.valueOf turns a null t into the text null instead of failing.
		Log.e(tag, String.valueOf(t), t);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	/** Logs the caller's stack at debug level. */
	public static void trace() {
		d("Trace", getStackTrace());
	}

	/** The current thread's stack as text. */
	public static String getStackTrace() {
		// The new Throwable captures the stack at this point, so the text starts with this method
		// and trace before the caller's frames.
		return Log.getStackTraceString(new Throwable());
	}
}
