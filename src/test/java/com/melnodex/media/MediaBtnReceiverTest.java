/*
 * Sends headset and media keys as ordered MEDIA_BUTTON broadcasts, draining the main looper after
 * each one, then checks PlayerManager's playing index and state. The time field gives each event a
 * realistic clock: 100 ms before each key down, holdMs until its key up, and a 1 s gap after the
 * chain that ends it. pm, startHome, playRow, setStorage and the waiting helpers come from
 * PlaybackTestBase.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Headset clicks: one toggles, two play the next song, three or a long press the previous one. */
@RunWith(RobolectricTestRunner.class)
public class MediaBtnReceiverTest extends PlaybackTestBase {
	/**
	 * Starts well above 0 and only ever grows, so event times stay positive and increasing across
	 * a whole test.
	 */
	private long time = 1000000;

	/**
	 * n quick clicks, each a press held holdMs, sent to the receiver the manifest declares, then a
	 * pause longer than the chain.
	 */
	private void click(int n, long holdMs) throws Exception {
		press(KeyEvent.KEYCODE_HEADSETHOOK, n, holdMs);
	}

	private void click(int n) throws Exception {
		click(n, 100);
	}

	/** n presses of key, each the key going down and, holdMs later, up, as the system sends them. */
	private void press(int key, int n, long holdMs) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (int i = 0; i < n; i++) {
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				// For click(2) from 1000000, the events are down 1000100, up 1000200, down 1000300
				// and up 1000400, and time then moves to 1001400.
				time += action == KeyEvent.ACTION_DOWN ? 100 : holdMs;
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(time, time, action, key, 0));
				// The ordered broadcast reaches the receiver declared in the manifest. Idling the
				// looper runs it before the next event is built.
				context.sendOrderedBroadcast(intent, null);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		time += 1000;
	}

	@Test
	public void nextAndStopKeysActOncePerPress() throws Exception {
		startHome();
		playRow(0);
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 1, 100);
		assertEquals(1, pm.getPlayingIndex());
		waitUntil("playing", () -> pm.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_STOP, 1, 100);
		runFor(100);
		assertFalse(pm.isPlaying());
	}

	@Test
	public void refusesWithoutStorageSpaceOrSong() throws Exception {
		startHome();
		click(1);
		// With nothing played yet, a click only shows the nothing-playing tip.
		assertEquals(AppConstants.TIP_PLAYING_NONE, ShadowToast.getTextOfLatestToast());
		playRow(0);
		// Unmounted storage blocks playback with the no-SD-card tip. Mounted storage with the
		// small free-space value below gives the no-space tip.
		setStorage(Environment.MEDIA_UNMOUNTED, 100000);
		click(1);
		assertEquals(AppConstants.TIP_NO_SDCARD_PLAY, ShadowToast.getTextOfLatestToast());
		setStorage(Environment.MEDIA_MOUNTED, 100);
		click(1);
		assertEquals(AppConstants.TIP_NO_SPACE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clickCounts() throws Exception {
		startHome();
		playRow(0);

		// The first single click pauses and the second resumes.
		click(1);
		assertFalse(pm.isPlaying());
		click(1);
		waitUntil("resumed", () -> pm.isPlaying());

		click(2);
		assertEquals(1, pm.getPlayingIndex());
		// toggle, next, then previous: two songs started, back at the same one
		MusicPlayerTest.Recorder recorder = new MusicPlayerTest.Recorder();
		EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, recorder);
		try {
			click(3);
			runFor(100);
			assertEquals(1, pm.getPlayingIndex());
			// Counting PREPAREING entries shows that two song starts happened, not just the final
			// index.
			assertEquals(2, Collections.frequency(recorder.states, PlayState.PREPAREING));
		} finally {
			EventBus.getInstance().detach(EventType.OBSERVER_PLAYER, recorder);
		}
		// a long press plays the previous song
		click(1, 1200);
		// Holding for 1200 ms counts as a long press, taking playback from index 1 back to 0.
		assertEquals(0, pm.getPlayingIndex());
	}
}
