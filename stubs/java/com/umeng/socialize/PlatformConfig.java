// Stand-in for the Umeng Social SDK's platform keys (com.umeng.socialize.PlatformConfig).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the app id and key given for each platform; nothing is sent anywhere.
 */
public class PlatformConfig {
	static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<>(SHARE_MEDIA.class);

	public static void setQQZone(String appId, String appKey) {
		configs.put(SHARE_MEDIA.QQ, new String[] { appId, appKey });
	}

	public static void setWeixin(String appId, String appSecret) {
		configs.put(SHARE_MEDIA.WEIXIN, new String[] { appId, appSecret });
	}
}
