/*
 * Chrome client for a SimpleWebViewFragment that keeps a reference to its owner and overrides
 * nothing.
 */
package com.melnodex.ui;

import android.webkit.WebChromeClient;

class WebFragmentChromeClient extends WebChromeClient {
    final SimpleWebViewFragment owner;
    
    WebFragmentChromeClient(final SimpleWebViewFragment webFragment) {
    	super();
        owner = webFragment;
    }
}
