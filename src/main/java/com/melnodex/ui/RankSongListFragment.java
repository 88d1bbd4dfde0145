/*
 * Shows the songs of one rank or song list, loaded lazily through the base list fragment's request
 * and paging hooks. newInstance stores a ListRequest in the arguments, and onCreate reads it back
 * into request and source and builds the adapter, which setupViews binds to the content list. A
 * row tap hands the whole adapter list to MenuActions.playList. A button click on a row is routed
 * by view id to favourite, detail, share, download or the context menu. Both createRequest methods
 * pick the rank or song-list call by subType; onLoadFinished replaces the list with the first
 * result, while onParseContent appends later pages.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.data.ApiClient;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.RankItem;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.ui.base.BaseListFragment;
import com.melnodex.util.http.ApiCall;
import com.melnodex.util.log.Logger;
import com.melnodex.dj.RootActivity;
import com.soldaren.dj.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜列表Fragment
 *
 */
public class RankSongListFragment extends BaseListFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView listView;
	private SongListAdapter adapter;

    /**
     * The request is stored as a Serializable under "request", the key readArguments reads back.
     */
    public static RankSongListFragment newInstance(ListRequest request)
    {
        RankSongListFragment fragment = new RankSongListFragment();
        Bundle args = new Bundle();
        args.putSerializable("request", request);
        fragment.setArguments(args);
        return fragment;
    }

    public RankSongListFragment()
    {
        // Data is not requested until the fragment is first shown.
        lazyLoad = true;
    }

    /**
     * 读取参数
     */
    private void readArguments()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            request = (ListRequest) args.getSerializable("request");
            // The source label is copied out so play, favorite, share and download calls can
            // report it.
            source = request.source;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are read first so that request and source are ready for the load hooks and the
        // click handlers.
        readArguments();
        // The adapter is built once per fragment and setupViews only attaches it to the list; the
        // fragment itself receives the row buttons' clicks in onClick.
        adapter = new SongListAdapter(getActivity());
        adapter.setClickListener(this);
    }

    @Override
    public void setupViews(View view)
    {
        super.setupViews(view);
        // contentView is taken to be the layout's ListView, and the cast fails for any other view.
        listView = (ListView) contentView;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        RootActivity.applySkin(view);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id)
    {
		// The item is only checked for null, because playback gets the full list and the position
		// and MenuActions.playList picks the song itself.
		FavoriteItem item = adapter.getItem(position);
        if (item != null)
        {
            // The request id and type are passed as strings by appending them to an empty string.
            MenuActions.playList(request.getKey(),
                    adapter.getData(), position, source,
                    request.id + "", request.type + "");

            // 更新播放列表选中项
            adapter.refresh();
        }
    }

    /**
     * 显示加载中
     */
    @Override
    protected void showLoadingView()
    {
        // Only shows the loading view; nothing in this class hides it again.
        loadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 加载错误时
     */
    @Override
    protected void onLoadFailed()
    {
        // A failed load leaves this screen instead of showing an error in place.
        Navigation.goBack();
    }

    @Override
    public void onClick(View view)
    {
    	// The view's tag must be the Integer row position set by the adapter. Any other tag fails
    	// this cast.
    	FavoriteItem item = adapter.getItem((Integer)view.getTag());
        // Every case below passes source as the source label and request's id and type as the
        // category and subtype labels.
        int id = view.getId();
        switch (id)
        {
            case R.id.list_action_favorite: // 收藏
                // addFavorite toggles the favourite, so the refresh below lets the row show the
                // new state.
                MenuActions.addFavorite(item, source,
                        request.id + "", request.type + "");
                adapter.refresh();
                break;
            case R.id.list_action_comment:
                Navigation.showSongDetail(item);
                break;
            case R.id.list_action_share: // 分享
                MenuActions.share(item, source,
                        request.id + "", request.type + "");
                break;
            case R.id.list_action_download:// 下载
                MenuActions.download(item,
                        source, request.id
                                + "", request.type + "");
                break;
            case R.id.list_song_option:
                // 调用上下文菜单
                if (view.getTag() != null)
                {
                    // The context menu opens only for a tagged option icon.
                    view.showContextMenu();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected ApiCall createRequest()
    {
        // Only rank and song-list requests produce a call, starting at page 0. Any other type
        // returns null.
        if (request != null)
        {
            if (request.subType == ListRequest.ListType.Rank)
            {
                return ApiClient.getRankSongs(request.id, 0);
            }
            if (request.subType == ListRequest.ListType.SongList)
            {
                return ApiClient.getSongListSongs(request.id, 0);
            }
        }
        return null;
    }

    @Override
    protected void onLoadFinished(int page, JSONObject data)
    {
        // Only the first parsed rank's songs are shown. An empty or unparsed result leaves the old
        // list in place.
        List<RankItem> ranks = RankItem.parse(data);
        List<FavoriteItem> songs = null;
        if (ranks != null && ranks.size() > 0)
        {
            songs = ranks.get(0).songs;
        }
        if (songs != null)
        {
            // loaded is set only when songs were actually found.
            loaded = true;
            adapter.setData(songs);
        }
    }

    /**
     * 初始化排行榜请求
     */
    @Override
    protected ApiCall createRequest(int page)
    {
        // Makes the same choice as createRequest() but for the given page, so page 0 gives the
        // same call as createRequest().
        if (request != null)
        {
            if (request.subType == ListRequest.ListType.Rank)
            {
                return ApiClient.getRankSongs(request.id, page);
            }
            if (request.subType == ListRequest.ListType.SongList)
            {
                return ApiClient.getSongListSongs(request.id, page);
            }
        }
        return null;
    }

    @Override
    protected void onParseContent(JSONObject data)
    {
        List<RankItem> ranks = RankItem.parse(data);
        List<FavoriteItem> songs = null;
        if (ranks != null && ranks.size() > 0)
        {
            songs = ranks.get(0).songs;
        }
        if (songs != null)
        {
            loaded = true;
            // A page of 30 means more may follow. Any other size, such as 12, ends paging.
            if(songs.size() != 30){
            	markNoMoreData();
            }
            // Pages are appended here, while onLoadFinished replaces the list.
            adapter.appendData(songs);
            // The log text is fixed, and only the appended page size varies.
            Logger.debug("UI SongParser", "No parser content."+songs.size());
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_rank;
    }
}
