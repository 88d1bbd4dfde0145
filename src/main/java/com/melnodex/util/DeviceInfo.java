package com.melnodex.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.melnodex.util.log.Logger;

import java.util.Random;

/**
 * 封装了手机设备相关的信息。包括：
 * 分辨率信息：
 * WIDTH：短边长度
 * HEIGHT：长边长度
 * DENSITY：像素密度
 * DENSITY_DPI：框架像素密度(一般为DENSITY * 160)
 * DEVICE_ID:获取本机Id
 * 
 */
public class DeviceInfo {
	// 分辨率
	public static int WIDTH;
	public static int HEIGHT;
	public static float DENSITY;
	public static int DENSITY_DPI;
	public static int DP_WIDTH;
	public static int DP_HEIGHT;

	public static String DEVICE_ID;
	public static String CLIENT_NET_IP;

	private static boolean initialized = false;

	/**
	 * 初始化功能代码
	 * 
	 * @param activity
	 *            Activity
	 * @return 初始化是否成功
	 */
	public static boolean initDeviceInfo(Activity activity) {
		// The method is idempotent and always returns true. If a step throws, its fields stay at 0
		// or null (DEVICE_ID takes the stored id) and are not retried.
		if (initialized) {
			return true;
		}

		Context appContext = activity.getApplicationContext();
		try {
			// Any exception here, such as a missing phone permission, falls back to the stored id.
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			String tmpDeviceId = telephonyManager.getDeviceId();
			if (tmpDeviceId == null) {
				DEVICE_ID = loadOrCreateDeviceId();
			} else {
				DEVICE_ID = tmpDeviceId;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DEVICE_ID = loadOrCreateDeviceId();
		}

		try {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width and height are taken as the short and long edges, so the values do not depend
			// on orientation.
			WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
			HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
			DENSITY = dm.density;
			DENSITY_DPI = dm.densityDpi;
			// Converts to dp and rounds to nearest. For example, 1080 px at density 2.75 gives
			// 392.7 + 0.5, which becomes 393.
			DP_WIDTH = (int) (WIDTH / DENSITY + 0.5f);
			DP_HEIGHT = (int) (HEIGHT / DENSITY + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.info(
		        "DeviceUtils",
		        "screen width:" + WIDTH + " height:" + HEIGHT + " density:" + DENSITY + " densitydpi:"
		                + DENSITY_DPI);
		initialized = true;
		return true;
	}

	private static String generateDeviceId() {
		Random random = new Random(System.currentTimeMillis());
		StringBuilder id = new StringBuilder();
		// The first part is in [10000, 20000) when first is 0 or 1, and up to [40000, 80000) when
		// first is 4. The second part lies in [base, 2*base) with base between 500000 and 900000.
		// Both parts are joined as decimal digits, giving 11 to 12 characters.
		int first = random.nextInt(5);
		int firstBase = (first == 0 ? 1 : first) * 10000;
		id.append(firstBase + random.nextInt(firstBase));
		int secondBase = (random.nextInt(5) + 5) * 100000;
		id.append(secondBase + random.nextInt(secondBase));
		return id.toString();
	}

	private static String loadOrCreateDeviceId() {
		// The id is stored under "ThisDeviceID", so it is generated only once and reused on later
		// launches.
		String id = PreferenceHelper.getString("ThisDeviceID");
		if (id == null) {
			id = generateDeviceId();
			saveDeviceId(id);
		}
		return id;
	}

	private static void saveDeviceId(String deviceId) {
		PreferenceHelper.putString("ThisDeviceID", deviceId);
	}
}
