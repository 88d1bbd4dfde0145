/*
 * Drives the Mine tab's local, history and favourites pages through real taps and context-menu
 * picks, and checks both the lists on screen and the managers that store them. minePage switches
 * the tab's pager and returns the page it shows. menuOf and pick call a page's context-menu
 * callbacks directly with a built AdapterContextMenuInfo, so no long press is needed. The
 * favourite and history stores outlive each test, so emptyLists clears both before every test.
 * Most tests load the home tab's songs with homeSongs, act on those rows, then check how the Mine
 * pages reflect the change.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.melnodex.data.manager.FavoriteManager;
import com.melnodex.data.manager.RecentManager;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.download.DownloadManager2;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.fragment.CommentListFragment;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.melnodex.util.StoragePaths;
import com.soldaren.dj.R;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/** The Mine tab's favourites, history and local pages. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest extends AppTestBase {

	/** Opens page pos of the Mine tab; showing a page reloads it. */
	private Fragment minePage(int pos) throws Exception {
		// The tab is clicked first so its fragment is the visible one before its pager is
		// switched. The short run afterwards gives the page's reload time to happen before
		// currentPage(3) reads it.
		activity.findViewById(R.id.tab_layout_mine).performClick();
		((ViewPager) activity.getTabFragment(3).getView().findViewById(R.id.viewPager)).setCurrentItem(pos);
		runFor(100);
		return currentPage(3);
	}

	private static String text(Fragment page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Every list here is read back as FavoriteItem, so a list whose adapter holds another type
	 * fails here with a ClassCastException.
	 */
	private static int idAt(ListView list, int row) {
		return ((FavoriteItem) list.getAdapter().getItem(row)).id;
	}

	/**
	 * Finds a song by id rather than by position, because a list's order depends on what was
	 * played or added earlier in the test. An id that is not in the list fails the test instead of
	 * returning -1.
	 */
	private static int rowOf(ListView list, int id) {
		for (int row = 0; row < rows(list); row++) {
			if (idAt(list, row) == id) {
				return row;
			}
		}
		throw new AssertionError("no row for " + id);
	}

	/**
	 * Builds the menu info that a long press on row position would give. The target view is null
	 * and the row id repeats the position.
	 */
	private static AdapterView.AdapterContextMenuInfo row(int position) {
		return new AdapterView.AdapterContextMenuInfo(null, position, position);
	}

	/**
	 * Lets the page fill a fresh builder with its context menu for that row, so a test can check
	 * which items the page offers for that song.
	 */
	private ContextMenuBuilder menuOf(Fragment page, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		page.onCreateContextMenu(menu, listOf(page), row(position));
		return menu;
	}

	/**
	 * Selects itemId as if it were chosen from row position's context menu. The anonymous
	 * RoboMenuItem overrides getMenuInfo so the page can tell which row the pick was for.
	 */
	private static void pick(Fragment page, int itemId, final int position) {
		page.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return row(position);
			}
		});
	}

	/** The lists live in a database that outlives each test. */
	@Before
	public void emptyLists() {
		FavoriteManager.getInstance().clearAll();
		RecentManager.getInstance().clearAll();
	}

	/** The home tab's songs, loaded. */
	private ListView homeSongs() throws Exception {
		// Both checks are needed, because the adapter can hold rows before the ListView has
		// created child views, and callers use getChildAt(1) and beyond.
		final ListView home = listOf(currentPage(0));
		waitUntil("home songs", () -> rows(home) > 2 && home.getChildCount() > 2);
		return home;
	}

	/** Taps a row of list (which plays it) and waits for the row to be laid out again. */
	private void tap(ListView list, int row) throws Exception {
		// The view passed is the child at the same index, which matches the adapter row only while
		// the list is scrolled to its top.
		list.performItemClick(list.getChildAt(row), row, 0);
		runFor(100);
	}

	/**
	 * Reads the resource id that the row's favourite button background was created from, which
	 * tells btn_fav from btn_fav_sel without comparing drawables.
	 */
	private static int favMark(ListView list, int row) {
		return shadowOf(list.getChildAt(row).findViewById(R.id.list_action_favorite).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void aShownTabReloadsItsPage() throws Exception {
		startApp();
		// The favourites page is opened while it is empty. A song is then favourited on the home
		// tab, and returning to the Mine tab must refresh this same ListView without calling
		// minePage again.
		ListView favourites = listOf(minePage(4));
		assertEquals(0, rows(favourites));
		activity.findViewById(R.id.tab_layout_home).performClick();
		ListView home = homeSongs();
		home.getChildAt(1).findViewById(R.id.list_action_favorite).performClick();
		activity.findViewById(R.id.tab_layout_mine).performClick();
		runFor(100);
		assertEquals(1, rows(favourites));
		assertEquals(((FavoriteItem) home.getAdapter().getItem(1)).id, idAt(favourites, 0));
	}

	@Test
	public void favouriteFromASongRowAndItsPage() throws Exception {
		startApp();
		ListView home = homeSongs();
		// Playing the row first puts its action buttons in place for the clicks below.
		tap(home, 1);
		FavoriteItem song = (FavoriteItem) home.getAdapter().getItem(1);
		// The three clicks turn the favourite on, off and on again, so the song ends favourited.
		// After each click the store and the button image must agree.
		for (boolean on : new boolean[] { true, false, true }) { // the action toggles
			home.getChildAt(1).findViewById(R.id.list_action_favorite).performClick();
			runFor(100);
			assertEquals(on, FavoriteManager.getInstance().isFavorite(song.id));
			assertEquals(on ? R.drawable.btn_fav_sel : R.drawable.btn_fav, favMark(home, 1));
		}

		Fragment page = minePage(4);
		ListView list = listOf(page);
		assertEquals(1, rows(list));
		assertEquals(song.id, idAt(list, 0));
		// Clicking row 0 of favourites must make that song the one PlayerManager is playing.
		list.performItemClick(null, 0, 0);
		assertEquals(song.id, PlayerManager.getInstance().getPlayingSong().id);
		// Item 8 is checked as a share: the last entry in ShareAction.SHARED must carry the song's
		// name. Only a prefix of the title is compared, because the title may hold more text after
		// the name.
		pick(page, 8, 0);
		assertEquals(song.name, ShareAction.SHARED.get(ShareAction.SHARED.size() - 1).music.title.substring(0, song.name.length()));
		// Item 1 starts a download, and the toast that joins the song's name with
		// TIP_START_DOWNLOAD confirms it.
		pick(page, 1, 0);
		assertEquals(song.name + AppConstants.TIP_START_DOWNLOAD, ShadowToast.getTextOfLatestToast());
		// Item 5 removes the favourite. The store, the list and the empty-state view must all
		// agree, and the empty-state view must show the favourites tip.
		pick(page, 5, 0);
		assertFalse(FavoriteManager.getInstance().isFavorite(song.id));
		assertEquals(0, rows(list));
		assertTrue(shown(page.getView().findViewById(R.id.state_no_content)));
		assertEquals(AppConstants.TIP_FAVORITE_NONE, text(page, R.id.tv_tips_nocontent));
	}

	@Test
	public void historyListsPlaysNewestFirstAndDeletesOneOrAll() throws Exception {
		startApp();
		ListView home = homeSongs();
		// Records the ids in play order so the history order can be checked against it.
		int[] played = new int[3];
		for (int row = 0; row < 3; row++) {
			tap(home, row);
			played[row] = ((FavoriteItem) home.getAdapter().getItem(row)).id;
		}
		Fragment page = minePage(1);
		ListView list = listOf(page);
		// Waits until all three plays are listed before any row is read.
		waitUntil("history", () -> rows(list) == 3);
		// The newest play comes first: after plays of rows 0, 1 and 2, history row 0 holds
		// played[2] and row 2 holds played[0].
		assertEquals(played[2], idAt(list, 0));
		assertEquals(played[0], idAt(list, 2));
		list.performItemClick(null, 2, 0);
		assertEquals(played[0], PlayerManager.getInstance().getPlayingSong().id);

		// The id is read before the delete, because after item 5 the later rows shift up.
		int deleted = idAt(list, 1);
		pick(page, 5, 1);
		assertEquals(2, rows(list));
		assertTrue(idAt(list, 0) != deleted && idAt(list, 1) != deleted);
		pick(page, 8, 0);
		// The share link must contain id= followed by the id of the first remaining row.
		assertTrue(ShareAction.SHARED.get(ShareAction.SHARED.size() - 1).targetUrl.contains("id=" + idAt(list, 0)));

		// Item 4 clears the whole history even though it is picked on row 0, and the RecentManager
		// store must end up empty too.
		pick(page, 4, 0);
		assertEquals(0, rows(list));
		assertTrue(RecentManager.getInstance().getHistory().isEmpty());
		assertTrue(shown(page.getView().findViewById(R.id.state_no_content)));
		assertEquals(AppConstants.TIP_HISTORY_NONE, text(page, R.id.tv_tips_nocontent));
	}

	/**
	 * Reads the bytes behind the current default ringtone URI through the content resolver, so the
	 * test compares content rather than URIs.
	 */
	private byte[] ringtone() throws Exception {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void ringtoneOnlyForDownloadedSongsUnder120Seconds() throws Exception {
		// External storage is mounted and given free blocks before the app starts, so the download
		// has room to be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		startApp();
		ListView home = homeSongs();
		tap(home, 0);
		FavoriteItem song = (FavoriteItem) home.getAdapter().getItem(0);
		// Before the song is downloaded, the ring action only shows a refusal toast.
		home.getChildAt(0).findViewById(R.id.list_action_ring).performClick();
		assertEquals("请先下载歌曲", ShadowToast.getTextOfLatestToast());
		home.getChildAt(0).findViewById(R.id.list_action_download).performClick();
		// Polls the download manager until the song is recorded as downloaded.
		waitUntil("downloaded", () -> DownloadManager2.getInstance().isDownloaded(song.id));
		home.getChildAt(0).findViewById(R.id.list_action_ring).performClick();
		assertEquals("已设为铃声", ShadowToast.getTextOfLatestToast());
		byte[] file = Files.readAllBytes(new File(DownloadManager2.getInstance().getDownloadInfo(song.id).savePath).toPath());
		assertTrue(file.length > 0);
		// The ringtone must be the saved file byte for byte. The length check stops two empty
		// files from passing as a match.
		assertArrayEquals(file, ringtone());

		// The last home song is added to history without being downloaded, so the menus of a
		// downloaded and an undownloaded song can be compared.
		FavoriteItem notLoaded = (FavoriteItem) home.getAdapter().getItem(rows(home) - 1);
		RecentManager.getInstance().add(notLoaded);
		Fragment page = minePage(1);
		ListView list = listOf(page);
		int got = rowOf(list, song.id);
		int other = rowOf(list, notLoaded.id);
		// Item 9, the entry that pick uses below to set the ringtone, is absent for the
		// undownloaded song while item 1 is still offered.
		assertNull(menuOf(page, other).findItem(9));
		assertNotNull(menuOf(page, other).findItem(1));
		assertNotNull(menuOf(page, got).findItem(9));
		// The default ringtone is cleared first, so the match that follows proves that item 9 set
		// it again.
		RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, null);
		pick(page, 9, got);
		assertArrayEquals(file, ringtone());
		((FavoriteItem) list.getAdapter().getItem(got)).duration = 120;
		// The duration is set to 120 on the same adapter item the menu reads. Item 9 then
		// disappears while item 6 stays, so a song of exactly 120 is already excluded.
		assertNull(menuOf(page, got).findItem(9));
		assertNotNull(menuOf(page, got).findItem(6));
	}

	/** The page the last route pushed into tab idx. */
	private Fragment pushed(int idx) throws Exception {
		// Gives the push time to run, then reads the tab's top child page. The result is null if
		// nothing was pushed.
		runFor(100);
		return activity.getTabFragment(idx).getChildFragmentManager().findFragmentById(R.id.page_place_holder);
	}

	/** Plays a row, which opens its action bar, and gives the row's comment action. */
	private View commentAction(ListView list, int row) throws Exception {
		tap(list, row);
		// The comment action is looked up only after the tap, once the row's action bar is
		// showing.
		return list.getChildAt(row).findViewById(R.id.list_action_comment);
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void commentActionsOpenTheSongsComments() throws Exception {
		startApp();
		ListView home = homeSongs();
		// Row 1 is a song without comments, so its action stays hidden. Row 0 has comments, and
		// its action opens them.
		assertFalse(shown(commentAction(home, 1))); // a song without comments
		View action = commentAction(home, 0);
		assertTrue(shown(action));
		action.performClick();
		// The comments page is pushed into the home tab, index 0.
		Fragment comments = pushed(0);
		assertEquals(CommentListFragment.class, comments.getClass());
		final ListView list = listOf(comments);
		// Waits for the child views as well as the three rows, because the loop below reads text
		// from those views.
		waitUntil("comments", () -> rows(list) == 3 && list.getChildCount() == 3);
		// as the server gives them: newest first, each with its user's name
		String[][] expected = { { "Kiki", "串烧节奏很赞，收藏了", "2016-05-04 08:30:00" },
				{ "舞者", "求同款重低音", "2016-05-03 12:45:00" }, { "舞者", "开车听这首太带劲了", "2016-05-02 21:10:00" } };
		for (int row = 0; row < 3; row++) {
			assertArrayEquals(expected[row], new String[] { rowText(list, row, R.id.tv_name),
					rowText(list, row, R.id.list_cmt_content), rowText(list, row, R.id.list_cmt_time) });
		}
		// Back pops the comments page before the test moves to the category tab.
		activity.onBackPressed();

		// a rank's songs (RankSongListFragment) open the song's detail
		activity.findViewById(R.id.tab_layout_cat).performClick();
		((ViewPager) activity.getTabFragment(1).getView().findViewById(R.id.viewPager)).setCurrentItem(4);
		runFor(100);
		ListView ranks = listOf(currentPage(1));
		waitUntil("ranks", () -> rows(ranks) > 0 && ranks.getChildCount() > 0);
		tap(ranks, 0);
		// The lambda calls pushed, which runs the loop itself, so each poll both moves time on and
		// reads the tab's top page again.
		waitUntil("rank songs", () -> pushed(1) instanceof RankSongListFragment && rows(listOf(pushed(1))) > 0);
		ListView songs = listOf(pushed(1));
		FavoriteItem song = (FavoriteItem) songs.getAdapter().getItem(0);
		commentAction(songs, 0).performClick();
		Fragment detail = pushed(1);
		assertEquals(CommentListFragment.class, detail.getClass());
		// The title must be the song's name, which shows the detail page was opened for that row's
		// song.
		assertEquals(song.name, text(detail, R.id.tv_fragment_title));
	}

	@Test
	public void localSongsComeFromFilesOnStorage() throws Exception {
		// Local songs are built from audio files both in the app's download directory and in a
		// second download folder under external storage, and the .txt file is ignored.
		File downloads = new File(StoragePaths.getDirectory(StoragePaths.DIR_DOWNLOAD));
		// The download directory outlives each test, so stale files are removed first to make the
		// row count exact.
		for (File old : downloads.listFiles()) {
			old.delete();
		}
		File own = new File(downloads, "own.mp3");
		File other = new File(Environment.getExternalStorageDirectory(), "kgmusic/download/other.aac");
		for (File file : new File[] { own, other, new File(own.getParentFile(), "note.txt") }) {
			file.getParentFile().mkdirs();
			// Zero-byte files are enough for the songs to be listed.
			new FileOutputStream(file).close();
		}
		startApp();
		Fragment page = minePage(0);
		ListView list = listOf(page);
		// Two rows appear, for the .mp3 and the .aac but not note.txt, and each name drops the
		// file extension.
		assertEquals(2, rows(list));
		assertEquals("own", ((FavoriteItem) list.getAdapter().getItem(0)).name);
		assertEquals("other", ((FavoriteItem) list.getAdapter().getItem(1)).name);
		// The song from the other folder gets a negative id, and the play check below compares
		// against that id.
		assertTrue(idAt(list, 1) < 0);

		list.performItemClick(null, 1, 0);
		assertEquals(idAt(list, 1), PlayerManager.getInstance().getPlayingSong().id);

		// Item 5 on a local row deletes the file itself from storage. The other song's file must
		// remain.
		pick(page, 5, 1);
		assertFalse(other.exists());
		assertTrue(own.exists());
		assertEquals(1, rows(list));
		pick(page, 5, 0);
		assertEquals(0, rows(list));
		assertTrue(shown(page.getView().findViewById(R.id.state_no_content)));
		assertEquals(AppConstants.TIP_LOCAL_NONE, text(page, R.id.tv_tips_nocontent));
	}
}
