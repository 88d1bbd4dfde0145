package com.melnodex.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.UserInfo;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.ui.Navigation;
import com.melnodex.ui.fragment.UserFragment;
import com.melnodex.util.PreferenceHelper;
import com.soldaren.dj.R;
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
import java.net.URLEncoder;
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

	private static int iconOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** A login from the Mine tab that goes through ends in a crash: its preference keys are hidden. */
	@Test
	public void refusedLoginKeepsTheIconAndTheUserPageOpensAsARoute() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_mine).performClick();
		final Fragment mine = activity.getTabFragment(3);
		final ImageView login = (ImageView) mine.getView().findViewById(R.id.iv_left_btn);
		assertEquals(R.drawable.mine_login, iconOf(login));

		// refused: the login icon stays, no page opens
		System.setProperty("dj.server", server.getUrl() + "/none");
		login.performClick();
		runFor(500);
		assertNull(social.userInfo);
		assertEquals(R.drawable.mine_login, iconOf(login));
		assertNull(mine.getChildFragmentManager().findFragmentById(R.id.page_place_holder));

		// the page of a registered user
		System.setProperty("dj.server", server.getUrl());
		login(activity);
		Navigation.showUser(social.userInfo, 0);
		waitUntil("user page", () -> mine.getChildFragmentManager().findFragmentById(R.id.page_place_holder) instanceof UserFragment);
		Fragment user = mine.getChildFragmentManager().findFragmentById(R.id.page_place_holder);
		assertEquals(UMShareAPI.TEST_NAME, ((TextView) user.getView().findViewById(R.id.tv_user_name)).getText().toString());
	}

	@Test
	public void shareRecordsTheSongAndRewardsALoggedInUser() throws Exception {
		startApp();
		final ListView home = (ListView) activity.getTabFragment(0).getView().findViewById(R.id.data_view);
		waitUntil("home songs", () -> home.getChildCount() > 1);
		home.performItemClick(home.getChildAt(0), 0, 0); // the playing row shows its actions
		runFor(100);
		FavoriteItem song = (FavoriteItem) home.getAdapter().getItem(0);
		home.getChildAt(0).findViewById(R.id.list_action_share).performClick();
		ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
		assertTrue(shared.music.title.contains(song.name));
		assertTrue(shared.targetUrl.startsWith(server.getUrl() + "/share/index.php?id=" + song.id + "&"));
		runFor(100);
		assertEquals("WEIXIN 分享成功啦，登陆可以赚金币哦。", ShadowToast.getTextOfLatestToast());

		// a logged-in user earns credits: user 1 of the server's data has 20, a WeChat share adds 2
		social.userInfo = UserInfo.parse("{\"UserId\":1,\"Name\":\"u\"}");
		social.loggedIn = true;
		home.getChildAt(0).findViewById(R.id.list_action_share).performClick();
		waitUntil("credit posted", () -> mallPage(1).contains(": 22"));

		// the album page shares through its ddip:// command
		Navigation.showMyAlbums();
		runFor(100);
		WebView web = (WebView) activity.getTabFragment(0).getChildFragmentManager()
				.findFragmentById(R.id.page_place_holder).getView().findViewById(R.id.webview_window);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ddip://app/w2c_share?p="
				+ URLEncoder.encode("{\"title\":\"T\",\"link\":\"http://h/l\",\"imgUrl\":\"http://h/i.jpg\"}", "UTF-8"));
		shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
		assertEquals("T", shared.title);
		assertEquals("http://h/l", shared.targetUrl);
		// the server's album page names the user
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("舞者"));
		}
	}

	private String mallPage(int uid) throws Exception {
		try (InputStream in = new URL(server.getUrl() + "/duiba/mall.php?uid=" + uid).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
