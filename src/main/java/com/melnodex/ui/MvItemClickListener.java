/*
 * Item click handler for the MV grid. It looks up the tapped MV in the fragment's adapter and
 * plays it with the fragment's list request, passing the position along.
 */
package com.melnodex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.ui.action.MenuActions;

class MvItemClickListener implements AdapterView.OnItemClickListener {
	
	final MvSearchFragment fragment;
	MvItemClickListener(MvSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FavoriteItem mv = (FavoriteItem)fragment.mvAdapter.getItem(position);
		ListRequest request = fragment.request;
		// This writes to the fragment's own request object, so the changed source stays on that
		// request for any later use.
		request.source = "搜索";
		MenuActions.playMv(mv, request, position);
	}
}
