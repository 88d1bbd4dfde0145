/*
 * Base of the app's fragments: it holds the list request, source label and title that subclasses
 * and callers fill in, and turns two platform events into hooks. A listener on the child fragment
 * manager calls resetSearch whenever that stack drops back to empty. A pager's visibility hint
 * reaches onUserVisibleChanged only while the fragment is attached.
 */
package com.melnodex.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melnodex.data.model.ListRequest;

/**
 * Plain fragment of the app. Holds the list request, the tracking source and the title, and tells
 * subclasses when a pager shows or hides them.
 */
public class BaseFragment extends Fragment {

	/** The list request read from the "request" argument; public for the listeners that read it. */
	public ListRequest request;
	/** Source label for the menu actions and tracking. */
	protected String source;
	/** Page or tab title. */
	protected String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page pushed on this fragment's own stack (a search result) resets it when popped.
		final FragmentManager children = getChildFragmentManager();
		children.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (children.getBackStackEntryCount() == 0) {
					resetSearch();
				}
			}
		});
	}

	/**
	 * The hook runs once the fragment is created, possibly before its view exists. A pager sets
	 * the hint of a new page before adding it; that page loads when its view is built.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint set before the fragment is added is only stored; BaseListFragment reads it back
		// in onViewCreated.
		if (isAdded()) {
			onUserVisibleChanged(isVisibleToUser);
		}
	}

	/** Called when the pager shows or hides this page. */
	protected void onUserVisibleChanged(boolean isVisibleToUser) {
	}

	/** Called by Navigation.goBack after it popped this tab's own stack. */
	public void onBackStackPopped() {
	}

	/** Called when the pages pushed on this fragment's own stack are all gone. */
	public void resetSearch() {
	}
}
