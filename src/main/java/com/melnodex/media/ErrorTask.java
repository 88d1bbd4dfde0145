/*
 * Event bus task that hands an error type and message to the inherited observer's onPlayError when
 * run; execute does not use the stored player.
 */
package com.melnodex.media;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.observer.PlayerListener;

/**
* 
* 功能：错误通知
* 
* 详细：错误通知
*/

class ErrorTask extends EventBus.Task<PlayerListener> {
	final MusicPlayer player;
	final ErrorType error;
	final String message;

	ErrorTask(MusicPlayer player, ErrorType error, String message) {
		super();
		this.player = player;
		this.error = error;
		this.message = message;
	}

	@Override
	public void execute() {
		observer.onPlayError(error, message);
	}
}
