package com.melnodex.media;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.observer.PlayerListener;

/**
* 
* 功能：缓冲进度通知
* 
* 详细：缓冲进度通知
*/

class BufferTask extends EventBus.Task<PlayerListener> {
	final MusicPlayer player;
	final int start, end;

	BufferTask(MusicPlayer player, int start, int end) {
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
