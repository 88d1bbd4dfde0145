/*
 * Player states passed to setState. TRACKEND is what both players set when a track runs out.
 */
package com.melnodex.media;

/**
 * 播放状态
 */
public enum PlayState {
	STOPPED, PREPAREING, BUFFERING, SEEKING, PLAYING, PAUSED, TRACKEND, COMPLETED, ERROR
}
