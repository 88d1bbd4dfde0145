/*
 * Editor listener that starts a user search from the input box when the keyboard's search action
 * fires. It returns false, so the editor's default handling still runs.
 */
package com.melnodex.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melnodex.data.model.ListRequest.ListType;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final SearchFragment fragment;
	SearchEditorActionListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			fragment.searchFromInput(ListType.UserSearch);
		}
		return false;
	}
}
