/*
 * Describes what a list page should load. ApiClient turns its fields into request parameters, and
 * getKey tells lists apart. The enum constants are sent to the server by name, so renaming one
 * changes the request.
 */
package com.melnodex.data.model;

import java.io.Serializable;

/**
 * What a list page shows: the request kind, the list's primary and secondary type, an id (category,
 * rank, user or song) and a name. Travels in fragment arguments, so it is Serializable.
 */
public class ListRequest implements Serializable {
	/**
	 * A fixed serialVersionUID keeps fragment arguments readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Used both for type and for subType; subType carries sort orders such as Hottest or Latest.
	 */
	public static enum ListType {
		Recommend, Category, MVCategory, MVAlbum, ChannelList, Rank, SongList, MusicLib, Mine,
		Local, History, Download, DownloadMV, Favorite, Hottest, Latest, Soarest, UHottest, ULatest,
		CatElect, CatChinese, Cat3D, CatRing, CatSexy, CatFunny, User, SongDetail, CommentList,
		Fans, Follower, Search, HotSearch, UserSearch
	}

	/**
	 * ApiClient checks this to pick the MV form of some acts.
	 */
	public static enum RequestType {
		SongList, MVList, RankList, Category, ChannelList, USongList, Local, History, Download,
		DownloadMV, Favorite, User, SongDetail, CommentList, FansList
	}

	public RequestType requestType;
	public ListType type;
	public ListType subType;
	public int id;
	public String name;
	/** Label for tracking; not set by the constructor. */
	public String source;

	public ListRequest(RequestType requestType, ListType type, ListType subType, int id, String name) {
		this.requestType = requestType;
		this.type = type;
		this.subType = subType;
		this.id = id;
		this.name = name;
	}

	/** Identifies the list; the player keeps the key of the list it plays. */
	public String getKey() {
		// SongList, Category, Hottest and id 5 give "SongList_Category_Hottest_5"; a null subType
		// prints "null". The name and source do not count, so two requests that differ only in
		// name share a key.
		return requestType + "_" + type + "_" + subType + "_" + id;
	}
}
