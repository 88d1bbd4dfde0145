/*
 * Handles the reply to the registration request sent by UMengSocialUtils.registerUser. A non-empty
 * body is decrypted and parsed into a UserInfo. On success the owner is marked logged in, the user
 * id, session and body are saved to preferences, and onSuccess runs. If decryption or parsing
 * yields null, onFailure is called.
 */
package com.melnodex.ui.share;

import com.loopj.android.http.TextHttpResponseHandler;
import com.melnodex.data.model.UserInfo;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StringUtils;
import com.melnodex.util.crypto.Codec;

import org.apache.http.Header;

class RegisterResponseHandler extends TextHttpResponseHandler {
    final UMengSocialUtils owner;
    final UMengSocialUtils.LoginCallback callback;

    RegisterResponseHandler(UMengSocialUtils owner, UMengSocialUtils.LoginCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // An empty body returns without calling the callback, so the caller hears neither success
        // nor failure.
        if (!StringUtils.isEmpty(responseString)) {

            String userInfoJson = Codec.decrypt(responseString);
            if (userInfoJson == null) {
                if (callback != null) {
                    callback.onFailure();
                }
                return;
            }

            // create user information object
            UserInfo userInfo = UserInfo.parse(userInfoJson);
            if (userInfo != null) {
                if (callback != null) {
                    // Owner state and preferences are written only when a callback was supplied;
                    // with a null callback the parsed user is not kept.
                    owner.userInfo = userInfo;
                    owner.loggedIn = true;

                    PreferenceHelper.putInt("", userInfo.id);
                    PreferenceHelper.putString("", userInfo.session);
                    // The body is stored still encrypted; the UMengSocialUtils constructor
                    // decrypts stored user data before parsing it.
                    PreferenceHelper.putString("", responseString);
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
            }

        }
    }
}
