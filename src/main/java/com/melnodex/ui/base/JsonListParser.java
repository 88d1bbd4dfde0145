/*
 * Turns an answer's "List" array into strings, taking an object's "Name" and any other entry as
 * text.
 */
package com.melnodex.ui.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a list of words from an answer's "List" array.
 */
public final class JsonListParser {

	private JsonListParser() {
	}

	/** The words of "List" (strings, or objects with a "Name"); null without a list. */
	public static ArrayList<String> parseStrings(JSONObject json) {
		JSONArray list = json != null ? json.optJSONArray("List") : null;
		if (list == null) {
			return null;
		}
		ArrayList<String> words = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// Example: ["a", {"Name":"b"}, {}] gives "a", "b" and an empty string, since a missing
			// Name reads as "".
			words.add(o != null ? o.optString("Name") : list.optString(i));
		}
		return words;
	}
}
