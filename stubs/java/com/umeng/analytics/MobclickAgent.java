// Stand-in for the Umeng analytics SDK's MobclickAgent (no registry serves it): it sends and
// records nothing, and online configuration has no values, so callers use their defaults.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** No online configuration here: always "". */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onKillProcess(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void reportError(Context context, Throwable error) {
	}
}
