/*
 * Timer task that, for one MusicPlayer, records playback progress and steers buffering of a partly
 * downloaded file by reading and writing the player's fields directly. While playing, it stores
 * the position, reports progress and turns the position into a byte offset. It then resumes the
 * download when too little data lies ahead of that offset, and restarts playback or a pending seek
 * once enough has arrived.
 */
package com.melnodex.media;

import com.melnodex.download.DownloadManager2;
import com.melnodex.util.log.Logger;

import java.util.TimerTask;

/**
* 
* 功能：进度记录
* 
* 详细：进度记录
*/

class ProgressTask extends TimerTask {
	final MusicPlayer player;

	ProgressTask(MusicPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void run() {
		if (player.state == PlayState.PLAYING) {
			if (player.mediaPlayer == null)
				return;
			int elapsedMs = player.mediaPlayer.getPosition();
			// A zero position returns early, so that run also skips both buffering checks below.
			if (elapsedMs == 0)
				return;
			player.currentItem.playedMs = elapsedMs;
			// 通知界面，进度信息
			int totalMs = player.getDuration();
			player.notifyProgress(totalMs, elapsedMs);
			player.startOffset = player.calculateSeekPosition(player.currentItem.getCurrent().bitrate, elapsedMs, totalMs, player.totalLength);

		}
		// 缓冲，如果后续播放接近下载好的数据尾部，则开始缓冲
		if (player.downloadedLength != 0 && player.downloadedLength != player.totalLength
				&& (player.downloadedLength - player.startOffset) < MusicPlayer.BUFFER_BLOCK_LEN) {
			if (player.playStarted) {
				DownloadManager2.getInstance().continueDownload(player.getCurrentId());
			}
		}

		// 缓冲数据超过起始长度后，加载下一个文件片段

		if ((player.downloadedLength - player.startOffset) > MusicPlayer.BUFFER_START_LEN && player.playStarted) {
			if (player.state == PlayState.BUFFERING) {
				player.onStateChange(PlayState.PREPAREING);
				player.mediaPlayer.play();
				player.bufferEnd = player.downloadedLength;
				Logger.warn(MusicPlayer.TAG, "加载下一个文件片段!!!!!!!!!!!!!!!!");
			} else if (player.state == PlayState.SEEKING) {
				player.onStateChange(PlayState.PREPAREING);
				player.mediaPlayer.seek((int) player.pendingSeekMs);
				player.pendingSeekMs = 0;
				player.bufferEnd = player.downloadedLength;
				Logger.warn(MusicPlayer.TAG, "seek 完成，加载下一个文件片段!!!!!!!!!!!!!!!!");
			}

		}
	}
}
