/*
 * Kinds of message a download task posts, decoded by ordinal in DownloadManager2's handler. New
 * values belong at the end so the existing ordinals keep their meaning.
 */
package com.melnodex.download;

/** What a download task reports to its handler; the ordinal is the message's what. */
public enum DownloadMessage {
	ERROR, PROGRESS_REPORT, STATE_CHANGED, FILELENGTH_REPORT
}
