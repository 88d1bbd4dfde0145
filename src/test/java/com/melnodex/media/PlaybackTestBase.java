/*
 * Clears the singletons, player and click history a previous test left behind, then starts the app
 * with mounted, roomy storage and drives its home list as a person would. JUnit runs a
 * superclass's @Before first, so AppTestBase has already started the stub server when freshPlayer
 * runs. A test then calls startHome, which sets homeList; rowOf and playRow read it and throw
 * before that call. pm is fetched again in each freshPlayer, so it always refers to the manager
 * created after the reset.
 */
package com.melnodex.media;

import android.os.Environment;
import android.widget.ListView;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.download.DownloadManager2;
import com.melnodex.service.PlayerManager;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.ui.PlayingPopupWindow;
import com.melnodex.util.AppConstants;
import com.melnodex.util.ClickThrottle;
import com.melnodex.util.PreferenceHelper;

import org.junit.Before;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** Starts the app with room on its storage and taps songs in its home list, as a person would. */
public abstract class PlaybackTestBase extends AppTestBase {
	/**
	 * Null until startHome assigns it.
	 */
	protected ListView homeList;
	protected PlayerManager pm;

	/**
	 * As at a fresh start: the last test's player stopped and gone, the download records read
	 * again, no window, no recent clicks.
	 */
	@Before
	public void freshPlayer() throws Exception {
		// reset hands back the old player so it can be stopped and released before the next test
		// creates a new one; stopAndReset is reached by reflection through getDeclaredMethod.
		MusicPlayer old = (MusicPlayer) reset(MusicPlayer.class, "instance");
		if (old != null) {
			Method stop = MusicPlayer.class.getDeclaredMethod("stopAndReset");
			stop.setAccessible(true);
			stop.invoke(old);
			old.release();
		}
		reset(PlayerManager.class, "instance");
		reset(DownloadManager2.class, "instance");
		reset(PlayingPopupWindow.class, "instance");
		((Map<?, ?>) reset(ClickThrottle.class, "lastAllowed")).clear();
		// The play mode preference is written before PlayerManager.getInstance builds the new
		// manager.
		PreferenceHelper.putInt(AppConstants.SP_PLAY_MODE, PlayerManager.PlayMode.Queue.ordinal());
		pm = PlayerManager.getInstance();
	}

	/** Sets a static field to null (a map is left, to be cleared); returns its value. */
	private static Object reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		Object value = f.get(null);
		// f.get(null) and f.set(null, …) work only on static fields; every non-Map value, null
		// included, ends as null.
		if (!(value instanceof Map)) {
			f.set(null, null);
		}
		return value;
	}

	/**
	 * Storage the player and downloads check: state, with freeBlocks blocks of 4 KB free; and the
	 * device's MediaPlayer, which plays any file as a 2 s track.
	 */
	public static void setStorage(String state, int freeBlocks) {
		// Every data source reports a duration of 2000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowEnvironment.setExternalStorageState(state);
		// Registers 100000 total blocks, with freeBlocks both free and available; startHome passes
		// 100000, so the whole volume is free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeBlocks, freeBlocks);
	}

	/** Starts the app and waits for the home tab's first list. */
	protected void startHome() throws Exception {
		setStorage(Environment.MEDIA_MOUNTED, 100000);
		startApp();
		homeList = listOf(currentPage(0));
		// Rows alone are not enough; playRow clicks getChildAt(pos), which is null until the list
		// has laid out its children.
		waitUntil("home songs", () -> rows(homeList) > 0 && homeList.getChildCount() > 0);
	}

	/** The home row of song id. */
	protected int rowOf(int id) {
		// A linear scan by adapter position; an id that is not found fails the test with an
		// AssertionError.
		for (int i = 0; i < rows(homeList); i++) {
			if (((FavoriteItem) homeList.getAdapter().getItem(i)).id == id) {
				return i;
			}
		}
		throw new AssertionError("no song " + id);
	}

	/** Taps home row pos and waits until its song plays; returns the song. */
	protected FavoriteItem playRow(int pos) throws Exception {
		// pos is passed as both position and id, and getChildAt(pos) is the visible child, so this
		// matches adapter row pos only while the list sits at its top.
		homeList.performItemClick(homeList.getChildAt(pos), pos, pos);
		FavoriteItem song = (FavoriteItem) homeList.getAdapter().getItem(pos);
		// The looper runs until the manager is both playing and has this song's id as current, so
		// a different song playing does not end the wait.
		waitUntil("playing", () -> pm.isPlaying() && pm.isCurrent(song.id));
		return song;
	}

	/** Where the decoder is, in ms. */
	public static int enginePosition() {
		// Reads the position from the current MusicPlayer singleton's mediaPlayer.
		return MusicPlayer.getInstance().mediaPlayer.getPosition();
	}
}
