/*
 * An EventBus task that carries one duration and position pair to a PlayerListener's
 * onPositionUpdated.
 */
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
	/**
	 * Both values are in milliseconds, the unit PlayerControl uses.
	 */
	final int durationMs, positionMs;

	PositionTask(MusicPlayer player, int durationMs, int positionMs) {
		super();
		this.player = player;
		this.durationMs = durationMs;
		this.positionMs = positionMs;
	}

	/**
	 * Forwards the range captured at construction, so a queued task reports values from posting
	 * time.
	 */
	@Override
	public void execute() {
		observer.onPositionUpdated(durationMs, positionMs);
	}
}
