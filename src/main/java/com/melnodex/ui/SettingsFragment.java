/*
 * Settings screen. setupViews sends every row and the back icon to one click handler, shows the
 * play-cache size, loads two boolean preferences into checkboxes and fills a spinner with
 * clock-exit options. onClick dispatches by view id. The spinner's selection sets the global
 * clock-exit value and mode and starts the timer. The update check compares the app version code
 * with an online config value and opens the store app when a newer one exists.
 */
package com.melnodex.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.TitleBarFragment;
import com.melnodex.ui.helper.ClockExitManager;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.util.AppConstants;
import com.melnodex.util.AppInfo;
import com.melnodex.util.FileUtil;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StoragePaths;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.UmengHelper;
import com.soldaren.dj.R;

public class SettingsFragment extends TitleBarFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private CheckBox playOnStartCheckBox;
	private CheckBox cacheMvCheckBox;
	private Spinner clockSpinner;
	private TextView cacheSizeView;

	/**
	 * Whole megabytes, truncated by two integer divisions: 5,500,000 bytes gives 5.
	 */
	private long cacheSize;
	private String[] clockExitOptions;
	/**
	 * Stays true until applyClockExit has swallowed the spinner's first selection callback.
	 */
	private boolean firstSelection = true;

	public SettingsFragment() {
		title = "设置";
	}

	@Override
	public void setupViews(View view) {
		view.findViewById(R.id.app_about_us).setOnClickListener(this);
		view.findViewById(R.id.app_qq).setOnClickListener(this);
		view.findViewById(R.id.app_rate).setOnClickListener(this);
		view.findViewById(R.id.app_clear_cache).setOnClickListener(this);
		// The row and its checkbox have separate ids that share one case in onClick, so a tap on
		// either toggles the setting.
		view.findViewById(R.id.app_play_onstart).setOnClickListener(this);
		view.findViewById(R.id.app_cache_mv_bydata).setOnClickListener(this);
		view.findViewById(R.id.app_check_update_fornew).setOnClickListener(this);
		view.findViewById(R.id.userfeedback).setOnClickListener(this);

		leftIcon.setOnClickListener(this);

		cacheSizeView = (TextView) view.findViewById(R.id.app_tv_cache_size);
		updateCacheSize();

		playOnStartCheckBox = (CheckBox) view.findViewById(R.id.app_cb_play_onstart);
		playOnStartCheckBox.setChecked(PreferenceHelper.getBoolean(
				AppConstants.SP_PLAY_ONSTART, false));
		playOnStartCheckBox.setOnClickListener(this);
		
		cacheMvCheckBox = (CheckBox) view.findViewById(R.id.app_cb_cache_mv_bydata);
		cacheMvCheckBox.setChecked(PreferenceHelper.getBoolean(
				AppConstants.SP_CACHE_MV_BY_DATA, false));
		cacheMvCheckBox.setOnClickListener(this);

		clockSpinner = (Spinner) view.findViewById(R.id.spinner_clock_exit);
		clockExitOptions = getResources().getStringArray(R.array.clock_exit);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(RootActivity.getInstance(),
				android.R.layout.simple_spinner_item, clockExitOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clockSpinner.setAdapter(adapter);
		clockSpinner.setOnItemSelectedListener(this);
		// Restores the saved position. The selection callback that follows is absorbed by
		// firstSelection, so opening the screen shows no toast and starts no timer.
		clockSpinner.setSelection(AppConfig.CLOCK_EXIT_VALUE);
	}

	private void updateCacheSize() {
		// The play-cache directory size in bytes is divided down to megabytes. A cache under 1 MB
		// shows as 0M.
		cacheSize = FileUtil.getFileSize(StoragePaths.getDirectory(StoragePaths.DIR_PLAYCACHE)) / 1024 / 1024;
		String text = "清除缓存" + "(" + cacheSize + "M)";
		cacheSizeView.setText(text);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_btn:
			Navigation.goBack();
			break;
		case R.id.app_clear_cache:
			MenuActions.clearCache();
			// The size sent to tracking is the one measured before clearing; the label is measured
			// again afterwards.
			UmengHelper.trackClearCache(cacheSize);
			updateCacheSize();
			// falls through to the version toast
		case R.id.tv_fragment_title:
			ToastUtils.showToastOnUi("^_^" + AppInfo.VERSION_CODE + "_"
					+ AppInfo.UMENG_CHANNEL);
			break;
		case R.id.app_about_us:
			Navigation.showWebPage("关于我们", AppConfig.getServerUrl() + "/content/about_us.html");
			break;
		case R.id.app_qq:
			Navigation.showWebPage("常见问题", AppConfig.getServerUrl() + "/content/qa.html");
			break;
		case R.id.userfeedback:
			UmengHelper.enableFeedback();
			break;
		case R.id.app_play_onstart:
		case R.id.app_cb_play_onstart:
			// The stored flag, not the checkbox state, is read; its inverse is written and shown,
			// so the box and the preference stay in step.
			boolean playOnStart = PreferenceHelper.getBoolean(
					AppConstants.SP_PLAY_ONSTART, false);
			PreferenceHelper.putBoolean(AppConstants.SP_PLAY_ONSTART, !playOnStart);
			playOnStartCheckBox.setChecked(!playOnStart);
			break;
		case R.id.app_cache_mv_bydata:
		case R.id.app_cb_cache_mv_bydata:
			boolean cacheMvBydata = PreferenceHelper.getBoolean(
					AppConstants.SP_CACHE_MV_BY_DATA, false);
			PreferenceHelper.putBoolean(AppConstants.SP_CACHE_MV_BY_DATA, !cacheMvBydata);
			cacheMvCheckBox.setChecked(!cacheMvBydata);
			break;
		case R.id.app_rate:
			openMarket();
			break;
		case R.id.app_check_update_fornew:
			checkForUpdate();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.spinner_clock_exit:
			applyClockExit(position);
			break;
		default:
			break;
		}
	}

	private void applyClockExit(int position) {
		// 手动启动会调用该方法,过滤此情况提示
		if (firstSelection) {
			firstSelection = false;
			return;
		}

		// Position 0 cancels with mode 0. Any other position sets mode 1, names the chosen option
		// in the toast and starts the clock-exit manager.
		AppConfig.CLOCK_EXIT_VALUE = position;
		if (0 == position) {
			AppConfig.CLOCK_EXIT_MODE = 0;
			ToastUtils.showToastOnUi(AppConstants.TIP_CANCEL_CLOCK_EXIT);
		} else {
			AppConfig.CLOCK_EXIT_MODE = 1;
			ToastUtils.showToastOnUi(AppConstants.TIP_SET_SLEEP_BEFORE + clockExitOptions[position]);
			ClockExitManager.getInstance().start();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void checkForUpdate() {
		// If the online value is missing it defaults to "0", so no version counts as outdated and
		// the up-to-date toast appears.
		int latestVersionCode = Integer.valueOf(UmengHelper.getOnlineConfig(
				"LatestVersionCode", "0"));
		if (AppInfo.VERSION_CODE < latestVersionCode) {
			openMarket();
			ToastUtils.showToastOnUi("新版本发布啦，请选择应用市场更新下载");
		} else {
			ToastUtils.showToastOnUi("当前已经是最新版本啦");
		}
	}

	private void openMarket() {
		// Opens the store page through a market URI. If no app handles it, startActivity throws
		// and the catch shows a no-store toast.
		try {
			Uri uri = Uri.parse("market://details?id=com.soldaren.dj");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToastOnUi("未在您的手机上发现可用的应用商店");
		}
	}
}
