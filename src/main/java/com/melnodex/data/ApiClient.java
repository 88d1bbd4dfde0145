/*
 * Builds requests for the server's single endpoint. Nearly every request is a form POST whose act
 * names the operation. postAction sends a Codec-encoded JSON body right away through HttpPoster.
 * The list getters only assemble parameters through call, which adds id, the optional paging pair
 * and extra name/value pairs, and return an ApiCall for the caller to send. Enum values travel as
 * their constant names, so renaming a ListType constant changes what the server receives.
 */
package com.melnodex.data;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.data.model.ListRequest.RequestType;
import com.melnodex.util.HttpPoster;
import com.melnodex.util.crypto.Codec;
import com.melnodex.util.http.ApiCall;

/**
 * The server's act= API: every call is a form POST to getApiUrl() with "act" and its parameters.
 * Paged lists ask for pages of 30, counted from 0; a shorter page is the last.
 */
public final class ApiClient {
	/**
	 * Sent as size on every paged call; page 2 covers items 60 to 89.
	 */
	private static final int PAGE_SIZE = 30;

	public static String getApiUrl() {
		// Resolved on every call, so a changed server setting affects later requests.
		return AppConfig.getServerUrl() + "/api.php";
	}

	/** Posts act with json, encoded by Codec, as its data field. */
	public static void postAction(String act, String json, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("act", act);
		// Only the data field is encoded; act is sent unchanged.
		params.put("data", Codec.encrypt(json));
		// The handler receives the raw response, so callers such as PayHelper decode it
		// themselves.
		HttpPoster.post(getApiUrl(), params, handler);
	}

	/** The category, MV-category or channel list, by request.type; request may be null. */
	public static ApiCall getCategoryList(int id, ListRequest request) {
		String act = "categorylist";
		// A null request, or any type other than these two, falls back to the plain category list.
		if (request != null && request.type == ListType.MVCategory) {
			act = "mvcategorylist";
		} else if (request != null && request.type == ListType.ChannelList) {
			act = "channellist";
		}
		// Passes page -1, so the list is requested unpaged.
		return call(act, id, -1);
	}

	/** Recommended songs (MVs for an MV list) of request.subType; category lists use request.id. */
	public static ApiCall getRecommendSongs(ListRequest request, int page) {
		// Every requestType except MVList uses the song recommendation act.
		String act = request.requestType == RequestType.MVList ? "mvrecommend" : "recommend";
		// subType is sent by name, e.g. "Hottest".
		return call(act, request.id, page, "type", String.valueOf(request.subType));
	}

	/** Songs of category request.id, sorted by request.subType (Latest, Hottest or Soarest). */
	public static ApiCall getCategorySongs(ListRequest request, int page) {
		// Paged with PAGE_SIZE, like every call that passes a page of 0 or more.
		return call("category", request.id, page, "sort", String.valueOf(request.subType));
	}

	public static ApiCall getRankSongs(int rankId, int page) {
		// rankId is sent as the id parameter.
		return call("ranksongs", rankId, page);
	}

	public static ApiCall getSongListSongs(int listId, int page) {
		// listId is sent as the id parameter.
		return call("songlistsongs", listId, page);
	}

	/** All ranks, each with its first songs. */
	public static ApiCall getRankList() {
		// Passes id 0 and page -1: one unpaged request.
		return call("ranklist", 0, -1);
	}

	/** All MV albums, each with its first MVs. */
	public static ApiCall getMvAlbumList() {
		// Passes id 0 and page -1, like getRankList.
		return call("mvalbumlist", 0, -1);
	}

	/** MVs of MV category request.id, sorted by request.subType. */
	public static ApiCall mvCategoryList(ListRequest request, int page) {
		// Sends the same sort parameter as getCategorySongs, but under the MV act.
		return call("mvcategory", request.id, page, "sort", String.valueOf(request.subType));
	}

	/** MVs of album request.id. */
	public static ApiCall mvAlbumList(ListRequest request, int page) {
		// Paged, with no sort parameter.
		return call("mvalbum", request.id, page);
	}

	public static ApiCall getHotwordApi() {
		// Unpaged, with id 0.
		return call("hotwords", 0, -1);
	}

	/** Songs ("List") and MVs ("MvList") whose name or artist holds key. */
	public static ApiCall getSearchApi(String key, String type) {
		// Page 0 is not below zero, so search also sends page 0 and size 30.
		return call("search", 0, 0, "key", key, "type", type);
	}

	/** Comments of song request.id, or of user request.id when request.type is User, newest first. */
	public static ApiCall getComments(ListRequest request, int page) {
		// The type is sent by enum name, e.g. "User" or the song's type name.
		return call("comments", request.id, page, "type", String.valueOf(request.type));
	}

	/** A page < 0 means an unpaged list; extra holds name/value pairs. */
	private static ApiCall call(String act, int id, int page, String... extra) {
		RequestParams params = new RequestParams();
		params.put("act", act);
		// Always sent; calls without a real id send 0.
		params.put("id", id);
		// A negative page drops both page and size, e.g. getRankList's -1.
		if (page >= 0) {
			params.put("page", page);
			params.put("size", PAGE_SIZE);
		}
		// Takes pairs in order; an odd trailing element is ignored, so key, k, type sends key
		// only.
		for (int i = 0; i + 1 < extra.length; i += 2) {
			params.put(extra[i], extra[i + 1]);
		}
		// Nothing is sent here; ApiCall carries the URL and params to whoever runs it.
		return new ApiCall(getApiUrl(), params);
	}
}
