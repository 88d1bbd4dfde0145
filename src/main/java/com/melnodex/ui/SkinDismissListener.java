/*
 * Forwards the popup's dismiss event to the skin popup's onDismissed hook.
 */
package com.melnodex.ui;

import android.widget.PopupWindow;

class SkinDismissListener implements PopupWindow.OnDismissListener {

	final SkinPopupWindow popup;
	
	SkinDismissListener(SkinPopupWindow popup) {
		this.popup = popup;
	}
	
	@Override
	public void onDismiss() {
		popup.onDismissed();
	}
}
