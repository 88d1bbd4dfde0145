/*
 * Web view client for a SimpleWebViewFragment. It ignores errors, page finishes and scale changes.
 * Because shouldOverrideUrlLoading returns false, the web view loads each URL itself.
 */
package com.melnodex.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebFragmentViewClient extends WebViewClient {

	final SimpleWebViewFragment owner;
	
	WebFragmentViewClient(final SimpleWebViewFragment webFragment) {
		super();
		owner = webFragment;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		
	}
}
