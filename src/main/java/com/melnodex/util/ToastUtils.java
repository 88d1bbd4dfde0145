/*
 * Shows toasts from any thread. showToastOnUi shows the toast directly on the thread named main
 * and otherwise posts a ToastRunnable through RootActivity. postToast delays that same path
 * through the EventBus. showToast shows a long toast and does no thread check.
 */
package com.melnodex.util;

import android.widget.Toast;

import com.melnodex.base.event.EventBus;
import com.melnodex.dj.App;
import com.melnodex.dj.RootActivity;

public class ToastUtils {
    private static Toast currentToast = null;

    public static void showToastOnUi(String text) {
        try {
            if ("main".equals(Thread.currentThread().getName())) {
                Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
            } else {
                // With no RootActivity the toast is dropped silently.
                if (RootActivity.getInstance() != null)
                    RootActivity.getInstance().runOnUiThread(new ToastRunnable(text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(String text) {
        Toast toast = Toast.makeText(App.getInstance(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void postToast(String text) {
        EventBus.getInstance().post(new ToastTask(text));
    }

    public static void toast(String text) {
        postToast(text);
    }
}
