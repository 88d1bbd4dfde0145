/*
 * Static values shared across the app; the ints read 0 and the strings null until assigned.
 */
package com.melnodex.util;

/** Build and install facts, filled by App.onCreate. */
public final class AppInfo {
	public static int VERSION_CODE;
	public static String VERSION_NAME;
	/** The UMENG_CHANNEL meta-data of the manifest. */
	public static String UMENG_CHANNEL;
	public static int USER_SEX;

	private AppInfo() {
	}
}
