/*
 * Receives media button broadcasts and turns them into PlayerManager commands, unless the
 * headphone control preference is off. Stop, next and previous act at once on key down. The hook
 * and play/pause keys are timed from down to up in handlePress, which counts quick taps across
 * broadcasts in static fields. Plain toggles go through togglePlayback, which first checks storage
 * and whether anything is selected.
 */
package com.melnodex.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.melnodex.data.AppConfig;
import com.melnodex.service.PlayerManager;
import com.melnodex.util.AppConstants;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StorageUtils;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.log.Logger;

import java.lang.reflect.Method;

/**
 * 媒体事件接收与处理
 */

public class MediaBtnReceiver extends BroadcastReceiver {
	private final String tag = "MediaButtonReceiver";

	/**
	 * Static so the press timing and tap count outlive any single receiver instance.
	 */
	private static boolean keyDown = false;
	private static long keyDownTime;
	private static long lastClickTime = 0;
	private static int clickCount = 0;

	/**
	 * 注册线控监听（通过反射调用）
	 */
	public static void setMediaButtonReceiver(Context context, boolean regist) {
		// Looks up the AudioManager register or unregister method by name and calls it with this
		// receiver's component; any Throwable, including a missing method, is swallowed, so the
		// call then has no effect.
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			ComponentName rec = new ComponentName(context, MediaBtnReceiver.class);
			if (regist) {
				Method registerMediaButtonEventReceiver = AudioManager.class.getMethod(
						"registerMediaButtonEventReceiver", new Class[] { ComponentName.class });
				registerMediaButtonEventReceiver.invoke(am, rec);
			} else {
				Method registerMediaButtonEventReceiver = AudioManager.class.getMethod(
						"unregisterMediaButtonEventReceiver", new Class[] { ComponentName.class });
				registerMediaButtonEventReceiver.invoke(am, rec);
			}
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		boolean headPhoneCtrl = PreferenceHelper.getBoolean(AppConstants.SP_HEADPHONE_CONTROL, true);
		if (!headPhoneCtrl)
			return;

		// Stops the ordered broadcast from reaching lower-priority receivers, and does so before
		// the key event is checked.
		this.abortBroadcast();
		AppConfig.SEND_HEADSET_MSG = true;
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}

		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			int keycode = event.getKeyCode();
			int action = event.getAction();
			long eventTime = event.getEventTime();
			Logger.info(tag, eventTime + ", KeyCode: " + keycode + ", KeyAction:" + action);
			// One press sends the key going down and going up; all but the hook key act on the down.
			if (action != KeyEvent.ACTION_DOWN && keycode != KeyEvent.KEYCODE_HEADSETHOOK
					&& keycode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				return;
			}
			switch (keycode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (action == KeyEvent.ACTION_DOWN) {
					// Repeated down events while the key is held do not move keyDownTime, so the
					// hold is timed from the first down.
					if (!keyDown) {
						keyDownTime = eventTime;
						keyDown = true;
					}
					break;
				} else if (action == KeyEvent.ACTION_UP && keyDown) {
					Logger.info(tag, "up+" + eventTime);
					keyDown = false;
					handlePress(eventTime, context);

				}
				break;// break for switch
			case KeyEvent.KEYCODE_MEDIA_STOP:
				PlayerManager.getInstance().stop();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				Logger.info(tag, "playnext");
				PlayerManager.getInstance().playNext();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				Logger.info(tag, "playprevious");
				PlayerManager.getInstance().playPrevious();
				break;
			default:
				break;
			}
		}
	}

	private void handlePress(long eventTime, Context c) {
		/***
		 * 长按：上一首；单击：播放/停止；双击：下一首；三击：上一首
		 */
		long eltime = eventTime - keyDownTime;
		Logger.info(tag, "elpased time: " + eltime);
		if (eltime >= 1000) {
			clickCount = 0;
			Logger.info(tag, "playpre");
			PlayerManager.getInstance().playPrevious();
		} else if (eltime <= 250) {
			// A tap more than 500 ms after the last one starts a new series. Three taps, each
			// within 500 ms of the one before, give counts 1, 2 and 3: toggle, next, previous. A
			// fourth tap reaches 4 and does nothing.
			if (eventTime - lastClickTime > 500) {
				clickCount = 0;
			}
			clickCount++;
			lastClickTime = eventTime;
			if (clickCount == 1) {
				Logger.info(tag, "play or stop");
				togglePlayback();
			} else if (clickCount == 2) {
				Logger.info(tag, "play next");
				PlayerManager.getInstance().playNext();
			} else if (clickCount == 3) {
				Logger.info(tag, "play previous");
				PlayerManager.getInstance().playPrevious();
			}
		} else {
			clickCount = 0;
			lastClickTime = eventTime;

			Logger.info(tag, "playorstop");
			togglePlayback();
		}
	}

	private void togglePlayback() {

		// If any check fails, a toast is shown and playback is left as it is: no mounted card,
		// free space at or below the minimum, or no playing index.
		if (!StorageUtils.isSdCardMounted()) {
			ToastUtils.showToastOnUi(AppConstants.TIP_NO_SDCARD_PLAY);
			return;
		}
		if (StorageUtils.getAvailableSpaceMb() <= AppConstants.AVAILABLE_MIN_SPACE) {
			ToastUtils.showToastOnUi(AppConstants.TIP_NO_SPACE);
			return;
		}

		if (PlayerManager.getInstance().getPlayingIndex() == -1) {
			ToastUtils.showToastOnUi(AppConstants.TIP_PLAYING_NONE);
			return;
		}
		PlayerManager.getInstance().togglePlayPause();
	}
}
