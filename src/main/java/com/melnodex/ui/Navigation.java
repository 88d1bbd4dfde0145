/*
 * Static navigation for the app. Most show methods build a ListRequest or fragment and place it in
 * the page_place_holder container of the tab fragment that AppConfig.CurTabIdx selects in
 * RootActivity, adding each change to that tab's child back stack. Search screens go onto the
 * activity's main_layout instead, and search results go into the child stack of the fragment
 * passed to showSearchResult. goBack and popChildFragments undo these transactions in a fixed
 * order. The credits flow posts a login request from openCredits, and the CreditResponseHandler
 * reply calls openCreditPage to load or launch CreditActivity.
 */
package com.melnodex.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.data.AppConfig;
import com.melnodex.data.model.CategoryItem;
import com.melnodex.data.model.ChannelItem;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.data.model.ListRequest.RequestType;
import com.melnodex.data.model.RankItem;
import com.melnodex.data.model.UserInfo;
import com.melnodex.dj.CreditActivity;
import com.melnodex.dj.RootActivity;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseFragment;
import com.melnodex.ui.fragment.CommentListFragment;
import com.melnodex.ui.fragment.FansListFragment;
import com.melnodex.ui.fragment.MessagesFragment;
import com.melnodex.ui.fragment.UserFragment;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.HttpPoster;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ToastUtils;
import com.soldaren.dj.R;

public class Navigation {

	/**
	 * Opens a category as a three-tab list. The entries differ only in sub type (Latest, Soarest
	 * and Hottest), and all are keyed by the category's id and name.
	 */
	public static void showSortedSongList(int categoryId, CategoryItem category) {
		SongListEntry[] entries = {
				new SongListEntry("\u6700\u65b0", new ListRequest(RequestType.SongList, ListType.Category,
						ListType.Latest, category.id, category.name)),
				new SongListEntry("\u98d9\u5347", new ListRequest(RequestType.SongList, ListType.Category,
						ListType.Soarest, category.id, category.name)),
				new SongListEntry("\u6700\u70ed", new ListRequest(RequestType.SongList, ListType.Category,
						ListType.Hottest, category.id, category.name)) };
		showInTab(R.id.page_place_holder, ItemListFragment.newInstance(category.name, entries, 1));
	}

	public static void showChannel(ChannelItem item) {
		showInTab(R.id.page_place_holder, RankSongListFragment.newInstance(new ListRequest(RequestType.SongList,
				ListType.SongList, ListType.SongList, item.id, item.name)));
	}

	public static void showUser(UserInfo user, int sourceId) {
		// The full UserInfo is cached by id in AppConfig.UserMap, while the request itself carries
		// only the id and name.
		AppConfig.UserMap.put(user.id, user);
		showInTab(R.id.page_place_holder, UserFragment.newInstance(new ListRequest(RequestType.User,
				ListType.User, ListType.User, user.id, user.name)));
	}

	public static void showMainHome() {
		showInTab(R.id.page_place_holder, new RecommendFragment());
	}

	public static void showMyAlbums() {
		// Playback is paused first when a song is playing, even if the user is not logged in and
		// the page never opens.
		if (PlayerManager.getInstance().isPlaying()) {
			PlayerManager.getInstance().togglePlayPause();
		}

		if (UMengSocialUtils.getInstance().userInfo == null) {
			ToastUtils.postToast("\u8bf7\u5148\u767b\u5f55\u624d\u80fd\u6253\u5f00\u97f3\u4e50\u76f8\u518c");
		} else {
			// The album page URL carries the logged-in user's id, the device id and fixed source
			// and login-type parameters.
			String url = AppConfig.getServerUrl() + "/malbum/serv/myalbums.php?" + "dduid="
					+ UMengSocialUtils.getInstance().userInfo.id + "&" + "dddid="
					+ DeviceInfo.DEVICE_ID + "&" + "ddsrc=dj_ar&ddut=qq";
			Fragment webFragment = new WebViewFragment("\u97f3\u4e50\u76f8\u518c", url);
			showInSubTab(RootActivity.getInstance().getTabFragment(AppConfig.CurTabIdx),
					R.id.page_place_holder, webFragment);
		}
	}

	public static void showSongDetail(FavoriteItem song) {
		// Caches the song by id in AppConfig.SongMap, then shows its comment list; calling
		// showComments alone skips this cache.
		AppConfig.SongMap.put(song.id, song);
		showComments(song);
	}

	public static void showComments(FavoriteItem song) {
		showInTab(R.id.page_place_holder, CommentListFragment.newInstance(new ListRequest(RequestType.CommentList, ListType.CommentList, ListType.CommentList, song.id, song.name)));
	}

	public static void showUserComments(UserInfo user) {
		// Opens the same comment list screen as showComments, but with type User, so the request
		// is keyed by the user's id instead of a song's.
		showInTab(R.id.page_place_holder, CommentListFragment.newInstance(new ListRequest(RequestType.CommentList, ListType.User, ListType.CommentList, user.id, user.name)));
	}

	public static void showFans(UserInfo user, int actionFlag) {
		ListRequest request = new ListRequest(RequestType.FansList, ListType.Fans,
				ListType.Fans, user.id, user.name);
		// Any nonzero actionFlag switches both type and sub type to Follower; 0 keeps the Fans
		// list.
		if (actionFlag != 0) {
			request.type = ListType.Follower;
			request.subType = ListType.Follower;
		}
		Fragment fragment = FansListFragment.newInstance(request);
		showInTab(R.id.page_place_holder, fragment);
	}

	public static void showRank(int rankId, String name) {
		// showRank and showRankList use the same rank type and id. Only the sub type differs: Rank
		// here, SongList in showRankList.
		showInTab(R.id.page_place_holder, RankSongListFragment.newInstance(new ListRequest(RequestType.SongList, ListType.Rank,
						ListType.Rank, rankId, name)));
	}
	
	public static void showRankList(int rankId, String name) {
		showInTab(R.id.page_place_holder, RankSongListFragment.newInstance(new ListRequest(RequestType.SongList, ListType.Rank,
						ListType.SongList, rankId, name)));
	}

	public static void showMvCategory(int categoryId, CategoryItem category) {
		showInTab(R.id.page_place_holder, MvListFragment.newInstance(new ListRequest(RequestType.MVList,
				ListType.MVCategory, ListType.Hottest, category.id, category.name)));
	}

	public static void showMvAlbum(int albumId, RankItem item) {
		showInTab(R.id.page_place_holder, MvListFragment.newInstance(new ListRequest(RequestType.MVList,
				ListType.MVAlbum, ListType.Hottest, item.id, item.name)));
	}

	public static void showSearchResult(BaseFragment fragment, String query,
			ListType searchType) {
		// The query travels as the request's name with id 0, and searchType becomes the sub type.
		Fragment showingFragment = MvSearchFragment
				.newInstance(new ListRequest(RequestType.SongList, ListType.Search,
						searchType, 0, query));
		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		int backCount = fragmentManager.getBackStackEntryCount();
		// Pops the top entry, inclusive, so a new search replaces the earlier result
		// instead of piling up. With an empty stack nothing is popped. The pop and the commit
		// below are both queued and run in that order.
		if (backCount > 0 && showingFragment != null) {
			if (backCount > 0) {
				BackStackEntry entry = fragmentManager
						.getBackStackEntryAt(backCount - 1);
				fragmentManager.popBackStack(entry.getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.sub_content_layout, showingFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public static void showFeatured() {
		Fragment fragment = new SettingsFragment();
		showInTab(R.id.page_place_holder, fragment);
	}

	public static void showMessages() {
		Fragment fragment = new MessagesFragment();
		showInTab(R.id.page_place_holder, fragment);
	}

	public static void showProfile() {
		// Opens the logged-in user's page; with no user logged in, nothing happens.
		if (UMengSocialUtils.getInstance().userInfo != null) {
			showUser(UMengSocialUtils.getInstance().userInfo, 0);
		}
	}

	public static void showSettings() {
		Fragment fragment = new SettingsFragment();
		showInTab(R.id.page_place_holder, fragment);
	}

	public static void showSearch() {
		showSearchFor("");
	}

	public static void showSearchFor(String text) {
		SearchFragment fragment = new SearchFragment();
		fragment.setKeyword(text);
		// Search goes onto main_layout at the activity level rather than into a tab, so goBack
		// pops it before any tab stack.
		showMainFragment(fragment);
	}

	public static void showWebPage(String title, String url) {
		SimpleWebViewFragment fragment = new SimpleWebViewFragment(title, url);
		showInSubTab(RootActivity.getInstance().getTabFragment(AppConfig.CurTabIdx),
				R.id.page_place_holder, fragment);
	}

	public static void showMainFragment(Fragment fragment) {
		FragmentManager fragmentManager = RootActivity.getInstance()
				.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.main_layout, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public static void showInSubTab(BaseFragment parent, int containerId, Fragment fragment) {
		// Each transaction replaces whatever the container holds and is added to the back stack,
		// so going back restores the previous page of that tab.
		FragmentTransaction ft = parent.getChildFragmentManager().beginTransaction();
		ft.replace(containerId, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public static void showInTab(int containerId, Fragment fragment) {
		// AppConfig.CurTabIdx is read at call time, so the fragment lands in whichever tab is
		// current at that moment.
		showInSubTab(RootActivity.getInstance().getTabFragment(AppConfig.CurTabIdx),containerId, fragment);
	}

	/**
	 * Back handling. The child stack of the fragment over main_layout (a search result) is popped
	 * first, then the activity-level stack. Only when both are empty is the current tab's child
	 * stack popped, and only for tab indices 0 to 3. Returns false when nothing was popped.
	 */
	public static boolean goBack() {
		boolean result = true;
		FragmentManager fragmentManager = RootActivity.getInstance()
				.getSupportFragmentManager();
		int backCount = fragmentManager.getBackStackEntryCount();
		Fragment main = fragmentManager.findFragmentById(R.id.main_layout);
		if (main != null && main.getChildFragmentManager().getBackStackEntryCount() > 0) {
			main.getChildFragmentManager().popBackStack();
		} else if (backCount > 0) {
			BackStackEntry entry = fragmentManager.getBackStackEntryAt(backCount - 1);
			// Popping the top entry inclusive removes just that one transaction.
			fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			BaseFragment fragment = RootActivity.getInstance().getTabFragment(AppConfig.CurTabIdx);
			fragmentManager = fragment.getChildFragmentManager();
			backCount = fragmentManager.getBackStackEntryCount();
			if (fragment != null && backCount>0 && (AppConfig.CurTabIdx == 0 ||
					AppConfig.CurTabIdx == 1 ||
					AppConfig.CurTabIdx == 2 ||
					AppConfig.CurTabIdx == 3)) {
				BackStackEntry entry = fragmentManager.getBackStackEntryAt(backCount - 1);
				fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// Lets the tab fragment react after its child stack has been popped.
				fragment.onBackStackPopped();
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Pops the top count entries of a tab's child stack. Popping inclusive from index backCount -
	 * count removes that entry and every entry above it: with 5 entries and count 2, index 3 goes
	 * along with index 4, leaving 3. When count is not below backCount nothing is popped, so this
	 * never empties the stack. The result is always false.
	 */
	public static boolean popChildFragments(int tabIdx, int count) {
		BaseFragment fragment = RootActivity.getInstance().getTabFragment(tabIdx);
		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		int backCount = fragmentManager.getBackStackEntryCount();
		if (fragment != null && backCount > 0) {
			if (backCount > count) {
				BackStackEntry entry = fragmentManager.getBackStackEntryAt(backCount - count);
				fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		return false;
	}

	public static void openCredits(String referUrl) { // 积分
		// A user who is not logged in is sent as uid 0.
		String loginUrl = AppConfig.getServerUrl() + "/duiba/duibaapi.php?act=login&uid="
				+ (UMengSocialUtils.getInstance().userInfo != null ? UMengSocialUtils
						.getInstance().userInfo.id : 0);
		if (!StringUtils.isEmpty(referUrl)) {
			// The redirect parameter is added only for a non-empty refer URL.
			loginUrl += "&redirect=" + referUrl;
		}

		// The reply arrives in CreditResponseHandler, which opens the returned URL through
		// openCreditPage or shows a toast on failure.
		HttpPoster.post(loginUrl, new CreditResponseHandler());

	}

	static void openCreditPage(String result) {
		// An open CreditActivity is reused by loading the URL into it. Otherwise a new one is
		// started, with the URL and colors passed as extras.
		if (CreditActivity.instance != null) {
			CreditActivity.instance.loadUrl(result);
		} else {
			Intent intent = new Intent();
			intent.setClass(RootActivity.getInstance(), CreditActivity.class);
			// 自定义title背景色 和 title前景色
			intent.putExtra("navColor", "#ff0000");
			intent.putExtra("titleColor", "#ffffff");
			intent.putExtra("url", result);
			RootActivity.getInstance().startActivity(intent);
			// A new CreditClickListener is set only when a new activity is launched; a reused
			// activity keeps its current listener.
			CreditActivity.creditsListener = new CreditClickListener();
		}
	}

}
