// Stand-in for Youku's offline download service (com.youku.service.download.DownloadManager).
package com.youku.service.download;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.data.AppConfig;
import com.melnodex.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads MV files from the app's server (server + "/youku/&lt;videoid&gt;.mp4") into one folder
 * per task under the app's download folder, resuming a partial file with a Range request. Each
 * folder keeps an "info" file, so the tasks come back after a restart. The maps are changed on
 * the main thread only.
 */
public class DownloadManager {
	private static DownloadManager instance;

	private final HashMap<String, DownloadInfo> downloaded = new HashMap<>();
	private final HashMap<String, DownloadInfo> downloading = new HashMap<>();
	/** The thread fetching each task; a thread no longer listed here stops. */
	private final Map<String, Thread> workers = new ConcurrentHashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
			instance.load();
		}
		return instance;
	}

	public HashMap<String, DownloadInfo> getDownloadedData() {
		return downloaded;
	}

	public HashMap<String, DownloadInfo> getDownloadingData() {
		return downloading;
	}

	public void deleteDownloaded(DownloadInfo info) {
		downloaded.remove(info.taskId);
		deleteFolder(folder(info.taskId));
	}

	public void deleteDownloading(String taskId) {
		workers.remove(taskId);
		downloading.remove(taskId);
		deleteFolder(folder(taskId));
	}

	public void pauseDownload(String taskId) {
		DownloadInfo info = downloading.get(taskId);
		if (info != null && (info.state == 0 || info.state == 5)) {
			workers.remove(taskId);
			info.state = 3;
			save(info);
		}
	}

	/** Adds a task for the video (its id is the task id) unless it is listed, and starts it. */
	public void createDownload(String videoId, String title) {
		if (downloaded.containsKey(videoId) || downloading.containsKey(videoId)) {
			return;
		}
		DownloadInfo info = new DownloadInfo();
		info.taskId = videoId;
		info.videoid = videoId;
		info.title = title;
		downloading.put(videoId, info);
		startDownload(videoId);
	}

	public void startDownload(String taskId) {
		final DownloadInfo info = downloading.get(taskId);
		if (info == null || workers.containsKey(taskId)) {
			return;
		}
		File dir = folder(taskId);
		dir.mkdirs();
		info.savePath = dir.getPath() + File.separator;
		info.state = 5;
		save(info);
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(info);
			}
		});
		workers.put(taskId, worker);
		worker.start();
	}

	private static File folder(String taskId) {
		return new File(StoragePaths.getDirectory(StoragePaths.DIR_DOWNLOAD) + "MV", taskId);
	}

	private boolean isWorker(DownloadInfo info) {
		return workers.get(info.taskId) == Thread.currentThread();
	}

	/** Runs on the task's own thread. */
	private void fetch(final DownloadInfo info) {
		HttpURLConnection conn = null;
		try {
			File file = new File(info.savePath, info.videoid + ".mp4");
			long done = file.length();
			conn = (HttpURLConnection) new URL(AppConfig.getServerUrl() + "/youku/" + info.videoid + ".mp4")
					.openConnection();
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				throw new IOException("HTTP " + code);
			}
			if (code == 200) {
				done = 0; // the whole file comes again
			}
			long total = done + conn.getContentLengthLong();
			if (!isWorker(info)) {
				return; // paused or deleted while waiting for the answer
			}
			info.state = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, code == 206)) {
				byte[] buf = new byte[8192];
				int n;
				while (isWorker(info) && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					info.progress = total > 0 ? (double) done / total : 0;
				}
			}
			if (isWorker(info)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete(info);
					}
				});
			}
		} catch (IOException e) {
			if (isWorker(info)) {
				workers.remove(info.taskId);
				info.state = 2;
				save(info);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void complete(DownloadInfo info) {
		workers.remove(info.taskId);
		if (downloading.remove(info.taskId) == info) {
			info.state = 1;
			info.progress = 1;
			downloaded.put(info.taskId, info);
			save(info);
		}
	}

	private void save(DownloadInfo info) {
		Properties p = new Properties();
		p.setProperty("videoid", "" + info.videoid);
		p.setProperty("title", "" + info.title);
		p.setProperty("state", "" + info.state);
		p.setProperty("progress", "" + info.progress);
		try (OutputStream out = new FileOutputStream(new File(folder(info.taskId), "info"))) {
			p.store(out, null);
		} catch (IOException e) {
			// a deleted task has no folder left
		}
	}

	/** Reads the tasks kept on storage; the ones cut off while fetching go on. */
	private void load() {
		File[] dirs = new File(StoragePaths.getDirectory(StoragePaths.DIR_DOWNLOAD) + "MV").listFiles();
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(dir, "info"))) {
				p.load(in);
			} catch (IOException e) {
				continue;
			}
			DownloadInfo info = new DownloadInfo();
			info.taskId = dir.getName();
			info.videoid = p.getProperty("videoid");
			info.title = p.getProperty("title");
			info.state = Integer.parseInt(p.getProperty("state", "3"));
			info.progress = Double.parseDouble(p.getProperty("progress", "0"));
			info.savePath = dir.getPath() + File.separator;
			if (info.state == 1) {
				downloaded.put(info.taskId, info);
			} else {
				downloading.put(info.taskId, info);
				if (info.state == 0 || info.state == 5) {
					startDownload(info.taskId);
				}
			}
		}
	}

	private static void deleteFolder(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}
}
