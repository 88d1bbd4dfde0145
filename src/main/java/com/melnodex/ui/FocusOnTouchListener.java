/*
 * Requests focus for the touched view on press or release when it lacks focus, and returns false
 * so the view still handles the touch as usual.
 */
package com.melnodex.ui;

import android.view.MotionEvent;
import android.view.View;

class FocusOnTouchListener implements View.OnTouchListener {

	final WebViewFragment fragment;
	FocusOnTouchListener(WebViewFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
                v.requestFocus();
            }
			break;
		}

		return false;
	}
}
