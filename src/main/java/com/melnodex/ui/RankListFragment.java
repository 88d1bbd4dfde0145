/*
 * Lists ranks, or MV albums when the request's subType is MVAlbum, and loads them through the base
 * list fragment. The ListRequest travels in the arguments bundle from newInstance to onCreate. Its
 * subType then picks the adapter, the API call and the screen a tapped item opens.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.data.ApiClient;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.RankItem;
import com.melnodex.ui.base.BaseListFragment;
import com.melnodex.util.http.ApiCall;
import com.soldaren.dj.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜列表Fragment
 *
 */
public class RankListFragment extends BaseListFragment implements
        AdapterView.OnItemClickListener
{
    private ListView listView;
    private RankAdapter adapter;

    public RankListFragment()
    {
        // Sets the base class's lazyLoad flag to false for this fragment.
        lazyLoad = false;
    }

    public static RankListFragment newInstance(ListRequest request)
    {
        RankListFragment fragment = new RankListFragment();
        Bundle args = new Bundle();
		args.putSerializable("request", request); 
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // This expects the arguments set by newInstance; a fragment built with the bare
        // constructor has none here.
        request = (ListRequest)args.getSerializable("request");
        
        if(request.subType == ListRequest.ListType.MVAlbum){
        	// MvAlbumAdapter is stored in a RankAdapter field, so it must be a RankAdapter subtype
        	// and share the RankItem data type.
        	adapter = new MvAlbumAdapter(getActivity());
        }else{
        	adapter = new RankAdapter(getActivity());
        }
    }

    @Override
    public void setupViews(View view)
    {
        super.setupViews(view);
        // The cast requires the base class's contentView to be a ListView.
        listView = (ListView) contentView;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id)
    {
        RankItem item = adapter.getItem(position);
        if (item == null)
        {
            return;
        }
        
        if (request.subType == ListRequest.ListType.MVAlbum)
        {
            Navigation.showMvAlbum(1,item);
        } else
        {
            // A rank opens its songs (this called showWebPage with the rank id, which takes a URL).
            Navigation.showRank(item.id, item.name);
        }
    }

    @Override
    protected ApiCall createRequest()
    {
        return request.subType == ListRequest.ListType.MVAlbum ? ApiClient.getMvAlbumList() : ApiClient
                .getRankList();
    }

    @Override
    protected void onLoadFinished(int page, JSONObject data)
    {
        // The page number is not used, and each load passes the whole parsed list to setData. If
        // parsing yields null, loaded stays unchanged and the list keeps its earlier rows.
        List<RankItem> ranks = RankItem.parse(data);
        if (ranks != null)
        {
            loaded = true;
            adapter.setData(ranks);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_rank_list;
    }
}
