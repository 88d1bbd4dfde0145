// Stand-in for the Umeng Social SDK's sign-in service (com.umeng.socialize.UMShareAPI).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnodex.data.AppConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in without a platform: authorisation and user info answer one fixed test identity at
 * once, and nothing is sent anywhere.
 */
public class UMShareAPI {
	public static final String TEST_OPENID = "test-openid-1";
	public static final String TEST_NAME = "Test \"DJ\" User";

	private static UMShareAPI instance;

	public static UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** No platform activity is ever started, so there is no result to pass on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** True when the platform's client app is installed on this device. */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		String pkg = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE
				? "com.tencent.mm" : platform == SHARE_MEDIA.SINA ? "com.sina.weibo" : "com.tencent.mobileqq";
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<>();
		data.put("uid", TEST_OPENID);
		data.put("openid", TEST_OPENID);
		// The listener is answered before this returns and never through onError or onCancel,
		// while the SDK answers only after the platform's sign-in, which can fail or be cancelled.
		listener.onComplete(platform, 0, data);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<>();
		data.put("uid", TEST_OPENID);
		data.put("openid", TEST_OPENID);
		data.put("screen_name", TEST_NAME);
		data.put("profile_image_url", AppConfig.getServerUrl() + "/dj/rank/rank1.jpg");
		data.put("gender", "1");
		listener.onComplete(platform, 2, data);
	}
}
