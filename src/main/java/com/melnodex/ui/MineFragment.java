/*
 * Defines the Mine tab as five song-list tabs, each pairing a label with a ListRequest. The title
 * bar's left button shows either the login icon or the user's avatar. Tapping it starts a login
 * whose MineAccountListener calls back into refreshAvatar on success.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.data.model.ListRequest.RequestType;
import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.TabFragment;
import com.melnodex.ui.share.UMengSocialUtils;
import com.soldaren.dj.R;

public class MineFragment extends TabFragment {

	public MineFragment() {
		super();
		// Array order is the tab order; each ListRequest carries a request kind, a list category,
		// a sub type, a number and a display label.
		this.entries = new SongListEntry[] { 
				new SongListEntry("本地", new ListRequest(RequestType.Local, ListType.Mine, ListType.Local, 2 , "本地")),
				new SongListEntry("历史", new ListRequest(RequestType.History, ListType.Mine, ListType.History, 12 , "历史")),
				new SongListEntry("缓存", new ListRequest(RequestType.Download, ListType.Mine, ListType.Download, 13 , "缓存DJ")),
				new SongListEntry("MV", new ListRequest(RequestType.DownloadMV, ListType.Mine, ListType.DownloadMV, 13 , "缓存MV")),
				new SongListEntry("赞过的", new ListRequest(RequestType.Favorite, ListType.Mine, ListType.Favorite, 1 , "收藏")),
		};
		this.title = "我的";
	}

	@Override
	protected void setupLeftButton() {
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.mine_login);
		// The avatar is checked as soon as the button is set up, so a user already logged in sees
		// the avatar rather than the login icon.
		refreshAvatar();
	}

	@Override
	protected void onLeftClick() {
		UMengSocialUtils.getInstance().login(RootActivity.getInstance(), new MineAccountListener(this));
	}

	/**
	 * When logged in with userInfo present, its avatar URL is loaded. When userInfo is null the
	 * URL is empty, so the loader shows default_user, the same image used when loading fails. When
	 * logged out, the login icon comes back.
	 */
	final void refreshAvatar() {
		if (UMengSocialUtils.getInstance().hasLoginInfo()) {
			String avatarUrl = UMengSocialUtils.getInstance().userInfo != null ? UMengSocialUtils.getInstance().userInfo.getAvatarUrl() : "";
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarUrl, leftIcon, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user).showImageOnFail(
			        R.drawable.default_user).cacheInMemory(true).cacheOnDisk(true).build());
		}
		else
			leftIcon.setImageResource(R.drawable.mine_login);

	}

	@Override
	protected void showSearchIcon() {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.settings);
	}

	/**
	 * showSearchIcon draws the right button with the settings icon, and tapping it opens
	 * Navigation.showFeatured.
	 */
	@Override
	protected void onSearchClick() {
		Navigation.showFeatured();
	}

}
