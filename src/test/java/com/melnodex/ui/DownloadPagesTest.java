/*
 * Exercises song downloads, handled by DownloadManager2 and keyed by song id, and MV caching,
 * handled by the youku DownloadManager and keyed by video id, through the screens a person uses.
 * emptyTasks clears both managers before each test; the test then starts the app, triggers
 * downloads from row actions, context menus or the player, and checks pages 2 and 3 of the Mine
 * tab. The stub server's fileGate latch holds file responses, so a task can be seen running,
 * paused or deleted before the gate opens. Saved bytes are compared with the server's copy,
 * fetched directly.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.dj.YoukuPlayerActivity;
import com.melnodex.download.DownloadManager2;
import com.melnodex.download.DownloadState;
import com.melnodex.media.ErrorType;
import com.melnodex.media.MusicPlayerTest;
import com.melnodex.service.PlayerManager;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.melnodex.util.ClickThrottle;
import com.melnodex.util.PreferenceHelper;
import com.soldaren.dj.R;
import com.umeng.socialize.ShareAction;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Song downloads from the lists to Mine → 缓存, and MVs from the player to Mine → MV. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPagesTest extends AppTestBase {
	/**
	 * Taken once, when the test object is built; after the restart test clears the singleton, that
	 * test checks only the page, not this field.
	 */
	private final DownloadManager2 dm = DownloadManager2.getInstance();

	/**
	 * Storage mounted and free, local files playable; no tasks left from an earlier test, nor the
	 * time of its last tap (the clock starts again with each test).
	 */
	@Before
	public void emptyTasks() throws Exception {
		Field taps = ClickThrottle.class.getDeclaredField("lastAllowed");
		taps.setAccessible(true);
		((java.util.Map<?, ?>) taps.get(null)).clear();
		// The static throttle map is emptied in place rather than replaced.
		MusicPlayerTest.setUpSongs();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Deleting every task left by an earlier test also clears its records.
		for (DownloadInfo2 task : dm.getTasks()) {
			dm.delete(task.song.id);
		}
		// Caching MVs over mobile data starts off; only the test that ticks the setting in the UI
		// turns it on.
		PreferenceHelper.putBoolean(AppConstants.SP_CACHE_MV_BY_DATA, false);
		// Only the in-memory maps of MV tasks are emptied.
		DownloadManager.getInstance().getDownloadedData().clear();
		DownloadManager.getInstance().getDownloadingData().clear();
	}

	/** The home tab's song list, loaded. */
	private ListView homeList() throws Exception {
		activity.findViewById(R.id.tab_layout_home).performClick();
		final ListView list = listOf(currentPage(0));
		waitUntil("home songs", () -> rows(list) > 0 && list.getChildCount() > 0);
		return list;
	}

	/** Opens page pos of the Mine tab (2 缓存, 3 MV); showing a page reloads it. */
	private ListView minePage(int pos) throws Exception {
		activity.findViewById(R.id.tab_layout_mine).performClick();
		((ViewPager) activity.getTabFragment(3).getView().findViewById(R.id.viewPager)).setCurrentItem(pos);
		runFor(100);
		// Mine pages hold their tasks in listview_dl_tasks, not data_view.
		return (ListView) currentPage(3).getView().findViewById(R.id.listview_dl_tasks);
	}

	private static int idAt(ListView list, int row) {
		Object item = list.getAdapter().getItem(row);
		// Task pages hold DownloadInfo2 rows and song lists hold FavoriteItem rows; both resolve
		// to a song id.
		return item instanceof DownloadInfo2 ? ((DownloadInfo2) item).song.id : ((FavoriteItem) item).id;
	}

	private static int rowOf(ListView list, int songId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (idAt(list, i) == songId) {
				return i;
			}
		}
		// -1 means absent, which the delete checks assert.
		return -1;
	}

	private static View rowView(ListView list, int row) {
		// Builds a fresh row view from the adapter, so it shows current data even for a row that
		// is not laid out.
		return list.getAdapter().getView(row, null, list);
	}

	/** A tap on a row, past the page's 500 ms tap throttle. */
	private static void tap(ListView list, int row) {
		// For example, two taps in a row each move the clock 600 ms, more than the 500 ms
		// throttle, so neither is dropped.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		// With a null view, only the position and id reach the page's item listener.
		list.performItemClick(null, row, row);
	}

	/** The page's context menu for a row, and a pick of one of its items. */
	private ContextMenuBuilder menuOf(Fragment page, ListView list, int row) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The page fills a real ContextMenuBuilder, so findItem shows which items it offers for
		// that row.
		page.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, row, row));
		return menu;
	}

	private void pick(Fragment page, ListView list, final int row, int itemId) {
		// Checking that the menu offers the item makes the pick fail when a person could not
		// choose it.
		assertNotNull(menuOf(page, list, row).findItem(itemId));
		// RoboMenuItem has no menu info of its own, so the row is supplied through the override
		// the page reads.
		page.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, row, row);
			}
		});
	}

	private void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null stands for offline; otherwise a connected mobile network, which the MV tests count
		// as mobile data.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private byte[] serverFile(String path) throws Exception {
		// Read straight from the stub, bypassing the app, to serve as the reference bytes.
		try (InputStream in = new URL(server.getUrl() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void songsFromRowActionAndMenuDownloadThenPlayRingShareAndDelete() throws Exception {
		startApp();
		ListView home = homeList();
		final int a = idAt(home, 0);
		final int b = idAt(home, 1);
		// a tap plays the song and opens its row's actions, download among them
		home.performItemClick(home.getChildAt(0), 0, 0);
		final View row = home.getChildAt(0);
		waitUntil("row actions", () -> shown(row.findViewById(R.id.frame_action)));
		row.findViewById(R.id.list_action_download).performClick();
		pick(currentPage(0), home, 1, 1); // the menu's 下载(…K)

		ListView tasks = minePage(2);
		assertEquals(2, tasks.getAdapter().getCount());
		waitUntil("downloaded", () -> dm.isDownloaded(a) && dm.isDownloaded(b));
		// The saved file must match the server's /dj/music/<id>.aac byte for byte.
		assertArrayEquals(serverFile("/dj/music/" + a + ".aac"), Files.readAllBytes(new File(dm.getDownloadInfo(a).savePath).toPath()));
		assertEquals("已完成", ((TextView) rowView(tasks, rowOf(tasks, a)).findViewById(R.id.list_task_info)).getText());
		// the lists' menus now show it downloaded
		home = homeList();
		// Once the song is downloaded, menu item 6 appears and item 1 is gone.
		assertNotNull(menuOf(currentPage(0), home, 0).findItem(6));
		assertNull(menuOf(currentPage(0), home, 0).findItem(1));

		// a finished task plays the downloaded list from that song, from its file
		tasks = minePage(2);
		Fragment page = currentPage(3);
		tap(tasks, rowOf(tasks, b));
		waitUntil("playing", () -> PlayerManager.getInstance().isPlaying());
		assertTrue(PlayerManager.getInstance().isCurrent(b));
		// Playback uses the whole downloaded list, and the playing song's file path is the task's
		// saved file.
		assertEquals(dm.getPlaylist().size(), PlayerManager.getInstance().getPlaylist().size());
		assertEquals(dm.getDownloadInfo(b).savePath, PlayerManager.getInstance().getPlayingSong().filePath);

		// its menu: share, delete, ringtone
		pick(page, tasks, rowOf(tasks, a), 8);
		assertTrue(ShareAction.SHARED.get(ShareAction.SHARED.size() - 1).music.title.contains(dm.getDownloadInfo(a).song.name));
		String file = dm.getDownloadInfo(a).savePath;
		pick(page, tasks, rowOf(tasks, a), 5);
		assertNull(dm.getDownloadInfo(a));
		assertFalse(new File(file).exists());
		// The deleted row leaves the list only after the page refreshes on the looper.
		runFor(100);
		assertEquals(-1, rowOf(tasks, a));
		pick(page, tasks, rowOf(tasks, b), 9);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void tapPausesARunningTaskAndResumesPausedOrFailedOnes_failuresKeepTheirError() throws Exception {
		startApp();
		ListView home = homeList();
		final int c = idAt(home, 2);
		final int d = idAt(home, 3);
		// without network none starts
		setNetwork(false);
		// While offline, picking download only shows the network toast and creates no task.
		pick(currentPage(0), home, 4, 1);
		assertEquals(AppConstants.TIP_CHECK_NETWORK, ShadowToast.getTextOfLatestToast());
		assertNull(dm.getDownloadInfo(idAt(home, 4)));
		setNetwork(true);
		// With the latch closed, both tasks stay DOWNLODING until countDown.
		server.fileGate = new CountDownLatch(1); // the downloads wait for their files
		pick(currentPage(0), home, 2, 1);
		pick(currentPage(0), home, 3, 1);

		final ListView tasks = minePage(2);
		waitUntil("running", () -> dm.getDownloadInfo(c).state == DownloadState.DOWNLODING
				&& dm.getDownloadInfo(d).state == DownloadState.DOWNLODING);
		assertTrue(shown(rowView(tasks, rowOf(tasks, c)).findViewById(R.id.progressBar)));
		tap(tasks, rowOf(tasks, c)); // pauses
		// the network drops while d runs: it fails with that error
		setNetwork(false);
		// Opening the gate while offline lets d go on and fail, while c stays paused with its
		// partial cache file.
		server.fileGate.countDown();
		waitUntil("failed", () -> dm.getDownloadInfo(d).state == DownloadState.FAILED);
		assertEquals(ErrorType.NETWORK_UNAVAILABLE, dm.getDownloadInfo(d).errorType);
		runFor(300);
		assertEquals(DownloadState.PAUSE, dm.getDownloadInfo(c).state);
		assertTrue(new File(dm.getDownloadInfo(c).cachePath).exists());
		assertFalse(dm.isDownloaded(c));

		setNetwork(true);
		tap(tasks, rowOf(tasks, c)); // resumes
		tap(tasks, rowOf(tasks, d)); // retries
		// After the network returns, a tap resumes the paused task and retries the failed one.
		waitUntil("downloaded", () -> dm.isDownloaded(c) && dm.isDownloaded(d));

		// a song whose file the server lacks fails with its error
		home = homeList();
		// Song 64 must be in the home list; it is the one the server has no file for.
		final int missing = rowOf(home, 64);
		pick(currentPage(0), home, missing, 1);
		waitUntil("failed", () -> dm.getDownloadInfo(64).state == DownloadState.FAILED);
		assertEquals(ErrorType.GET_NETSTREAM_ERROR, dm.getDownloadInfo(64).errorType);
		assertFalse(dm.isDownloaded(64));
	}

	@Test
	public void aTaskDeletedWhileRunningStaysDeletedAfterARestart() throws Exception {
		startApp();
		ListView home = homeList();
		final int e = idAt(home, 2);
		server.fileGate = new CountDownLatch(1); // the download waits for its file
		pick(currentPage(0), home, 2, 1);
		ListView tasks = minePage(2);
		waitUntil("running", () -> dm.getDownloadInfo(e).state == DownloadState.DOWNLODING);
		String file = dm.getDownloadInfo(e).cachePath;
		// Deleted while the gate still holds its file, so the task is mid-download.
		pick(currentPage(3), tasks, rowOf(tasks, e), 5);
		server.fileGate.countDown();
		// Waits until no thread named DownloadTask-… is left, so nothing can write after the
		// deletion.
		waitUntil("stopped", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("DownloadTask-")));
		runFor(100);

		// the app starts again on the same database
		controller.pause().stop().destroy();
		Field instance = DownloadManager2.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		startApp();
		assertEquals(-1, rowOf(minePage(2), e));
		assertFalse(new File(file).exists());
	}

	/** The started activity, as the system would create it. */
	private YoukuPlayerActivity player() {
		// Takes the intent off the queue, so each call matches exactly one click.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoukuPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the intent runs create, start and resume, as the system would.
		return Robolectric.buildActivity(YoukuPlayerActivity.class, intent).setup().get();
	}

	private static String text(YoukuPlayerActivity player) {
		// The player's content holds a TextView whose text names the video.
		return ((TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void mvPlayedOnlineIsCachedThenPausedResumedDeletedAndPlayedFromMine() throws Exception {
		startApp();
		// settings: cache MVs over mobile data (the network here is mobile)
		activity.findViewById(R.id.tab_layout_mine).performClick();
		activity.getTabFragment(3).getView().findViewById(R.id.iv_right_btn).performClick();
		runFor(100);
		Fragment settings = activity.getTabFragment(3).getChildFragmentManager().findFragmentById(R.id.page_place_holder);
		// Ticks caching over mobile data; the left button then closes the settings page.
		settings.getView().findViewById(R.id.app_cb_cache_mv_bydata).performClick();
		settings.getView().findViewById(R.id.iv_left_btn).performClick();

		// MV tab → 合辑 → the first album's MVs
		activity.findViewById(R.id.tab_layout_mv).performClick();
		Fragment tab = activity.getTabFragment(2);
		((ViewPager) tab.getView().findViewById(R.id.viewPager)).setCurrentItem(4);
		runFor(100);
		final ListView albums = listOf(currentPage(2));
		waitUntil("albums", () -> rows(albums) > 0);
		albums.performItemClick(null, 0, 0);
		// min 1 guarantees at least two MVs, x and y.
		ListView mvs = pushedList(tab, 1);
		final FavoriteItem x = (FavoriteItem) mvs.getAdapter().getItem(0);
		final FavoriteItem y = (FavoriteItem) mvs.getAdapter().getItem(1);

		// playing an MV stops the music and opens the player, which caches the MV
		PlayerManager.getInstance().playList(MusicPlayerTest.setUpSongs(2), 2);
		waitUntil("music", () -> PlayerManager.getInstance().isPlaying());
		server.fileGate = new CountDownLatch(1);
		mvs.performItemClick(null, 0, 0);
		// The music stops on the click itself, before the player activity is built.
		assertFalse(PlayerManager.getInstance().isPlaying());
		assertTrue(text(player()).contains(x.videoId));
		mvs.performItemClick(null, 1, 1);
		player();

		DownloadManager mv = DownloadManager.getInstance();
		ListView tasks = minePage(3);
		assertEquals(2, tasks.getAdapter().getCount());
		assertEquals(x.name, ((DownloadInfo) tasks.getAdapter().getItem(indexOf(tasks, x.videoId))).title);
		tap(tasks, indexOf(tasks, x.videoId)); // pauses
		server.fileGate.countDown();
		waitUntil("y cached", () -> mv.getDownloadedData().containsKey(y.videoId));
		assertEquals(3, mv.getDownloadingData().get(x.videoId).state);

		// Showing page 2 and then page 3 again reloads page 3 with current states.
		minePage(2);
		tasks = minePage(3);
		tap(tasks, indexOf(tasks, x.videoId)); // resumes
		final DownloadInfo done = mv.getDownloadingData().get(x.videoId);
		waitUntil("x cached", () -> done.state == 1);
		// savePath is a folder that holds <videoId>.mp4.
		assertArrayEquals(serverFile("/youku/" + x.videoId + ".mp4"),
				Files.readAllBytes(new File(done.savePath, x.videoId + ".mp4").toPath()));

		// the row's button deletes y with its folder
		minePage(2);
		tasks = minePage(3);
		String folder = mv.getDownloadedData().get(y.videoId).savePath;
		// The row's button deletes y at once, together with its folder.
		rowView(tasks, indexOf(tasks, y.videoId)).findViewById(R.id.btn_opt_menu).performClick();
		assertFalse(mv.getDownloadedData().containsKey(y.videoId));
		assertFalse(new File(folder).exists());
		assertEquals(1, tasks.getAdapter().getCount());

		// a finished one plays from its file, after the music stops
		PlayerManager.getInstance().playList(MusicPlayerTest.setUpSongs(2), 2);
		waitUntil("music", () -> PlayerManager.getInstance().isPlaying());
		tap(tasks, 0);
		assertFalse(PlayerManager.getInstance().isPlaying());
		assertEquals("video " + x.videoId + " (downloaded)", text(player()));
		// Only x is left across the two maps.
		assertEquals(1, mv.getDownloadedData().size() + mv.getDownloadingData().size());
	}

	/** The list of the page pushed into a tab, once it has more than min rows. */
	private ListView pushedList(final Fragment tab, final int min) throws Exception {
		// Waits for a pushed page with a view and more than min rows, since the push and the load
		// both happen on the looper.
		waitUntil("pushed list", () -> {
			Fragment pushed = tab.getChildFragmentManager().findFragmentById(R.id.page_place_holder);
			return pushed != null && pushed.getView() != null && rows(listOf(pushed)) > min;
		});
		return listOf(tab.getChildFragmentManager().findFragmentById(R.id.page_place_holder));
	}

	@Test
	public void categoryAndSearchMvsOpenThePlayerWithoutCachingOverMobileData() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_mv).performClick();
		Fragment tab = activity.getTabFragment(2);
		((ViewPager) tab.getView().findViewById(R.id.viewPager)).setCurrentItem(5); // MV库
		runFor(100);
		final GridView categories = (GridView) currentPage(2).getView().findViewById(R.id.data_view);
		waitUntil("categories", () -> categories.getCount() > 0);
		categories.performItemClick(null, 0, 0);
		ListView mvs = pushedList(tab, 0);
		mvs.performItemClick(null, 0, 0);
		FavoriteItem mv = (FavoriteItem) mvs.getAdapter().getItem(0);
		assertTrue(text(player()).contains(mv.videoId));

		// the search page's MV results
		tab.getView().findViewById(R.id.iv_right_btn).performClick();
		runFor(100);
		Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
		EditText query = (EditText) search.getView().findViewById(R.id.ev_search_query);
		shadowOf(activity).setCurrentFocus(query); // Robolectric's activity reports no focus by itself
		query.setText("\u7535\u97f3");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final FragmentManager results = search.getChildFragmentManager();
		// Results appear in sub_content_layout; the wait needs an MvSearchFragment there with a
		// non-empty adapter.
		waitUntil("MV results", () -> results.findFragmentById(R.id.sub_content_layout) instanceof MvSearchFragment
				&& ((MvSearchFragment) results.findFragmentById(R.id.sub_content_layout)).mvAdapter.getCount() > 0);
		MvSearchFragment found = (MvSearchFragment) results.findFragmentById(R.id.sub_content_layout);
		GridView grid = (GridView) found.getView().findViewById(R.id.gv_search_videos);
		grid.performItemClick(null, 0, 0);
		mv = found.mvAdapter.getItem(0);
		YoukuPlayerActivity player = player();
		assertEquals(mv.videoId, player.getIntent().getStringExtra("video_id"));
		assertEquals(mv.name, player.getIntent().getStringExtra("title"));
		// mobile data, and the settings do not allow caching there
		assertTrue(DownloadManager.getInstance().getDownloadingData().isEmpty());
	}

	private static int indexOf(ListView list, String videoId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on DownloadInfo.videoid and returns -1 when no row has it.
			if (((DownloadInfo) list.getAdapter().getItem(i)).videoid.equals(videoId)) {
				return i;
			}
		}
		return -1;
	}
}
