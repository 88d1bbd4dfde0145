/*
 * Shows one song list described by a ListRequest taken from the fragment arguments. createRequest
 * picks an ApiClient call by the request's list type, and the pages land in a SongListAdapter. The
 * first page replaces the data, later pages append to it, and any page that does not hold exactly
 * 30 items ends paging. A player observer, attached in onCreate and detached in onDestroy,
 * refreshes the rows while this list is the one playing. Row clicks, action buttons and the
 * context menu dispatch to MenuActions.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.PlayerListener;
import com.melnodex.base.observer.adapter.PlayerObserverAdapter;
import com.melnodex.data.ApiClient;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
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

public class SongListFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected SongListAdapter adapter;
    
    /**
     * Created with the fragment, so the same instance is attached in onCreate and detached in
     * onDestroy.
     */
    private PlayerListener playerObserver = new PlayerStateObserver();
    
    private class PlayerStateObserver extends PlayerObserverAdapter {

        @SuppressLint("NewApi")
		@Override
        public void onPlayStateChanged(PlayState prevState, PlayState curState) {
            // Player events for other lists are ignored: the request key must match the player's
            // list id, ignoring case.
            if (request == null || !request.getKey().equalsIgnoreCase(PlayerManager.getInstance().getListId())) {
                return;
            }
            
            // Only PLAYING and PAUSED redraw the rows, so the playing marker follows the player;
            // other states change nothing here.
            switch (curState) {
            case PLAYING:
            case PAUSED:
            {
                Logger.info("SongListFragment", "Play Event: PLAYING");
                adapter.refresh();
                break;
            }
            default:
                break;
            }
        }
    };
    
    /**
     * onCreate reads the request back from the arguments under the key "request", so the fragment
     * has to be built through this method. Arguments also survive re-creation of the fragment.
     */
    public static SongListFragment newInstance(ListRequest request) {
        SongListFragment fragment = new SongListFragment();
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("request", request);
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        request = (ListRequest) getArguments().getSerializable("request");
        adapter = new SongListAdapter(getActivity());
        adapter.setClickListener(this);

        // Must stay paired with the detach in onDestroy, or a destroyed fragment would keep
        // receiving player events.
        EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, playerObserver);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().detach(EventType.OBSERVER_PLAYER, playerObserver);
    }
    
    @Override
    protected void setupViews(View rootView) {
        super.setupViews(rootView);
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(new SongItemLongClickListener(this));
        getListView().setAdapter(adapter);
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        // Refreshing when the fragment becomes visible lets the play marker catch up with changes
        // made while it was hidden.
        if (isVisibleToUser) {
            adapter.refresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks whose position lies outside the adapter's data.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        
        FavoriteItem curItem = adapter.getItem(position);
        if (curItem == null) {
            return;
        }
        
		// Hands the whole list to the player, starting at the clicked index. The key ties playback
		// to this list, so the observer above recognizes its events. Type and id are passed as
		// strings.
		MenuActions.playList(request.getKey(), adapter.getData(), position,title, "" + request.type,"" + request.id);
        
        // Set the clicked play item as selected.
        adapter.refresh();
    }
    
    @Override
    protected ApiCall createRequest() {
    	return buildSongRequest();
    }
    
    /**
     * Makes the same choice as createRequest(int) does for page 0; list types other than Recommend
     * and Category get no request.
     */
    private ApiCall buildSongRequest() {
    	if (request.type == ListRequest.ListType.Recommend) {
    		return ApiClient.getRecommendSongs(request, 0);
    	} else if (request.type == ListRequest.ListType.Category) {
    		return ApiClient.getCategorySongs(request, 0);
    	} else {
    		return null;
    	}
    }
    
    @Override
    protected void onLoadFinished(int source, JSONObject jsonObject) {
    	Logger.debug("SongListFragment", "onLoadFinished, from " + source);
    	
    	// An error response leaves the current rows and the paging state unchanged.
    	if (isError(jsonObject)) {
    		// No need to deal with request error.
    	} else {
            List<FavoriteItem> favoriteItemList = FavoriteItem.parseList(jsonObject);
            if (null != favoriteItemList) {
                // A short page means there is no more data.
                if (favoriteItemList.size() != 30) {
                	// For example, 30 rows leaves paging open, while 12 rows calls markNoMoreData;
                	// the rows are shown either way.
                	markNoMoreData();
                }

                loaded = true;
    			adapter.setData(favoriteItemList);
    			Logger.debug("SongListFragment", "onRefreshFinished, from " + source);
            } else {
            	// A body that parses to no list also ends paging.
            	markNoMoreData();
            }
    	}
    }

    @Override
    protected ApiCall createRequest(int pageNum) {
    	if (request.type == ListRequest.ListType.Recommend) {
    		return ApiClient.getRecommendSongs(request, pageNum);
    	} else if (request.type == ListRequest.ListType.Category) {
    		return ApiClient.getCategorySongs(request, pageNum);
    	} else {
    		return null;
    	}
    }

    @Override
	protected void onParseContent(JSONObject jsonObject) {
		// Later pages are appended. Unlike onLoadFinished, a null list here leaves the paging
		// state as it was.
		List<FavoriteItem> newItemList = FavoriteItem.parseList(jsonObject);
		if (null != newItemList) {
			loaded = true;
			if (newItemList.size() != 30) {
				markNoMoreData();
			}
			
			adapter.appendData(newItemList);
			Logger.debug("UI SongParser", "No parser content."+newItemList.size());
		}
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song_list;
    }
    
    @Override
    public void onClick(View v) {
        // Action buttons carry their row position as the tag.
        FavoriteItem song = adapter.getItem((Integer) v.getTag());
        
		switch (v.getId()) {
		case R.id.list_song_option: {
			if (v.getTag() != null) {
				// Opens the row's context menu, which onCreateContextMenu below builds.
				v.showContextMenu();
			}
			break;
		}
		case R.id.list_action_comment: {
			MenuActions.showComments(song);
			break;
		}
		case R.id.list_action_ring: {
            MenuActions.setAsRing(song);
			break;
		}
		case R.id.list_action_favorite: {
			MenuActions.addFavorite(song, title, request.type+"", request.id+"");
			// Refreshed so the row shows its new favorite state.
			adapter.refresh();
			break;
		}
		case R.id.list_action_share: {
			MenuActions.share(song, title, request.type+"", request.id+"");
			break;
		}
		case R.id.list_action_download: {
            MenuActions.download(song, title, request.type+"", request.id+"");
			break;
		}
		default:
			break;
		}
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu entries are keyed by id: 1 downloads, 6 marks a song that is already downloaded,
		// and 5 deletes in download lists. The size label uses integer division, so a size of
		// 2,500,000 shows as 2441K.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		FavoriteItem song = adapter.getItem(info.position);
		
		if (song != null) {
			menu.setHeaderTitle(song.name);
			if (request.type != ListRequest.ListType.Download) {
				if (DownloadManager2.getInstance().isDownloaded(song.id)) {
					menu.add(0, 6, 0, "已下载");
				} else {
					menu.add(0, 1, 0, "下载(" +   song.size / 1024 + "K)");
				}
			} else {
				menu.add(0, 5, 0, "删除");
			}

			// super runs only when the song exists, so a row with no item gets no entries at all.
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item selections are offered to every attached fragment, so only the visible,
		// user-facing one acts.
		if (getUserVisibleHint() && isVisible()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// A menu left over from a row that no longer exists is dropped.
			if (adapter.getCount() <= info.position) {
                return false;
            }
			
			FavoriteItem song = adapter.getItem(info.position);
			
			switch (item.getItemId()) {
			case 1:
				MenuActions.download(song, title, request.type+"",request.id+"");
				break;
			case 2:
				MenuActions.addFavorite(song, title, request.type + "",request.id + "");
				break;
			default:
				break;
			}
			// Ids 1 and 2 act here, but every id is still passed to super, whose result is
			// returned.
			return super.onContextItemSelected(item);
		}

		return false;
	}
}
