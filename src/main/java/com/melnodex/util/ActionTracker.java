/*
 * Reports user actions to the server's log endpoint: trackAction logs the action with a numeric
 * id, wraps the id in a small JSON string and passes it to postAction, which adds fixed app, user
 * and device fields and posts them over HTTP.
 */
package com.melnodex.util;

import com.melnodex.data.AppConfig;
import com.melnodex.util.log.Logger;

public final class ActionTracker {
    /**
     * Built once when the class loads, so every post goes to the server URL in effect at that
     * moment.
     */
    private static String logUrl = AppConfig.getServerUrl() + "/logs/log.php";

	public static void trackAction(String action, int bid) {

		Logger.verbose("UserActionTracker", "action:" + action + "," + "bookId:" + bid);

		postAction(action, "{\"bid\":"+bid+"}");
	}

	public static void postAction(String action, String data){
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

		params.put("appid", "djdd");
		params.put("pl", "ar");
		params.put("sex", AppInfo.USER_SEX);
		params.put("ver", AppInfo.VERSION_CODE);
		params.put("uid", DeviceInfo.DEVICE_ID);
		params.put("act", action);
		params.put("data", data);

		Logger.debug("UserActionTracker", params.toString());

		HttpPoster.post(logUrl, params);
	}
}
