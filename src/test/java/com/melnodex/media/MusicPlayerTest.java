/*
 * Plays the stub server's songs through PlayerManager and MusicPlayer. A Recorder attached to the
 * app's EventBus under OBSERVER_PLAYER collects every state, the furthest position and the last
 * error. The tests cover streaming, seeking, moving on to the next song, pause and resume,
 * wrapping next and previous, the three play modes, a missing song's error, replay after a cache
 * clear, audio focus, history, and play-on-start. engine() reads MusicPlayer's mediaPlayer to see
 * which engine plays: SoftwarePlayer for the first streamed play, NativePlayer once the song plays
 * from its cache file.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.PlayerListener;
import com.melnodex.data.manager.RecentManager;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.download.DownloadManager2;
import com.melnodex.download.DownloadState;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.util.AppConstants;
import com.melnodex.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** PlayerManager over MusicPlayer, playing the stub server's songs through the cache download. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest extends PlaybackTestBase {
	/**
	 * One Recorder per test instance, attached before each test and detached after it.
	 */
	private final Recorder recorder = new Recorder();

	/** Records what MusicPlayer tells its PlayerListeners. */
	static class Recorder implements PlayerListener {
		final List<PlayState> states = new ArrayList<PlayState>();
		long position;
		ErrorType error;

		public void onPlayStateChanged(PlayState prev, PlayState cur) {
			states.add(cur);
		}

		public void onPositionUpdated(long durationMs, long positionMs) {
			// Keeping the maximum means a lower report, such as the start of a new song, never
			// lowers the value. The tests only need it above 0.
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
		// Every song lasts 2 s at bitrate 32, with its path matching the stub's
		// /dj/music/<id>.aac.
		setStorage(Environment.MEDIA_MOUNTED, 100000);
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
		// The second argument is a song id, not an index: id 1 is index 0 here, and in the next
		// test id 29 is index 19.
		pm.playList(setUpSongs(1, 2, 3), 1);
		waitUntil("playing", () -> pm.isPlaying());
		assertEquals(0, pm.getPlayingIndex());
		assertTrue(recorder.states.contains(PlayState.BUFFERING));
		assertTrue(engine() instanceof SoftwarePlayer);

		// Seeking 1500 ms into a 2 s song leaves about 0.5 s, so the queue soon moves on to index
		// 1. The 1400 bound allows some slack in the reported position.
		assertTrue(pm.seekTo(1500));
		assertTrue(engine().getPosition() >= 1400);

		waitUntil("next song", () -> pm.getPlayingIndex() == 1 && pm.isPlaying());
		assertTrue(recorder.states.contains(PlayState.COMPLETED));

		pm.togglePlayPause();
		assertFalse(pm.isPlaying());
		// A position that stays frozen through 300 ms of running shows that the engine itself is
		// paused.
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
		List<FavoriteItem> songs = setUpSongs(10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
				25, 26, 27, 28, 29);
		// There are 20 songs, ids 10 to 29. Id 29 is index 19, so next wraps to 0 and previous
		// wraps back to 19.
		pm.playList(songs, 29);
		assertEquals(19, pm.getPlayingIndex());
		assertTrue(pm.playNext());
		assertEquals(0, pm.getPlayingIndex());
		assertTrue(pm.playPrevious());
		assertEquals(19, pm.getPlayingIndex());

		// Single: next still moves on, but a finished song plays again (now from its cache file)
		pm.switchPlayMode();
		// Each switch advances the mode in the order Queue, Single, Random, then back to Queue.
		assertEquals(PlayerManager.PlayMode.Single.ordinal(), pm.getPlayMode());
		pm.playNext();
		assertEquals(0, pm.getPlayingIndex());
		waitUntil("finished", () -> recorder.states.contains(PlayState.COMPLETED));
		// Clearing the list means the PLAYING waited for next is the replay after completion.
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
			// A single next that does not land on (before + 1) mod 20 is enough to show the order
			// was left.
			outOfOrder |= pm.getPlayingIndex() != (before + 1) % songs.size();
		}
		assertTrue(outOfOrder);
		pm.switchPlayMode();
		assertEquals(PlayerManager.PlayMode.Queue.ordinal(), pm.getPlayMode());
	}

	@Test
	public void songTheServerLacksEndsInError() throws Exception {
		startHome();
		// Song 64 is one the stub server does not serve.
		int row = rowOf(64);
		// A null view is accepted here. The row serves as both position and id.
		homeList.performItemClick(null, row, row);
		waitUntil("error", () -> recorder.error != null);
		assertEquals(ErrorType.GET_NETSTREAM_ERROR, recorder.error);
		assertEquals(PlayState.ERROR, MusicPlayer.getInstance().state);
		assertFalse(pm.isPlaying());
	}

	@Test
	public void songPlaysAgainAfterTheCacheIsCleared() throws Exception {
		startHome();
		// songs no other test here plays: the download records outlive a test
		FavoriteItem song = playRow(3);
		assertEquals(DownloadState.COMPELETED, DownloadManager2.getInstance().getDownloadInfo(song.id).state);
		// Row 5 is played between the two plays of row 3, so the second play of row 3 is a real
		// song change after the cache is cleared.
		MenuActions.clearCache();
		playRow(5);
		playRow(3);
	}

	@Test
	public void focusLossPausesAndItsReturnResumes() throws Exception {
		startHome();
		playRow(0);
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The Robolectric shadow returns the listener from the latest focus request, letting the
		// test drive focus changes directly.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(pm.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		waitUntil("resumed", () -> pm.isPlaying());
		// paused by the user: the focus' return leaves it paused
		pm.togglePlayPause();
		// After a user pause, a full loss followed by a gain must leave playback paused.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(pm.isPlaying());
	}

	@Test
	public void playedSongsGoIntoHistory_andTheLatestPlaysAtStart() throws Exception {
		// History starts empty and is ordered newest first.
		RecentManager.getInstance().clearAll();
		startHome();
		FavoriteItem first = playRow(0);
		FavoriteItem second = playRow(1);
		List<FavoriteItem> history = RecentManager.getInstance().getHistory();
		assertEquals(second.id, history.get(0).id);
		assertEquals(first.id, history.get(1).id);

		pm.togglePlayPause();
		// Playback is paused, then the activity is torn down through the base class's controller
		// before a fresh start.
		controller.pause().stop().destroy();
		// With SP_PLAY_ONSTART set, a new startApp resumes the latest history song. It is reset in
		// finally so later tests start silent.
		PreferenceHelper.putBoolean(AppConstants.SP_PLAY_ONSTART, true);
		try {
			startApp();
			waitUntil("resumed at start", () -> pm.isPlaying());
			assertEquals(second.id, pm.getPlayingSong().id);
		} finally {
			PreferenceHelper.putBoolean(AppConstants.SP_PLAY_ONSTART, false);
		}
	}
}
