package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.service.PlayerManager;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.melnodex.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Headset clicks: one toggles, two play the next song, three the previous one. */
@RunWith(RobolectricTestRunner.class)
public class MediaBtnReceiverTest extends AppTestBase {
	private long time = 1000000;

	/** n quick clicks, sent to the receiver the manifest declares:  (press and release 100 ms apart), then a pause longer than the chain. */
	private void click(int n) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (int i = 0; i < n; i++) {
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				time += 100;
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(time, time, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
				context.sendOrderedBroadcast(intent, null);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		time += 1000;
	}

	@Test
	public void clickCounts() throws Exception {
		PreferenceHelper.putInt(AppConstants.SP_PLAY_MODE, PlayerManager.PlayMode.Queue.ordinal());
		PlayerManager pm = PlayerManager.getInstance();
		pm.playList(MusicPlayerTest.setUpSongs(30, 31, 32, 33), 30);
		waitUntil("playing", () -> pm.isPlaying());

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
			assertEquals(2, Collections.frequency(recorder.states, PlayState.PREPAREING));
		} finally {
			EventBus.getInstance().detach(EventType.OBSERVER_PLAYER, recorder);
		}
	}
}
