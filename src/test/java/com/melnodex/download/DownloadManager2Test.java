/*
 * Runs DownloadManager2 against the stub server. It covers a full download to disk, survival
 * across a simulated restart, resuming a half-written cache file, a response broken off mid-song,
 * a server that ignores Range, and no network. A DownloadListener attached to the app's EventBus
 * under OBSERVER_DOWNLOAD records every reported state, and the tests wait on that list. A restart
 * is simulated by clearing the manager's singleton field, so the next getInstance builds a manager
 * from the stored tasks. Expected bytes always come straight from the stub.
 */
package com.melnodex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.DownloadListener;
import com.melnodex.data.database.DownloadDao;
import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.media.ErrorType;
import com.melnodex.media.MusicPlayerTest;
import com.melnodex.testutil.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test extends AppTestBase {
	/**
	 * Holds every state reported for any task, in arrival order. The tests only check membership.
	 */
	private final List<DownloadState> states = new ArrayList<DownloadState>();
	private final DownloadListener listener = new DownloadListener() {
		public void onDownloadStatus(DownloadInfo2 info, DownloadState state) {
			states.add(state);
		}

		public void onDownloadProgress(DownloadInfo2 info, int progress) {
		}

		public void onFileLength(DownloadInfo2 info, int length) {
		}

		public void onTasksChanged() {
		}
	};

	@Before
	public void attach() {
		EventBus.getInstance().attach(EventType.OBSERVER_DOWNLOAD, listener);
	}

	@After
	public void detach() {
		EventBus.getInstance().detach(EventType.OBSERVER_DOWNLOAD, listener);
	}

	private DownloadInfo2 download(int id) {
		// setUpSongs also marks storage as mounted with space, and points the item's path at
		// /dj/music/<id>.aac on the stub.
		DownloadInfo2 info = new DownloadInfo2(MusicPlayerTest.setUpSongs(id).get(0));
		info.type = DownloadType.DOWNLOAD;
		return info;
	}

	private byte[] serverFile(int id) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The expected bytes are fetched straight from the stub, bypassing the manager.
		InputStream in = new URL(server.getUrl() + "/dj/music/" + id + ".aac").openStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	/** As after an app restart: the manager reloads its tasks from the database. */
	private static DownloadManager2 restart() throws Exception {
		// Depends on DownloadManager2 holding its singleton in a static field named instance.
		// Nulling it makes the next getInstance construct a fresh manager.
		Field f = DownloadManager2.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return DownloadManager2.getInstance();
	}

	@Test
	public void downloadCompletesToDisk_andSurvivesRestart() throws Exception {
		DownloadManager2 dm = DownloadManager2.getInstance();
		dm.startDownload(download(40));
		waitUntil("completed", () -> states.contains(DownloadState.COMPELETED));
		DownloadInfo2 info = dm.getDownloadInfo(40);
		assertArrayEquals(serverFile(40), Files.readAllBytes(new File(info.savePath).toPath()));
		assertTrue(dm.isDownloaded(40));
		// A completed download also appears in getPlaylist, with filePath equal to its savePath.
		assertEquals(info.savePath, dm.getPlaylist().get(0).filePath);

		dm = restart();
		assertEquals(DownloadState.COMPELETED, dm.getDownloadInfo(40).state);
		assertTrue(dm.isDownloaded(40));
	}

	/** A task saved halfway through full, as the app left it when it stopped. */
	private DownloadInfo2 savedHalfway(int id, byte[] full) throws Exception {
		DownloadInfo2 info = download(id);
		// Saved as mid-download with downloaded at half the length. For a 10001-byte file, that is
		// 5000 bytes written to the cache and downloaded=5000.
		info.state = DownloadState.DOWNLODING;
		info.fileLength = full.length;
		info.downloaded = full.length / 2;
		info.cachePath = DownloadManager2.getInstance().getCachePath(id);
		FileOutputStream out = new FileOutputStream(info.cachePath);
		out.write(full, 0, full.length / 2);
		out.close();
		// Stored through the DAO so the manager built by restart() finds the task.
		DownloadDao.getInstance().updateTask(info);
		return info;
	}

	@Test
	public void pauseKeepsThePartialFile_resumeAsksForTheRest() throws Exception {
		byte[] full = serverFile(41);
		int half = full.length / 2;
		DownloadInfo2 info = savedHalfway(41, full);

		DownloadManager2 dm = restart();
		DownloadInfo2 task = dm.getDownloadInfo(41);
		// A task stored as downloading comes back paused after a restart.
		assertEquals(DownloadState.PAUSE, task.state);
		dm.start(41);
		// Pausing right after start must leave the cache file at exactly the saved half.
		dm.pause(41);
		waitUntil("paused", () -> states.contains(DownloadState.PAUSE));
		assertEquals(half, new File(info.cachePath).length());
		assertFalse(dm.isDownloaded(41));

		dm.start(41);
		waitUntil("completed", () -> states.contains(DownloadState.COMPELETED));
		// the kept half plus the rest fetched from byte `half` on: the server's file
		assertArrayEquals(full, Files.readAllBytes(new File(task.savePath).toPath()));
	}

	@Test
	public void aBrokenOffFileIsFetchedAgainFromWhereItStopped() throws Exception {
		// The stub's next song response is broken off at 1000. The finished file must still equal
		// the server's full bytes.
		server.cutNextSongAt = 1000;
		DownloadManager2 dm = DownloadManager2.getInstance();
		dm.startDownload(download(43));
		waitUntil("completed", () -> states.contains(DownloadState.COMPELETED));
		assertArrayEquals(serverFile(43), Files.readAllBytes(new File(dm.getDownloadInfo(43).savePath).toPath()));
	}

	@Test
	public void aServerIgnoringRangeStillGivesTheFile() throws Exception {
		byte[] full = serverFile(44);
		savedHalfway(44, full);
		// The stub now answers the resumed request with the whole file despite the Range header.
		// The result must be the file, not the kept half followed by the full file.
		server.songsIgnoreRange = true;

		DownloadManager2 dm = restart();
		dm.start(44);
		waitUntil("completed", () -> states.contains(DownloadState.COMPELETED));
		assertArrayEquals(full, Files.readAllBytes(new File(dm.getDownloadInfo(44).savePath).toPath()));
	}

	@Test
	public void noNetworkFails() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the download ends FAILED with NETWORK_UNAVAILABLE and is
		// not counted as downloaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		DownloadManager2 dm = DownloadManager2.getInstance();
		dm.startDownload(download(42));
		waitUntil("failed", () -> states.contains(DownloadState.FAILED));
		assertEquals(ErrorType.NETWORK_UNAVAILABLE, dm.getDownloadInfo(42).errorType);
		assertFalse(dm.isDownloaded(42));
	}
}
