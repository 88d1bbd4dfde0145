/*
 * Shows locally stored songs and keeps their rows in step with the player. refreshList copies
 * LocalSongManager's list into a LocalSongAdapter and toggles the empty view; resume, becoming
 * visible and a successful delete all call it. A row tap queues the adapter's list in
 * PlayerManager and records this request's key as the player's list id. PlayerEventObserver
 * compares that key on each play-state event to decide whether to repaint. The observer is
 * attached in onCreate and detached in onDestroy on the shared EventBus, so those two calls must
 * stay paired.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.PlayerListener;
import com.melnodex.base.observer.adapter.PlayerObserverAdapter;
import com.melnodex.data.AppConfig;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.manager.LocalSongManager;
import com.melnodex.media.PlayState;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.ui.base.BaseFragment;
import com.melnodex.util.AppConstants;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the local songs from LocalSongManager. Tapping a row plays the whole list, starting at that
 * song. The context menu offers only the delete entry.
 */
public class LocalSongFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Attached in onCreate and detached in onDestroy, so it receives events for the fragment's
	 * whole life, even while no view exists.
	 */
	private PlayerListener playObserver = new PlayerEventObserver();

	/**
	 * Stores the request in the arguments under "request", where onCreate expects it. The request
	 * then survives recreation of the fragment.
	 */
	public static LocalSongFragment newInstance(ListRequest i) {
		LocalSongFragment fragment = new LocalSongFragment();
		Bundle args = new Bundle();
		args.putSerializable("request", i);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Created in onCreate and used by refreshList and the observer, so it exists before any view
	 * does.
	 */
	private LocalSongAdapter adapter;
	/**
	 * These views are assigned only in onCreateView. Code that can run earlier must null-check
	 * them, as refreshList does for emptyView.
	 */
	private TextView emptyTipView;
	private View emptyView;
	private ListView listView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance; without arguments getArguments() returns null and
		// this line throws.
		this.request = (ListRequest) this.getArguments().getSerializable("request");
		// The adapter is created before the observer is attached, so an early play event never
		// finds it null.
		this.adapter = new LocalSongAdapter(this.getActivity());
		this.adapter.setClickListener(this);
		EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, this.playObserver);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Without this detach, the bus would keep calling a destroyed fragment's observer.
		EventBus.getInstance().detach(EventType.OBSERVER_PLAYER, this.playObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Shares fragment_history with the other list pages, which is why the tip text must be set
		// here.
		View v = inflater.inflate(R.layout.fragment_history, container, false);
		listView = (ListView) v.findViewById(R.id.data_view);
		listView.setAdapter(adapter);
		// Lets both long presses and the option button's showContextMenu raise
		// onCreateContextMenu.
		this.registerForContextMenu(this.listView);
		listView.setOnItemClickListener(this);

		emptyView = v.findViewById(R.id.state_no_content);
		emptyTipView = (TextView) v.findViewById(R.id.tv_tips_nocontent);
		emptyTipView.setText(AppConstants.TIP_LOCAL_NONE);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so the list matches LocalSongManager's current contents.
		this.refreshList();
	}

	@Override
	protected void onUserVisibleChanged(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Reloads again when the page becomes visible, because a resume alone is not reported
			// when switching pages.
			this.refreshList();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// A null item ends the tap without playing or tracking.
		final FavoriteItem songToPlay = this.adapter.getItem(position);
		if (songToPlay != null) {
			final List<FavoriteItem> songs = this.adapter.getData();
			// Playback starts only when the adapter holds rows; songToPlay.id picks the starting
			// song within that list.
			if (songs != null && songs.size() > 0) {
				PlayerManager.getInstance().playList(songs, songToPlay.id);
				// Tags the queue with this request's key. The observer later compares that key
				// with its own to decide whether to refresh rows.
				PlayerManager.getInstance().setListId(this.request.getKey());
				this.adapter.refresh();
			} else {
				// An empty adapter only logs. The source assignment and tracking below still run.
				Logger.e("LocalFragment", "Empty list");
			}
			AppConfig.CUR_SRC = this.source;
			// Play tracking here uses request.id as the last label, not subType.
			UmengHelper.trackPlay(songToPlay.id, this.source, this.request.type + "", this.request.id + "");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The header is a fixed title, not the song name.
		menu.setHeaderTitle("更多操作");
		// Only id 5 is added here, and onContextItemSelected handles it as delete.
		menu.add(0, 5, 0, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu selections are offered to every fragment in the activity. Returning false
		// while this page is hidden lets the visible one handle it.
		if (!this.getUserVisibleHint() || !this.isVisible()) {
			return false;
		}
		// The info carries the row position captured when the menu opened.
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The list may have shrunk after the menu opened, so a stale position is rejected rather
		// than read.
		if (this.adapter.getCount() <= menuInfo.position) {
			return false;
		}
		final FavoriteItem song = this.adapter.getItem(menuInfo.position);
		// Each id is dispatched to its MenuActions or LocalSongManager call, labeled with this
		// fragment's source, type and id.
		switch (item.getItemId()) {
			case 1:
				MenuActions.download(song, this.source, this.request.type + "", this.request.id + "");
				break;
			case 2:
				MenuActions.addFavorite(song, this.source, this.request.type + "", this.request.id + "");
				break;
			case 5:
				// Reloads only when the delete succeeded.
				if (LocalSongManager.getInstance().delete(song.id)) {
					this.refreshList();
				}
				break;
			case 9:
				// Passes only the song; no tracking labels are given for the ringtone action.
				MenuActions.setAsRing(song);
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Only the row option button is handled, and only when it carries a tag.
		switch (v.getId()) {
			case R.id.list_song_option:
				if (v.getTag() != null) {
					v.showContextMenu();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs from onResume, on becoming visible and after a delete, so it can be called before the
	 * views exist.
	 */
	private void refreshList() {
		final List<FavoriteItem> songs = LocalSongManager.getInstance().getList();
		if (songs == null
				|| songs.size() == 0) {
			// emptyView is null until onCreateView has run, which can happen when visibility
			// changes before the view exists.
			if (this.emptyView != null) {
				this.emptyView.setVisibility(View.VISIBLE);
			}
			// Passes a new empty list rather than null, which clears any stale rows.
			this.adapter.setData(new ArrayList<FavoriteItem>());
		} else {
			if (this.emptyView != null) {
				this.emptyView.setVisibility(View.GONE);
			}
			this.adapter.setData(songs);
		}
	}

	/**
	 * Refreshes rows only on PLAYING or PAUSED, and only when this list is the one playing, when
	 * either list id is null, or when the player's id equals "Playing" ignoring case.
	 */
	private class PlayerEventObserver extends PlayerObserverAdapter {

		@SuppressLint("NewApi")
		@Override
		public void onPlayStateChanged(final PlayState prePlayState, final PlayState curPlayingState) {
			// request is assigned in onCreate, so events arriving before that are ignored.
			if (LocalSongFragment.this.request != null) {
				final String myListId = LocalSongFragment.this.request.getKey();
				final String playingListId = PlayerManager.getInstance().getListId();
				// For example, a key of "local" matches a player id of "LOCAL". A player id of
				// "Playing" matches every list.
				if (myListId == null || playingListId == null
						|| playingListId.equalsIgnoreCase("Playing")
						|| myListId.equalsIgnoreCase(playingListId)) {
					// PLAYING and PAUSED both redraw, so the rows' play indicator follows pause as
					// well as start.
					switch (curPlayingState) {
						case PLAYING:
						case PAUSED:
							Logger.info("LocalFragment", "Play Event: PLAYING");
							LocalSongFragment.this.adapter.refresh();
							break;
						default:
							break;
					}
				}
			}
		}

	}

}
