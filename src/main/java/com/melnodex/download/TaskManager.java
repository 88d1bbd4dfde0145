/*
 * Declares operations on a set of download tasks: listing, adding, updating (optionally running at
 * once), lookup by int id or by list index, removal and clearing, and pausing, starting or
 * stopping a task by music id.
 */
package com.melnodex.download;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;

import java.util.List;

public interface TaskManager {
	/**
	 * 获取下载任务列表
	 */
	public List<DownloadInfo2> getAllTasks();

	public void addTask(DownloadInfo2 task);

	public boolean updateTask(DownloadInfo2 downloadTask, boolean runNow);

	public boolean containsTask(int id);

	public List<FavoriteItem> getTaskList();

	public boolean isTaskRunning(int id);

	public DownloadInfo2 getTaskById(int id);

	public void clearTasks();

	public DownloadInfo2 getTaskAt(int index);

	public void removeTask(int id);

	public void pauseTask(int music_id);

	public void startTask(int music_id);

	public void stopTask(int music_id);

}
