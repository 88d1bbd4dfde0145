// Stand-in for the Umeng Social SDK's share callback (com.umeng.socialize.UMShareListener).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Answer to a share.
 */
public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
