// Stand-in for the Umeng Social SDK's share builder (com.umeng.socialize.ShareAction).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what would be shared. open() and share() send nothing: they record this action in
 * {@link #SHARED} and answer the callback as done for the chosen platform (for open(), the
 * first platform of the panel).
 */
public class ShareAction {
	/** Every action shared so far, oldest first. */
	public static final List<ShareAction> SHARED = new ArrayList<>();

	public SHARE_MEDIA[] displayList;
	public SHARE_MEDIA platform;
	public String text;
	public String title;
	public String targetUrl;
	public UMImage image;
	public UMusic music;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	public ShareAction withMedia(UMusic music) {
		this.music = music;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.targetUrl = url;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/** Shows the share panel; the first platform on it is taken. */
	public void open() {
		if (displayList != null && displayList.length > 0) {
			platform = displayList[0];
		}
		share();
	}

	public void share() {
		SHARED.add(this);
		if (callback != null) {
			// Only onResult is ever called here, while the SDK also reports failed and cancelled
			// shares through onError and onCancel.
			callback.onResult(platform);
		}
	}
}
