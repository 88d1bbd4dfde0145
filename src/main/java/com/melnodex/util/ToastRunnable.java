package com.melnodex.util;

import android.widget.Toast;

import com.melnodex.dj.App;

final class ToastRunnable implements Runnable {
    final String text;

    ToastRunnable(String ctt) {
        text = ctt;
    }

    @Override
    public void run() {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
