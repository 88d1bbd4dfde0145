/*
 * Holds a category as an id and a name, parsed from a server JSON object's "List" array.
 */
package com.melnodex.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A song or MV category. */
public class CategoryItem {
	public int id;
	public String name;

	/** Items of the array "List"; null when the JSON is bad. */
	public static List<CategoryItem> parseList(JSONObject json) {
		try {
			// A missing "List" or one that is not an array throws, so the method returns null.
			JSONArray array = json.getJSONArray("List");
			List<CategoryItem> list = new ArrayList<CategoryItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				CategoryItem item = new CategoryItem();
				// optInt and optString give 0 and an empty string when a field is missing.
				item.id = o.optInt("Id");
				item.name = o.optString("Name");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			// If any element is not an object, the whole list is dropped, not just that element.
			return null;
		}
	}
}
