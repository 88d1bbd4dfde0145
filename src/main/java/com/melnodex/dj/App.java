/*
 * Registers itself as the static instance as soon as its base context is attached. In onCreate it
 * sets up the image loader, copies the package's version code, version name and channel meta-data
 * into AppInfo, and starts the analytics helper. The image display options are built once, on
 * first request, and then shared.
 */
package com.melnodex.dj;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melnodex.util.AppInfo;
import com.melnodex.util.UmengHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldaren.dj.R;

public class App extends Application {
	private static App instance;
	private static DisplayImageOptions imageOptions;

	/** Set in attachBaseContext, before any static initializer can read it. */
	public static App getInstance() {
		return instance;
	}

	/** Shared image options: cached in memory and on disk, with the default image as fallback. */
	public static synchronized DisplayImageOptions getImageOptions() {
		// Built on first request while holding the class lock, so callers on different threads all
		// get the same options object.
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.def_img)
					.showImageOnFail(R.drawable.def_img).cacheInMemory(true).cacheOnDisk(true).build();
		}
		return imageOptions;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			AppInfo.VERSION_CODE = pi.versionCode;
			AppInfo.VERSION_NAME = pi.versionName;
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, and the channel is then
			// not set here.
			if (ai.metaData != null) {
				AppInfo.UMENG_CHANNEL = ai.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		UmengHelper.init(this);
	}
}
