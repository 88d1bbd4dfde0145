package com.melnodex.media;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.observer.PlayerListener;

/**
* 
* 功能：拖动进度通知
* 
* 详细：拖动进度通知
*/

class SeekTask extends EventBus.Task<PlayerListener> {
	final MusicPlayer player;
	final long position;
	final long length;

	SeekTask(MusicPlayer player, long position, long length) {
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
