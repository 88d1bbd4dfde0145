/*
 * States are sent and stored by ordinal, so a value added anywhere but the end changes the meaning
 * of saved records.
 */
package com.melnodex.download;

/** State of a download task; the ordinal is sent in messages and saved as DLStatus. */
public enum DownloadState {
	WAITING, DOWNLODING, PAUSE, FAILED, COMPELETED, DELET
}
