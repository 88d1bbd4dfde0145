/*
 * Runs the sleep timer on the main thread. start reads the minutes from the selected option text
 * and posts exitTask once; exitTask stops playback, clears the timer settings and finishes
 * RootActivity.
 */
package com.melnodex.ui.helper;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.data.AppConfig;
import com.melnodex.dj.App;
import com.melnodex.dj.RootActivity;
import com.melnodex.service.PlayerManager;
import com.soldaren.dj.R;

/**
 * The sleep timer. start() closes the app after the minutes of the option
 * AppConfig.CLOCK_EXIT_VALUE of R.array.clock_exit, unless the timer was turned off meanwhile.
 */
public class ClockExitManager {

	private static ClockExitManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable exitTask = new Runnable() {
		@Override
		public void run() {
			// The settings page turns the timer off only through CLOCK_EXIT_MODE.
			if (AppConfig.CLOCK_EXIT_MODE != 1) {
				return;
			}
			PlayerManager.getInstance().stop();
			AppConfig.CLOCK_EXIT_MODE = 0;
			AppConfig.CLOCK_EXIT_VALUE = 0;
			if (RootActivity.getInstance() != null) {
				RootActivity.getInstance().finish();
			}
		}
	};

	public static ClockExitManager getInstance() {
		if (instance == null) {
			instance = new ClockExitManager();
		}
		return instance;
	}

	public void start() {
		// Any earlier pending exit is dropped first, so calling start again replaces the timer
		// instead of adding a second one.
		handler.removeCallbacks(exitTask);
		String option = App.getInstance().getResources()
				.getStringArray(R.array.clock_exit)[AppConfig.CLOCK_EXIT_VALUE];
		// The option text starts with its minutes, e.g. "30分钟后退出".
		int end = 0;
		while (end < option.length() && Character.isDigit(option.charAt(end))) {
			end++;
		}
		// An option without leading digits posts nothing, which after the removal above leaves the
		// timer off.
		if (end == 0) {
			return;
		}
		// Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms; the L keeps the product a long.
		handler.postDelayed(exitTask, Integer.parseInt(option.substring(0, end)) * 60 * 1000L);
	}
}
