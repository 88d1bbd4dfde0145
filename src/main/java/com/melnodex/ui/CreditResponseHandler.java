/*
 * Handles the reply to the credits login request posted by Navigation.openCredits: any failure
 * shows a toast, and on success the response text goes to Navigation.openCreditPage as the URL to
 * load.
 */
package com.melnodex.ui;

import org.apache.http.Header;

import com.melnodex.util.ToastUtils;
import com.loopj.android.http.TextHttpResponseHandler;

final class CreditResponseHandler extends TextHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		ToastUtils.postToast("\u52a0\u8f7d\u5931\u8d25");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		Navigation.openCreditPage(result);
	}
}// End of class : CreditResponseHandler
