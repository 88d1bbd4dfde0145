/*
 * Defines the callbacks for player observers: state transitions, position, buffering and errors.
 */
package com.melnodex.base.observer;

import com.melnodex.media.ErrorType;
import com.melnodex.media.PlayState;

/** Player events, delivered on the main thread through EventBus (OBSERVER_PLAYER). */
public interface PlayerListener {
	/**
	 * Receives both the previous and the new state, so a listener can react to specific
	 * transitions.
	 */
	void onPlayStateChanged(PlayState prev, PlayState cur);

	/** Play progress: the total length first, then the elapsed time, both in ms. */
	void onPositionUpdated(long durationMs, long positionMs);

	/**
	 * Receives the total first and the buffered amount second, in bytes, in the same order as
	 * onPositionUpdated.
	 */
	void onBufferingUpdated(long totalBytes, long bufferedBytes);

	/**
	 * Receives the error kind and a message text.
	 */
	void onPlayError(ErrorType err, String msg);
}
