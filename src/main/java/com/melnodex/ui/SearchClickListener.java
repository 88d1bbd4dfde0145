/*
 * Shared click handler for the search screen. The right header button searches the typed text as a
 * user search, and either hot-word cell searches the string in that view's tag as a hot search.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.data.model.ListRequest.ListType;
import com.soldaren.dj.R;

class SearchClickListener implements View.OnClickListener {

	final SearchFragment fragment;
	SearchClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right_btn:
			fragment.searchFromInput(ListType.UserSearch);
			break;
		case R.id.list_item_hotword_a:
		case R.id.list_item_hotword_b:
			fragment.search((String)v.getTag(), ListType.HotSearch);
			break;
		}
	}

}
