/*
 * Downloads one song's file over HTTP into a cache file on a background thread, resuming from the
 * bytes already on disk, and reports length, progress, state and errors to an optional Handler.
 * start() spawns a thread that runs the worker, which checks network and free space, resolves the
 * URL through prepareUrl on the first run, and then calls download(). download() opens the file,
 * then the connection, and copies the stream in blocks. Callers halt the loop by raising the
 * volatile stopped flag through pause, pauseNow or stop, and the loop checks that flag before each
 * read. Retryable errors rerun the worker on the same thread through reportError and
 * retryDownload, and on completion the cache file is copied to the save path.
 */
package com.melnodex.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.data.database.DownloadDao;
import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.media.ErrorType;
import com.melnodex.service.PlayerManager;
import com.melnodex.util.AppConstants;
import com.melnodex.util.ClickThrottle;
import com.melnodex.util.FileUtil;
import com.melnodex.util.IoUtil;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.StorageUtils;
import com.melnodex.util.StringUtils;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadTask {
	/**
	 * Snapshot refreshed from taskInfo before each message, so every Handler message carries this
	 * one object rather than taskInfo itself.
	 */
	private DownloadInfo2 progressInfo = new DownloadInfo2();
	private DownloadInfo2 taskInfo;
	private String url;
	private Handler handler;
	/**
	 * Starts true so a fresh task counts as not running; the loop polls it before each read, and
	 * notifyStateChanged raises it for any state other than DOWNLODING.
	 */
	private volatile boolean stopped = true;

	/**
	 * Reset by start() and after each block is written, so the limit of 3 counts consecutive
	 * failures; totalRetryCount is reset only in start().
	 */
	private int retryCount = 0;
	// 总的重试次数
	private int totalRetryCount = 0;
	/**
	 * Set by pauseNow so that the next PAUSE notification, which would otherwise be dropped as
	 * unchanged, is sent once as WAITING.
	 */
	private boolean pausedByUser = false;

	public DownloadTask(DownloadInfo2 info, android.os.Handler handler) {
		this.handler = handler;
		this.taskInfo = info;

		// Cache-type tasks read with a 128 KB buffer, all others (including a null info) with 64
		// KB.
		if (null != info && info.type == DownloadType.Cache) {
			bufferSize = 128 * 1024;
		} else {
			bufferSize = 64 * 1024;
		}
	}

	private Runnable worker = new StartRunnable();

	public DownloadInfo2 getTaskInfo() {
		return taskInfo;
	}

	/**
	 * Runs the worker synchronously on the calling thread, so a retry nests inside the failing
	 * download call. The counters are incremented before the check, so the fourth consecutive
	 * failure sees retryCount 4 and returns false, which lets reportError mark the task failed; it
	 * also returns false while offline.
	 */
	private boolean retryDownload() {
		Logger.trace();
		if (NetworkStateUtil.isNetworkAvailable()) {
			Logger.warn("Downloader", "retry time:" + retryCount);
			Logger.warn("Downloader", "network is avaliable");

			retryCount++;
			totalRetryCount++;
			// 每轮最多重试3次, 总共最多重试10次
			if (retryCount <= 3
					&& totalRetryCount <= 10) {
				stopped = false;
				Logger.info("Downloader", taskInfo.song.name + "  重试：" + retryCount + ", URL:" + url);
				worker.run();
				return true;
			}
		}
		return false;
	}

	public DownloadState getState() {
		return taskInfo == null ? DownloadState.FAILED : taskInfo.state;
	}

	public boolean isRunning() {
		return !stopped;
	}

	public int getProgress() {
		return taskInfo == null ? 0 : taskInfo.progress;
	}

	/**
	 * Synchronized so concurrent callers cannot both pass the isRunning check. A nonempty file
	 * already at the save path completes the task without network access, and that file's size is
	 * used as the length.
	 */
	public synchronized void start() {
		if (isRunning()) {
			Logger.info("Downloader", "不要重复开始");
			return;
		}
		if (StringUtils.isEmpty(taskInfo.savePath)) {
			taskInfo.savePath = DownloadManager2.getInstance().getSavePath(taskInfo);
		}

		if (FileUtil.fileExists(taskInfo.savePath)) {
			long nSize = FileUtil.getFileSize(taskInfo.savePath);
			if (0 != nSize) {
				taskInfo.downloaded = taskInfo.fileLength = nSize;
				taskInfo.progress = 100;
				reportLength((int) nSize);
				notifyStateChanged(DownloadState.COMPELETED);
				return;
			}
		}

		stopped = false;
		retryCount = 0;
		totalRetryCount = 0;
		notifyStateChanged(DownloadState.DOWNLODING);
		// Each start creates a new thread, but every thread runs the same shared worker.
		Thread thread = new Thread(worker);
		thread.setName("DownloadTask-" + taskInfo.song.name);
		thread.start();
	}

	public void pause(boolean notify) {
		Logger.info("Downloader", "用户暂停");
		if (taskInfo.state == DownloadState.COMPELETED) {
			return;
		}
		// When running, notify=true only raises the flag and the loop sends PAUSE at its next
		// check; notify=false sets the state silently. When idle, notify=true reports PAUSE at
		// once.
		if (!stopped) {
			if (notify) {
				stopped = true;
			} else {
				taskInfo.state = DownloadState.PAUSE;
				stopped = true;
			}
		} else {
			if (notify) {
				notifyStateChanged(DownloadState.PAUSE);
			} else {
				taskInfo.state = DownloadState.PAUSE;
			}
		}

	}

	/**
	 * 只是设置任务失败状态, 不停止任务
	 */
	public void setFailed() {
		taskInfo.state = DownloadState.FAILED;
	}

	public void stop() {
		Logger.info("Downloader", "用户stop");

		// A running loop exits at its next check of this flag.
		stopped = true;

		notifyStateChanged(DownloadState.DELET);
	}

	public void waitForSlot(boolean notify) {
		if (taskInfo.state == DownloadState.COMPELETED) {
			return;
		}
		// Only an idle task changes to WAITING; a running task keeps its state.
		if (stopped) {
			if (notify) {
				notifyStateChanged(DownloadState.WAITING);
			} else {
				taskInfo.state = DownloadState.WAITING;
			}
		}
	}

	/**
	 * 立即设置打断任务
	 */
	public void pauseNow() {
		if (taskInfo.state == DownloadState.COMPELETED) {
			return;
		}
		// Because the state is already PAUSE, reportProgress and reportError return early from
		// here on, and the loop's later PAUSE notification turns into WAITING through
		// pausedByUser.
		taskInfo.state = DownloadState.PAUSE;
		pausedByUser = true;
		stopped = true;

	}

	public void resume() {
		// Reopens the read gate that the loop closes after every CACHE_THRESHOLD bytes on Cache
		// tasks.
		readable = true;
	}

	private int bufferSize;
	/**
	 * 256 KB: a Cache-type download stalls after each 256 KB it reads until resume() is called.
	 */
	private static int CACHE_THRESHOLD = 1024 * 256;
	private volatile boolean readable = true;

	private void prepareUrl() {
		if (taskInfo == null) {
			reportError(ErrorType.PARAM_ERROR);
			return;
		}

		notifyStateChanged(DownloadState.DOWNLODING);

		url = taskInfo.getUrl();
		taskInfo.cachePath = DownloadManager2.getInstance().getCachePath(taskInfo.song.id);
		// Trims the resume point to the cache file's real size; for example, downloaded 500000
		// with a 300000-byte file resumes at 300000.
		taskInfo.downloaded = Math.min(taskInfo.downloaded, FileUtil.getFileSize(taskInfo.cachePath));
		download(url, taskInfo.cachePath);
	}

	/**
	 * PARAM_ERROR is one of the errors reportError never retries.
	 */
	private final boolean checkParams(String url, String cacheFilePath) {
		if (StringUtils.isEmpty(url)) {
			taskInfo.exception = new Exception("Url is null");
			reportError(ErrorType.PARAM_ERROR);
		} else if (StringUtils.isEmpty(cacheFilePath)) {
			taskInfo.exception = new Exception("cacheFilePath is null");
			reportError(ErrorType.PARAM_ERROR);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Returns the file seeked to the resume offset, or null when the cached bytes already equal
	 * the known length (after reporting COMPELETED) or the file cannot be opened. An unknown
	 * length (0 or less) or more bytes than the length restarts at 0; for example, length 1000
	 * with 1200 bytes on disk seeks to 0. Mode "rwd" writes content synchronously to the device.
	 */
	private RandomAccessFile openFile(String cacheFile) {
		RandomAccessFile ras = null;
		try {
			long filePointer = Math.min(taskInfo.downloaded, FileUtil.getFileSize(cacheFile));
			if (filePointer == taskInfo.fileLength && filePointer != 0) {
				// 已下载完成
				taskInfo.downloaded = taskInfo.fileLength;
				taskInfo.progress = 100;
				notifyStateChanged(DownloadState.COMPELETED);
			} else {
				ras = new RandomAccessFile(new File(cacheFile), "rwd");
				if (filePointer > taskInfo.fileLength && taskInfo.fileLength > 0 || taskInfo.fileLength <= 0) {
					taskInfo.fileLength = 0;
					taskInfo.downloaded = 0;
					ras.seek(0L);
				} else {
					taskInfo.downloaded = filePointer;
					ras.seek(filePointer);
				}
				return ras;
			}
		} catch (FileNotFoundException e) {
			Logger.e("Downloader", e);
			onError(ErrorType.FILE_NOT_FOUND, e);
			reportError(ErrorType.FILE_NOT_FOUND);
		} catch (IOException e) {
			IoUtil.closeQuietly(ras);
			reportError(ErrorType.FILE_IO_ERROR);
		}
		return null;
	}

	private void onError(ErrorType type, Exception e) {

	}

	/**
	 * Requests an unencoded body so that Content-Length matches the bytes written. With no known
	 * length it reads Content-Length, which connects, reports it, and returns null if the length
	 * is unknown or equals the cache or save file size; a known length instead adds a Range header
	 * starting at filePointer.
	 */
	private HttpURLConnection openConnection(String url, long filePointer) {
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) (new URL(url).openConnection());
		} catch (IOException e) {
			reportError(ErrorType.OPEN_CONNECTION_ERROR);
			UmengHelper.trackEvent("CurPosition_Duration", "" + ErrorType.OPEN_CONNECTION_ERROR);
			return null;
		}
		httpConn.setConnectTimeout(10000);
		httpConn.setReadTimeout(10000);

		httpConn.setRequestProperty("Accept-Encoding", "identity");

		try {
			httpConn.setRequestMethod("GET");
		} catch (ProtocolException e) {
			reportError(ErrorType.PROTOCOL_ERROR);
			httpConn.disconnect();
			return null;
		}

		if (taskInfo.fileLength <= 0) {
			taskInfo.fileLength = httpConn.getContentLength();
			Logger.info("Downloader", "文件总大小：" + taskInfo.fileLength);
			reportLength((int) taskInfo.fileLength);
			if (taskInfo.fileLength > 0) {
				boolean downloaded = taskInfo.fileLength == FileUtil.getFileSize(taskInfo.cachePath);
				boolean compeleted = taskInfo.fileLength == FileUtil.getFileSize(taskInfo.savePath);
				if (compeleted || downloaded) {
					notifyStateChanged(DownloadState.COMPELETED);
					httpConn.disconnect();
					return null;
				}
			} else {
				httpConn.disconnect();
				reportError(ErrorType.UNKOWN_FILE_LENGTH);
				UmengHelper.trackEvent("CurPosition_Duration", "" + ErrorType.UNKOWN_FILE_LENGTH);
				return null;
			}
		} else {
			httpConn.setRequestProperty("Range", "bytes=" + filePointer + "-" + taskInfo.fileLength);
		}
		return httpConn;
	}

	private final void download(String url, String cacheFile) {
		Logger.info("Downloader", "进入下载函数: " + url);

		if (!checkParams(url, cacheFile))
			return;

		RandomAccessFile ras = openFile(cacheFile);
		if (null == ras)
			return;

		// openFile has set downloaded to the offset it seeked to, so the stream is written from
		// there.
		long filePointer = taskInfo.downloaded;

		HttpURLConnection httpConn = openConnection(url, filePointer);

		if (null == httpConn) {
			IoUtil.closeQuietly(ras);
			return;
		}
		InputStream in = null;
		try {
			in = httpConn.getInputStream();
			// A server that ignores Range answers 200 with the whole file, which starts at byte 0.
			if (filePointer > 0 && httpConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				filePointer = 0;
				ras.seek(0L);
			}
		} catch (IOException e1) {
			onError(ErrorType.GET_NETSTREAM_ERROR, e1);
			IoUtil.closeQuietly(ras);
			httpConn.disconnect();
			reportError(ErrorType.GET_NETSTREAM_ERROR);
			return;
		}
		Logger.debug("Downloader", "start download file.");

		try {
			byte[] block = new byte[bufferSize];
			int reads = 0;
			int buffeRead = 0;
			int readed = 0;
			// Each pass checks the network, then the stop flag, then (Cache tasks only) the read
			// gate, before reading into the rest of block.
			do {
				if (!NetworkStateUtil.isNetworkAvailable()) {
					taskInfo.exception = new Exception("无网络连接");
					reportError(ErrorType.NETWORK_UNAVAILABLE);
					break;
				} else if (stopped) {
					notifyStateChanged(DownloadState.PAUSE);
					break;
				} else if (taskInfo.type == DownloadType.Cache && !readable) {
					// While gated, the loop re-reports the same position every 500 ms.
					Thread.sleep(500);
					reportProgress((int) filePointer);
					continue;
				} else {
					reads = in.read(block, buffeRead, bufferSize - buffeRead);
					// 实际读取的字节数
					readed += reads == -1 ? 0 : reads;
					if (readed >= CACHE_THRESHOLD) {
						readable = false;
						readed = 0;
					}
					buffeRead += reads == -1 ? 0 : reads;
					// Writes a full buffer, or the partial tail at end of stream. For example, a
					// 102400-byte body with a 64 KB buffer writes 65536 bytes, then 36864 when
					// read returns -1, which reaches fileLength and breaks.
					if (buffeRead >= bufferSize || (reads == -1 && buffeRead > 0)) {
						retryCount = 0;
						ras.write(block, 0, buffeRead);
						filePointer += buffeRead;
						// Breaks before reportProgress; the COMPELETED state after the loop sets
						// 100%.
						if (filePointer >= taskInfo.fileLength) {
							break;
						}
						reportProgress((int) filePointer);
						buffeRead = 0;
					}
					if (reads == -1) {
						if (filePointer < taskInfo.fileLength) {
							// The stream ended early: fail as an IO error, which is retried from here.
							throw new IOException("stream ended at " + filePointer);
						}
						break;
					}
				}
			} while (true);

			Logger.debug("Downloader", "download task over.");

			// A break for stop or lost network leaves filePointer short, so only a full length
			// reaches COMPELETED.
			if (filePointer >= taskInfo.fileLength) {// 下载结束
				notifyStateChanged(DownloadState.COMPELETED);
			}
			stopped = true;
		} catch (IOException e) {
			onError(ErrorType.DOWNLOAD_IO_ERROR, e);
			// reportError may retry synchronously here, so the nested attempt runs before the
			// finally block closes this attempt's stream, connection and file.
			reportError(ErrorType.DOWNLOAD_IO_ERROR);
		} catch (Exception e) {
			// Other exceptions, including interruption of the gate's sleep, report
			// DOWNLOAD_WEB_ERROR, which is retryable.
			reportError(ErrorType.DOWNLOAD_WEB_ERROR);
		} finally {
			IoUtil.closeQuietly(in);
			if (httpConn != null) {
				httpConn.disconnect();
			}
			IoUtil.closeQuietly(ras);
		}
	}

	private static String PROGRESS_REPORT_KEY = "db_report_progress_func";

	/**
	 * Ignored while the state is PAUSE. On final failure it sets FAILED directly rather than
	 * through notifyStateChanged, so no database update happens here, and the Handler gets an
	 * ERROR message with the error's ordinal as arg1.
	 */
	private void reportError(ErrorType error) {
		if (taskInfo.state == DownloadState.PAUSE) {
			return;
		}
		Logger.warn("Downloader", error.toString());
		// 1,断网 2, 参数错 3, 空间不足, 直接返回  其他错误, 只可以自动重试, 重试次数达到上限之后返回失败信息
		boolean retry = false;
		if (error == ErrorType.NETWORK_UNAVAILABLE || error == ErrorType.PARAM_ERROR || error == ErrorType.NOT_ENOUGH_SPACE) {
			retry = false;
		} else {
			retry = true;
		}
		if (retry && retryDownload())
			return;

		stopped = true;
		taskInfo.state = DownloadState.FAILED;
		taskInfo.errorType = error;
		progressInfo.copyFrom(taskInfo);

		UmengHelper.trackEvent("Download", error.toString());
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(DownloadMessage.ERROR.ordinal(), error.ordinal(), 0, progressInfo);
		handler.sendMessage(msg);
	}

	/**
	 * The percentage is computed in double, truncated and capped at 100; for example, 300000 of
	 * 1200000 bytes gives 25. The database write is throttled to one per 10 s, except at 100%.
	 */
	private void reportProgress(int filePointer) {
		if (taskInfo.state == DownloadState.PAUSE) {
			return;
		}
		taskInfo.downloaded = filePointer;
		if (taskInfo.fileLength != 0) {// 总长度已知时计算progress
			int progress = (int) ((taskInfo.downloaded * 100.0) / taskInfo.fileLength);
			if (progress > 100) {
				progress = 100;
			}
			taskInfo.progress = progress;
		}
		progressInfo.copyFrom(taskInfo);

		// 10s向数据库报告进度
		if (ClickThrottle.canClick(PROGRESS_REPORT_KEY, 10000L)
				|| progressInfo.progress == 100) {
			DownloadDao.getInstance().updateTask(progressInfo);
		}

		if (handler == null) {
			return;
		}

		Message msg = handler.obtainMessage(DownloadMessage.PROGRESS_REPORT.ordinal(), 0, 0, progressInfo);
		handler.sendMessage(msg);
	}

	private void notifyStateChanged(DownloadState state) {
		Logger.info("Downloader", "notifyStateChanged: " + state.toString());
		// Any state other than DOWNLODING raises stopped. A repeat of the current state is
		// dropped, except a PAUSE after pauseNow, which is sent once as WAITING.
		if (state != DownloadState.DOWNLODING) {
			stopped = true;
		}
		if (state == taskInfo.state) {
			if (state != DownloadState.PAUSE || !pausedByUser) {
				// 状态相同, 且不是正常的暂停状态 返回
				return;
			}
			pausedByUser = false;
			state = DownloadState.WAITING;
		}
		if (state == DownloadState.COMPELETED) {
			onComplete();
		}
		taskInfo.state = state;

		// Only COMPELETED, PAUSE and FAILED are written to the database.
		if (state == DownloadState.COMPELETED || state == DownloadState.PAUSE || state == DownloadState.FAILED) {
			DownloadDao.getInstance().updateTask(taskInfo);
		}

		progressInfo.copyFrom(taskInfo);
		if (handler == null) {
			return;
		}

		Message msg = handler.obtainMessage(DownloadMessage.STATE_CHANGED.ordinal(), state.ordinal(), 0, progressInfo);
		handler.sendMessage(msg);
	}

	/**
	 * For types that include DOWNLOAD, copies the cache file to the save path, then deletes the
	 * cache only if the player is not on this song and the copy exists.
	 */
	private void onComplete() {
		taskInfo.savePath = DownloadManager2.getInstance().getSavePath(taskInfo);

		UmengHelper.trackEvent("Download", "Success");

		taskInfo.downloaded = taskInfo.fileLength;
		taskInfo.progress = 100;
		taskInfo.state = DownloadState.COMPELETED;
		if (taskInfo.type.includes(DownloadType.DOWNLOAD) && FileUtil.fileExists(taskInfo.cachePath)) {
			FileUtil.copyFile(taskInfo.cachePath, taskInfo.savePath);
			if (!PlayerManager.getInstance().isCurrent(taskInfo.song.id)) {
				if (FileUtil.fileExists(taskInfo.savePath)) {
					FileUtil.deleteFile(taskInfo.cachePath);
				}
			}
		}
	}

	/**
	 * Also receives -1 or 0 when the server gives no length; the value is persisted by song id and
	 * sent as arg1.
	 */
	private void reportLength(int length) {
		taskInfo.fileLength = length;
		progressInfo.copyFrom(taskInfo);
		DownloadDao.getInstance().updateFileLength(taskInfo.song.id, length);

		if (handler == null) {
			return;
		}

		Message msg = handler.obtainMessage(DownloadMessage.FILELENGTH_REPORT.ordinal(), length, 0, progressInfo);
		handler.sendMessage(msg);
	}

	/**
	 * Network and space failures report non-retryable errors. Only the first run, with an empty
	 * url, resolves the URL and cache path; a retry reuses both.
	 */
	private class StartRunnable implements Runnable {

		@Override
		public void run() {

			if (!NetworkStateUtil.isNetworkAvailable()) {
				reportError(ErrorType.NETWORK_UNAVAILABLE);
				return;
			}

			if (StorageUtils.getAvailableSpaceMb() < AppConstants.SPACE_LIMIT) {
				reportError(ErrorType.NOT_ENOUGH_SPACE);
				return;
			}

			// url为空时重新获取url
			if (StringUtils.isEmpty(url)) {
				prepareUrl();
			} else {
				notifyStateChanged(DownloadState.DOWNLODING);
				download(url, taskInfo.cachePath);
			}
		}
	}
}
