/*
 * Shows one web page in a WebView under a title bar, with JavaScript on and zoom off. The title
 * and url come from the two-argument constructor. setupViews configures the WebView, attaches
 * chrome and view clients that are given this fragment, and then loads the url. A static instance
 * field lets other code reach the live fragment. The static handleActivityResult hands a picked
 * file back to the pending upload callback.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.TitleBarFragment;
import com.soldaren.dj.R;

/**
 * A plain web page (about us, FAQ); unlike WebViewFragment it runs no page commands.
 */
public class SimpleWebViewFragment extends TitleBarFragment implements View.OnClickListener {
	
	private String url;
	private WebView webView;
	/**
	 * Pending upload callback. onActivityResult delivers one result to it and then clears it.
	 */
	private static ValueCallback<Uri> uploadCallback = null;
	/**
	 * Set in onCreate and cleared in onDestroy. It is null when no instance exists, and the newest
	 * instance wins.
	 */
	private static SimpleWebViewFragment instance;
	
	public static SimpleWebViewFragment getInstance() {
		return instance;
	}
	
	/**
	 * The framework's no-argument constructor. It sets only the title, and url stays null.
	 */
	public SimpleWebViewFragment() {
		this.title = "关于我们";
	}
	
	@SuppressLint("ValidFragment")
	public SimpleWebViewFragment(String title, String url) {
		this.title = title;
		this.url = url;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
    protected void setupViews(View v) {
    	
    	webView = (WebView) v.findViewById(R.id.webview_window);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        
        // 0 is a fully transparent color, so whatever lies behind the WebView shows through the
        // page.
        webView.setBackgroundColor(0); // 设置无背景图
        webView.requestFocus(View.FOCUS_DOWN);
        
        webView.setWebChromeClient(new WebFragmentChromeClient(this));
        webView.setWebViewClient(new WebFragmentViewClient(this));
        
        // The url is loaded as given; after the no-argument constructor it is null.
        webView.loadUrl(url);

        RootActivity.applySkin(v);
    }
    
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 is handled. A cancelled or data-less result still delivers null, so
		// the callback always gets an answer.
		if (requestCode != 5) return;
		if (uploadCallback == null) return;
		Uri result = null;
		if (data != null && resultCode == Activity.RESULT_OK) {
			result = data.getData();
		}
		uploadCallback.onReceiveValue(result);
		// The callback is cleared after it answers, so a later result with code 5 is not delivered
		// to it a second time.
		uploadCallback = null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_web_view;
	}


	@Override
	public void onClick(View v) {
		
	}

}
