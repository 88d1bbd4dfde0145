/*
 * Round-trips one download task through the DownloadDao singleton. It saves a task, saves it again
 * with a new state, changes only its length, reads it back through getAll and deletes it.
 */
package com.melnodex.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.download.DownloadState;
import com.melnodex.download.DownloadType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

	private static DownloadInfo2 find(int id) {
		// getAll reads every stored task, so the lookup matches by song id and gives null when
		// nothing matches.
		for (DownloadInfo2 info : DownloadDao.getInstance().getAll()) {
			if (info.song.id == id) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void tasksSaveUpdateLoadAndDelete() {
		DownloadDao dao = DownloadDao.getInstance();
		FavoriteItem song = new FavoriteItem();
		song.id = 41;
		song.name = "Mix";
		song.path = "/dj/music/41.aac";
		song.bitrate = 64;
		DownloadInfo2 info = new DownloadInfo2(song);
		info.type = DownloadType.CAndD;
		info.state = DownloadState.DOWNLODING;
		info.downloaded = 250;
		info.fileLength = 1000;
		info.cachePath = "/cache/41";
		dao.updateTask(info);
		info.state = DownloadState.PAUSE;
		// The second save replaces the first row: the loaded state is PAUSE, and deleting removes
		// exactly one row.
		dao.updateTask(info);
		dao.updateFileLength(41, 500);

		int before = dao.getAll().size();
		DownloadInfo2 loaded = find(41);
		assertEquals("Mix", loaded.song.name);
		assertEquals("/dj/music/41.aac", loaded.song.path);
		assertEquals(64, loaded.song.bitrate);
		assertEquals(DownloadState.PAUSE, loaded.state);
		assertEquals(DownloadType.CAndD, loaded.type);
		assertEquals(250, loaded.downloaded);
		assertEquals(500, loaded.fileLength);
		// 50 is 250 of the updated 500 bytes as a percent, so progress follows the new length
		// rather than the 1000 first saved.
		assertEquals(50, loaded.progress);
		assertEquals("/cache/41", loaded.cachePath);

		dao.delete(41);
		assertNull(find(41));
		assertEquals(before - 1, dao.getAll().size());
	}
}
