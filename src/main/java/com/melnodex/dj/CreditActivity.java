/*
 * Hosts a web page under a plain title bar and turns the page's navigations with the scheme credit
 * into calls on a static callback. onCreate builds the view tree in code, sends every navigation
 * through handleUrl and every received page title to the bar, then loads the url extra. The static
 * instance is set in onCreate and cleared in onDestroy.
 */
package com.melnodex.dj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The credit-mall page: a title bar coloured by the extras "navColor" and "titleColor" over a
 * WebView that loads the extra "url". The page calls the app through links with the scheme
 * "credit", which go to creditsListener: credit://share?url=&img=&title=&channel=,
 * credit://login, credit://copy?code= and credit://refresh.
 */
public class CreditActivity extends Activity {
	public static CreditActivity instance;
	/**
	 * Static and not set in this class. While it is null, credit links are still swallowed by
	 * handleUrl but trigger nothing.
	 */
	public static CreditCallback creditsListener;

	private WebView webView;

	/** The page's actions. */
	public interface CreditCallback {
		void onShareClick(WebView webView, String showParams, String leftParams, String rightParams, String channel);

		void onLoginClick(Activity activity, WebView webView, String referUrl);

		void onCopyCode(WebView webView, String data);

		void onLocalRefresh(WebView webView, String url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();

		final TextView titleView = new TextView(this);
		titleView.setBackgroundColor(Color.parseColor(intent.getStringExtra("navColor")));
		titleView.setTextColor(Color.parseColor(intent.getStringExtra("titleColor")));
		// The padding is in raw pixels, not dp, so the bar's height changes with screen density.
		titleView.setPadding(24, 24, 24, 24);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrl(url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 makes the WebView take all the height left under the title
		// bar.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		loadUrl(intent.getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/** True for the page's calls to the app, which are passed to creditsListener. */
	boolean handleUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!"credit".equals(uri.getScheme())) {
			return false;
		}
		if (creditsListener != null) {
			// Prefixing an empty string turns a null host, as for an opaque link like credit:foo,
			// into "null", so the switch never throws on it. Unknown hosts match no case and are
			// ignored.
			switch ("" + uri.getHost()) {
			case "share":
				creditsListener.onShareClick(webView, uri.getQueryParameter("url"), uri.getQueryParameter("img"),
						uri.getQueryParameter("title"), uri.getQueryParameter("channel"));
				break;
			case "login":
				// The page's current URL is passed as referUrl, not the credit link that was
				// clicked.
				creditsListener.onLoginClick(this, webView, webView.getUrl());
				break;
			case "copy":
				creditsListener.onCopyCode(webView, uri.getQueryParameter("code"));
				break;
			case "refresh":
				creditsListener.onLocalRefresh(webView, webView.getUrl());
				break;
			}
		}
		// Returns true for every credit link, handled or not, so the WebView never tries to load
		// the custom scheme itself.
		return true;
	}
}
