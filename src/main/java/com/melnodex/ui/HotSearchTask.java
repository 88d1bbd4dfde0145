/*
 * A delayed event-bus task that, when it fires, runs a hot-word search on the owning search
 * fragment using that fragment's keyword at that moment.
 */
package com.melnodex.ui;

import com.melnodex.base.event.EventBus.DelayedTask;
import com.melnodex.data.model.ListRequest.ListType;

class HotSearchTask extends DelayedTask {

	final SearchFragment fragment;
	
	HotSearchTask(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void execute() {
		fragment.search(fragment.keyword, ListType.HotSearch);
	}
}
