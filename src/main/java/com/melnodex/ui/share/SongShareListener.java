package com.melnodex.ui.share;

import com.melnodex.util.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

final class SongShareListener implements UMShareListener {

    @Override
    public void onResult(SHARE_MEDIA platform) {
        UMengSocialUtils.rewardShareCredit(platform, 1);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtils.postToast(platform + "");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.postToast(platform + "");
    }
}
