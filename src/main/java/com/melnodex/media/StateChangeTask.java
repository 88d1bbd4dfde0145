/*
 * Event bus task that carries one player state transition; when run it passes the previous and the
 * new state to the inherited observer's onPlayStateChanged.
 */
package com.melnodex.media;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.observer.PlayerListener;

/**
* 
* 功能：播放状态切换通知
* 
* 详细：播放状态切换通知
*/

class StateChangeTask extends EventBus.Task<PlayerListener> {
	final MusicPlayer player;
	final PlayState from;
	final PlayState to;

	StateChangeTask(MusicPlayer player, PlayState from, PlayState to) {
		super();
		this.player = player;
		this.from = from;
		this.to = to;
	}

	@Override
	public void execute() {
		observer.onPlayStateChanged(from, to);
	}
}
