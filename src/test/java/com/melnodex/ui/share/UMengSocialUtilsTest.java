package com.melnodex.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.UserInfo;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.util.PreferenceHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UMengSocialUtilsTest extends AppTestBase {
	private final UMengSocialUtils social = UMengSocialUtils.getInstance();
	private final boolean[] answer = new boolean[2]; // success, failure

	@After
	public void logOut() {
		social.userInfo = null;
		social.loggedIn = false;
		// the login keys are blank in this build and collide; clear them for the tests that follow
		PreferenceHelper.putInt("", 0);
	}

	private void login(Activity activity) throws Exception {
		answer[0] = answer[1] = false;
		social.login(activity, new UMengSocialUtils.LoginCallback() {
			@Override
			public void onSuccess() {
				answer[0] = true;
			}

			@Override
			public void onFailure() {
				answer[1] = true;
			}
		});
		waitUntil("login answer", () -> answer[0] || answer[1]);
	}

	@Test
	public void loginRegistersTheSignedInIdentity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		social.userInfo = null;

		// a server that refuses (no API at this address) leaves nobody logged in
		System.setProperty("dj.server", server.getUrl() + "/none");
		login(activity);
		assertTrue(answer[1]);
		assertNull(social.userInfo);

		System.setProperty("dj.server", server.getUrl());
		login(activity);
		assertTrue(answer[0]);
		assertEquals(UMShareAPI.TEST_NAME, social.userInfo.name);
		assertEquals(UMShareAPI.TEST_OPENID, social.userInfo.openId);
		assertTrue(social.userInfo.id > 2 && social.loggedIn);
		assertEquals(UMShareAPI.TEST_OPENID, PreferenceHelper.getString("ThirdOpenId", ""));
	}

	@Test
	public void shareRecordsTheSongAndRewardsALoggedInUser() throws Exception {
		startApp();
		FavoriteItem song = new FavoriteItem();
		song.id = 3;
		song.name = "星河舞曲";
		MenuActions.share(song, "Test", "Cat", "Sub");
		ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
		assertTrue(shared.music.title.contains(song.name));
		assertTrue(shared.targetUrl.startsWith(server.getUrl() + "/share/index.php?id=3"));
		runFor(100);
		assertEquals("WEIXIN 分享成功啦，登陆可以赚金币哦。", ShadowToast.getTextOfLatestToast());

		// a logged-in user earns credits: user 1 of the server's data has 20, a WeChat share adds 2
		social.userInfo = UserInfo.parse("{\"UserId\":1,\"Name\":\"u\"}");
		social.loggedIn = true;
		MenuActions.share(song, "Test", "Cat", "Sub");
		waitUntil("credit posted", () -> mallPage(1).contains(": 22"));
	}

	private String mallPage(int uid) throws Exception {
		try (InputStream in = new URL(server.getUrl() + "/duiba/mall.php?uid=" + uid).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
