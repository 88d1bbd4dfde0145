/*
 * Opens the settings page from the Mine tab's settings button and checks each setting against
 * where it is stored or what it starts. The checks cover the cache size label and its files, the
 * sleep timer's mode in AppConfig, preference flags, the feedback, update and rate actions, and
 * the help web pages. openSettings starts the app itself, so each test calls it once and reads
 * views from the page it returns.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StoragePaths;
import com.soldaren.dj.R;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTestBase {

	/** The settings page, opened from the Mine tab's settings button. */
	private Fragment openSettings() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_mine).performClick();
		activity.getTabFragment(3).getView().findViewById(R.id.iv_right_btn).performClick();
		runFor(100);
		return activity.getTabFragment(3).getChildFragmentManager().findFragmentById(R.id.page_place_holder);
	}

	@Test
	public void clearCacheShowsTheSizeBeforeAndAfter() throws Exception {
		File cache = new File(StoragePaths.getDirectory(StoragePaths.DIR_PLAYCACHE));
		// The play cache outlives each test, so old files are cleared first to make the shown size
		// exact.
		for (File old : cache.listFiles()) {
			old.delete();
		}
		File cached = new File(cache, "12");
		RandomAccessFile file = new RandomAccessFile(cached, "rw");
		// Two megabytes plus 5 bytes is shown as 2M, so the extra bytes do not raise the
		// whole-megabyte figure.
		file.setLength(2 * 1024 * 1024 + 5);
		file.close();
		Fragment page = openSettings();
		TextView size = (TextView) page.getView().findViewById(R.id.app_tv_cache_size);
		assertEquals("清除缓存(2M)", size.getText().toString());

		page.getView().findViewById(R.id.app_clear_cache).performClick();
		// Clearing the cache updates the label at once and deletes the file.
		assertEquals("清除缓存(0M)", size.getText().toString());
		assertFalse(cached.exists());
	}

	@Test
	public void sleepTimerClosesTheAppAndItsFirstEntryCancelsIt() throws Exception {
		Spinner spinner = (Spinner) openSettings().getView().findViewById(R.id.spinner_clock_exit);
		spinner.setSelection(2); // 30 minutes
		runFor(100);
		// A timed entry sets CLOCK_EXIT_MODE to 1. Entry 0 sets it back to 0 and shows the cancel
		// toast.
		assertEquals(1, AppConfig.CLOCK_EXIT_MODE);
		spinner.setSelection(0);
		runFor(100);
		assertEquals(0, AppConfig.CLOCK_EXIT_MODE);
		assertEquals(AppConstants.TIP_CANCEL_CLOCK_EXIT, ShadowToast.getTextOfLatestToast());
		// Idling 31 minutes past a cancelled 30-minute timer must not close the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		assertFalse(activity.isFinishing());

		spinner.setSelection(1); // 15 minutes
		runFor(100);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("15分钟后退出"));
		// At 14 minutes into the 15-minute timer the app is still open. Two minutes later, at 16,
		// the activity is finishing and the mode is back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(activity.isFinishing());
		assertEquals(0, AppConfig.CLOCK_EXIT_MODE);
	}

	private static boolean checked(Fragment page, int id) {
		return ((CheckBox) page.getView().findViewById(id)).isChecked();
	}

	@Test
	public void togglesPagesFeedbackRateAndUpdate() throws Exception {
		Fragment page = openSettings();
		View view = page.getView();
		// the toggles are kept in preferences, from the row or its check box
		view.findViewById(R.id.app_play_onstart).performClick();
		view.findViewById(R.id.app_cb_cache_mv_bydata).performClick();
		// Reading with a default of false means only a stored true passes here. Reading with a
		// default of true below means only a stored false passes there.
		assertTrue(PreferenceHelper.getBoolean("sp_play_onstart", false) && checked(page, R.id.app_cb_play_onstart));
		assertTrue(PreferenceHelper.getBoolean("sp_cachemv_bydata", false) && checked(page, R.id.app_cb_cache_mv_bydata));
		view.findViewById(R.id.app_cb_play_onstart).performClick();
		view.findViewById(R.id.app_cache_mv_bydata).performClick();
		assertFalse(PreferenceHelper.getBoolean("sp_play_onstart", true) || checked(page, R.id.app_cb_play_onstart));
		assertFalse(PreferenceHelper.getBoolean("sp_cachemv_bydata", true) || checked(page, R.id.app_cb_cache_mv_bydata));

		view.findViewById(R.id.userfeedback).performClick();
		// The feedback row must open the feedback agent exactly once.
		assertEquals(1, FeedbackAgent.opened);
		view.findViewById(R.id.app_check_update_fornew).performClick();
		assertEquals("当前已经是最新版本啦", ShadowToast.getTextOfLatestToast());
		view.findViewById(R.id.app_rate).performClick();
		// Rating starts an activity whose data is the market link for the app's package.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.soldaren.dj", market.getDataString());

		// Each help row must open a SimpleWebViewFragment with its title and load its path from
		// the test server. That URL is also fetched directly and must answer 200, and then back
		// pops the page.
		String[][] pages = { { "关于我们", "/content/about_us.html" }, { "常见问题", "/content/qa.html" } };
		int[] rows = { R.id.app_about_us, R.id.app_qq };
		for (int i = 0; i < 2; i++) {
			view.findViewById(rows[i]).performClick();
			runFor(100);
			Fragment web = activity.getTabFragment(3).getChildFragmentManager().findFragmentById(R.id.page_place_holder);
			assertEquals(SimpleWebViewFragment.class, web.getClass());
			assertEquals(pages[i][0], ((TextView) web.getView().findViewById(R.id.tv_fragment_title)).getText().toString());
			WebView webView = (WebView) web.getView().findViewById(R.id.webview_window);
			assertEquals(server.getUrl() + pages[i][1], shadowOf(webView).getLastLoadedUrl());
			HttpURLConnection served = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
			assertEquals(200, served.getResponseCode());
			activity.onBackPressed();
			runFor(100);
		}
	}
}
