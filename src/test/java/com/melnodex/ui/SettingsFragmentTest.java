package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.AppConstants;
import com.melnodex.util.StoragePaths;
import com.soldaren.dj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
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
		for (File old : cache.listFiles()) {
			old.delete();
		}
		File cached = new File(cache, "12");
		RandomAccessFile file = new RandomAccessFile(cached, "rw");
		file.setLength(2 * 1024 * 1024 + 5);
		file.close();
		Fragment page = openSettings();
		TextView size = (TextView) page.getView().findViewById(R.id.app_tv_cache_size);
		assertEquals("清除缓存(2M)", size.getText().toString());

		page.getView().findViewById(R.id.app_clear_cache).performClick();
		assertEquals("清除缓存(0M)", size.getText().toString());
		assertFalse(cached.exists());
	}

	@Test
	public void sleepTimerClosesTheAppAndItsFirstEntryCancelsIt() throws Exception {
		Spinner spinner = (Spinner) openSettings().getView().findViewById(R.id.spinner_clock_exit);
		spinner.setSelection(2); // 30 minutes
		runFor(100);
		assertEquals(1, AppConfig.CLOCK_EXIT_MODE);
		spinner.setSelection(0);
		runFor(100);
		assertEquals(0, AppConfig.CLOCK_EXIT_MODE);
		assertEquals(AppConstants.TIP_CANCEL_CLOCK_EXIT, ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		assertFalse(activity.isFinishing());

		spinner.setSelection(1); // 15 minutes
		runFor(100);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("15分钟后退出"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(activity.isFinishing());
		assertEquals(0, AppConfig.CLOCK_EXIT_MODE);
	}
}
