/*
 * Handles the callbacks a CreditActivity page raises. Share and login clicks are each logged as an
 * event under one category and then passed on to UMengSocialUtils. A copied code is echoed back in
 * a dialog, and local refresh requests do nothing. A QQ login hands the refer URL to a
 * CreditLoginCallback, so the credits page can be reopened after sign-in.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.melnodex.dj.CreditActivity;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.UmengHelper;

final class CreditClickListener implements CreditActivity.CreditCallback {
	@Override
	public void onShareClick(final WebView webView, String showParams, String leftParams, String rightParams, String channel){
		UmengHelper.trackEvent("Duiba", "Share");
		UMengSocialUtils.shareApp(CreditActivity.instance, showParams, rightParams, leftParams);
	}
	
	@Override
	public void onLoginClick(Activity activity, WebView webView, String referUrl){
		UmengHelper.trackEvent("Duiba", "Login");
		UMengSocialUtils.getInstance().loginWithQQ(activity, new CreditLoginCallback(this, referUrl));
	}

	@Override
	public void onCopyCode(WebView webView, String data){
		// Both buttons take a null listener, so either one only closes the dialog.
		new AlertDialog.Builder(webView.getContext()).setTitle("\u590d\u5236\u5238\u7801")
				.setMessage("\u5df2\u590d\u5236\uff0c\u5238\u7801\u4e3a\uff1a"+data).setPositiveButton("\u662f", null)
				.setNegativeButton("\u5426", null).show();
	}

	@Override
	public void onLocalRefresh(WebView webView, String url) {
		return;
	}
}// End of class CreditClickListener
