/*
 * Share callback that grants credit of creditType through UMengSocialUtils when a share finishes.
 * An error or a cancel only shows a toast with the platform's name and grants nothing.
 */
package com.melnodex.ui.share;

import com.melnodex.util.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** Rewards a share with credit of the given type (see UMengSocialUtils.rewardShareCredit). */
final class ShareCreditListener implements UMShareListener {
    private final int creditType;

    ShareCreditListener(int creditType) {
        this.creditType = creditType;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        UMengSocialUtils.rewardShareCredit(platform, creditType);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // Concatenating "" turns the platform into its text, or "null" when there is none.
        ToastUtils.postToast(platform + "");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.postToast(platform + "");
    }
}
