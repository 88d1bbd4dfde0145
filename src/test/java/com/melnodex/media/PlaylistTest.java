/*
 * Tests Playlist on its own, without starting the app: songs(n) builds items that carry only ids
 * 100, 101, and so on. The tests check that next and previous wrap at both ends and reset
 * playedMs, that random steps stay inside the list and become current, and that getPlayInfo
 * carries the current song together with the played time.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnodex.data.model.FavoriteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Only the id is set; for example, songs(3) gives 100, 101 and 102.
	 */
	private static List<FavoriteItem> songs(int n) {
		List<FavoriteItem> list = new ArrayList<FavoriteItem>();
		for (int i = 0; i < n; i++) {
			FavoriteItem item = new FavoriteItem();
			item.id = 100 + i;
			list.add(item);
		}
		return list;
	}

	@Test
	public void nextAndPreviousWrapAround() {
		// With index -1 there is no current item, so the first next moves to index 0, id 100.
		Playlist list = new Playlist(songs(3), -1);
		assertNull(list.getCurrent());
		assertEquals(-1, list.getCurrentId());
		assertEquals(100, list.next().id);
		list.playedMs = 5000;
		assertEquals(101, list.next().id);
		assertEquals(0, list.playedMs);
		assertEquals(102, list.next().id);
		// From the last item next wraps to index 0, and previous from index 0 wraps to the last,
		// 102.
		assertEquals(100, list.next().id);
		assertEquals(102, list.previous().id);
		assertEquals(101, list.previous().id);

		// An index past the end reads as the last item.
		assertEquals(102, new Playlist(songs(3), 7).getCurrentId());
	}

	@Test
	public void randomStaysInListAndPlayInfoCopiesCurrent() {
		Playlist list = new Playlist(songs(4), 0);
		// Over 50 random steps, playedMs is set to 1 before each one, so the reset to 0 can be
		// seen every time.
		for (int i = 0; i < 50; i++) {
			list.playedMs = 1;
			int id = list.nextRandom().id;
			assertTrue(id >= 100 && id < 104);
			assertEquals(id, list.getCurrentId());
			assertEquals(0, list.playedMs);
		}
		list.getCurrent().name = "Song";
		list.playedMs = 3000;
		FavoriteItem info = list.getPlayInfo();
		assertEquals(list.getCurrentId(), info.id);
		assertEquals("Song", info.name);
		assertEquals(3000, info.playedMs);
	}
}
