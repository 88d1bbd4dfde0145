package com.melnodex.media;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.observer.PlayerListener;

/**
* 
* 功能：播放进度通知
* 
* 详细：播放进度通知
*/

class PositionTask extends EventBus.Task<PlayerListener> {
	final MusicPlayer player;
	final int start, end;

	PositionTask(MusicPlayer player, int start, int end) {
		super();
		this.player = player;
		this.start = start;
		this.end = end;
	}

	/**
	 * Forwards the range captured at construction, so a queued task reports values from posting
	 * time.
	 */
	@Override
	public void execute() {
		observer.onPositionUpdated(start, end);
	}
}
