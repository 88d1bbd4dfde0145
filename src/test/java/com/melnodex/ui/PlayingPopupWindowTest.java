package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melnodex.media.MusicPlayer;
import com.melnodex.service.PlayerManager;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.melnodex.util.ClickThrottle;
import com.soldaren.dj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayingPopupWindowTest extends AppTestBase {

	/** As at a fresh start: no player, no recent clicks (other tests leave these statics set). */
	@Before
	public void freshPlayer() throws Exception {
		for (Class<?> c : new Class<?>[] { MusicPlayer.class, PlayerManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field clicks = ClickThrottle.class.getDeclaredField("lastAllowed");
		clicks.setAccessible(true);
		((Map<?, ?>) clicks.get(null)).clear();
	}

	@Test
	public void playModeCyclesAndPreviousWithNothingPlayingToasts() throws Exception {
		startApp();
		activity.findViewById(R.id.toggle_playing_btn).performClick();
		assertTrue(PlayingPopupWindow.getInstance().isShowing());
		View content = PlayingPopupWindow.getInstance().getContentView();

		TextView mode = (TextView) content.findViewById(R.id.player_play_mode);
		List<String> labels = Arrays.asList("顺序", "单曲", "随机");
		int index = labels.indexOf(mode.getText().toString());
		for (int i = 1; i <= 3; i++) {
			mode.performClick();
			assertEquals(labels.get((index + i) % 3), mode.getText().toString());
		}

		content.findViewById(R.id.play_pre_btn).performClick();
		assertEquals(AppConstants.TIP_PLAYING_NONE, ShadowToast.getTextOfLatestToast());
	}
}
