/*
 * Event bus task that, when run, makes the web view of the client's owning fragment visible.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.base.event.EventBus;

class DelayedShowTask extends EventBus.DelayedTask {
	final WebPageViewClient client;

	DelayedShowTask(WebPageViewClient client) {
		super();
		this.client = client;
	}
	
    @Override
    public void execute() {
    	client.owner.webView.setVisibility(View.VISIBLE);
    }

}
