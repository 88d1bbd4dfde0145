/*
 * Tags each download record. includes lets a combined CAndD record pass a check for either Cache
 * or DOWNLOAD, as getTasks and isDownloaded rely on.
 */
package com.melnodex.download;

/** What a task is for: the play cache, a download, or both (CAndD). */
public enum DownloadType {
	Cache, DOWNLOAD, CAndD;

	/** True when this type covers t; CAndD covers every type. */
	public boolean includes(DownloadType t) {
		return this == t || this == CAndD;
	}
}
