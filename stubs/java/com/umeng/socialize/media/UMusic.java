// Stand-in for the Umeng Social SDK's music media (com.umeng.socialize.media.UMusic).
package com.umeng.socialize.media;

/**
 * A piece of music to share, with its title, thumbnail and click-through URL.
 */
public class UMusic {
	public final String url;
	public String title;
	public UMImage thumb;
	public String targetUrl;

	public UMusic(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
