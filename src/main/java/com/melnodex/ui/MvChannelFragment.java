/*
 * Sets up the MV tab as a TabFragment with six entries, each pairing a tab label with the
 * ListRequest that loads its content. The first tab is shown by default, no back button is shown,
 * the list cache is skipped, and the search icon opens the search screen.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.data.model.ListRequest;
import com.melnodex.ui.base.TabFragment;
import com.soldaren.dj.R;

public class MvChannelFragment extends TabFragment {
	public MvChannelFragment() {
		// Array order is tab order; defaultIndex 0 below selects the 最热 entry. The last two
		// entries use RankList and Category request types, while the others load MV lists.
		this.entries = new SongListEntry[]{
			new SongListEntry(
					"最热",
					new ListRequest(ListRequest.RequestType.MVList,
							ListRequest.ListType.Recommend,
							ListRequest.ListType.Hottest, 1, "最热")
							),
			new SongListEntry(
					"性感",
					new ListRequest(ListRequest.RequestType.MVList,
								ListRequest.ListType.Recommend,
								ListRequest.ListType.CatSexy, 1659, "性感")
								),
			new SongListEntry(
					"电音",
					new ListRequest(ListRequest.RequestType.MVList,
									ListRequest.ListType.Recommend,
									ListRequest.ListType.CatElect, 233, "电音")
									),	
			new SongListEntry(
					"搞笑",
					new ListRequest(ListRequest.RequestType.MVList,
										ListRequest.ListType.Recommend,
										ListRequest.ListType.CatFunny, 100, "搞笑")
										),					
			new SongListEntry(
					"合辑",
					new ListRequest(ListRequest.RequestType.RankList,
										ListRequest.ListType.Recommend,
										ListRequest.ListType.MVAlbum, 1, "合集")
										),
			new SongListEntry(
					"MV库",
					new ListRequest(ListRequest.RequestType.Category,
						ListRequest.ListType.MVCategory,
						ListRequest.ListType.MVCategory, 3, "MV库")
								), 	};
		this.title = "MV";
		this.defaultIndex = 0;
		this.showBack = false;
		this.skipListCache = true;
	}

	@Override
	protected void showSearchIcon() {
		rightButton.setVisibility(View.VISIBLE);
		// Makes the shared right button visible and gives it the search icon; onSearchClick
		// handles its tap.
		rightButton.setImageResource(R.drawable.search_selector);
	}

	@Override
	protected void onSearchClick() {
		Navigation.showSearch();
	}
}
