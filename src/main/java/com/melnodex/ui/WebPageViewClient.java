package com.melnodex.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.event.EventBus;
import com.melnodex.util.log.Logger;

class WebPageViewClient extends WebViewClient
{
	final WebViewFragment owner;
	
	WebPageViewClient(final WebViewFragment webFragment)
	{
		super();
		owner = webFragment;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl)
	{
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{

		if (url.startsWith("ddip://"))
		{
			owner.execUrl(url);
    	} else {
            Logger.verbose("webtrace", "shouldOverrideUrlLoading::" + url);
            view.loadUrl(url);
		}
		
        // Returning true in both branches tells the web view that this client has already dealt
        // with the URL.
        return true;
	}

	@Override
	public void onPageFinished(final WebView view, String url)
	{
		super.onPageFinished(view, url);
        owner.webView.setVisibility(View.INVISIBLE);
        EventBus.getInstance().postDelayed(500, new DelayedShowTask(this));
        Logger.verbose("webtrace", "shouldOverrideUrlLoading::jResume");
		view.loadUrl("javascript: jResume()");
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale)
	{
		owner.webView.setVisibility(View.VISIBLE);
	}        	
}
