/*
 * Shows a short toast with the stored text when run; ToastUtils posts it to the UI thread.
 */
package com.melnodex.util;

import android.widget.Toast;

import com.melnodex.dj.App;

final class ToastRunnable implements Runnable {
    final String text;

    ToastRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
