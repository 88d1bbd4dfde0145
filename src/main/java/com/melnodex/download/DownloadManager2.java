/*
 * Keeps one list of download records, mirrored in DownloadDao, and one DownloadTask per song id,
 * which it starts, pauses and stops. Tasks post messages to a main-looper Handler: what is a
 * DownloadMessage ordinal, and arg1 is a DownloadState ordinal or a file length. The handler turns
 * these into DownloadListener events sent through EventBus.asyncNotify. Access to the list and the
 * task map goes through methods synchronized on the manager.
 */
package com.melnodex.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.DownloadListener;
import com.melnodex.data.database.DownloadDao;
import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.util.AppConstants;
import com.melnodex.util.FileUtil;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：创建下载任务，保存任务记录，把任务消息转为 DownloadListener 通知
 */
public class DownloadManager2 {
	private static DownloadManager2 instance;
	// 所有任务记录（播放缓存与用户下载），与数据库同步
	private final List<DownloadInfo2> tasks = new ArrayList<DownloadInfo2>();
	/**
	 * Live tasks keyed by song id, created lazily by getTask. A record can be in tasks with no
	 * entry here, for example after a restart.
	 */
	private final Map<Integer, DownloadTask> downloads = new HashMap<Integer, DownloadTask>();

	/**
	 * Bound to the main looper, so every message is handled on the main thread, whatever thread
	 * the task posts from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 任务复用同一个对象发消息，这里交出副本
			final DownloadInfo2 info = new DownloadInfo2().copyFrom((DownloadInfo2) msg.obj);
			// Copied into a final local because the anonymous tasks below read it after
			// handleMessage has returned.
			final int arg1 = msg.arg1;
			// 删除时仍在运行的任务停下时会再保存一次，它的记录在这里再删掉
			if (getDownloadInfo(info.song.id) == null) {
				DownloadDao.getInstance().delete(info.song.id);
			}
			// what and arg1 are decoded by ordinal, so reordering DownloadMessage or DownloadState
			// changes the meaning of every message.
			switch (DownloadMessage.values()[msg.what]) {
			case STATE_CHANGED:
				final DownloadState state = DownloadState.values()[arg1];
				notifyListeners(new EventBus.Task<DownloadListener>() {
					@Override
					public void execute() {
						observer.onDownloadStatus(info, state);
					}
				});
				// Only completion and deletion send onTasksChanged: completion adds a song to
				// getPlaylist, and deletion removes a record. Other states send only
				// onDownloadStatus.
				if (state == DownloadState.COMPELETED || state == DownloadState.DELET) {
					notifyTasksChanged();
				}
				break;
			case PROGRESS_REPORT:
				notifyListeners(new EventBus.Task<DownloadListener>() {
					@Override
					public void execute() {
						observer.onDownloadProgress(info, info.progress);
					}
				});
				break;
			case FILELENGTH_REPORT:
				notifyListeners(new EventBus.Task<DownloadListener>() {
					@Override
					public void execute() {
						observer.onFileLength(info, arg1);
					}
				});
				break;
			case ERROR:
				// For an error, the list change is sent before the FAILED status, the reverse
				// order of STATE_CHANGED.
				notifyTasksChanged();
				notifyListeners(new EventBus.Task<DownloadListener>() {
					@Override
					public void execute() {
						observer.onDownloadStatus(info, DownloadState.FAILED);
					}
				});
				break;
			}
		}
	};

	private DownloadManager2() {
		for (DownloadInfo2 info : DownloadDao.getInstance().getAll()) {
			// 重启后没有在运行的任务
			if (info.state != DownloadState.COMPELETED && info.state != DownloadState.FAILED) {
				info.state = DownloadState.PAUSE;
			}
			tasks.add(info);
		}
	}

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/** 任务记录，不存在返回 null */
	public synchronized DownloadInfo2 getDownloadInfo(int songId) {
		for (DownloadInfo2 info : tasks) {
			if (info.song.id == songId) {
				return info;
			}
		}
		return null;
	}

	/** 添加（如不存在）并开始下载；缓存与下载同一首歌时合为 CAndD */
	public synchronized void startDownload(DownloadInfo2 info) {
		// Example: a song first added as Cache and then requested as DOWNLOAD keeps its single
		// record, which becomes CAndD. The second DownloadInfo2 is dropped, and the stored record
		// is the one that gets started.
		DownloadInfo2 record = getDownloadInfo(info.song.id);
		if (record == null) {
			record = info;
			tasks.add(record);
			DownloadDao.getInstance().updateTask(record);
			notifyTasksChanged();
		} else if (record.type != info.type) {
			record.type = DownloadType.CAndD;
			DownloadDao.getInstance().updateTask(record);
		}
		// getTask reuses the song's existing task, so starting the same song twice reaches the
		// same DownloadTask.
		getTask(record).start();
	}

	/** 解除缓存任务的读取限制；没有在运行时重新开始 */
	public synchronized void continueDownload(int songId) {
		DownloadTask task = downloads.get(songId);
		// A running task only needs resume. Otherwise an unfinished record is started again, and
		// an unknown or completed song is ignored.
		if (task != null && task.isRunning()) {
			task.resume();
			return;
		}
		DownloadInfo2 record = getDownloadInfo(songId);
		if (record != null && record.state != DownloadState.COMPELETED) {
			getTask(record).start();
		}
	}

	public synchronized boolean isDownloaded(int songId) {
		DownloadInfo2 info = getDownloadInfo(songId);
		// The record must include DOWNLOAD (Cache alone does not count), must be COMPELETED, and
		// its file must still exist at savePath. A file removed outside the app therefore reads as
		// not downloaded.
		return info != null && info.type.includes(DownloadType.DOWNLOAD)
				&& info.state == DownloadState.COMPELETED && FileUtil.fileExists(info.savePath);
	}

	public synchronized void delete(int songId) {
		DownloadInfo2 info = getDownloadInfo(songId);
		// The task is taken out and stopped before the record is checked, so a task with no record
		// is still stopped.
		DownloadTask task = downloads.remove(songId);
		if (task != null) {
			task.stop();
		}
		if (info == null) {
			return;
		}
		tasks.remove(info);
		DownloadDao.getInstance().delete(songId);
		// Files are removed only while this setting is on, and it defaults to on. Both the
		// download file and the play-cache file are deleted.
		if (PreferenceHelper.getBoolean(AppConstants.SP_DEL_DL_WITH_FILE, true)) {
			FileUtil.deleteFile(info.savePath);
			FileUtil.deleteFile(info.cachePath);
		}
		notifyTasksChanged();
	}

	public synchronized void pause(int songId) {
		DownloadTask task = downloads.get(songId);
		if (task != null) {
			// A song without a live task is left unchanged.
			task.pause(true);
		}
	}

	/** 重新开始暂停或失败的任务 */
	public synchronized void start(int songId) {
		DownloadInfo2 info = getDownloadInfo(songId);
		if (info != null) {
			getTask(info).start();
		}
	}

	/** 用户下载的任务 */
	public synchronized List<DownloadInfo2> getTasks() {
		List<DownloadInfo2> list = new ArrayList<DownloadInfo2>();
		for (DownloadInfo2 info : tasks) {
			// CAndD records count as downloads here; records that are Cache only are left out.
			if (info.type.includes(DownloadType.DOWNLOAD)) {
				list.add(info);
			}
		}
		return list;
	}

	/** 已下载完成的歌曲 */
	public synchronized List<FavoriteItem> getPlaylist() {
		List<FavoriteItem> list = new ArrayList<FavoriteItem>();
		for (DownloadInfo2 info : getTasks()) {
			if (info.state == DownloadState.COMPELETED) {
				list.add(info.toFavoriteItem());
			}
		}
		return list;
	}

	/** 下载目录 + 歌名-id + 原扩展名 */
	public String getSavePath(DownloadInfo2 info) {
		String dir = PreferenceHelper.getString(AppConstants.SP_USER_DOWNLOAD_PATH,
				StoragePaths.getDirectory(StoragePaths.DIR_DOWNLOAD));
		String path = info.song.path == null ? "" : info.song.path;
		// The extension is taken only when the last dot comes after the last slash. Example: path
		// "a/b.mp3" with name Song and id 42 gives "Song-42.mp3" in the download folder, while
		// "a.b/c" has no extension and gives "Song-42".
		int dot = path.lastIndexOf('.');
		String ext = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
		return new File(dir, info.song.name + "-" + info.song.id + ext).getPath();
	}

	public String getCachePath(int songId) {
		// The id is appended directly to the directory string; no separator is added here.
		return StoragePaths.getDirectory(StoragePaths.DIR_PLAYCACHE) + songId;
	}

	private DownloadTask getTask(DownloadInfo2 info) {
		DownloadTask task = downloads.get(info.song.id);
		if (task == null) {
			task = new DownloadTask(info, handler);
			downloads.put(info.song.id, task);
		}
		return task;
	}

	private void notifyTasksChanged() {
		notifyListeners(new EventBus.Task<DownloadListener>() {
			@Override
			public void execute() {
				observer.onTasksChanged();
			}
		});
	}

	private void notifyListeners(EventBus.Task<DownloadListener> task) {
		EventBus.getInstance().asyncNotify(EventType.OBSERVER_DOWNLOAD, task);
	}
}
