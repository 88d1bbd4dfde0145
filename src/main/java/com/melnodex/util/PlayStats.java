/*
 * Records a play by writing the path to the debug log and sending a play-count event tagged with
 * the artist; the path itself is not sent with the event.
 */
package com.melnodex.util;

import com.melnodex.util.log.Logger;

/** Play statistics. */
public final class PlayStats {
	private PlayStats() {
	}

	/** Counts one play of the current track, by artist. */
	public static void recordPlay(String path, String artist) {
		Logger.d("PlayStats", "play:" + path);
		UmengHelper.trackEvent(UmengHelper.EVENT_PLAYCNT, artist);
	}
}
