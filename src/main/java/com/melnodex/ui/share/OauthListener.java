/*
 * Receives the result of the OAuth step that doLogin starts when QQ is not installed. It looks for
 * a non-null "uid" entry in the returned map. If one is found, it stores it as the third-party
 * open id and passes it to the owner's fetchPlatformInfo to continue the login. A missing uid, an
 * error or a cancel each show a toast and call onFailure on the optional callback.
 */
package com.melnodex.ui.share;

import android.app.Activity;

import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class OauthListener implements UMAuthListener {

    final UMengSocialUtils owner;
    final Activity activity;
    final UMengSocialUtils.LoginCallback callback;

    OauthListener(UMengSocialUtils owner, Activity activity, UMengSocialUtils.LoginCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        String uid = "";
        if (data != null) {
            // A null map, or one without a non-null "uid" entry, leaves uid empty and takes the
            // failure branch below.
            for (String key : data.keySet()) {
                if ("uid".equals(key) && data.get(key) != null) {
                    uid = data.get(key);
                }
            }
        }

        if (StringUtils.isEmpty(uid)) {
            ToastUtils.postToast("");
            if (callback != null) {
                callback.onFailure();
            }
        }
        else {
            // Saved so that a later doLogin on a device with QQ installed can reuse this open id.
            PreferenceHelper.putString("ThirdOpenId", uid);
            owner.fetchPlatformInfo(activity, platform, uid, callback);
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        ToastUtils.postToast("");
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        ToastUtils.postToast("");
        if (callback != null) {
            callback.onFailure();
        }
    }
}
