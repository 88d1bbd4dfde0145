// Stand-in for Youku's offline download record (com.youku.service.download.DownloadInfo).
package com.youku.service.download;

/**
 * One MV download. state: 0 downloading, 1 done, 2 error, 3 paused, 5 waiting; progress runs
 * from 0 to 1; savePath is the task's folder, ending with a separator.
 */
public class DownloadInfo {
	public String taskId;
	public String videoid;
	public String title;
	public String savePath;
	public volatile int state;
	public volatile double progress;
}
