package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.StatFs;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.PlayerListener;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.service.PlayerManager;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.melnodex.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/** PlayerManager over MusicPlayer, playing the stub server's songs through the cache download. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest extends AppTestBase {
	private final Recorder recorder = new Recorder();
	private final PlayerManager pm = PlayerManager.getInstance();

	/** Records what MusicPlayer tells its PlayerListeners. */
	static class Recorder implements PlayerListener {
		final List<PlayState> states = new ArrayList<PlayState>();
		long position;
		ErrorType error;

		public void onPlayStateChanged(PlayState prev, PlayState cur) {
			states.add(cur);
		}

		public void onPositionUpdated(long durationMs, long positionMs) {
			position = Math.max(position, positionMs);
		}

		public void onBufferingUpdated(long totalBytes, long bufferedBytes) {
		}

		public void onPlayError(ErrorType err, String msg) {
			error = err;
		}
	}

	/** Storage the player and downloads check, and the server's songs by id (2 s each). */
	public static List<FavoriteItem> setUpSongs(int... ids) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		List<FavoriteItem> list = new ArrayList<FavoriteItem>();
		for (int id : ids) {
			FavoriteItem item = new FavoriteItem();
			item.id = id;
			item.name = "song" + id;
			item.duration = 2;
			item.bitrate = 32;
			item.path = "/dj/music/" + id + ".aac";
			list.add(item);
		}
		return list;
	}

	@Before
	public void attach() {
		EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, recorder);
		PreferenceHelper.putInt(AppConstants.SP_PLAY_MODE, PlayerManager.PlayMode.Queue.ordinal());
	}

	@After
	public void detach() {
		EventBus.getInstance().detach(EventType.OBSERVER_PLAYER, recorder);
	}

	private BasePlayer engine() {
		return MusicPlayer.getInstance().mediaPlayer;
	}

	@Test
	public void playsFromServer_seeks_movesOnInQueue_pausesAndResumes() throws Exception {
		pm.playList(setUpSongs(1, 2, 3), 1);
		waitUntil("playing", () -> pm.isPlaying());
		assertEquals(0, pm.getPlayingIndex());
		assertTrue(recorder.states.contains(PlayState.BUFFERING));
		assertTrue(engine() instanceof SoftwarePlayer);

		assertTrue(pm.seekTo(1500));
		assertTrue(engine().getPosition() >= 1400);

		waitUntil("next song", () -> pm.getPlayingIndex() == 1 && pm.isPlaying());
		assertTrue(recorder.states.contains(PlayState.COMPLETED));

		pm.togglePlayPause();
		assertFalse(pm.isPlaying());
		int pausedAt = engine().getPosition();
		runFor(300);
		assertEquals(pausedAt, engine().getPosition());

		pm.togglePlayPause();
		waitUntil("resumed", () -> pm.isPlaying());
		waitUntil("position reported", () -> recorder.position > 0);
		assertTrue(pm.getPosition() > 0);
	}

	@Test
	public void nextPreviousWrap_andThePlayModes() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		List<FavoriteItem> songs = setUpSongs(10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
				25, 26, 27, 28, 29);
		pm.playList(songs, 29);
		assertEquals(19, pm.getPlayingIndex());
		assertTrue(pm.playNext());
		assertEquals(0, pm.getPlayingIndex());
		assertTrue(pm.playPrevious());
		assertEquals(19, pm.getPlayingIndex());

		// Single: next still moves on, but a finished song plays again (now from its cache file)
		pm.switchPlayMode();
		assertEquals(PlayerManager.PlayMode.Single.ordinal(), pm.getPlayMode());
		pm.playNext();
		assertEquals(0, pm.getPlayingIndex());
		waitUntil("finished", () -> recorder.states.contains(PlayState.COMPLETED));
		recorder.states.clear();
		waitUntil("replayed", () -> recorder.states.contains(PlayState.PLAYING));
		assertEquals(0, pm.getPlayingIndex());
		assertTrue(engine() instanceof NativePlayer);

		// Random: next leaves the queue order
		pm.switchPlayMode();
		assertEquals(PlayerManager.PlayMode.Random.ordinal(), pm.getPlayMode());
		boolean outOfOrder = false;
		for (int i = 0; i < 5; i++) {
			int before = pm.getPlayingIndex();
			pm.playNext();
			outOfOrder |= pm.getPlayingIndex() != (before + 1) % songs.size();
		}
		assertTrue(outOfOrder);
		pm.switchPlayMode();
		assertEquals(PlayerManager.PlayMode.Queue.ordinal(), pm.getPlayMode());
	}

	@Test
	public void songTheServerLacksEndsInError() throws Exception {
		pm.playList(setUpSongs(64), 64);
		waitUntil("error", () -> recorder.error != null);
		assertEquals(ErrorType.GET_NETSTREAM_ERROR, recorder.error);
		assertEquals(PlayState.ERROR, MusicPlayer.getInstance().state);
		assertFalse(pm.isPlaying());
	}
}
