/*
 * Defines the music library tab, with five tabs backed by the UHottest, ULatest, ChannelList,
 * Category and Rank list types, each through its own ListRequest.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.data.model.ListRequest.RequestType;
import com.melnodex.ui.base.TabFragment;
import com.soldaren.dj.R;

public class MusicLibFragment extends TabFragment {

    public MusicLibFragment(){
        super();
        this.entries=new SongListEntry[]{
                new SongListEntry("最热",new ListRequest(RequestType.USongList, ListType.Recommend, ListType.UHottest,2,"频道")),
                new SongListEntry("最新",new ListRequest(RequestType.USongList, ListType.Recommend, ListType.ULatest,2,"频道")),
                new SongListEntry("频道",new ListRequest(RequestType.ChannelList, ListType.ChannelList, ListType.ChannelList,2,"频道")),
                new SongListEntry("分类",new ListRequest(RequestType.Category, ListType.Category, ListType.Category,2,"分类")),
                new SongListEntry("排行榜",new ListRequest(RequestType.RankList, ListType.MusicLib, ListType.Rank,1,"排行榜")),
        };
        this.title="乐库";
        // Tabs are shown and the right-hand search is turned off. Search moves to the left button
        // instead: setupLeftButton shows the search icon and onLeftClick opens
        // Navigation.showSearch.
        this.showSearch = false;
        this.showTabs=true;
    }

    @Override
    protected void setupLeftButton() {
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(R.drawable.search_selector);
    }

    @Override
    protected void onLeftClick() {
        Navigation.showSearch();
    }
}
