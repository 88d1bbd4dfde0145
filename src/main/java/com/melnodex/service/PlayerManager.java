/*
 * Thin facade the UI calls instead of the MusicPlayer singleton. It forwards play controls, reads
 * the current Playlist for the index, song and items, and keeps the play mode as an ordinal in
 * preferences. It also stores listId, a key the caller sets for the playing list; nothing here
 * checks it against the Playlist.
 */
package com.melnodex.service;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.media.MusicPlayer;
import com.melnodex.media.Playlist;
import com.melnodex.util.AppConstants;
import com.melnodex.util.PreferenceHelper;

import java.util.List;

/**
 * 播放器外观：界面通过它控制 MusicPlayer
 */
public class PlayerManager {
	/** 播放模式，序号存于 sp_play_mode */
	public enum PlayMode {
		Queue, Single, Random
	}

	private static PlayerManager instance;
	private final MusicPlayer player = MusicPlayer.getInstance();
	// 正在播放的列表的 key
	private String listId;

	public static synchronized PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void togglePlayPause() {
		player.togglePlayPause();
	}

	public boolean playNext() {
		// Both next and previous return false without calling the player when there is no playlist
		// or it is empty.
		return hasPlaylist() && player.playNext();
	}

	public boolean playPrevious() {
		return hasPlaylist() && player.playPrevious();
	}

	public void stop() {
		// Pauses rather than releasing the player, so playback can resume from the same position.
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public int getPlayingIndex() {
		Playlist list = player.getPlaylist();
		// -1 when no playlist has been loaded.
		return list == null ? -1 : list.getIndex();
	}

	public List<FavoriteItem> getPlaylist() {
		Playlist list = player.getPlaylist();
		return list == null ? null : list.getItems();
	}

	public void playList(List<FavoriteItem> songs, int songId) {
		int index = 0;
		// Starts from the first song whose id matches songId, or from index 0 when none does.
		// Example: ids [5, 9, 9] with songId 9 start at index 1.
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i).id == songId) {
				index = i;
				break;
			}
		}
		player.playNewItem(new Playlist(songs, index));
	}

	public boolean isCurrent(int songId) {
		Playlist list = player.getPlaylist();
		return list != null && list.getCurrentId() == songId;
	}

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public int getPosition() {
		return player.getCurrentPosition();
	}

	/** 歌曲总时长(ms) */
	public int getDuration() {
		return player.getDuration();
	}

	public float getBufferedPercent() {
		return player.getBufferedRatio();
	}

	public FavoriteItem getPlayingSong() {
		Playlist list = player.getPlaylist();
		return list == null ? null : list.getCurrent();
	}

	public void switchPlayMode() {
		// Cycles Queue (0), Single (1), Random (2) and back. From 2, (2+1)%3 gives 0.
		PreferenceHelper.putInt(AppConstants.SP_PLAY_MODE, (getPlayMode() + 1) % 3);
	}

	public int getPlayMode() {
		return PreferenceHelper.getInt(AppConstants.SP_PLAY_MODE, 0);
	}

	public boolean hasPlaylist() {
		Playlist list = player.getPlaylist();
		return list != null && !list.isEmpty();
	}

	public boolean seekTo(int ms) {
		return player.seekTo(ms);
	}
}
