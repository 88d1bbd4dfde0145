package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.melnodex.data.manager.FavoriteManager;
import com.melnodex.data.manager.RecentManager;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.download.DownloadManager2;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.util.StoragePaths;
import com.soldaren.dj.R;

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

/** The Mine tab's favourites, history and local pages. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest extends AppTestBase {

	private static FavoriteItem song(int id, int seconds) {
		FavoriteItem song = new FavoriteItem();
		song.id = id;
		song.name = "song" + id;
		song.path = "/dj/music/" + id + ".aac";
		song.duration = seconds;
		return song;
	}

	/** Opens page pos of the Mine tab; showing a page reloads it. */
	private Fragment minePage(int pos) throws Exception {
		activity.findViewById(R.id.tab_layout_mine).performClick();
		((ViewPager) activity.getTabFragment(3).getView().findViewById(R.id.viewPager)).setCurrentItem(pos);
		runFor(100);
		return currentPage(3);
	}

	private static int idAt(ListView list, int row) {
		return ((FavoriteItem) list.getAdapter().getItem(row)).id;
	}

	private static AdapterView.AdapterContextMenuInfo row(int position) {
		return new AdapterView.AdapterContextMenuInfo(null, position, position);
	}

	private ContextMenuBuilder menuOf(Fragment page, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		page.onCreateContextMenu(menu, listOf(page), row(position));
		return menu;
	}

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

	@Test
	public void favouriteTogglesAndShowsOnItsPage() throws Exception {
		startApp();
		FavoriteItem song = song(7, 100);
		MenuActions.addFavorite(song, "test", "test", "test");
		assertTrue(FavoriteManager.getInstance().isFavorite(7));
		Fragment page = minePage(4);
		ListView list = listOf(page);
		assertEquals(1, rows(list));
		assertEquals(7, idAt(list, 0));
		assertFalse(shown(page.getView().findViewById(R.id.state_no_content)));

		MenuActions.addFavorite(song, "test", "test", "test");
		assertFalse(FavoriteManager.getInstance().isFavorite(7));
		minePage(3);
		minePage(4);
		assertTrue(shown(page.getView().findViewById(R.id.state_no_content)));
	}

	@Test
	public void historyListsNewestFirstAndDeletesOneOrAll() throws Exception {
		startApp();
		for (int id = 1; id <= 3; id++) {
			RecentManager.getInstance().add(song(id, 100));
		}
		Fragment page = minePage(1);
		ListView list = listOf(page);
		assertEquals(3, rows(list));
		assertEquals(3, idAt(list, 0));
		assertEquals(1, idAt(list, 2));

		pick(page, 5, 1);
		assertEquals(2, rows(list));
		assertEquals(3, idAt(list, 0));
		assertEquals(1, idAt(list, 1));

		pick(page, 4, 0);
		assertEquals(0, rows(list));
		assertTrue(RecentManager.getInstance().getFavorites().isEmpty());
		assertTrue(shown(page.getView().findViewById(R.id.state_no_content)));
	}

	@Test
	public void ringtoneOnlyForDownloadedSongsUnder120Seconds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		startApp();
		final FavoriteItem song = song(43, 100);
		MenuActions.setAsRing(song);
		assertEquals("请先下载歌曲", ShadowToast.getTextOfLatestToast());
		MenuActions.download(song, "test", "test", "test");
		waitUntil("downloaded", () -> DownloadManager2.getInstance().isDownloaded(43));
		RecentManager.getInstance().add(song);
		RecentManager.getInstance().add(song(44, 100)); // not downloaded

		Fragment page = minePage(1);
		ListView list = listOf(page);
		assertEquals(44, idAt(list, 0));
		assertNull(menuOf(page, 0).findItem(9));
		assertNotNull(menuOf(page, 0).findItem(1));
		assertNotNull(menuOf(page, 1).findItem(9));
		((FavoriteItem) list.getAdapter().getItem(1)).duration = 120;
		assertNull(menuOf(page, 1).findItem(9));
		assertNotNull(menuOf(page, 1).findItem(6));

		pick(page, 9, 1);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void localSongsComeFromFilesOnStorage() throws Exception {
		File downloads = new File(StoragePaths.getDirectory(StoragePaths.DIR_DOWNLOAD));
		for (File old : downloads.listFiles()) {
			old.delete();
		}
		File own = new File(downloads, "own.mp3");
		File other = new File(Environment.getExternalStorageDirectory(), "kgmusic/download/other.aac");
		for (File file : new File[] { own, other, new File(own.getParentFile(), "note.txt") }) {
			file.getParentFile().mkdirs();
			new FileOutputStream(file).close();
		}
		startApp();
		Fragment page = minePage(0);
		ListView list = listOf(page);
		assertEquals(2, rows(list));
		assertEquals("own", ((FavoriteItem) list.getAdapter().getItem(0)).name);
		assertEquals("other", ((FavoriteItem) list.getAdapter().getItem(1)).name);
		assertTrue(idAt(list, 1) < 0);

		pick(page, 5, 1);
		assertFalse(other.exists());
		assertTrue(own.exists());
		assertEquals(1, rows(list));
	}
}
