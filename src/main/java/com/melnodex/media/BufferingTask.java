package com.melnodex.media;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.observer.PlayerListener;

/**
* 
* 功能：缓冲进度通知
* 
* 详细：缓冲进度通知
*/

class BufferingTask extends EventBus.Task<PlayerListener> {
	final MusicPlayer player;
	final long position;
	final long length;

	BufferingTask(MusicPlayer player, long position, long length) {
		super();
		this.player = player;
		this.position = position;
		this.length = length;
	}

	/**
	 * Reports the position and length captured when the task was posted, not the player's current
	 * values.
	 */
	@Override
	public void execute() {
		observer.onBufferingUpdated(position, length);
	}
}
