/*
 * Relays the popup's dismissal to onHidden, which clears the window's visible flag so player
 * events stop updating it.
 */
package com.melnodex.ui;

import android.widget.PopupWindow;

/**
 * 隐藏播放列表监听器
 *
 */
class DismissListener implements PopupWindow.OnDismissListener
{
    final PlayingPopupWindow owner;

    DismissListener(PlayingPopupWindow window)
    {
        owner = window;
    }

    @Override
    public void onDismiss()
    {
        owner.onHidden();
    }
}
