/*
 * An EventBus task that carries one buffering snapshot to a PlayerListener's onBufferingUpdated.
 */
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
	/**
	 * Both counts are long, so files larger than the int range do not overflow.
	 */
	final long totalBytes;
	final long bufferedBytes;

	BufferingTask(MusicPlayer player, long totalBytes, long bufferedBytes) {
		super();
		this.player = player;
		this.totalBytes = totalBytes;
		this.bufferedBytes = bufferedBytes;
	}

	/**
	 * Reports the total and buffered bytes captured when the task was posted, not the player's current
	 * values.
	 */
	@Override
	public void execute() {
		observer.onBufferingUpdated(totalBytes, bufferedBytes);
	}
}
