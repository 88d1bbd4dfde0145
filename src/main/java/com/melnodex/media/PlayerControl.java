/*
 * PlayerManager drives MusicPlayer through this interface: it passes playlists to playNewItem,
 * reads the current Playlist back, and forwards seek and position calls.
 */
package com.melnodex.media;

/**
 * 播放控制接口，由 MusicPlayer 实现
 */
public interface PlayerControl {
	Playlist getPlaylist();

	/** 已播放时长(ms) */
	int getCurrentPosition();

	/** 已下载比例 0..1 */
	float getBufferedRatio();

	void setPlaylist(Playlist item);

	void playNewItem(Playlist playlist);

	boolean playNext();

	/** 上一首 */
	boolean playPrevious();

	void togglePlayPause();

	boolean seekTo(int ms);

	boolean isPlaying();

	/** 歌曲总时长(ms) */
	int getDuration();

	void release();
}
