package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.dj.YoukuPlayerActivity;
import com.melnodex.download.DownloadManager2;
import com.melnodex.download.DownloadState;
import com.melnodex.download.DownloadType;
import com.melnodex.media.MusicPlayerTest;
import com.melnodex.service.PlayerManager;
import com.melnodex.testutil.AppTestBase;
import com.soldaren.dj.R;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadPagesTest extends AppTestBase {


	private ListView show(Fragment page) {
		activity.getSupportFragmentManager().beginTransaction().add(R.id.main_layout, page).commitNow();
		return (ListView) page.getView().findViewById(R.id.listview_dl_tasks);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** A song of the server, with storage mounted and free. */
	private static FavoriteItem song(int id) {
		return MusicPlayerTest.setUpSongs(id).get(0);
	}

	private int rowOf(ListView list, int songId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DownloadInfo2) list.getAdapter().getItem(i)).song.id == songId) {
				return i;
			}
		}
		return -1;
	}

	private void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void songDownloadsPageResumesPausesDeletesAndPlays() throws Exception {
		startApp();
		final DownloadManager2 manager = DownloadManager2.getInstance();
		DownloadInfo2 task = new DownloadInfo2(song(57));
		task.type = DownloadType.DOWNLOAD;
		setNetwork(false);
		manager.startDownload(task);
		waitUntil("failed without network", () -> manager.getDownloadInfo(57).state == DownloadState.FAILED);

		final DownloadDetailFragment page = new DownloadDetailFragment();
		final ListView list = show(page);
		DownloadInfo2 row = (DownloadInfo2) list.getAdapter().getItem(rowOf(list, 57));
		row.state = DownloadState.DOWNLODING; // as while its worker runs
		tap(list, rowOf(list, 57)); // pauses
		runFor(600);
		assertEquals(DownloadState.PAUSE, manager.getDownloadInfo(57).state);

		setNetwork(true);
		tap(list, rowOf(list, 57)); // resumes
		waitUntil("downloaded", () -> manager.isDownloaded(57));
		assertEquals(new File(manager.getDownloadInfo(57).savePath).length(), manager.getDownloadInfo(57).fileLength);
		runFor(600);

		tap(list, rowOf(list, 57)); // a finished one plays the downloaded list from it
		assertTrue(PlayerManager.getInstance().isCurrent(57));

		// the menu's delete removes the task and its row
		final int position = rowOf(list, 57);
		page.onContextItemSelected(new RoboMenuItem(5) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		assertNull(manager.getDownloadInfo(57));
		runFor(100);
		assertEquals(-1, rowOf(list, 57));
	}

	@Test
	public void mvDownloadsPageResumesPausesDeletesAndPlays() throws Exception {
		startApp();
		DownloadManager mv = DownloadManager.getInstance();
		mv.getDownloadedData().clear();
		mv.getDownloadingData().clear();
		mv.getDownloadingData().put("t1", mvTask("t1", "XMz01000", 3)); // paused
		mv.getDownloadingData().put("t2", mvTask("t2", "XMz01037", 5)); // waiting
		List<FavoriteItem> music = Collections.singletonList(song(2));

		final DownloadListFragment page = new DownloadListFragment();
		ListView list = show(page);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, indexOf(list, "t2"));
		assertEquals(3, mv.getDownloadingData().get("t2").state);
		tap(list, indexOf(list, "t1"));
		final DownloadInfo done = mv.getDownloadingData().get("t1");
		waitUntil("MV downloaded", () -> done.state == 1);
		assertTrue(new File(done.savePath, "XMz01000.mp4").length() > 0);

		// the paused one is deleted with its folder; the finished one is listed first
		page.onUserVisibleChanged(true);
		android.view.View row = list.getAdapter().getView(indexOf(list, "t2"), null, list);
		row.findViewById(R.id.btn_opt_menu).performClick();
		assertFalse(mv.getDownloadingData().containsKey("t2"));
		assertEquals(1, list.getAdapter().getCount());

		// playing a finished MV stops the music first
		PlayerManager.getInstance().playList(music, 2);
		waitUntil("music playing", () -> PlayerManager.getInstance().isPlaying());
		tap(list, 0);
		assertFalse(PlayerManager.getInstance().isPlaying());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoukuPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("XMz01000", intent.getStringExtra("video_id"));
	}

	private static DownloadInfo mvTask(String taskId, String videoId, int state) {
		DownloadInfo info = new DownloadInfo();
		info.taskId = taskId;
		info.videoid = videoId;
		info.title = videoId;
		info.state = state;
		return info;
	}

	private static int indexOf(ListView list, String taskId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DownloadInfo) list.getAdapter().getItem(i)).taskId.equals(taskId)) {
				return i;
			}
		}
		return -1;
	}
}
