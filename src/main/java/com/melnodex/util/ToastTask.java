/*
 * EventBus task that, when executed, hands its text to ToastUtils.showToastOnUi.
 */
package com.melnodex.util;

import com.melnodex.base.event.EventBus;

final class ToastTask extends EventBus.DelayedTask {
    final String text;

    ToastTask(String text) {
        this.text = text;
    }

    @Override
    public void execute() {
        ToastUtils.showToastOnUi(text);
    }

}
