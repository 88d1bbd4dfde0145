/*
 * Tracks one song's transfer, which can be a play cache or a download. The song gives the server
 * path and display data. The other fields record the partial and final files, the byte counts, the
 * state and the last error. toFavoriteItem turns the finished task back into a playable item.
 */
package com.melnodex.data.model;

import com.melnodex.data.AppConfig;
import com.melnodex.download.DownloadState;
import com.melnodex.download.DownloadType;
import com.melnodex.media.ErrorType;
import com.melnodex.util.StorageUtils;

/** One download (or play cache) of a song, with its progress. */
public class DownloadInfo2 {
	public FavoriteItem song;
	/** the finished file */
	public String savePath;
	/** the partial file */
	public String cachePath;
	/** bytes written */
	public long downloaded;
	/** total bytes */
	public long fileLength;
	/** 0..100 */
	public int progress;
	/**
	 * New tasks start waiting.
	 */
	public DownloadState state = DownloadState.WAITING;
	/**
	 * New tasks start as a play cache.
	 */
	public DownloadType type = DownloadType.Cache;
	public Exception exception;
	public ErrorType errorType;

	public DownloadInfo2() {
	}

	/** A play cache of the item, waiting. */
	public DownloadInfo2(FavoriteItem song) {
		this.song = song;
	}

	/** Copies every field of other; returns this. */
	public DownloadInfo2 copyFrom(DownloadInfo2 other) {
		// Shallow copy: the song object is shared, not cloned.
		song = other.song;
		savePath = other.savePath;
		cachePath = other.cachePath;
		downloaded = other.downloaded;
		fileLength = other.fileLength;
		progress = other.progress;
		state = other.state;
		type = other.type;
		exception = other.exception;
		errorType = other.errorType;
		return this;
	}

	public String getUrl() {
		// Built by appending song.path to the server URL; song must not be null.
		return AppConfig.getServerUrl() + song.path;
	}

	public String getInfo() {
		// Formatted from fileLength and progress, not from downloaded.
		return StorageUtils.formatSizeProgress(fileLength, progress);
	}

	public String getArtist() {
		return song.getArtist();
	}

	/** A copy of the song whose filePath is the downloaded file. */
	public FavoriteItem toFavoriteItem() {
		FavoriteItem item = new FavoriteItem();
		// Copies every song field first, then points filePath at the finished file so a player
		// uses the local copy.
		song.fillPlayInfo(item);
		item.filePath = savePath;
		return item;
	}
}
