/*
 * Lets a class observe the player and handle one kind of event without stubbing the other three.
 * It is abstract, so it is used only through subclasses.
 */
package com.melnodex.base.observer.adapter;

import com.melnodex.base.observer.PlayerListener;
import com.melnodex.media.ErrorType;
import com.melnodex.media.PlayState;

/** PlayerListener with empty bodies, so subclasses override only what they need. */
public abstract class PlayerObserverAdapter implements PlayerListener {
	/**
	 * Does nothing unless a subclass overrides it.
	 */
	@Override
	public void onPlayStateChanged(PlayState prev, PlayState cur) {
	}

	@Override
	public void onPositionUpdated(long durationMs, long positionMs) {
	}

	@Override
	public void onBufferingUpdated(long totalBytes, long bufferedBytes) {
	}

	/**
	 * Errors are ignored unless a subclass overrides this.
	 */
	@Override
	public void onPlayError(ErrorType err, String msg) {
	}
}
