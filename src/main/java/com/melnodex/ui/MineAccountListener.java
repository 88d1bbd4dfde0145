/*
 * Login callback for the Mine tab: on success it refreshes the owner's avatar and opens the
 * logged-in user's page, and a failure does nothing.
 */
package com.melnodex.ui;

import com.melnodex.ui.share.UMengSocialUtils;

class MineAccountListener implements UMengSocialUtils.LoginCallback {

	final MineFragment owner;

	MineAccountListener(MineFragment owner) {
		this.owner=owner;
	}
	@Override
	public void onSuccess() {
		owner.refreshAvatar();
		Navigation.showUser(UMengSocialUtils.getInstance().userInfo, 0);
	}

	@Override
	public void onFailure() {
	}

}
