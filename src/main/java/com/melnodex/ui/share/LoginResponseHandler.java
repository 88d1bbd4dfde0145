/*
 * Handles the reply to a session login request. An empty body or a user record that cannot be
 * parsed ends in the callback's onFailure. A parsed record becomes the owner's current user, its
 * id and session are saved to preferences, and onSuccess runs.
 */
package com.melnodex.ui.share;

import com.loopj.android.http.TextHttpResponseHandler;
import com.melnodex.data.model.UserInfo;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StringUtils;
import com.melnodex.util.crypto.Codec;

import org.apache.http.Header;

class LoginResponseHandler extends TextHttpResponseHandler {
    final UMengSocialUtils owner;
    final UMengSocialUtils.LoginCallback callback;

    LoginResponseHandler(UMengSocialUtils owner, UMengSocialUtils.LoginCallback callback) {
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
        if (StringUtils.isEmpty(responseString)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // Decrypts the body and parses it; a null result is treated as a failed login.
        UserInfo userInfo = UserInfo.parse(Codec.decrypt(responseString));
        if (userInfo != null) {
            // Setting both fields on the shared owner lets later login calls succeed at once
            // without a network request, and lets rewardShareCredit post credits.
            owner.userInfo = userInfo;
            owner.loggedIn = true;

            PreferenceHelper.putInt("", userInfo.id);
            PreferenceHelper.putString("", userInfo.session);

            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
