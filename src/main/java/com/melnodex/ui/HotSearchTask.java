package com.melnodex.ui;

import com.melnodex.core.messaging.EventBus.DelayedTask;
import com.melnodex.data.model.ListRequest.ListType;

class HotSearchTask extends DelayedTask {

	final SearchFragment fragment;
	
	HotSearchTask(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Reads keyword when the task fires, not when it was posted.
		fragment.search(fragment.keyword, ListType.HotSearch);
	}
}
