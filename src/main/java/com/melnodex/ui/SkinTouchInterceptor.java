/*
 * Touch interceptor for the skin popup that never consumes events. Returning false leaves the
 * popup's normal touch handling, including dismissal on an outside touch, in effect.
 */
package com.melnodex.ui;

import android.view.MotionEvent;
import android.view.View;

class SkinTouchInterceptor implements View.OnTouchListener {

	final SkinPopupWindow popup;
	
	SkinTouchInterceptor(SkinPopupWindow popup) {
		this.popup = popup;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
}
