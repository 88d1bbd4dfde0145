/*
 * Reads the active network from the system ConnectivityManager, reached through the App instance,
 * to tell whether the device is online and whether that network is Wi-Fi.
 */
package com.melnodex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.dj.App;

public final class NetworkStateUtil {
	private NetworkStateUtil() {
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no service or no active network the result is null, which both checks treat as
		// false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True if an active network is connected. */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
