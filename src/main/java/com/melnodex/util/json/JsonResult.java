/*
 * Reads the integer Code field of a server answer into a result object.
 */
package com.melnodex.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/** Result code of a server answer ({"Code":200,...}). */
public class JsonResult {
	/** 200 on success; -1 when the text is missing or not such an answer. */
	public int code = -1;

	/** Never null. */
	public static JsonResult parse(String json) {
		JsonResult result = new JsonResult();
		if (json != null) {
			try {
				// A missing or non-numeric Code throws JSONException, so {"Msg":"x"} gives -1,
				// just as text that is not JSON does.
				result.code = new JSONObject(json).getInt("Code");
			} catch (JSONException e) {
				result.code = -1;
			}
		}
		return result;
	}
}
