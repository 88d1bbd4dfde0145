/*
 * Defines the callbacks for download observers: per-task state, progress and length events, and
 * one list-level signal that carries no details.
 */
package com.melnodex.base.observer;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.download.DownloadState;

/** Download events, delivered on the main thread through EventBus (OBSERVER_DOWNLOAD). */
public interface DownloadListener {
	void onDownloadStatus(DownloadInfo2 info, DownloadState state);

	/**
	 * Progress is given per task as an int; DownloadInfo2 holds it in the range 0..100.
	 */
	void onDownloadProgress(DownloadInfo2 info, int progress);

	/**
	 * Reports the total size once it becomes known, for the task in info.
	 */
	void onFileLength(DownloadInfo2 info, int length);

	/** A task failed, or tasks were added or deleted: listeners re-query the manager. */
	void onTasksChanged();
}
