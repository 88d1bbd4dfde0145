/*
 * Passes every touch on: returning false from the popup's touch interceptor lets the window handle
 * the event as usual.
 */
package com.melnodex.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸事件监听器，点击后继续传递事件
 *
 */
class TouchPassListener implements View.OnTouchListener
{
    final PlayingPopupWindow owner;

    TouchPassListener(PlayingPopupWindow window)
    {
        owner = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
