/*
 * Models a song or MV as the shared item type for lists, playlists, downloads and playback.
 * Getters fall back to placeholder text for empty names and artists, and format counts and
 * durations for display. The parseList overloads map server JSON arrays onto items with defaults
 * for missing fields, differing only in how they report bad input. The class is Serializable so
 * items can be passed between screens.
 */
package com.melnodex.data.model;

import com.melnodex.util.AppConstants;
import com.melnodex.util.StorageUtils;
import com.melnodex.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A song or MV. An id below 0 is a local file (filePath set); path is the server-side path.
 */
public class FavoriteItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps older serialized items readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String artist;
	/** bytes */
	public long size;
	/** seconds */
	public int duration;
	/** kbps */
	public int bitrate;
	public String filePath;
	public String path;
	public int newFlag;
	public int hot;
	public String commentId;
	/** 2 = downloaded */
	public int downloadState;
	/** 1 = iQIYI, 2 = Youku */
	public int source;
	public String coverUrl;
	public String largeCoverUrl;
	/** Youku video id of an MV */
	public String videoId;
	/** resume position in ms */
	public int playedMs;

	public String getName() {
		// Both a null and an empty name show the placeholder.
		return StringUtils.isEmpty(name) ? AppConstants.UNKNOWN_SONG : name;
	}

	public String getArtist() {
		// Both a null and an empty artist show the placeholder.
		return StringUtils.isEmpty(artist) ? AppConstants.UNKNOWN_ARTIST : artist;
	}

	public String getInfoText() {
		// Lists show only the artist as secondary text.
		return getArtist();
	}

	public String getHotText() {
		// hot is formatted as a count for display.
		return StringUtils.formatCount(hot);
	}

	public String getDurationText() {
		// Formats the duration, which is stored in seconds.
		return StorageUtils.formatSeconds(duration);
	}

	public String getImageUrl() {
		// Returns the small cover; largeCoverUrl is not used here.
		return coverUrl;
	}

	/** Copies every field into target. */
	public void fillPlayInfo(FavoriteItem target) {
		// Every field must be listed here; a field added to the class but not here is silently
		// lost by copies such as DownloadInfo2.toFavoriteItem.
		target.id = id;
		target.name = name;
		target.artist = artist;
		target.size = size;
		target.duration = duration;
		target.bitrate = bitrate;
		target.filePath = filePath;
		target.path = path;
		target.newFlag = newFlag;
		target.hot = hot;
		target.commentId = commentId;
		target.downloadState = downloadState;
		target.source = source;
		target.coverUrl = coverUrl;
		target.largeCoverUrl = largeCoverUrl;
		target.videoId = videoId;
		target.playedMs = playedMs;
	}

	/** Items of the array "List"; null when it is missing or bad. */
	public static List<FavoriteItem> parseList(JSONObject o) {
		// Uses the default "List" key.
		return parseList(o, "List");
	}

	/** Items of the array key; null when it is missing or bad. */
	public static List<FavoriteItem> parseList(JSONObject o, String key) {
		try {
			// Integer.MAX_VALUE means no limit on the number of items.
			return parseArray(o.getJSONArray(key), Integer.MAX_VALUE);
		} catch (JSONException e) {
			// A missing key, or an element that is not an object, makes the whole result null.
			return null;
		}
	}

	/** At most max items of a JSON array text; never null (empty when the text is bad). */
	public static List<FavoriteItem> parseList(String jsonArray, int max) {
		try {
			// The text must be a JSON array, not an object.
			return parseArray(new JSONArray(jsonArray), max);
		} catch (JSONException e) {
			// Unlike the other overloads, bad input returns an empty list here, so callers need no
			// null check.
			return new ArrayList<FavoriteItem>();
		}
	}

	private static List<FavoriteItem> parseArray(JSONArray array, int max) throws JSONException {
		List<FavoriteItem> list = new ArrayList<FavoriteItem>();
		// The loop stops at whichever limit comes first: max 5 over an array of 8 gives 5 items.
		for (int i = 0; i < array.length() && i < max; i++) {
			// Throws when an element is not an object, which ends the whole parse.
			JSONObject o = array.getJSONObject(i);
			FavoriteItem item = new FavoriteItem();
			// A missing field gives 0 or an empty string; filePath, downloadState and playedMs are
			// never set from JSON.
			item.id = o.optInt("Id");
			item.name = o.optString("Name");
			item.artist = o.optString("Artist");
			item.duration = o.optInt("Duration");
			item.size = o.optLong("Size");
			item.bitrate = o.optInt("Bitrate");
			item.path = o.optString("Path");
			item.coverUrl = o.optString("Cover");
			item.largeCoverUrl = o.optString("LargeCover");
			item.source = o.optInt("Source");
			item.hot = o.optInt("Hot");
			item.newFlag = o.optInt("New");
			item.commentId = o.optString("CommentId");
			item.videoId = o.optString("VideoId");
			list.add(item);
		}
		return list;
	}
}
