/*
 * Shows recently played items and keeps their rows in step with the player. refreshList copies
 * RecentManager's history into a PlaylistItemAdapter and toggles the empty view; resume, becoming
 * visible and successful deletes call it. A row tap queues the adapter's list in PlayerManager and
 * sets the player's list id to this request's key. PlayStateObserver compares that key on each
 * play event to decide whether to repaint rows. The context menu is built per item, and
 * onContextItemSelected dispatches its ids to share, download, ringtone and delete actions.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.PlayerListener;
import com.melnodex.base.observer.adapter.PlayerObserverAdapter;
import com.melnodex.data.AppConfig;
import com.melnodex.data.manager.RecentManager;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.dj.App;
import com.melnodex.download.DownloadManager2;
import com.melnodex.media.PlayState;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseFragment;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.util.AppConstants;
import com.melnodex.util.RingtoneUtils;
import com.melnodex.util.StorageUtils;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the play history from RecentManager. Tapping an item plays the whole list, starting at that
 * item.
 */
public class PlayHistoryFragment extends BaseFragment implements OnClickListener, OnItemClickListener {
	/**
	 * Created in onCreate; its click listener is this fragment.
	 */
	private PlaylistItemAdapter adapter;
	/**
	 * These views are bound only in onCreateView, so earlier callers see null.
	 */
	private ListView listView;
	private View emptyView;
	private TextView emptyText;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it follows the fragment's lifetime,
	 * not its view's.
	 */
	private PlayerListener playerObserver = new PlayStateObserver();

	/**
	 * Use this to create the fragment: onCreate reads the request back from the arguments under
	 * "request".
	 */
	public static PlayHistoryFragment newInstance(ListRequest request) {
		PlayHistoryFragment fragment = new PlayHistoryFragment();
		Bundle args = new Bundle();
		args.putSerializable("request", request);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// No null check is made on the arguments, so creation must go through newInstance.
		request = (ListRequest) args.getSerializable("request");
		// The adapter is made here, before any view, so the observer and refreshList always have
		// one.
		adapter = new PlaylistItemAdapter(getActivity());
		adapter.setClickListener(this);
		// Paired with the detach in onDestroy. Removing either leaves the observer registration
		// unbalanced.
		EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, playerObserver);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().detach(EventType.OBSERVER_PLAYER, playerObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shares fragment_history with the other list pages. The history tip is set below.
		View rootView = inflater.inflate(R.layout.fragment_history, container, false);
		listView = (ListView) rootView.findViewById(R.id.data_view);
		listView.setAdapter(adapter);
		// Needed so long presses and the option button's showContextMenu reach
		// onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(this);
		emptyView = rootView.findViewById(R.id.state_no_content);
		emptyText = (TextView) rootView.findViewById(R.id.tv_tips_nocontent);
		emptyText.setText(AppConstants.TIP_HISTORY_NONE);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume and whenever the fragment is shown again, since the list can change
		// while it is hidden.
		refreshList();
	}

	@Override
	protected void onUserVisibleChanged(boolean visible) {
		if (visible) {
			refreshList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// A null item ends the tap, and nothing is tracked.
		FavoriteItem selectedItem = adapter.getItem(position);
		if (selectedItem == null) {
			return;
		}
		List<FavoriteItem> dataList = adapter.getData();
		if (dataList == null || dataList.size() <= 0) {
			Logger.warn("HistoryFragment", "Empty list");
		} else {
			// The whole list becomes the playlist, with the tapped id as the start.
			PlayerManager.getInstance().playList(dataList, selectedItem.id);
			// The key recorded here is what PlayStateObserver compares against on later events.
			PlayerManager.getInstance().setListId(request.getKey());
			adapter.refresh();
		}

		// Runs even when the list was empty and nothing was queued.
		AppConfig.CUR_SRC = source;
		// Play tracking uses source and the request's type and subType.
		UmengHelper.trackPlay(selectedItem.id, source, "" + request.type, "" + request.subType);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		// Entries are added after the super call, in the order 5, then 6 or 1 with optional 9,
		// then 8 and 4.
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle("\u66f4\u591a\u64cd\u4f5c");
		menu.add(0, 5, 0, "\u5220\u9664");
		AdapterContextMenuInfo adapterInfo = (AdapterContextMenuInfo) menuInfo;
		// The item is read by position at menu creation, to decide which entries apply.
		FavoriteItem music = adapter.getItem(adapterInfo.position);
		// Items with id 0 or less get only delete and delete-all. The ringtone entry needs a
		// downloaded item with duration under 120. Item ids here must match the switch in
		// onContextItemSelected.
		if (music.id > 0) {
			if (DownloadManager2.getInstance().isDownloaded(music.id)) {
				menu.add(0, 6, 0, "\u5df2\u4e0b\u8f7d");
				// Only downloaded items under the duration limit get ringtone entry 9. An item of
				// duration 119 qualifies; one of 120 does not.
				if (music.duration < 120) {
					menu.add(0, 9, 0, "\u8bbe\u4e3a\u94c3\u58f0");
				}
			} else {
				// The download entry's label includes the item's size, formatted by StorageUtils.
				menu.add(0, 1, 0, "\u4e0b\u8f7d(" + StorageUtils.formatSize(music.size) + ")");
			}
			menu.add(0, 8, 0, "\u5206\u4eab");
		}
		// Delete-all (4) is offered for every item, even those with id 0 or less.
		menu.add(0, 4, 0, "\u5220\u9664\u5168\u90e8");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu picks reach every fragment, so a hidden one must not act on another list's
		// menu.
		if ( !getUserVisibleHint() || !isVisible()) {
			return false;
		}

		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		// The list may have shrunk since the menu opened.
		if (adapter.getCount() <= menuInfo.position) {
			return false;
		}
		FavoriteItem selectedItem = adapter.getItem(menuInfo.position);
		// Ids 8, 1, 9, 4 and 5 are added in onCreateContextMenu. Each action is labeled with
		// source, type and subType where it takes labels.
		switch (item.getItemId()) {
		case 8:
			MenuActions.share(selectedItem, source, ""+request.type, ""+request.subType);
			break;
		case 1:
			MenuActions.download(selectedItem, source, ""+request.type, ""+request.subType);
			break;
		case 2:
			MenuActions.play(selectedItem, source, ""+request.type, ""+request.subType);
			break;
		case 9:
			// Uses the application context, so it does not depend on this fragment's activity.
			RingtoneUtils.setRingtone(App.getInstance(), selectedItem, RingtoneManager.TYPE_RINGTONE);
			break;
		case 4:
			// The list is reloaded only when the manager reports a change.
			if (RecentManager.getInstance().clearAll()) {
				refreshList();
			}
			break;
		case 5:
            // Removes by the item's id, and reloads only when RecentManager reports success.
            if (RecentManager.getInstance().remove(selectedItem.id)) {
                refreshList();
            }
            break;
		}

		// The super result is returned even when an entry was handled here.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.list_song_option:
			// Option views without a tag do not open the menu.
			if (view.getTag()!=null){
				view.showContextMenu();
			}
			break;
		}
	}

	private void refreshList() {
		// Runs from onResume, on becoming visible, and after successful removes or clear-all.
		List<FavoriteItem> history = RecentManager.getInstance().getHistory();
		// A null or empty result shows the empty view and gives the adapter an empty list, never
		// null. emptyView is null until onCreateView runs.
		if (history == null || history.size() == 0) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// A new empty list clears rows left from earlier loads, such as after clear-all.
			adapter.setData(new ArrayList<FavoriteItem>());
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			adapter.setData(history);
		}
	}

	private class PlayStateObserver extends PlayerObserverAdapter {
		@SuppressLint("NewApi")
		@Override
		public void onPlayStateChanged(PlayState oldState, PlayState newState) {
			// request is assigned in onCreate, so events delivered before that are skipped.
			if (request == null) {
				return;
			}
			String mySource = request.getKey();
			// Reads whichever list id the last playList caller set, for example this fragment's
			// key after a tap here.
			String playerSource = PlayerManager.getInstance().getListId();

			// Repaints on PLAYING or PAUSED when the sources match, either is null, or the player
			// source is "Playing" in any case.
			if (mySource == null || playerSource == null || playerSource.equalsIgnoreCase("Playing")
					|| mySource.equalsIgnoreCase(playerSource)) {
				// Both PLAYING and PAUSED redraw, so the play indicator follows pause as well as
				// start.
				switch (newState) {
				case PLAYING:
				case PAUSED:
					Logger.debug("HistoryFragment", "Play Event: PLAYING");
					adapter.refresh();
					break;
				default:
					break;
				}
			}
		}
	}
}
