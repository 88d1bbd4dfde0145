/*
 * Holds process-wide mutable static state with no locking and no persistence. Values last only as
 * long as the process, and the hand-off maps keep their entries until a caller removes them.
 */
package com.melnodex.data;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Process-wide settings and hand-offs between screens. */
public class AppConfig {
	/** The current bottom tab, 0..3. */
	public static int CurTabIdx = 0;
	/** Source label of the playing list. */
	public static String CUR_SRC;
	/** Users handed to the user page, by user id. */
	public static Map<Integer, UserInfo> UserMap = new HashMap<Integer, UserInfo>();
	/** Songs handed to the song detail page, by song id. */
	public static Map<Integer, FavoriteItem> SongMap = new HashMap<Integer, FavoriteItem>();
	/** The album list handed to the MV player. */
	public static List<FavoriteItem> CUR_MV_LIST;
	/** Sleep-timer spinner position. */
	public static int CLOCK_EXIT_VALUE;
	/** Sleep timer: 0 = off, 1 = on. */
	public static int CLOCK_EXIT_MODE;
	/** The first play is tracked once per process. */
	public static boolean IsFirstPlay = true;
	/** Set on every media-button broadcast. */
	public static boolean SEND_HEADSET_MSG;

	/** Base URL of the app server; the system property dj.server overrides it. */
	public static String getServerUrl() {
		// Read on every call, so setting the property at runtime redirects later requests; without
		// the property, the built-in default is used.
		return System.getProperty("dj.server", "http://api.example");
	}
}
