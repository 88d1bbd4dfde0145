/*
 * Lets the Back key step back through the owning fragment's web view history while it has any;
 * otherwise the key is left unhandled.
 */
package com.melnodex.ui;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
	final WebViewFragment owner;
	
	BackKeyListener(final WebViewFragment webFragment){
		owner = webFragment;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean keyDown = false;
		// Only the down event is acted on, so one press goes back one page.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (owner.webView.canGoBack()) {
				owner.webView.goBack();
				keyDown = true;
			}
		}
		return keyDown;
	}
}
