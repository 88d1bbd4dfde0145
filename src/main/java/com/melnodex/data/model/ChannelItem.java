/*
 * Holds a channel's id, name and cover, parsed the same way as CategoryItem from a "List" array.
 */
package com.melnodex.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A channel: a named group of categories, with a cover. */
public class ChannelItem {
	public int id;
	public String name;
	public String cover;

	/** Items of the array "List"; null when the JSON is bad. */
	public static List<ChannelItem> parseList(JSONObject json) {
		try {
			// A missing or non-array "List" makes the method return null.
			JSONArray array = json.getJSONArray("List");
			List<ChannelItem> list = new ArrayList<ChannelItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ChannelItem item = new ChannelItem();
				item.id = o.optInt("Id");
				item.name = o.optString("Name");
				// Read as a raw string and not checked; it is empty when the field is missing.
				item.cover = o.optString("Cover");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			// A single bad element drops the whole list.
			return null;
		}
	}
}
