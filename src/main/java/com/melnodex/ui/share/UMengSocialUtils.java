/*
 * Shared single instance for the app's social login and sharing, built on the UMeng share SDK.
 * Login runs as a chain of callbacks: doLogin either re-logs in with a stored account id and
 * session, or fetches the platform profile and registers it. When QQ is not installed, an OAuth
 * step through OauthListener comes first, and UserInfoListener then calls registerUser. The
 * response handlers write the result into the shared userInfo and loggedIn fields, which login and
 * rewardShareCredit read. The static share methods either open a share panel or share directly to
 * one platform.
 */
package com.melnodex.ui.share;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.melnodex.data.ApiClient;
import com.melnodex.data.AppConfig;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.UserInfo;
import com.melnodex.dj.App;
import com.melnodex.dj.RootActivity;
import com.melnodex.util.AppConstants;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.HttpPoster;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.crypto.Codec;
import com.soldaren.dj.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;

import org.json.JSONObject;

public class UMengSocialUtils {

    /**
     * UMeng API handle bound to RootActivity at construction; the install check, OAuth, profile
     * fetch and activity-result forwarding all go through it.
     */
    private UMShareAPI umShareApi;

    /**
     * Set to true only by the login and register response handlers; rewardShareCredit reads it to
     * decide whether to post credits.
     */
    public boolean loggedIn = false;
    /**
     * Cached user; once it is non-null, login calls onSuccess immediately without any network
     * request.
     */
    public UserInfo userInfo;
    private static UMengSocialUtils instance;

    /**
     * Created lazily on the first call; the constructor needs RootActivity.getInstance() to be
     * available at that point.
     */
    public static UMengSocialUtils getInstance() {
        if (instance == null) {
            instance = new UMengSocialUtils();
        }
        return instance;
    }

    // 授权回调接口
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting activity's onActivityResult so that UMeng can deliver
        // OAuth and profile results to the listeners.
        umShareApi.onActivityResult(requestCode, resultCode, data);
    }

    //依次设置各个渠道的key
    public static void initPlatforms() {
        PlatformConfig.setQQZone("", "");
        PlatformConfig.setWeixin("", "");
    }

    public void release() {
    }

    ////////////////// 用户账户处理 ///////////////////////
    public UMengSocialUtils() {
        // When login info is stored, the saved user record is decrypted and parsed. If that
        // succeeds, a QQ login starts with no callback, so its outcome is not reported to any
        // caller.
        umShareApi = UMShareAPI.get(RootActivity.getInstance());
        if (hasLoginInfo()) {
            String userInfoData = PreferenceHelper.getString("");
            if (!StringUtils.isEmpty(userInfoData)) {
                userInfo = UserInfo.parse(Codec.decrypt(userInfoData));
                if (userInfo != null) {
                    loginWithQQ(RootActivity.getInstance(), null);
                }
            }
        }
    }

    public boolean hasLoginInfo() {
        // Any stored account id above zero counts as saved login info; zero or a negative value
        // counts as none.
        return PreferenceHelper.getInt("", 0) > 0;
    }

    public boolean isQQInstalled() {
        return umShareApi.isInstall(RootActivity.getInstance(), SHARE_MEDIA.QQ);
    }

    public void login(Activity activity, final LoginCallback callback) {
        if (userInfo != null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        loginWithQQ(activity, callback);
    }

    public void loginWithQQ(Activity activity, final LoginCallback callback) {
        doLogin(activity, SHARE_MEDIA.QQ, callback);
    }

    private void doLogin(final Activity activity, final SHARE_MEDIA platform, final LoginCallback callback) {
        // A non-zero stored account id means an account already exists, so only a session login is
        // sent to the server.
        int accountId = PreferenceHelper.getInt("", 0);
        // account has been created, should login this user
        if (accountId != 0) {
            loginWithSession(accountId, PreferenceHelper.getString("", ""), callback);
        } else {
            // With QQ installed, the profile is requested directly using whatever open id was
            // saved earlier, which may be empty. Otherwise an OAuth verify runs first, and
            // OauthListener obtains the open id.
            boolean qqInstalled = isQQInstalled();

            // 如果之前在一个渠道登录过，则尝试获取之前登录用户的OpenId
            String openId = PreferenceHelper.getString("ThirdOpenId", "");

            // QQ客户端已经安装
            if (qqInstalled) {
                fetchPlatformInfo(activity, platform, openId, callback);
            } else {
                umShareApi.doOauthVerify(activity, platform, new OauthListener(this, activity, callback));
            }
        }
    }


    void fetchPlatformInfo(Activity activity, SHARE_MEDIA platform, String openId,
                                   final LoginCallback callback) {
        // UserInfoListener carries the open id and callback forward, and calls registerUser once
        // it has a usable profile.
        umShareApi.getPlatformInfo(activity, platform, new UserInfoListener(this, openId, callback));
    }

    /**
     * Maps a platform gender string to a number: "1" gives 1 and "0" gives 0. Null or any other
     * unmatched text gives -1, the same value UserInfoListener uses for an unknown gender.
     */
    static int parseGender(String gender) {
        if (!"".equals(gender) && !"1".equals(gender)) {
            if ("".equals(gender) || "0".equals(gender)) {
                return 0; // 女
            }
        } else {
            return 1; // 男
        }

        return -1;
    }

    /**
     * Only SINA, QQ and WEIXIN have their own case; every other platform falls through to the
     * default.
     */
    static String getPlatformName(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA: {
                return "";
            }

            case QQ: {
                return "";
            }

            case WEIXIN: {
                return "";
            }

            default:
                return "";
        }
    }
    /**
     * Callers may pass null for this callback; every handler and listener checks for null before
     * calling it.
     */
    public interface LoginCallback {
        void onSuccess();
        void onFailure();
    }




/////////////////// 用户登陆  ////////////////////
    private void loginWithSession(int userId, String session, final LoginCallback callback) {
        // Posts act=login with an encrypted payload built from the session and user id;
        // LoginResponseHandler applies the reply.
        String url = ApiClient.getApiUrl();
        RequestParams params = new RequestParams();
        params.put("act", "login");
        params.put("data", Codec.encrypt("{\"Session\":\"" + session + "" + userId + "}"));
        HttpPoster.post(url, params, new LoginResponseHandler(this, callback));
    }
    /////////////用户注册 ///////////////////
    void registerUser(UserInfo userInfo,final LoginCallback callback) {
        ToastUtils.postToast("开始注册到多多");
        String url = ApiClient.getApiUrl();
        RequestParams params = new RequestParams();
        params.put("act", "reg");
        // String fields are escaped with JSONObject.quote, so quotes or backslashes in a nickname
        // cannot break the JSON. Gender is written as a bare number, for example -1 when unknown.
        params.put("data", Codec.encrypt("{\"OpenId\":" + JSONObject.quote(userInfo.openId) + ",\"Name\":" + JSONObject.quote(userInfo.name) + ",\"Platform\":"
                + JSONObject.quote(userInfo.platform) + ",\"IconUrl\":" + JSONObject.quote(userInfo.iconUrl) + ",\"Gender\":" + userInfo.gender + "}"));
        HttpPoster.post(url, params, new RegisterResponseHandler(this, callback));
    }

    ////////////////////////////////// 分享功能 //////////////////////////////////
    //分享回调
    private static UMShareListener djSongShareCallback = new ShareCreditListener(2);
    /**
     * The two share listeners differ only in their constructor argument: 2 for DJ-song shares, 1
     * for the other song shares below.
     */
    private static UMShareListener songShareCallback = new ShareCreditListener(1);

    public static void shareSong(FavoriteItem item) {
        String title = "" + item.name + "" + AppConstants.APP_NAME;
        String content = "一首巨好听的DJ舞曲   “" + item.name + "" + AppConstants.APP_NAME + " ，来听，不谢！ ";
        // The share link carries the song id and the device id as a token; for example, id 42
        // gives .../share/index.php?id=42&token= followed by the device id.
        String url = AppConfig.getServerUrl() + "/share/index.php?id=" + item.id + "&token=" + DeviceInfo.DEVICE_ID + "";

        UMImage umImage = new UMImage(RootActivity.getInstance(), R.drawable.ic_launcher);
        UMusic music = new UMusic(item.getImageUrl());
        music.setTitle(title);
        // set thumbnail
        music.setThumb(umImage);
        // 设置点击事件
        music.setTargetUrl(url);
        // open() shows a panel limited to WeChat, WeChat Moments, QQ and QZone, and the chosen
        // platform's result goes to songShareCallback.
        new ShareAction(RootActivity.getInstance())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withText(content)
                .withMedia(music)
                .withTargetUrl(url)
                .setCallback(songShareCallback).open();
    }
    public static void shareUpload(int songId, String songName, SHARE_MEDIA platform) {
        String title = "" + songName + "" + AppConstants.APP_NAME;
        String content = "我上传了一首DJ嗨曲   “" + songName + "" + AppConstants.APP_NAME;
        String url = AppConfig.getServerUrl() + "/share/usong.php?id=" + songId + "&token=" + DeviceInfo.DEVICE_ID + "";
        // Unlike the panel-based methods, this one shares straight to the given platform through
        // share() without showing a choice.
        new ShareAction(RootActivity.getInstance()).setPlatform(platform).setCallback(songShareCallback)
                .withTitle(title).withText(content).withTargetUrl(url).share();
    }
    public static void shareSongCard(int songId, String cardUrl, String songName) {
        String title = "" + songName + "" + AppConstants.APP_NAME;
        String content = "一首巨好听的DJ舞曲   “" + songName + "" + AppConstants.APP_NAME + " ，来听，不谢！ ";
        String url = AppConfig.getServerUrl() + "/share/usong.php?id=" + songId + "&token=" + DeviceInfo.DEVICE_ID + "";
        UMImage umImage = new UMImage(RootActivity.getInstance(), R.drawable.ic_launcher);

        // The card URL becomes the music source, with the launcher icon as its thumbnail.
        UMusic music = new UMusic(cardUrl);
        music.setTitle(title);
        // set thumbnail
        music.setThumb(umImage);
        // 设置点击事件
        music.setTargetUrl(url);

        new ShareAction(RootActivity.getInstance())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withText(content)
                .withMedia(music)
                .withTargetUrl(url)
                .setCallback(songShareCallback).open();
    }
    public static void shareDjSong( Activity activity, String filePath, String songName) {
        String title = "" + songName+""+AppConstants.APP_NAME;
        String content = "一个好看的DJ舞曲   “" + songName+""+ AppConstants.APP_NAME;
        // The link is the server URL with the given file path appended.
        String url = AppConfig.getServerUrl()+""+filePath+"";
        UMImage umImage = new UMImage(activity, R.drawable.ic_launcher);
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle(title)
                .withText(content)
		        .withMedia(umImage)
                .withTargetUrl(url)
                .setCallback(djSongShareCallback).open();
    }
    public static void shareApp(Activity activity, String url, String title, String webImgUrl) {
        UMImage umImage = new UMImage(activity, webImgUrl);
        // No callback is set, so the result of an app share reaches no listener here.
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle(title)
                .withText("用DJ多多不但能听音乐，还能赚积分，兑礼品！")
                .withMedia(umImage)
                .withTargetUrl(url)
                .open();
    }
    /**
     * Credit depends on type and platform. Type 1 gives 5 on WEIXIN_CIRCLE or QZONE and 2
     * elsewhere. Type 2 gives 8 on those two and 5 elsewhere, and any other type keeps 2. For
     * example, a type-2 share to QQ posts 5 credits.
     */
    static void rewardShareCredit(SHARE_MEDIA platform, int type) {
        if (getInstance().loggedIn) {
            int credit = 2;
            if (type == 1) {
                if (platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QZONE) {
                    credit = 5;
                }
            }
            else if (type == 2) {
                if (platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QZONE) {
                    credit = 8;
                }
                else {
                    credit = 5;
                }
            }

            String msg = platform + " 分享成功，奖励" + credit + "";
            ToastUtils.postToast(msg);
            // The payload is built by string concatenation from the message, the score and the
            // cached user's id, and CreditResponseHandler reports the reply. userInfo must be
            // non-null here; the response handlers set it together with loggedIn.
            ApiClient.postAction("credit", "{\"Msg\":\"" + msg + "\",\"Score\":"
                    + credit + ",\"UserId\":" + getInstance().userInfo.id + "}", new CreditResponseHandler());
        }
        else {
            // Without a login, only the toast is shown and no credit is posted.
            ToastUtils.postToast(platform + " 分享成功啦，登陆可以赚金币哦。");
        }
    }


}
