package com.melnodex.ui;

import android.webkit.WebChromeClient;

/**
 * Default chrome behaviour; it only keeps a reference to its fragment.
 */
class WebFragmentChromeClient extends WebChromeClient {
    final WebViewFragment2 owner;
    
    WebFragmentChromeClient(final WebViewFragment2 webFragment) {
    	super();
        owner = webFragment;
    }
}
