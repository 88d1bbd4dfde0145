/*
 * Home tab fragment that sets up TabFragment with six recommended song lists, the app name as its
 * title, scrollable set to false and a skin button. Its header shows a search icon that opens
 * search through Navigation, and a skin icon that opens the shared SkinPopupWindow over
 * RootActivity's main view. An ad is loaded into the adcontent container when the views are set
 * up.
 */
package com.melnodex.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.TabFragment;
import com.melnodex.ui.helper.AdHelper;
import com.melnodex.util.AppConstants;
import com.soldaren.dj.R;

public class RecommendFragment extends TabFragment {

	RelativeLayout adContainer;
	public RecommendFragment () {
			super();

			// Each entry is a Recommend list with its own sub type. The first two carry negative
			// ids, -1 and -2, and the other four carry positive ids.
			entries = new SongListEntry[] {
					new SongListEntry("\u6700\u70ed", new ListRequest(ListRequest.RequestType.SongList,
							ListType.Recommend, ListType.Hottest, -1, "\u70ed\u95e8")),
					new SongListEntry("\u6700\u65b0", new ListRequest(ListRequest.RequestType.SongList,
							ListType.Recommend, ListType.Latest, -2, "\u6700\u65b0")),
					new SongListEntry("\u7535\u97f3", new ListRequest(ListRequest.RequestType.SongList,
							ListType.Recommend, ListType.CatElect, 11, "\u7535\u97f3")),
					new SongListEntry("\u4e2d\u6587", new ListRequest(ListRequest.RequestType.SongList,
							ListType.Recommend, ListType.CatChinese, 1, "\u4e2d\u6587")),
					new SongListEntry("3D\u73af\u7ed5", new ListRequest(ListRequest.RequestType.SongList,
							ListType.Recommend, ListType.Cat3D, 31, "3D")),
					new SongListEntry("\u94c3\u58f0", new ListRequest(ListRequest.RequestType.SongList,
							ListType.Recommend, ListType.CatRing, 10, "\u94c3\u58f0")) };
			title = AppConstants.APP_NAME;
			scrollable = false;
			hasSkinButton = true;
	}

	@Override
	protected void setupViews(View rootView) {
			adContainer = (RelativeLayout) rootView.findViewById(R.id.adcontent);
			AdHelper.loadAd(adContainer, 2);
	}

	@Override
	protected void showSearchIcon() {
			// The right header button is reused as the search button.
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(R.drawable.search_selector);
	}

	@Override
	protected void onSearchClick() {
			Navigation.showSearch();
	}
	@Override
	protected void showSkinIcon() {
		skinView.setVisibility(View.VISIBLE);
		skinView.setImageResource(R.drawable.skin_selector);
	}

	@Override
	protected void onSkinClick() {
		View mainView = RootActivity.getInstance().getMainView();
		SkinPopupWindow.getInstance().show(mainView);
	}

	}// End of class : RecommendFragment
