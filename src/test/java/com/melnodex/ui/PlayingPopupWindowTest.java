package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.soldaren.dj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayingPopupWindowTest extends AppTestBase {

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
