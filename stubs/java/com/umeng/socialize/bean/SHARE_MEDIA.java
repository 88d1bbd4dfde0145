// Stand-in for the Umeng Social SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA).
package com.umeng.socialize.bean;

/**
 * The share and sign-in platforms the app names.
 */
public enum SHARE_MEDIA {
	/**
	 * The SDK's enum lists many more platforms.
	 */
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
