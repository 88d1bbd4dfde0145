/*
 * Loads a server list page by page and switches among the loading, error, empty and content views
 * found in the layout. initBaseViews wires the reload button and a scroll listener. The first load
 * starts from onViewCreated, or from setUserVisibleHint when lazyLoad waits for the page to be
 * shown. Both paths and the scroll listener share the loading and noMoreData flags and the page
 * counter, so only one request runs at a time and paging stops once a subclass says so.
 */
package com.melnodex.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melnodex.util.http.ApiCall;
import com.soldaren.dj.R;

import org.json.JSONObject;

/**
 * Page with a list loaded from the server. The first page comes from createRequest() and goes to
 * onLoadFinished; scrolling to the end asks createRequest(page) for the next page (pages count
 * from 0) and hands it to onParseContent, until the subclass calls markNoMoreData().
 */
public abstract class BaseListFragment extends TitleBarFragment {

	/** The list or grid, id data_view. */
	protected View contentView;
	protected View loadingView;
	private View errorView;
	private View emptyView;
	private View footerView;

	/** The first load waits until the page is shown. */
	protected boolean lazyLoad = true;
	/** Set by the subclass once a page was parsed. */
	protected boolean loaded;

	/**
	 * True while a request is out; it keeps scroll events and the visibility hint from starting a
	 * second one.
	 */
	private boolean loading;
	private boolean noMoreData;
	/**
	 * Index of the last page received; the next request asks for page + 1.
	 */
	private int page;

	@Override
	void initBaseViews(View root) {
		contentView = root.findViewById(R.id.data_view);
		loadingView = root.findViewById(R.id.state_loading);
		errorView = root.findViewById(R.id.state_loading_error);
		emptyView = root.findViewById(R.id.state_no_content);
		if (errorView != null) {
			errorView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadFirstPage();
				}
			});
		}
		if (contentView != null) {
			// Subclasses build row menus but do not register the list themselves.
			registerForContextMenu(contentView);
			((AbsListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					// Fires when the last row is visible, e.g. first 20 + visible 10 >= total 30.
					// The loaded check keeps an empty or failed first page from paging.
					if (total > 0 && first + visible >= total && loaded && !noMoreData && !loading) {
						loadNextPage();
					}
				}
			});
		}
		if (contentView instanceof ListView) {
			// Only a ListView takes a footer; in a grid footerView stays null and paging shows no
			// spinner row.
			footerView = LayoutInflater.from(root.getContext()).inflate(R.layout.footer_of_listview, null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A page shown before its view existed is loaded here, since setUserVisibleHint skipped it
		// for lack of a view.
		if (!loaded && (!lazyLoad || getUserVisibleHint())) {
			loadFirstPage();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && lazyLoad && getView() != null && !loaded && !loading) {
			loadFirstPage();
		}
	}

	private void loadFirstPage() {
		// A reload starts over: paging is enabled again and the counter goes back to the first
		// page.
		noMoreData = false;
		page = 0;
		ApiCall call = createRequest();
		if (call == null) {
			// Nothing to load.
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			return;
		}
		loading = true;
		showLoadingView();
		call.execute(new ApiCall.Callback() {
			@Override
			public void onSuccess(JSONObject json) {
				loading = false;
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// The subclass sets loaded while parsing, so the empty view below reflects whether
				// this page had content.
				onLoadFinished(0, json);
				if (emptyView != null) {
					emptyView.setVisibility(loaded ? View.GONE : View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t) {
				loading = false;
				onLoadFailed();
			}
		});
	}

	private void loadNextPage() {
		// page advances only on success, so a failed request asks for the same page the next time.
		ApiCall call = createRequest(page + 1);
		if (call == null) {
			markNoMoreData();
			return;
		}
		loading = true;
		if (footerView != null) {
			// The footer row is not selectable, so taps on the spinner are ignored.
			getListView().addFooterView(footerView, null, false);
		}
		call.execute(new ApiCall.Callback() {
			@Override
			public void onSuccess(JSONObject json) {
				loading = false;
				page++;
				removeFooter();
				onParseContent(json);
			}

			@Override
			public void onFailure(Throwable t) {
				// The next scroll to the end tries again.
				loading = false;
				removeFooter();
			}
		});
	}

	private void removeFooter() {
		if (footerView != null) {
			getListView().removeFooterView(footerView);
		}
	}

	/**
	 * Valid only when data_view is a ListView; the cast fails for a grid.
	 */
	protected ListView getListView() {
		return (ListView) contentView;
	}

	/** Call of the first page; null means there is nothing to load. */
	protected ApiCall createRequest() {
		// Subclasses that page override only createRequest(int); the first page then goes through
		// it with 0.
		return createRequest(0);
	}

	/** Call of page {@code page}, counted from 0; null means no paging. */
	protected ApiCall createRequest(int page) {
		return null;
	}

	/** The first page's answer. */
	protected void onLoadFinished(int loadId, JSONObject json) {
	}

	/** A later page's answer. */
	protected void onParseContent(JSONObject json) {
	}

	/** Stops paging. */
	protected void markNoMoreData() {
		noMoreData = true;
		removeFooter();
	}

	protected void showLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	/** The first page failed: the error view offers a reload. */
	protected void onLoadFailed() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/** True for no answer or an answer whose Code is not 200. */
	protected boolean isError(JSONObject json) {
		// Examples: null or {} gives true, {"Code":500} gives true, and {"List":[]} gives false
		// because a missing Code counts as 200.
		return json == null || json.length() == 0 || json.optInt("Code", 200) != 200;
	}
}
