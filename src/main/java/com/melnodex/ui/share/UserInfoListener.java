/*
 * Turns the platform profile returned by UMeng into a UserInfo and starts registration. The open
 * id comes from the constructor; the map supplies only gender, name and icon. Registration runs
 * only when both the open id and the name are non-empty. Otherwise, and on a null map, an error or
 * a cancel, the optional callback gets onFailure.
 */
package com.melnodex.ui.share;

import com.melnodex.data.model.UserInfo;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.log.Logger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class UserInfoListener implements UMAuthListener {
    final UMengSocialUtils owner;
    final String openId;
    final UMengSocialUtils.LoginCallback callback;

    UserInfoListener(UMengSocialUtils owner, String openId, UMengSocialUtils.LoginCallback callback) {
        this.owner = owner;
        this.openId = openId;
        this.callback = callback;
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        if (data != null) {
            UserInfo uinfo = new UserInfo();
            uinfo.platform = UMengSocialUtils.getPlatformName(platform);
            // Stays -1 for an unknown gender when the map has no gender entry.
            uinfo.gender = -1;
            uinfo.openId = openId;
            for (String key : data.keySet()) {
                if (StringUtils.isEmpty(key)) {
                    continue;
                }

                if (key.equals("gender") || key.equals("")) { // gender
                    uinfo.gender = UMengSocialUtils.parseGender(data.get(key));
                }
                // Name and icon each accept two key spellings; if both spellings are present, the
                // one iterated later wins.
                if (key.equals("screen_name") || key.equals("nickname")) { // user name
                    uinfo.name = data.get(key);
                    if (!StringUtils.isEmpty(uinfo.name)) {
                        // The trimmed name is the value the check before registration sees.
                        uinfo.name = uinfo.name.trim();
                    }
                } else if (key.equals("profile_image_url") || key.equals("headimgurl")) { // user icon
                    uinfo.iconUrl = data.get(key);
                }
            }


            if (!StringUtils.isEmpty(openId) && !StringUtils.isEmpty(uinfo.name)) {
                owner.registerUser(uinfo, callback);
            } else {
                Logger.e("UMengSocialUtils", "");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } else {
            Logger.e("UMengSocialUtils", "" + action);
            // A null map also writes 0 to the stored integer preference before failing.
            PreferenceHelper.putInt("", 0);
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        // Errors and cancels are both logged and shown as a toast, then end the login as a
        // failure.
        Logger.e("UMengSocialUtils", t.toString());
        ToastUtils.postToast("获取用户信息错误");
        Logger.info("UMengSocialUtils", "获取用户信息错误...");
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        ToastUtils.postToast("获取用户信息取消");
        Logger.info("UMengSocialUtils", "获取用户信息取消...");
        if (callback != null) {
            callback.onFailure();
        }
    }
}
