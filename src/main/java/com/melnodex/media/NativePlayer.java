/*
 * Plays a file through the platform MediaPlayer. setDataSource builds, prepares and starts a fresh
 * player in one call, and the other methods act on it only while it exists. State changes and
 * errors go out through BasePlayer's setState and notify methods. doStop clears listener before
 * releasing the player and setting STOPPED.
 */
package com.melnodex.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 本地文件播放器，基于系统 MediaPlayer
 */
public class NativePlayer extends BasePlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private MediaPlayer player;

	public NativePlayer() {
		super();
	}

	@Override
	public boolean setDataSource(String filename, String downloadedFilename) {
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setDataSource(filename);
			// prepare() is synchronous, so this call blocks the calling thread until the source is
			// ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// On any failure the partly built player is released and ERROR_FILE_LOAD_ERR is
			// reported. The exception itself is passed on only when notifyErrorCode returns false.
			release();
			if (!notifyErrorCode(ERROR_FILE_LOAD_ERR, 0)) {
				notifyError(e);
			}
			return false;
		}
		setState(PlayState.PLAYING);
		return true;
	}

	@Override
	public boolean play() {
		if (player == null) {
			return false;
		}
		player.start();
		setState(PlayState.PLAYING);
		return true;
	}

	@Override
	public boolean pause() {
		// Returns false without changing state when nothing is playing, so a second pause in a row
		// returns false.
		if (player == null || !player.isPlaying()) {
			return false;
		}
		player.pause();
		setState(PlayState.PAUSED);
		return true;
	}

	@Override
	protected void doStop() {
		// 停止后不再通知
		listener = null;
		release();
		setState(PlayState.STOPPED);
	}

	@Override
	protected void doPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void setVolume(int percent) {
		if (player != null) {
			// Maps 0–100 percent to MediaPlayer's 0.0–1.0 gain on both channels; 50 gives 0.5.
			player.setVolume(percent / 100f, percent / 100f);
		}
	}

	@Override
	public int getDuration() {
		return player == null ? 0 : player.getDuration();
	}

	@Override
	public int getPosition() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	@Override
	public void seek(int ms) {
		if (player != null) {
			player.seekTo(ms);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(PlayState.TRACKEND);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!notifyErrorCode(what, extra)) {
			notifyError(new Exception("MediaPlayer error " + what + ", " + extra));
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		return true;
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
