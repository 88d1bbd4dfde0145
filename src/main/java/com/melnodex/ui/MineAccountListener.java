package com.melnodex.ui;

import com.melnodex.ui.share.SocialUtils;

class MineAccountListener implements SocialUtils.LoginCallback {

	final MineFragment owner;

	MineAccountListener(MineFragment owner) {
		this.owner=owner;
	}
	@Override
	public void onSuccess() {
		owner.refreshAvatar();
		Navigation.showUser(SocialUtils.getInstance().userInfo, 0);
	}

	@Override
	public void onFailure() {
	}

}
