/*
 * Holds a rank list or MV album parsed from a server "List" array, with its nested "Songs" array
 * parsed by FavoriteItem.
 */
package com.melnodex.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A rank list or an MV album, with its first songs (or a page of them). */
public class RankItem {
	public int id;
	public String name;
	/** file name under /dj/rank/ */
	public String cover;
	public List<FavoriteItem> songs;
	public String smallImage;
	public String bigImage;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String updateTime;
	/**
	 * Set only by parse and exposed read-only through getInfo.
	 */
	private String info;

	public String getInfo() {
		return info;
	}

	/** Items of the array "List", each with its "Songs"; null when the JSON is bad. */
	public static List<RankItem> parse(JSONObject json) {
		try {
			// A missing or non-array "List" makes the method return null.
			JSONArray array = json.getJSONArray("List");
			List<RankItem> list = new ArrayList<RankItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				RankItem item = new RankItem();
				item.id = o.optInt("Id");
				item.name = o.optString("Name");
				item.cover = o.optString("Cover");
				item.smallImage = o.optString("SmallImage");
				item.bigImage = o.optString("BigImage");
				item.updateTime = o.optString("UpdateTime");
				item.info = o.optString("Info");
				// A missing or bad "Songs" array leaves songs null, but the item is still added.
				item.songs = FavoriteItem.parseList(o, "Songs");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			// A bad element in "List" drops every item.
			return null;
		}
	}
}
