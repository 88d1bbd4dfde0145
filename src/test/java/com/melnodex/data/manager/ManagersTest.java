/*
 * Checks the favorites, play history and local song managers, all of them singletons over shared
 * storage. Favorites and history are separate lists in one table, so clearing one leaves the other
 * intact. Local songs come from audio files found in the app's download folder and in a
 * kgmusic/download tree on external storage.
 */
package com.melnodex.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	/**
	 * A minimal song with a path and a duration, so the stored fields can be checked after a
	 * reload.
	 */
	private static FavoriteItem song(int id, String name) {
		FavoriteItem item = new FavoriteItem();
		item.id = id;
		item.name = name;
		item.artist = "DJ";
		item.duration = 200;
		item.path = "/dj/music/" + id + ".aac";
		return item;
	}

	@Test
	public void favoritesAddRemoveAndClear() {
		FavoriteManager fm = FavoriteManager.getInstance();
		// The list is cleared first, since the singleton's table may hold rows from other tests.
		fm.clearAll();
		assertTrue(fm.add(song(1, "a")));
		assertTrue(fm.add(song(2, "b")));
		// A song already in the favorites is refused.
		assertFalse(fm.add(song(1, "a")));
		assertTrue(fm.isFavorite(1));
		List<FavoriteItem> list = fm.getFavorites();
		assertEquals(2, list.size());
		// The newest favorite comes first.
		assertEquals(2, list.get(0).id);
		assertEquals("/dj/music/2.aac", list.get(0).path);
		assertEquals(200, list.get(0).duration);

		assertTrue(fm.remove(1));
		assertFalse(fm.remove(1));
		assertFalse(fm.isFavorite(1));
		// The history is another list of the same table.
		RecentManager.getInstance().add(song(3, "c"));
		// clearAll is true only when it removed something, and the history row added above
		// survives it.
		assertTrue(fm.clearAll());
		assertFalse(fm.clearAll());
		assertEquals(0, fm.getFavorites().size());
		assertEquals(3, RecentManager.getInstance().getHistory().get(0).id);
	}

	@Test
	public void historyKeepsOneRowPerSongLastPlayedFirst() {
		RecentManager rm = RecentManager.getInstance();
		rm.clearAll();
		rm.add(song(1, "a"));
		rm.add(song(2, "b"));
		FavoriteItem again = song(1, "a");
		again.playedMs = 4000;
		// Adding song 1 again moves it to the front with its new playedMs instead of adding a
		// second row.
		rm.add(again);
		List<FavoriteItem> list = rm.getHistory();
		assertEquals(2, list.size());
		assertEquals(1, list.get(0).id);
		assertEquals(4000, list.get(0).playedMs);
		assertEquals(2, list.get(1).id);
		assertTrue(rm.remove(2));
		assertEquals(1, rm.getHistory().size());
		assertTrue(rm.clearAll());
		assertEquals(0, rm.getHistory().size());
	}

	/**
	 * Writes a 10-byte file, creating its folder first.
	 */
	private static File touch(File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[10]);
		out.close();
		return file;
	}

	private static FavoriteItem byName(List<FavoriteItem> list, String name) {
		for (FavoriteItem item : list) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void localSongsAreTheAudioFilesOfTheScannedFolders() throws IOException {
		File root = Environment.getExternalStorageDirectory();
		File own = touch(new File(StoragePaths.getDirectory(StoragePaths.DIR_DOWNLOAD)), "Mix.aac");
		// Counted: an upper-case .MP3 in a subfolder of kgmusic/download. Not counted: a .jpg in
		// that tree and an audio file in another folder.
		touch(new File(root, "kgmusic/download/sub"), "Singer - Song.MP3");
		touch(new File(root, "kgmusic/download"), "cover.jpg");
		touch(new File(root, "other"), "elsewhere.mp3");

		// Other tests may leave files in the same folders, so songs are looked up by name.
		List<FavoriteItem> list = LocalSongManager.getInstance().getList();
		// Song names are the file names without their extensions.
		FavoriteItem mix = byName(list, "Mix");
		FavoriteItem other = byName(list, "Singer - Song");
		assertEquals(own.getAbsolutePath(), mix.filePath);
		assertEquals(10, mix.size);
		// Local songs get negative ids, each distinct from the others.
		assertTrue(mix.id < 0 && other.id < 0 && mix.id != other.id);
		assertNull(byName(list, "cover"));
		assertNull(byName(list, "elsewhere"));

		// delete removes the file from disk; an unknown id gives false.
		assertTrue(LocalSongManager.getInstance().delete(mix.id));
		assertFalse(own.exists());
		assertFalse(LocalSongManager.getInstance().delete(12345));
		assertEquals(list.size() - 1, LocalSongManager.getInstance().getList().size());
	}
}
