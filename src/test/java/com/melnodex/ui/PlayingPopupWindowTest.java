/*
 * Exercises playback from the home list's rows and from PlayingPopupWindow, and checks both the
 * player state held in pm and the icons and texts each view shows for it. openWindow opens the
 * window with the bottom toggle and returns its content view. tap waits out the buttons' click
 * throttle and returns the playing index from just before the click, so next and previous can be
 * checked against it. Expected images are compared by the resource id each drawable was created
 * from.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.media.PlaybackTestBase;
import com.melnodex.util.AppConstants;
import com.soldaren.dj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The home list's rows and the player window, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class PlayingPopupWindowTest extends PlaybackTestBase {
	private static int imageOf(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private View openWindow() {
		activity.findViewById(R.id.toggle_playing_btn).performClick();
		assertTrue(PlayingPopupWindow.getInstance().isShowing());
		return PlayingPopupWindow.getInstance().getContentView();
	}

	/** Taps a button of the window after the pause its click throttle asks for; returns the index before. */
	private int tap(View content, int id) throws Exception {
		runFor(600);
		int index = pm.getPlayingIndex();
		content.findViewById(id).performClick();
		return index;
	}

	@Test
	public void tapOnHomeSongPlaysIt_andItsRowShowsIt() throws Exception {
		startHome();
		playRow(1);
		assertEquals(1, pm.getPlayingIndex());
		// Playing a home row loads the whole home list as the playlist.
		assertEquals(rows(homeList), pm.getPlaylist().size());
		waitUntil("row marked", () -> shown(homeList.getChildAt(1).findViewById(R.id.list_is_playing)));
		assertFalse(shown(homeList.getChildAt(0).findViewById(R.id.list_is_playing)));
		// While the song plays, the row's icon shows the pause image, and after the tap below it
		// shows the start image.
		assertEquals(R.drawable.download_pause_selector, imageOf(homeList.getChildAt(1), R.id.list_is_playing));

		// the row's icon pauses and resumes
		homeList.getChildAt(1).findViewById(R.id.list_is_playing).performClick();
		assertFalse(pm.isPlaying());
		assertEquals(R.drawable.download_start_selector, imageOf(homeList.getChildAt(1), R.id.list_is_playing));
		homeList.getChildAt(1).findViewById(R.id.list_is_playing).performClick();
		waitUntil("resumed", () -> pm.isPlaying());
		// Resuming is proven by the position moving past zero, not only by the playing flag.
		waitUntil("position moves", () -> pm.getPosition() > 0);
	}

	@Test
	public void windowControlsThePlayer() throws Exception {
		startHome();
		// a song lasts 2 s, and the window's first show takes as long here: open it once before
		openWindow();
		PlayingPopupWindow.getInstance().dismiss();
		playRow(0);
		View content = openWindow();
		ListView playlist = (ListView) content.findViewById(R.id.lv_playlist);
		SeekBar bar = (SeekBar) content.findViewById(R.id.player_seekbar);
		assertEquals(rows(homeList), playlist.getCount());
		// The test songs last 2 s, which the window shows as 00:02.
		assertEquals("00:02", text(content, R.id.player_total_time));

		content.findViewById(R.id.play_pause_btn).performClick();
		assertFalse(pm.isPlaying());
		runFor(100);
		assertEquals(R.drawable.player_start_selector, imageOf(content, R.id.play_pause_btn));
		// While paused, row 0 of the window's playlist keeps its playing mark and no other row
		// gets one.
		assertTrue(shown(playlist.getChildAt(0).findViewById(R.id.list_is_playing)));
		assertFalse(shown(playlist.getChildAt(1).findViewById(R.id.list_is_playing)));

		// dragging the bar (0..200) to 150 seeks to 1.5 s
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		runFor(1000);
		drag.onStartTrackingTouch(bar);
		bar.setProgress(150);
		drag.onProgressChanged(bar, 150, true);
		// While the bar is dragged, the played-time text follows it in whole seconds, so 1.5 s
		// shows as 00:01.
		assertEquals("00:01", text(content, R.id.player_played_time));
		drag.onStopTrackingTouch(bar);
		// After release the engine's position must be at least 1400 ms, which leaves some slack
		// under the 1500 ms target.
		assertTrue(enginePosition() >= 1400);

		tap(content, R.id.play_pause_btn);
		waitUntil("resumed", () -> pm.isPlaying());
		waitUntil("progress shown", () -> bar.getProgress() > 0);

		int n = pm.getPlaylist().size();
		// Next and previous wrap around. With n songs and index i, next gives (i + 1) % n and
		// previous gives (i + n - 1) % n, so previous from index 0 goes to n - 1.
		assertEquals((tap(content, R.id.play_next_btn) + 1) % n, pm.getPlayingIndex());
		assertEquals((tap(content, R.id.play_pre_btn) + n - 1) % n, pm.getPlayingIndex());

		// Picking a row in the window plays that index from the list whose id is Playing.
		playlist.performItemClick(null, 3, 3);
		assertEquals(3, pm.getPlayingIndex());
		assertEquals("Playing", pm.getListId());
		waitUntil("row 3 marked", () -> shown(
				playlist.getChildAt(3 - playlist.getFirstVisiblePosition()).findViewById(R.id.list_is_playing)));

		// paused while the window is hidden: shown again, it offers play
		waitUntil("playing", () -> pm.isPlaying());
		PlayingPopupWindow.getInstance().dismiss();
		pm.togglePlayPause();
		runFor(100);
		assertFalse(pm.isPlaying());
		// Opening the window again reads the paused state, so it offers play even though the pause
		// happened while the window was hidden.
		assertEquals(R.drawable.player_start_selector, imageOf(openWindow(), R.id.play_pause_btn));
	}

	@Test
	public void playModeCycles_andNothingPlayingToasts() throws Exception {
		startApp();
		View content = openWindow();
		TextView mode = (TextView) content.findViewById(R.id.player_play_mode);
		List<String> labels = Arrays.asList("顺序", "单曲", "随机");
		// The three labels cycle in a fixed order. Starting from the current mode, three clicks
		// return to it, and each time the mode number equals the label's place in the list.
		int index = labels.indexOf(mode.getText().toString());
		for (int i = 1; i <= 3; i++) {
			mode.performClick();
			assertEquals(labels.get((index + i) % 3), mode.getText().toString());
			assertEquals((index + i) % 3, pm.getPlayMode());
		}

		// With nothing playing, each of previous, next and play/pause only shows TIP_PLAYING_NONE.
		// The toasts are reset first so that each button must raise its own.
		for (int id : new int[] { R.id.play_pre_btn, R.id.play_next_btn, R.id.play_pause_btn }) {
			ShadowToast.reset();
			tap(content, id);
			assertEquals(AppConstants.TIP_PLAYING_NONE, ShadowToast.getTextOfLatestToast());
		}
	}
}
