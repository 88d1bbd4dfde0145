/*
 * Shows the video id, and whether it was downloaded, as plain text. For an online video it may
 * queue a download in the imported DownloadManager, using the video_id and title extras.
 */
package com.melnodex.dj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melnodex.util.AppConstants;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.PreferenceHelper;
import com.youku.service.download.DownloadManager;

/**
 * Plain stand-in for Youku's video player: it plays nothing and shows which video it was given
 * (extra "video_id") and whether that is a downloaded copy (extra "isFromLocal").
 */
public class YoukuPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView view = new TextView(this);
		view.setText("video " + intent.getStringExtra("video_id")
				+ (intent.getBooleanExtra("isFromLocal", false) ? " (downloaded)" : ""));
		setContentView(view);
		// an online MV is cached on Wi-Fi, or over mobile data when the settings allow it
		if (!intent.getBooleanExtra("isFromLocal", false) && (NetworkStateUtil.isWifi()
				|| PreferenceHelper.getBoolean(AppConstants.SP_CACHE_MV_BY_DATA, false))) {
			// A true isFromLocal skips this branch, so opening a downloaded copy never queues it
			// again.
			DownloadManager.getInstance().createDownload(intent.getStringExtra("video_id"),
					intent.getStringExtra("title"));
		}
	}
}
