/*
 * Shows one tab's MV list, loaded page by page and kept in step with the player. createRequest()
 * builds the page-0 call for a Recommend or Category request, and onLoadFinished installs its
 * results. createRequest(int) and onParseContent fetch and append later pages. Both paths stop
 * paging once a page comes back with a size other than 30. PlayerStateObserver is attached in
 * onCreate and detached in onDestroy, and it redraws rows when this list starts playing. Row
 * buttons and the context menu route download, favorite and share actions through MenuActions.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.base.event.EventType;
import com.melnodex.base.event.EventBus;
import com.melnodex.base.observer.PlayerListener;
import com.melnodex.base.observer.adapter.PlayerObserverAdapter;
import com.melnodex.data.ApiClient;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.download.DownloadManager2;
import com.melnodex.media.PlayState;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.ui.base.BaseListFragment;
import com.melnodex.util.http.ApiCall;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Paged MV list of one MV tab page. It refreshes when the player starts playing this list.
 */
public class MvTabListFragment extends BaseListFragment implements View.OnClickListener,
                                                                   AdapterView.OnItemClickListener {

	/**
	 * Protected so subclasses can reach it. Its rows hand their button clicks to onClick.
	 */
	protected MvListAdapter adapter;

	/**
	 * The request travels in the arguments so it survives fragment recreation. onCreate depends on
	 * it being there.
	 */
	public static MvTabListFragment newInstance(ListRequest r) {
		MvTabListFragment f = new MvTabListFragment();
		Bundle args = new Bundle();
		args.putSerializable("request", r);
		f.setArguments(args);
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request drives both the API calls and the tracking labels, so it must be present
		// before any load runs.
		request = (ListRequest) getArguments().getSerializable("request");

		adapter = new MvListAdapter(getActivity());
		// Clicks on row buttons go to onClick, which finds the item through the view's tag.
		adapter.setClickListener(this);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, playerObserver);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Without this detach, the bus would keep calling a destroyed fragment's observer.
		EventBus.getInstance().detach(EventType.OBSERVER_PLAYER, playerObserver);
	}

	@Override
	protected void setupViews(View root) {
		// The base setup runs first, and this method then uses getListView.
		super.setupViews(root);

		getListView().setOnItemClickListener(this);
		// Long presses go to SongLongClickListener, which is given this fragment.
		getListView().setOnItemLongClickListener(new SongLongClickListener(this));

		// 为ListView设置数据
		getListView().setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the whole request, so MenuActions gets the list context along with the tapped
		// item.
		MenuActions.play(adapter.getItem(position), request);
	}

	private class PlayerStateObserver extends PlayerObserverAdapter {

		@SuppressLint("NewApi")
		@Override
		public void onPlayStateChanged(PlayState old, PlayState ns) {
			// Only events for this fragment's own list matter. Ids are compared ignoring case.
			if (request == null) return;
			// For example, a key of "rec_12" matches a player id of "REC_12". Any other list's
			// events return here.
			if (!request.getKey().equalsIgnoreCase(PlayerManager.getInstance().getListId())) return;

			// Only PLAYING triggers a refresh; other states are ignored.
			switch (ns) {
				case PLAYING:
					Logger.info("SonglistFragment", "Play Event: PLAYING");
					adapter.refresh();
					break;
			}
		}
	}

	/**
	 * Created at construction, so it already exists when onCreate attaches it.
	 */
	private PlayerListener playerObserver = new PlayerStateObserver();

	@Override
	protected ApiCall createRequest() {
		// Delegates to buildRequest, which always asks for page 0.
		return buildRequest();
	}

	/**
	 * Only Recommend and Category list types produce a call; any other type returns null. The
	 * first page is 0.
	 */
	private ApiCall buildRequest() {
		ApiCall call = null;
		// The type decides which endpoint is called; both receive the same request object.
		if (request.type == ListType.Recommend) {
			call = ApiClient.getRecommendSongs(request, 0);
		}
		else if (request.type == ListType.Category) {
			call = ApiClient.getCategorySongs(request, 0);
		}
		return call;
	}

	@Override
	protected void onLoadFinished(int page, JSONObject res) {
		// A parse that yields null leaves the current rows untouched.
		List<FavoriteItem> list = FavoriteItem.parseList(res);
		if (list != null) {
			// A full page holds 30 items. Any other size, e.g. 12 or 0, marks the end. A null list
			// leaves both loaded and paging state unchanged.
			if (list.size() != 30) markNoMoreData();
			loaded = true;
			// The first page replaces the items; later pages append in onParseContent.
			adapter.setData(list);
			Logger.debug("UI SongParser", "No parser content." + list.size());
		}
	}

	/**
	 * Same endpoint choice as buildRequest, but for the page number supplied. A null result again
	 * comes from any other list type.
	 */
	@Override
	protected ApiCall createRequest(int nextPage) {
		ApiCall call = null;
		if (request.type == ListType.Recommend) {
			call = ApiClient.getRecommendSongs(request, nextPage);
		}
		else if (request.type == ListType.Category) {
			call = ApiClient.getCategorySongs(request, nextPage);
		}
		return call;
	}

	@Override
	protected void onParseContent(JSONObject res) {
		// For example, a full page of 30 keeps paging open and appends 30 rows; a final page of 7
		// appends 7 and marks the end.
		List<FavoriteItem> list = FavoriteItem.parseList(res);
		if (list != null) {
			loaded = true;
			if (list.size() != 30) markNoMoreData();
			adapter.appendData(list);
			Logger.debug("UI SongParser", "No parser content." + list.size());
		}
	}

	@Override
	protected int getLayoutId() {
		// This layout must provide whatever views the base setupViews and getListView expect.
		return R.layout.fragment_mv_list;
	}

	@Override
	public void onClick(View v) {
		// Every view routed here needs its row position as an Integer tag, because the item is
		// fetched before the switch for all ids.
		FavoriteItem item = adapter.getItem((Integer) v.getTag());
		switch (v.getId()) {
			case R.id.list_song_option:
				if (v.getTag() != null) {
					v.showContextMenu();
				}
				break;
			case R.id.list_action_download:
				// Actions from these buttons are labeled with title rather than source, together
				// with the request's type and subType.
				MenuActions.download(item, title, request.type + "", request.subType + "");
				break;
			case R.id.list_action_favorite:
				MenuActions.addFavorite(item, title, request.type + "", request.subType + "");
				// Redraws so the row's favorite state shows at once.
				adapter.refresh();
				break;
			case R.id.list_action_share:
				MenuActions.share(item, title, request.type + "", request.subType + "");
				break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		// The position comes from the long-pressed or option-clicked row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		FavoriteItem item = adapter.getItem(info.position);
		// The header shows the item's name instead of a fixed title.
		menu.setHeaderTitle(item.name);
		// Download lists offer delete (id 5). Other lists offer download (id 1) or show "已下载" (id
		// 6).
		if (request.type != ListType.Download) {
			// The download state is checked when the menu is built, so it reflects downloads
			// finished since the rows were drawn.
			boolean exists = DownloadManager2.getInstance().isDownloaded(item.id);
			if (exists) {
				menu.add(Menu.NONE, 6, Menu.NONE, "已下载");
			}
			else {
				// Integer division truncates: 3,500,000 bytes shows as "3417K".
				menu.add(Menu.NONE, 1, Menu.NONE, "下载(" + item.size / 1024L + "K)");
			}
		}
		else {
			menu.add(Menu.NONE, 5, Menu.NONE, "删除");
		}
		// The super call comes after the items are added, so anything it adds appears after them.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context-menu selections go to every fragment, so only the visible one handles them.
		// Returning false lets others try.
		if (!getUserVisibleHint() || !isVisible()) return false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Ignores a position that became stale because the list shrank.
		if (adapter.getCount() <= info.position) return false;
		FavoriteItem it = adapter.getItem(info.position);
		// Only ids 1 and 2 act here; others pass to super.
		switch (item.getItemId()) {
			case 1: // 下载
				MenuActions.download(it, title, request.type + "", request.subType + "");
				break;
			case 2: // 收藏
				MenuActions.addFavorite(it, title, request.type + "", request.subType + "");
				break;
		}
		// The super result is returned whether or not an id was handled.
		return super.onContextItemSelected(item);
	}

}
