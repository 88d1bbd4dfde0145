/*
 * Shows a paged list of MVs for a ListRequest read from the fragment arguments. pickRequest
 * chooses the API call from request.type. The first page, delivered to onLoadFinished, replaces
 * the adapter data, and later pages, delivered to onParseContent, are appended. A page of any size
 * other than 30 ends paging. Item taps play the MV, and row buttons favourite, share or download.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.data.ApiClient;
import com.melnodex.data.AppConfig;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.dj.RootActivity;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.ui.base.BaseListFragment;
import com.melnodex.util.http.ApiCall;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvListFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MvListAdapter adapter;

    /**
     * Use this factory: onCreate reads the request from the arguments under the key request, and a
     * fragment built with the bare constructor has no arguments.
     */
    public static MvListFragment newInstance(ListRequest i) {
        MvListFragment fragment = new MvListFragment();
        Bundle args = new Bundle();
        args.putSerializable("request", i);
        fragment.setArguments(args);
        return fragment;
    }

    public MvListFragment() {
        super();
        this.showSearch = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.request = (ListRequest) this.getArguments().getSerializable("request");
        this.adapter = new MvListAdapter(this.getActivity());
        this.adapter.setClickListener(this);
        // The request name becomes the source label passed to every MenuActions call.
        this.source = this.request.name;
    }

    @Override
    public void setupViews(final View v) {
        super.setupViews(v);
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(this.adapter);
        RootActivity.applySkin(v);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For albums, the adapter's full list is stored in AppConfig.CUR_MV_LIST before playMv is
        // called with the tapped position.
        if (this.request != null
                && this.request.type == ListRequest.ListType.MVAlbum) {
            AppConfig.CUR_MV_LIST = this.adapter.getData();
        }
        MenuActions.playMv(this.adapter.getItem(position), this.request, position);
    }

    @Override
    protected void showSearchIcon() {
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSearchClick() {
        Navigation.showSearch();
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed as an Integer row position before the view id is checked, so every
        // view routed here needs an Integer tag.
        final FavoriteItem song = this.adapter.getItem((Integer) v.getTag());
        switch (v.getId()) {
            case R.id.list_song_option:
                if (v.getTag() != null) {
                    v.showContextMenu();
                }
                break;
            case R.id.list_action_favorite:
                // The request type and id are passed as strings built by concatenation.
                MenuActions.addFavorite(song, this.source, this.request.type + "", this.request.id + "");
                // Refreshes the rows so the favourite change shows.
                this.adapter.refresh();
                break;
            case R.id.list_action_share:
                MenuActions.share(song, this.source, this.request.type + "", this.request.id + "");
                break;
            case R.id.list_action_download:
                MenuActions.download(song, this.source, this.request.type + "", this.request.id + "");
                break;
            default:
                break;
        }
    }

    @Override
    protected ApiCall createRequest() {
        // With no page index, the first page (index 0) is requested.
        return this.pickRequest(0);
    }

    @Override
    protected void onLoadFinished(int reqIndex, JSONObject response) {
        List<FavoriteItem> ret = this.parseSongs(response);
        if (ret != null) {
            this.loaded = true;
            // Thirty items is taken as a full page. For example, 12 items means no more pages,
            // while an exactly full final page still allows one more request.
            if (ret.size() != 30) {
                this.markNoMoreData();
            }
            // The first page replaces the adapter data; onParseContent appends later pages.
            this.adapter.setData(ret);
        }
    }

    /**
     * For albums, the songs sit under Songs in the first element of List. A missing key or an
     * empty array is caught and printed, leaving null so that callers skip the update. Other types
     * parse the whole response.
     */
    private List<FavoriteItem> parseSongs(JSONObject response) {
        List ret = null;
        if (this.request != null && this.request.type == ListRequest.ListType.MVAlbum) {
            try {
                final JSONArray list = response.getJSONArray("List");
                final JSONObject smv = list.getJSONObject(0);
                ret = FavoriteItem.parseList(smv, "Songs");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ret = FavoriteItem.parseList(response);
        }
        return ret;
    }

    @Override
    protected ApiCall createRequest(int pageIndex) {
        return this.pickRequest(pageIndex);
    }

    /**
     * Returns null when there is no request, or when its type is neither MVCategory nor MVAlbum.
     */
    private ApiCall pickRequest(int pageIndex) {
        ApiCall call = null;
        if (this.request == null) {
            return call;
        }
        if (this.request.type == ListRequest.ListType.MVCategory) {
            call = ApiClient.mvCategoryList(this.request, pageIndex);
        } else if (this.request.type == ListRequest.ListType.MVAlbum) {
            call = ApiClient.mvAlbumList(this.request, pageIndex);
        }
        return call;
    }

    @Override
    protected void onParseContent(final JSONObject response) {
        final List<FavoriteItem> songs = this.parseSongs(response);
        if (songs != null) {
            this.loaded = true;
            if (songs.size() != 30) {
                this.markNoMoreData();
            }
            this.adapter.appendData(songs);
            // Logs the number of parsed items in each appended page.
            Logger.debug("UI SongParser", "No parser content." + songs.size());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mv;
    }
}
