/*
 * Fetches an APK through the system DownloadManager and opens the package installer on a finished
 * file. downloadApk first looks for an earlier copy of the expected size and installs that
 * directly. Otherwise it removes a copy of the wrong size, queues a Wi-Fi-only download and
 * registers the download id with its local path.
 */
package com.melnodex.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melnodex.dj.App;
import com.melnodex.util.log.Logger;

import java.io.File;

public class ApkInstaller {

	public static void downloadApk(Activity activity, String notice, String url, String appName, long filesize){

		// getName keeps only the last path segment, so an appName of "a/b" gives the file "b.apk".
		String fileName = new File(appName + ".apk").getName();
		String path= StoragePaths.getDirectory(StoragePaths.DIR_AD)+fileName;
		// A size of zero or less skips the reuse check and always downloads afresh.
		if(filesize>0){
			File f = new File(path);
			if(f.exists()){
				// Reuse needs an exact byte match; a file of any other length counts as incomplete
				// and is deleted before the new download.
				if(f.length()==filesize){
					installApk(f);
					return;
				}
				else{
					f.delete();
				}
			}
		}

		DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Activity.DOWNLOAD_SERVICE);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

		request.setTitle(notice);
		// Wi-Fi only, so on mobile data the request waits in the queue until Wi-Fi is available.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setShowRunningNotification(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    //only providing backwards compatible access with Android 3.0 or higher
		    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		request.setVisibleInDownloadsUi(true);

        request.setDestinationInExternalPublicDir("/DJDD/AD", fileName);
		long id = downloadManager.enqueue(request);

		// The id is narrowed to int and paired with the local path computed above for the download
		// receiver.
		DuoDownloadReceiver.registerDownload((int)id, path);
	}

	/**
	 * Does nothing for a missing file; otherwise it asks the system to view the file as an APK,
	 * which opens the installer. NEW_TASK is needed because the start comes from the application
	 * context, not an Activity.
	 */
	public static void installApk(File file){
		if(file.exists()){
			Logger.verbose("SysTaskUtils", "install::" + file.getAbsolutePath());
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			App.getInstance().startActivity(intent);
		}
	}
}
