/*
 * Plays one song at a time from a playlist, either a local file or a song being streamed into a
 * cache file by the download manager. A download observer counts the bytes that arrive. Once more
 * than BUFFER_START_LEN bytes lie past startOffset it starts the decoder on the cache file, and
 * when the download completes it switches to the finished file. onStateChange is the central
 * dispatcher: it drives the progress timer, downloads and retries, and posts state, progress and
 * error events asynchronously on the event bus. Track end either moves to the next song by the
 * saved play mode or retries loading. Audio focus loss pauses playback, and regaining focus
 * resumes it.
 */
package com.melnodex.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.manager.RecentManager;
import com.melnodex.dj.RootActivity;
import com.melnodex.download.DownloadManager2;
import com.melnodex.download.DownloadType;
import com.melnodex.download.DownloadState;
import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.DownloadListener;
import com.melnodex.service.PlayerManager;
import com.melnodex.util.AppConstants;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.PlayStats;
import com.melnodex.util.StorageUtils;
import com.melnodex.util.FileUtil;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StringUtils;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.log.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放器功能控制
 */
@SuppressLint("NewApi")
public class MusicPlayer implements PlayerControl {
	static String TAG = "";
	/**
	 * Decoder for the current song. stopAndReset and release set it to null, and innerPlay
	 * recreates it lazily.
	 */
	BasePlayer mediaPlayer;
	Playlist currentItem;
	PlayState state = PlayState.STOPPED;
	private Timer progressTimer;
	private TimerTask progressTask;

	/**
	 * Byte counts for the current song's download. A totalLength of 0 means unknown:
	 * getBufferedRatio then reports 1 and seekTo refuses.
	 */
	long downloadedLength;
	long totalLength;

	// 从此偏移开始播放，为重试和seek使用
	long startOffset;

	// 表示待播放的seek位置，由于需要等待播放器准备，因此需要缓存；逻辑完成后，需要重置为0
	long pendingSeekMs;

	// 当前缓冲区结束位置，如果seek到此位置不需要重新请求
	long bufferEnd;
	/**
	 * Set true by innerPlay for any source. Once true, download progress no longer starts the
	 * decoder, and download completion only seeks it.
	 */
	private boolean playingLocal;
	/**
	 * Required by isTrackComplete before a track end can count as finished.
	 */
	private boolean downloadComplete;
	/**
	 * Set by the first progress callback. While it is true, a decoder or retry failure only
	 * enlarges BUFFER_START_LEN instead of being reported.
	 */
	private boolean downloadReady;
	/**
	 * While playback has not started or fewer bytes than this lie past startOffset, each progress
	 * callback asks the download to continue.
	 */
	public static long BUFFER_BLOCK_LEN = 512 * 1024; // 接近下一片段的阈值，低于则请求下载
	/**
	 * Static and mutable: setBufferSize overwrites it with bitrate*10240, and reportError doubles
	 * it or caps it at totalLength. For example, a bitrate of 128 gives 1,310,720 bytes.
	 */
	public static long BUFFER_START_LEN = 1280 * 1024; // 缓冲区数据大于此值则重启播放，128k*10=1.25M
	private BasePlayer.Listener playerCallback = new PlayerListener();
	private int retryCount = 0; // 当前重试次数，重试成功要清空
	/**
	 * Cleared only by resetState, unlike retryCount, so it caps retries across the whole song.
	 * retryLoad gives up when retryCount exceeds 2 or this exceeds 10.
	 */
	private int totalRetries = 0;

	boolean playStarted;
	private DownloadListener downloadObserver = new DownloadObserver();
	private AudioFocusListener focusListener;
	private AudioManager audioManager;
	/**
	 * Static flag set only when focus loss paused playback, so that regaining focus resumes only
	 * what focus loss paused.
	 */
	private static boolean pausedByFocus = false;

	private static MusicPlayer instance = null;

	/**
	 * The download observer is attached once here and stays attached until release.
	 */
	private MusicPlayer() {
		mediaPlayer = new NativePlayer();
		EventBus.getInstance().attach(EventType.OBSERVER_DOWNLOAD, downloadObserver);
	}

	/**
	 * Lazily created singleton, guarded by the class lock.
	 */
	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	@Override
	public Playlist getPlaylist() {
		return currentItem;
	}

	@Override
	public int getCurrentPosition() {
		// The playlist's stored playedMs takes priority over the decoder's own position.
		if (currentItem != null) {
			return currentItem.playedMs;
		} else if (mediaPlayer != null) {
			return mediaPlayer.getPosition();
		}
		return 0;
	}

	@Override
	public float getBufferedRatio() {
		// When no sizes are known, for example for a local file, the buffer is reported as full.
		if (totalLength == 0 || downloadedLength == 0) {
			return 1;
		}
		return (float) downloadedLength / totalLength;
	}

	@Override
	public void setPlaylist(Playlist item) {
		// A null playlist is ignored; dumpStack only captures a stack trace.
		if (item == null) {
			dumpStack();
			return;
		}
		currentItem = item;
		// Repeat mode 3 skips restoring the pending seek and the download sizes, but progress is
		// still broadcast below.
		if (item.getRepeatMode() != 3) {
			pendingSeekMs = item.playedMs;
			DownloadInfo2 downInfo = DownloadManager2.getInstance().getDownloadInfo(
					item.getCurrentId());
			if (downInfo != null) {
				downloadedLength = downInfo.downloaded;
				totalLength = downInfo.fileLength;
			}
		}
		notifyProgress(getDuration(), currentItem.playedMs);
	}

	@Override
	public void playNewItem(Playlist playlist) {
		if (playlist != null) {
			// Runs before currentItem is replaced, so cleanupCache checks the download of the song
			// being left.
			this.stopAndReset();
			currentItem = playlist;
			onStateChange(PlayState.PREPAREING);
			FavoriteItem item = currentItem.getCurrent();
			if (item != null) {
				// If there is no current song, the state stays PREPAREING.
				this.startPlayback(item, playlist.playedMs);
			}
		}
	}

	@Override
	public boolean playNext() {
		return this.playByMode(true);
	}

	/**
	 * 注：此处并不保证一定能播放成功
	 */
	private boolean playByMode(boolean isNext) {
		Logger.d(TAG, "");
		this.stopAndReset();
		if (currentItem == null) {
			Logger.d(TAG, "");
			return false;
		}
		FavoriteItem item = null;
		// The mode is read from preferences on each call and compared by enum ordinal.
		int mode = PreferenceHelper.getInt(AppConstants.SP_PLAY_MODE, 0);
		if (mode == PlayerManager.PlayMode.Queue.ordinal()) {
			item = currentItem.next();
		} else if (mode == PlayerManager.PlayMode.Single.ordinal()) {
			if (isNext) {
				item = currentItem.next();
			} else {
				// 按单曲播放时，收到播放结束事件，需要原地播放！
				item = currentItem.getCurrent();
			}
		} else if (mode == PlayerManager.PlayMode.Random.ordinal()) {
			item = currentItem.nextRandom();
		}
		Logger.d(TAG, "" + (item == null ? null : item.name));
		onStateChange(PlayState.PREPAREING);
		startPlayback(item, 0);
		return true;
	}

	@Override
	public boolean playPrevious() {
		Logger.d(TAG, "");
		if (currentItem == null || currentItem.isEmpty()) {
			return false;
		}
		this.stopAndReset();
		FavoriteItem item = currentItem.previous();
		onStateChange(PlayState.PREPAREING);
		startPlayback(item, 0);
		return true;
	}

	@Override
	public void togglePlayPause() {
		if (currentItem == null)
			return;

		// From STOPPED, playback resumes at playedMs. From TRACKEND or ERROR, it restarts at 0. In
		// other states it calls play(), and if play() returns false the song restarts from 0.
		if (state == PlayState.PLAYING) {
			mediaPlayer.pause();
			onStateChange(PlayState.PAUSED);
		} else if (state == PlayState.STOPPED) {
			resetState();
			startPlayback(currentItem.getCurrent(),
					currentItem.playedMs);
		} else if (state == PlayState.TRACKEND || state == PlayState.ERROR) {
			resetState();
			startPlayback(currentItem.getCurrent(), 0);
		} else {
			if (mediaPlayer != null && !mediaPlayer.play()) {
				resetState();
				startPlayback(currentItem.getCurrent(), 0);
			}
		}
	}

	public void pause() {
		if (state == PlayState.PLAYING) {
			mediaPlayer.pause();
			onStateChange(PlayState.PAUSED);
		}
	}

	/**
	 * 已停止或者出错了
	 */
	public boolean isStopped() {
		return state == PlayState.STOPPED || state == PlayState.ERROR;
	}

	@Override
	public boolean seekTo(int time) {
		if (totalLength == 0 || isStopped() || mediaPlayer == null) {
			return false;
		}
		Logger.d(TAG, "seek Time: " + time);
		int curTime = getDuration();
		FavoriteItem item = currentItem.getCurrent();
		long seekPos = calculateSeekPosition(item.bitrate, time, curTime, totalLength);
		if (seekPos < bufferEnd - BUFFER_START_LEN || bufferEnd == totalLength) {
			// The target is clamped to the song's duration.
			time = Math.min(time, curTime);
			mediaPlayer.seek(time);
			Logger.d(TAG, "");
			return true;

		} else if (seekPos < downloadedLength - BUFFER_START_LEN) {
			// 播放下一片段
			stopProgressTimer();
			mediaPlayer.play();
			bufferEnd = downloadedLength;
			notifyProgress(curTime, time);

			Logger.d(TAG, "seek__播放下一个片段");
			return true;

		} else if (seekPos < totalLength) {
			mediaPlayer.pause();
			// 下载下一片段
			onStateChange(PlayState.SEEKING);
			// These values are consumed by the download observer and retryLoad when the new data
			// arrives.
			pendingSeekMs = time;
			startOffset = seekPos;
			return true;
		} else {
			Logger.d(TAG, "" + seekPos);
			return false;
		}
	}

	@Override
	public boolean isPlaying() {
		return state == PlayState.PLAYING;
	}

	/**
	 * 获得歌曲总时长
	 *
	 * @return 单位:ms
	 */
	@Override
	public int getDuration() {
		// Combines the decoder's duration with the song's metadata duration, which is in seconds.
		// A decoder value over 3 hours, or an exception, counts as 0, and if either value is 0 the
		// other one is used. If the metadata exceeds the decoder value by at most 120 s, or is
		// shorter, the decoder wins. Example: metadata 240 s and decoder 235,000 ms gives 235,000;
		// decoder 60,000 ms gives 240,000.
		int length = 0;
		try {
			length = mediaPlayer.getDuration();
		} catch (Exception e) {
		}
		// 防止获取不到总时长
		if (length > 3 * 3600 * 1000L) {
			length = 0;
		}
		if (currentItem != null) {
			FavoriteItem item = currentItem.getCurrent();
			if (item != null) {
				int unit = item.duration * 1000;
				if (unit == 0 || length == 0) {
					unit += length;
				} else if (unit - length <= 120 * 1000) {
					unit = length;
				}

				return unit;
			}
		}
		return 0;
	}

	/**
	 * Idempotent: it runs a ProgressTask every 1000 ms, starting immediately, and only when no
	 * timer and task pair is active.
	 */
	private synchronized void startProgressTimer() {
		if (progressTimer != null && progressTask != null) {
			return;
		}
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new ProgressTask(this);
		}

		// 设置定时调度，控制进度
		if (progressTimer != null && progressTask != null) {
			progressTimer.schedule(progressTask, 0, 1000);
		}
	}

	/**
	 * Both references are set to null so that the next start builds a fresh Timer, because a
	 * cancelled Timer cannot schedule again.
	 */
	private synchronized void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * Takes the duration first and then the played milliseconds; listeners receive them
	 * asynchronously.
	 */
	public void notifyProgress(final int time, final int playMs) {
		EventBus.getInstance().asyncNotify(EventType.OBSERVER_PLAYER,
				new PositionTask(this, time, playMs));
	}

	/**
	 * 根据播放位置与进度判断是否真正播放完毕
	 */
	private boolean isTrackComplete() {
		int len1 = mediaPlayer.getPosition();
		int len2 = getDuration();
		Logger.info(TAG, "isRealComplete, len1:" + len1 + " len2:" + len2);
		boolean approximate = Math.abs(len1 - len2) < 10 * 1000;
		return downloadComplete
				&& (approximate || (len1 == 0 && state != PlayState.SEEKING));
	}

	/**
	 * 获取当前歌曲的id
	 */
	final int getCurrentId() {
		Playlist current = this.getPlaylist();
		return current != null ? current.getCurrentId() : 0;
	}

	// 播放异常处理
	private void handlePlayError(ErrorType errorType, Exception e) {
		downloadReady = false;
		String errorMsg = e == null ? errorType.toString() : e.getMessage();

		if (state == PlayState.BUFFERING || state == PlayState.PREPAREING) {
			reportError(errorType, errorMsg);
		}
	}

	/**
	 * A negative song id marks a local file, and any other id is streamed. A negative start time
	 * is clamped to 0. Play statistics use the playlist's current path, and audio focus is
	 * requested before every start.
	 */
	private void startPlayback(FavoriteItem item, int playTime) {
		if (item == null) {
			UmengHelper.trackEvent("Play", "Song Null");
			return;
		}
		PlayStats.recordPlay(currentItem.getCurrentPath(),
				currentItem.getCurrentArtist());

		if (0 > playTime) {
			playTime = 0;
		}
		requestAudioFocus();
		if (item.id < 0) {
			playLocal(item, playTime);
			UmengHelper.trackEventSimple("PlayLocalCount");
		} else {
			// 在线播放
			playOnline(item, playTime);
		}
	}

	/**
	 * A missing file is reported as FILE_NOT_FOUND. A decoder is created only when none exists: a
	 * native one for local playback and a software one otherwise. A false result from
	 * setDataSource is only logged.
	 */
	private synchronized void innerPlay(String path, String artist, int time,
			boolean isLocalPlay) {
		Logger.d(TAG, "InnerPlay");
		if (!FileUtil.fileExists(path)) {
			reportErrorCode(ErrorType.FILE_NOT_FOUND);
			return;
		}

		if (mediaPlayer == null) {
			if (isLocalPlay) {
				mediaPlayer = new NativePlayer();
			} else {
				mediaPlayer = new SoftwarePlayer();
			}
		}

		mediaPlayer.setListener(playerCallback);
		if (mediaPlayer == null) {
			reportErrorCode(ErrorType.MEDIA_PLAYER_ERROR);
			return;
		}
		playingLocal = true;
		if (!mediaPlayer.setDataSource(path, artist)) {
			Logger.e(TAG, "播放失败：可能是没有合适的解码器，" + path);
		}
		saveRecent();
	}

	/**
	 * A TRACKEND state is never stored; it either completes the song and advances, or retries.
	 * BUFFERING and SEEKING are handed to downloadAndWait, which sets the state itself. For the
	 * other states, listeners receive the old state before the field is overwritten.
	 */
	void onStateChange(PlayState toState) {
		Logger.d(TAG, "" + toState.toString());

		if (toState == PlayState.TRACKEND) {
			if (isTrackComplete()) {
				Logger.d(TAG, "播放完毕，下一首");
				notifyStateChanged(state, PlayState.COMPLETED);
				state = PlayState.COMPLETED;
				// 继续播放下一首
				this.playByMode(false);
			}
			// 未真正播放完毕，尝试重新加载
			else if (!retryLoad()) {
				reportErrorCode(ErrorType.RETRY_FAILED);
			}
			return;
		} else if (toState == PlayState.PLAYING) {
			startProgressTimer();
		} else if (toState == PlayState.BUFFERING || toState == PlayState.SEEKING) {
			downloadAndWait(this.currentItem.getCurrentInfo(), toState);
			return;
		} else if (toState == PlayState.PREPAREING) {
			startProgressTimer();
		} else if (toState == PlayState.STOPPED) {
			stopProgressTimer();
		}
		notifyStateChanged(state, toState);
		state = toState;
	}

	/**
	 * Captures the current stack trace through Logger; any exception while doing so is printed and
	 * not thrown.
	 */
	public void dumpStack() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("stack", Logger.getStackTrace());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果确实MediaPlayer播放卡住了，停止播放，分段加载下一块数据再播放
	 */
	private boolean retryLoad() {
		++retryCount;
		++totalRetries;
		if (retryCount > 2 || totalRetries > 10) {
			return false;
		}
		if (downloadedLength - startOffset > BUFFER_START_LEN) {
			if (mediaPlayer.getPosition() == 0) {
				mediaPlayer.seek(currentItem.playedMs);
			} else {
				mediaPlayer.play();
			}
			bufferEnd = downloadedLength;
			Logger.d(TAG, "加载下一个文件片段!!!!!!!!!!!!!!!!");
			return true;
		} else if (!downloadComplete && state != PlayState.SEEKING && state != PlayState.BUFFERING) {
			onStateChange(PlayState.BUFFERING);
			Logger.d(TAG, "下载失败过，再重试");
			return true;
		}
		return false;
	}

	/**
	 * 删除已完成下载的临时文件
	 */
	private void cleanupCache() {
		if (currentItem != null) {
			DownloadInfo2 task = DownloadManager2.getInstance().getDownloadInfo(currentItem.getCurrentId());
			if (task != null && task.state == DownloadState.COMPELETED
					&& task.type == DownloadType.CAndD) {
				if (FileUtil.fileExists(task.savePath)) {
					Logger.d(TAG, "");
					FileUtil.deleteFile(task.cachePath);
				}
			}
		}
	}

	private void saveRecent() {
		if (currentItem != null) {
			FavoriteItem item = currentItem.getPlayInfo();
			Logger.e(TAG, "save recent:" + item.name + "__" + item.id);
			RecentManager.getInstance().add(item);
		}
	}

	/**
	 * Clears the per-song fields only; the state, timer and decoder are left untouched.
	 */
	private void resetState() {
		playingLocal = false;
		playStarted = false;
		downloadedLength = 0;
		totalLength = 0;
		startOffset = 0;
		pendingSeekMs = 0;
		bufferEnd = 0;
		downloadComplete = false;
		downloadReady = false;
		retryCount = 0;
		totalRetries = 0;
	}

	/**
	 * The STOPPED transition, which also stops the timer, happens only when a decoder existed. The
	 * cache cleanup runs last, while currentItem still points at the old song.
	 */
	private void stopAndReset() {
		if (mediaPlayer != null) {
			mediaPlayer.doStop();
			mediaPlayer = null;
			onStateChange(PlayState.STOPPED);
		}
		resetState();
		cleanupCache();
	}

	private void notifyBufferProgress(final long total, final long loaded) {
		// The percentage is logged only when the total is nonzero, which avoids a division by
		// zero. The event is posted either way.
		if (total != 0)
			Logger.d(TAG,
					"send buffering Progress " + (loaded / 1024) + ""
							+ (total / 1024) + "" + (100 * loaded / total)
							+ "%");
		EventBus.getInstance().asyncNotify(EventType.OBSERVER_PLAYER,
				new BufferingTask(this, total, loaded));
	}

	/**
	 * 通知界面状态改变 广播更新界面
	 */
	private void notifyStateChanged(PlayState from, PlayState to) {
		Logger.d(TAG, "" + to.toString());
		EventBus.getInstance().asyncNotify(EventType.OBSERVER_PLAYER,
				new StateChangeTask(this, from, to));
	}

	/**
	 * 错误上报并展示
	 */
	private boolean reportError(ErrorType errorType, String errorMsg) {
		// 如果是缓冲不够，则再缓冲
		if ((errorType == ErrorType.MEDIA_PLAYER_ERROR || errorType == ErrorType.RETRY_FAILED)
				&& downloadReady) {
			if (BUFFER_START_LEN >= totalLength && totalLength != 0) {
				BUFFER_START_LEN = totalLength;
			} else {
				BUFFER_START_LEN *= 2;
			}
			return false;
		}
		stopProgressTimer();
		Logger.d(TAG, "" + errorType.toString());
		state = PlayState.ERROR;
		saveRecent();

		if (StringUtils.isEmpty(errorMsg)) {
			UmengHelper.trackEvent("Play", errorType.toString());
		} else {
			UmengHelper.trackEvent("Play", errorMsg);
		}
		EventBus.getInstance().asyncNotify(EventType.OBSERVER_PLAYER,
				new ErrorTask(this, errorType, errorMsg));
		return true;
	}

	private boolean reportErrorCode(ErrorType errorType) {
		return reportError(errorType, errorType.toString());
	}

	/**
	 * The parameter shadows the state field. Listeners always hear BUFFERING, even when the field
	 * becomes SEEKING. Without a network, a NETWORK_UNAVAILABLE error is reported instead.
	 */
	private void downloadAndWait(DownloadInfo2 info, PlayState state) {
		if (NetworkStateUtil.isNetworkAvailable()) {
			DownloadManager2.getInstance().startDownload(info);
			notifyStateChanged(this.state, PlayState.BUFFERING);
			this.state = state;
		} else { // 错误处理
			reportErrorCode(ErrorType.NETWORK_UNAVAILABLE);
		}
	}

	/**
	 * 处理播放器回调
	 */
	private class PlayerListener implements BasePlayer.Listener {
		/**
		 * PAUSED is ignored because pause and togglePlayPause already set it. ERROR passes through
		 * onStateChange and is then reported, which may only enlarge the buffer threshold. PLAYING
		 * resets the consecutive retry counter.
		 */
		@Override
		public void onStateChanged(PlayState newstate) {
			if (newstate == PlayState.PAUSED)
				return;
			onStateChange(newstate);
			if (newstate == PlayState.ERROR) {
				MusicPlayer.this.reportErrorCode(ErrorType.MEDIA_PLAYER_ERROR);
			}
			if (newstate == PlayState.PLAYING) {
				Logger.d(TAG, "PLAYING");
				playStarted = true;
				retryCount = 0;
			}
		}

		@Override
		public boolean onError(Exception ex) {
			UmengHelper.reportError(ex);
			String errorMsg = "";
			if (ex == null) {
				errorMsg = "";
			} else {
				errorMsg = ex.getMessage();
			}
			Logger.d(TAG, "onError1" + errorMsg);
			// 重试
			if (!retryLoad()) {
				Logger.e(TAG, ex);
				Logger.e(TAG, "onError(Exception e)");

				// 重试失败
				MusicPlayer.this.reportError(ErrorType.MEDIA_PLAYER_ERROR,
						errorMsg);
				return true;
			}
			return false;
		}

		@Override
		public boolean onErrorCode(int what, int extra) {
			boolean rt = true;
			String rpt = "" + what + ", extra=" + extra + ""
					+ MusicPlayer.this.getCurrentId();
			Logger.e(TAG, rpt);

			if (!NetworkStateUtil.isNetworkAvailable()) {
				MusicPlayer.this.reportError(
						ErrorType.NETWORK_UNAVAILABLE,
						ErrorType.NETWORK_UNAVAILABLE.toString());
			} else if (!StorageUtils.isSdCardMounted()) { // 存储卡异常
				MusicPlayer.this.reportErrorCode(ErrorType.SDCARD_ERROR);
			} else if (StorageUtils.getAvailableSpaceMb() <= AppConstants.SPACE_LIMIT) { // 存储卡空间不足15MB
				MusicPlayer.this
						.reportErrorCode(ErrorType.NOT_ENOUGH_SPACE);
			} else {
				rt = false;
			}
			return rt;
		}
	}

	/**
	 * Each callback ignores events for any song other than the current one.
	 */
	private class DownloadObserver implements DownloadListener {

		@Override
		public void onFileLength(DownloadInfo2 info, int length) {
			if (currentItem == null || info.song.id != currentItem.getCurrentId())
				return;
			totalLength = length;
			Logger.e(TAG, "FILELENGTH:" + length);
			setBufferSize(info.song.bitrate);
			if (pendingSeekMs != 0) {
				startOffset = estimateBytePosition(info.song.bitrate, pendingSeekMs);
			}
		}

		@Override
		public void onDownloadStatus(final DownloadInfo2 info,
				DownloadState state) {
			if (currentItem == null || info.song.id != currentItem.getCurrentId())
				return;

			if (currentItem == null || info == null
					|| info.song.id != currentItem.getCurrentId())
				return;
			// If no file is playing yet, playback starts from the saved file or the cache file;
			// otherwise the existing decoder seeks to the pending time. In both cases the sizes
			// are set to the full file length.
			if (state == DownloadState.COMPELETED) {
				downloadComplete = true;
				downloadReady = false;
				if (!playingLocal) {
					final String path = getPlayablePath(info);
					if (path != null) {
						Logger.e(TAG, "compeleted:" + pendingSeekMs);
						innerPlay(path, info.getArtist(), (int) pendingSeekMs, false);
						pendingSeekMs = 0;
						bufferEnd = info.fileLength;
					}
				} else {
					mediaPlayer.seek((int) pendingSeekMs);
					pendingSeekMs = 0;
				}
				totalLength = info.fileLength;
				downloadedLength = info.fileLength;
				notifyBufferProgress(totalLength, downloadedLength);
			} else if (state == DownloadState.FAILED) {
				handlePlayError(info.errorType, info.exception);
			}
		}

		// 进度回调，1、大于BUFFER_START_LEN则开始播放
		@Override
		public void onDownloadProgress(DownloadInfo2 info, int progress) {
			if (currentItem == null || info.song.id != currentItem.getCurrentId())
				return;
			// 有缓冲，说明文件长度可以获得，下载没问题
			downloadReady = true;
			downloadedLength = info.downloaded;
			if (totalLength != 0) {
				String rpt = String
						.format("", progress,
								info.fileLength, downloadedLength);
				Logger.d("", rpt);
				notifyBufferProgress(info.fileLength, downloadedLength);
			}

			if (!playingLocal) {
				if (downloadedLength - startOffset > MusicPlayer.BUFFER_START_LEN) {
					innerPlay(info.cachePath, info.getArtist(), (int) pendingSeekMs, false);
					pendingSeekMs = 0;
					bufferEnd = downloadedLength;
				}
			}

			// 未开始播放或缓冲不足时继续下载
			if (!playStarted
					|| downloadedLength - startOffset < MusicPlayer.BUFFER_BLOCK_LEN) {
				DownloadManager2.getInstance().continueDownload(getCurrentId());
			}
		}

		@Override
		public void onTasksChanged() {
			if (currentItem != null) {
				int id = currentItem.getCurrentId();
				DownloadInfo2 info = DownloadManager2.getInstance().getDownloadInfo(id);
				if (info != null && info.state == DownloadState.FAILED)
					handlePlayError(info.errorType, info.exception);
			}
		}

	}

	/**
	 * 获取可播放的文件路径 如果有savePath则返回savePath，否则返回cachePath
	 */
	private String getPlayablePath(DownloadInfo2 info) {
		String path = null;
		if (FileUtil.fileExists(info.savePath)) {
			path = info.savePath;
		} else if (FileUtil.fileExists(info.cachePath)) {
			path = info.cachePath;
		}
		return path;
	}

	/**
	 * 播放在线歌曲
	 */
	private void playOnline(FavoriteItem item, int playTime) {
		Logger.d(TAG, "" + item.name);
		DownloadInfo2 downInfo = DownloadManager2.getInstance().getDownloadInfo(item.id);
		// 介于记录可能丢失，需要做好初始化处理；
		if (downInfo == null) {
			pendingSeekMs = playTime;
			onStateChange(PlayState.BUFFERING);
			return;
		}
		setBufferSize(downInfo.song.bitrate);
		String playablePath = downInfo.state == DownloadState.COMPELETED ? getPlayablePath(downInfo) : null;
		if (playablePath != null) {
			// 下载已完成，按本地文件播放（缓存被清除时重新缓冲）
			item.filePath = playablePath;
			playLocal(item, playTime);
		} else if (!StringUtils.isEmpty(downInfo.cachePath)
				&& FileUtil.fileExists(downInfo.cachePath)) {
			downloadedLength = FileUtil.getFileSize(downInfo.cachePath);
			totalLength = downInfo.fileLength;

			if (downInfo.song.duration != 0) {
				// startOffset is computed only when the song's metadata duration is known, and
				// stays 0 otherwise.
				startOffset = calculateSeekPosition(downInfo.song.bitrate, playTime,
						downInfo.song.duration * 1000, totalLength);
			}
			bufferEnd = downloadedLength;
			if (downloadedLength - startOffset > BUFFER_START_LEN) {
				Logger.d(TAG, "" + item.name);
				innerPlay(downInfo.cachePath, downInfo.getArtist(), playTime, false);
				DownloadManager2.getInstance().startDownload(downInfo);
				notifyBufferProgress(totalLength, downloadedLength);

			} else {
				Logger.d(TAG, "" + item.name);
				onStateChange(PlayState.BUFFERING);
			}
		} else {
			Logger.d(TAG, "" + item.name);
			onStateChange(PlayState.BUFFERING);
		}
	}

	/**
	 * 播放本地文件
	 */
	private void playLocal(FavoriteItem item, int playTime) {
		Logger.d(TAG, "准备播放本地歌曲: " + item.name);
		try {
			if (item == null || !FileUtil.fileExists(item.filePath)) {
				reportErrorCode(ErrorType.FILE_NOT_FOUND);
				return;
			}

			totalLength = FileUtil.getFileSize(item.filePath);
			bufferEnd = totalLength;
			notifyBufferProgress(totalLength, totalLength);
			downloadComplete = true;
			innerPlay(item.filePath, item.getArtist(), playTime, true);
		} catch (Exception ex) {
			ex.printStackTrace();
			reportErrorCode(ErrorType.MEDIA_TYPE_NOT_SUPPORTED);
		}
	}

	/**
	 * 确定seek位置，按时间占总时长的比例或比特率估算文件中的字节位置
	 *
	 * @param bitrate
	 *            比特率
	 * @param timeMs
	 *            目标时间(ms)
	 * @param durationMs
	 *            总时长(ms)
	 * @param total
	 *            文件总长度
	 */
	long calculateSeekPosition(int bitrate, long timeMs, long durationMs, long total) {
		if (durationMs != 0 && total != 0) {
			float fs = (float)timeMs/durationMs;
			return (long)(total * fs);
		}
		return estimateBytePosition(bitrate, timeMs);
	}

	// 根据比特率，估计Seek后时间点在整个文件对应的大小位置
	private long estimateBytePosition(int bitrate, long timeMs) {
		if (bitrate == 0)
			bitrate = 64;
		return (bitrate * 1024 * timeMs) / 8000;
	}

	/**
	 * A bitrate of 0 is treated as 48, giving 491,520 bytes. This overwrites any growth made by
	 * reportError.
	 */
	private void setBufferSize(int bitrate) {
		if (bitrate == 0)
			bitrate = 48;
		MusicPlayer.BUFFER_START_LEN = bitrate * 1024 * 10;
	}

	@SuppressLint("NewApi")
	private void requestAudioFocus() {
		if (Build.VERSION.SDK_INT < 8 || RootActivity.getInstance() == null) {
			return;
		}
		if (audioManager == null) {
			audioManager = (AudioManager) RootActivity.getInstance()
					.getSystemService(Context.AUDIO_SERVICE);
		}

		if (focusListener == null) {
			focusListener = new AudioFocusListener();
		}
		int rlt = audioManager.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

		if (rlt != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Logger.d("playhah", "" + rlt);
		} else {
			Logger.e("playhah", "" + rlt);
		}
	}

	@Override
	public void release() {
		saveRecent();
		EventBus.getInstance().detach(EventType.OBSERVER_DOWNLOAD, downloadObserver);
		stopProgressTimer();
		if (mediaPlayer != null) {
			mediaPlayer.doStop();
			mediaPlayer = null;
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(focusListener);
		}
	}

	/**
	 * Acts through PlayerManager rather than this player. A focus loss that allows ducking falls
	 * to the default case and changes nothing.
	 */
	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				if (pausedByFocus && !PlayerManager.getInstance().isPlaying()) {
					PlayerManager.getInstance().togglePlayPause();
					pausedByFocus = false;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (PlayerManager.getInstance().isPlaying()) {
					MusicPlayer.pausedByFocus = true;
					PlayerManager.getInstance().togglePlayPause();
				}
				break;
			default:
				break;
			}
		}
	}
}
