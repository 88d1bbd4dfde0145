package com.melnodex.util;

import com.melnodex.base.AppConfig;
import com.melnodex.util.log.Logger;

public final class ActionTracker {
    private static String logUrl = AppConfig.getBaseUrl() + "/logs/log.php";

	public static void trackAction(String action, int bid) {

		Logger.verbose("UserActionTracker", "action:" + action + "," + "bookId:" + bid);

		postAction(action, "{\"bid\":"+bid+"}");
	}

	public static void postAction(String action, String data){
		com.a.a.a.r params = new com.a.a.a.r();

		params.a("appid", "djdd");
		params.a("pl", "ar");
		params.a("sex", AppInfo.USER_SEX);
		params.a("ver", AppInfo.VERSION_CODE);
		params.a("uid", DeviceInfo.DEVICE_ID);
		params.a("act", action);
		params.a("data", data);

		Logger.debug("UserActionTracker", params.toString());

		HttpPoster.post(logUrl, params);
	}
}
