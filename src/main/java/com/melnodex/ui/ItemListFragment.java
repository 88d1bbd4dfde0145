/*
 * Tab fragment meant to be embedded in another screen. newInstance hides its title bar, marks it
 * embedded, and packs the title, list entries and starting position into its arguments. The base
 * class builds its view, which is then skinned. The tab bar is made visible, and the tab indicator
 * is refreshed once the pages have loaded.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.dj.RootActivity;

public class ItemListFragment extends com.melnodex.ui.base.TabFragment {

	public static ItemListFragment newInstance(final String title, SongListEntry[] entries, final int pos) {
		ItemListFragment fragment = new ItemListFragment();

		fragment.showTitleBar = false;
		fragment.embedded = true;
		Bundle args = createArguments(title, entries, pos);
		fragment.setArguments(args);

		return fragment;
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        RootActivity.applySkin(rootView);
        return rootView;
	}

	@Override
	protected void initTabBar() {
		tabBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPagesLoaded() {
		tabIndicator.refresh();
	}
}
