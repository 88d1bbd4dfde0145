/*
 * Thin static wrappers over the app's default SharedPreferences. Each getter and putter creates
 * the shared prefs object on first use. All putters share one editor and commit it at once, so
 * every put is written on its own and synchronously.
 */
package com.melnodex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnodex.dj.App;

public class PreferenceHelper {
	/**
	 * Both stay null until the first get or put, then last for the rest of the process.
	 */
	private static SharedPreferences prefs = null;
	private static SharedPreferences.Editor editor = null;

	/**
	 * Captured at class load, so App.getInstance() must already return the application before any
	 * method here is first used.
	 */
	private static Context context = App.getInstance();

	public static String getString(String key) {
		// Returns null when the key is absent.
		return getString(key, null);
	}

	public static String getString(String key, String default_value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		return prefs.getString(key, default_value);
	}

	public static void putString(String key, String value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		// This one editor is kept and reused by every put method, whatever the value type.
		if (editor == null) {
			editor = prefs.edit();
		}

		editor.putString(key, value);

		// commit writes on the calling thread; its success result is not passed back to the
		// caller.
		editor.commit();
	}

	public static int getInt(String key, int default_value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		return prefs.getInt(key, default_value);
	}

	public static void putInt(String key, int value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		if (editor == null) {
			editor = prefs.edit();
		}

		editor.putInt(key, value);

		editor.commit();
	}

	public static long getLong(String key, long default_value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		return prefs.getLong(key, default_value);
	}

	public static void putLong(String key, long value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		if (editor == null) {
			editor = prefs.edit();
		}

		editor.putLong(key, value);

		editor.commit();
	}

	public static boolean getBoolean(String key, boolean default_value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		return prefs.getBoolean(key, default_value);
	}

	public static void putBoolean(String key, boolean value) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		if (editor == null) {
			editor = prefs.edit();
		}

		editor.putBoolean(key, value);

		editor.commit();
	}

}
