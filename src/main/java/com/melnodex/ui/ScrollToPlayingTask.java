/*
 * Runs from the event bus after a PLAYING event and scrolls the popup's playlist so the playing
 * song sits two rows below the top; for example, index 5 selects row 3.
 */
package com.melnodex.ui;

import com.melnodex.base.event.EventBus;
import com.melnodex.service.PlayerManager;

/**
 * 更新播放列表选中项
 *
 */
class ScrollToPlayingTask extends
        EventBus.DelayedTask
{
    final PlayingPopupWindow.PlayerEventHandler owner;

    ScrollToPlayingTask(PlayingPopupWindow.PlayerEventHandler handler)
    {
        owner = handler;
    }

    @Override
    public void execute()
    {
        int index = PlayerManager.getInstance().getPlayingIndex();
        if (index >= 2)
        {
            index -= 2;
        }
        owner.getOwner().playlistView.setSelection(index);
    }
}
