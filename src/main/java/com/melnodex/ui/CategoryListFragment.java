/*
 * Shows a grid of categories or user-made channels for the ListRequest passed in through the
 * fragment arguments. newInstance serializes the request, and onCreate reads it back and picks an
 * adapter. setupViews binds that adapter to the root GridView and, for ChannelList, adds a
 * create-channel header when the online switch OpenUserCreateChannel is "1". The overrides
 * createRequest and onLoadFinished build the category-list API call and parse its JSON into the
 * adapter. A click opens the sorted song list, the MV category or the channel, chosen by request
 * type.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.melnodex.data.ApiClient;
import com.melnodex.data.model.CategoryItem;
import com.melnodex.data.model.ChannelItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.BaseListFragment;
import com.melnodex.ui.base.DimenUtil;
import android.widget.GridView;
import com.melnodex.ui.adapter.ChannelListAdapter;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.http.ApiCall;
import com.soldaren.dj.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 分类列表：ListType.Category、ListType.MVCategory
 * 用户自定义歌单：ListType.ChannelList
 */
public class CategoryListFragment extends BaseListFragment implements
        AdapterView.OnItemClickListener {

    private GridView gridView;
    private BaseAdapter adapter;

    /**
     * The "request" key must match the one readArguments reads back; the ListRequest is stored as
     * a Serializable in the fragment's arguments.
     */
    public static CategoryListFragment newInstance(ListRequest request) {
        final CategoryListFragment fragment = new CategoryListFragment();
        final Bundle args = new Bundle();
        args.putSerializable("request", request);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryListFragment() {
        lazyLoad = false;
    }

    /**
     * When no arguments were set, request is not assigned here, so onCreate goes on with whatever
     * request already holds.
     */
    private void readArguments() {
        final Bundle args = getArguments();
        if (args != null) {
            request = (ListRequest) getArguments().getSerializable("request");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();

        // ChannelList gets ChannelListAdapter; any other type, or a null request, gets
        // CategoryAdapter. onItemClick and onLoadFinished cast on the same rule, so these must stay
        // in step.
        if (request != null && request.type == ListType.ChannelList) {
            adapter = new ChannelListAdapter(getActivity());
        } else {
            adapter = new CategoryAdapter(getActivity());
        }
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        // The root view is cast directly, so the root of fragment_category_list must be a
        // GridView.
        gridView = (GridView) rootView;
        // 对于自定义歌单需要控制下间距
        if (request != null && request.type == ListType.ChannelList) {
            // 15 dp is converted to pixels once and reused for both spacings and all four
            // paddings.
            int padding = DimenUtil.dpToPx(15.0f);
            gridView.setHorizontalSpacing(padding);
            gridView.setVerticalSpacing(padding);
            gridView.setPadding(padding, padding, padding, padding);

            // The header is added only when the value is exactly "1"; the "0" passed here is the
            // fallback handed to the helper, which keeps the header hidden.
            String openCreateChannel = UmengHelper.getOnlineConfig("OpenUserCreateChannel", "0");
            if (openCreateChannel.equals("1")) {
                View headerView = View.inflate(RootActivity.getInstance(), R.layout.sub_fragment_create_channel, null);
                headerView.findViewById(R.id.tv_create_channel).setOnClickListener(new CreateChannelClickListener(this));
                ((ChannelListAdapter) adapter).addHeaderView(headerView);
            }
        }
        // Any header is attached to the adapter before the adapter is set on the grid.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item at the clicked position is ignored; otherwise the cast follows request.type,
        // so only Category and MVCategory items are treated as CategoryItem and every other type
        // as ChannelItem.
        Object item = adapter.getItem(position);
        if (item != null) {
            if (request.type == ListType.Category) {
                Navigation.showSortedSongList(2, (CategoryItem) item);
            } else if (request.type == ListType.MVCategory) {
                Navigation.showMvCategory(1, (CategoryItem) item);
            } else {
                Navigation.showChannel((ChannelItem) item);
            }
        }
    }

    @Override
    protected ApiCall createRequest() {
        // The request's id is the first argument; without a request, 0 is passed together with the
        // null request.
        return request != null ? ApiClient.getCategoryList(request.id, request) : ApiClient.getCategoryList(0, request);
    }

    @Override
    protected void onLoadFinished(int page, JSONObject data) {
        // loaded is set only when parsing returns a list; a null result leaves the flag and
        // the adapter's current items unchanged.
        if (request.type == ListType.ChannelList) {
            List<ChannelItem> items = ChannelItem.parseList(data);
            if (items != null) {
                loaded = true;
                ((ChannelListAdapter) adapter).setData(items);
            }
        } else {
            List<CategoryItem> items = CategoryItem.parseList(data);
            if (items != null) {
                loaded = true;
                ((CategoryAdapter) adapter).setData(items);
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category_list;
    }
}
