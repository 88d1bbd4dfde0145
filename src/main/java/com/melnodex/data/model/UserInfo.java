/*
 * Holds the signed-in user's fields, filled by parse from a JSON object with the keys UserId,
 * Session, Name, IconUrl, OpenId, Platform and Gender.
 */
package com.melnodex.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A signed-in user, as the server's login and register answers give it. */
public class UserInfo {
	public int id;
	public String name;
	public String openId;
	public String platform;
	public String iconUrl;
	/** -1, 0 or 1 */
	public int gender;
	public String session;
	public int vipState;

	public String getAvatarUrl() {
		return iconUrl;
	}

	/** The user of a decrypted answer; null for null or bad JSON. */
	public static UserInfo parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			UserInfo user = new UserInfo();
			// UserId is the only required key. getInt throws JSONException when it is missing or
			// not a number, and parse then returns null. The other keys fall back to an empty
			// string or 0.
			user.id = o.getInt("UserId");
			user.session = o.optString("Session");
			user.name = o.optString("Name");
			user.iconUrl = o.optString("IconUrl");
			user.openId = o.optString("OpenId");
			user.platform = o.optString("Platform");
			user.gender = o.optInt("Gender");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
