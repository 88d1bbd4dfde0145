package com.melnodex.media;

/**
 * 播放控制接口，由 MusicPlayer 实现
 */
public interface PlayerControl {
	Playlist getCurrentItem();

	/** 已播放时长(ms) */
	int getCurrentPosition();

	/** 已下载比例 0..1 */
	float getBufferedRatio();

	void setCurrentItem(Playlist item);

	void playNewItem(Playlist playlist);

	boolean playNext();

	/** 上一首 */
	boolean playFallback();

	void togglePlayPause();

	boolean seekTo(int ms);

	boolean isPlaying();

	/** 歌曲总时长(ms) */
	int getProgressMs();

	void release();
}
