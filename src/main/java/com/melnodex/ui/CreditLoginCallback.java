/*
 * Receives the result of the QQ login started from the credits page: on success it shows a toast
 * and calls Navigation.openCredits with the saved refer URL, and a failure is ignored.
 */
package com.melnodex.ui;

import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.ToastUtils;

class CreditLoginCallback implements UMengSocialUtils.LoginCallback {

	final String 	referUrl;

	CreditLoginCallback(final CreditClickListener clickListener, final String referUrl) {
		this.referUrl = referUrl;
	}

	@Override
	public void onSuccess() {
		//登录完成后，重新加载网页
		ToastUtils.postToast("\u767b\u9646\u6210\u529f");
		Navigation.openCredits(referUrl);
	}

	@Override
	public void onFailure() {
		//登录失败，不做任何处理
	}
}// End of class CreditLoginCallback
