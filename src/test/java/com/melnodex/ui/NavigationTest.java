/*
 * Calls each Navigation entry point and checks which screen ends up on top of the current tab's
 * child fragment stack, along with the title, tip or row count that screen loads from the test
 * server. top reads the fragment in page_place_holder of the tab given by AppConfig.CurTabIdx and
 * asserts its class. rowsOf polls until that page's list holds the expected rows. The user held by
 * UMengSocialUtils decides whether the login-only routes open, so it is cleared before and after
 * each test.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.data.model.CategoryItem;
import com.melnodex.data.model.ChannelItem;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.RankItem;
import com.melnodex.data.model.UserInfo;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.ui.fragment.CommentListFragment;
import com.melnodex.ui.fragment.FansListFragment;
import com.melnodex.ui.fragment.MessagesFragment;
import com.melnodex.ui.fragment.UserFragment;
import com.melnodex.ui.share.UMengSocialUtils;
import com.soldaren.dj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {

	@Before
	@After
	public void logOut() {
		UMengSocialUtils.getInstance().userInfo = null;
	}

	private FragmentManager tabStack() {
		// Follows AppConfig.CurTabIdx, so each lookup goes to whichever tab is current at the time
		// of the call.
		return activity.getTabFragment(AppConfig.CurTabIdx).getChildFragmentManager();
	}

	/** The page the last route pushed into the current tab. */
	private Fragment top(Class<?> expected) throws Exception {
		runFor(50);
		Fragment page = tabStack().findFragmentById(R.id.page_place_holder);
		assertEquals(expected, page.getClass());
		return page;
	}

	/** Waits for the list of a pushed page to show n rows of the server's data. */
	private void rowsOf(Fragment page, int n) throws Exception {
		// The getView check comes first, because a page just pushed may not have a view yet and
		// listOf would fail on it.
		waitUntil(page + " rows", () -> page.getView() != null && rows(listOf(page)) == n);
	}

	private static String text(Fragment page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void everyRouteOpensItsScreen() throws Exception {
		startApp();
		UserInfo user = new UserInfo();
		user.id = 9;
		user.name = "dj9";
		FavoriteItem song = new FavoriteItem();
		song.id = 12;
		song.name = "song12";
		ChannelItem channel = new ChannelItem();
		channel.id = 1;
		channel.name = "channel";
		CategoryItem category = new CategoryItem();
		category.id = 1;
		category.name = "category";
		RankItem album = new RankItem();
		album.id = 1;
		album.name = "album";

		// Each row count below is what the test server returns for that route and id.
		Navigation.showChannel(channel);
		rowsOf(top(RankSongListFragment.class), 6);
		Navigation.showSortedSongList(1, category);
		// The sorted song list is a pager. Its second page is found by the tag
		// FragmentPagerAdapter gives its pages, android:switcher: followed by the pager id and the
		// position.
		rowsOf(top(ItemListFragment.class).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1"), 16);
		Navigation.showUser(user, 0);
		assertEquals("dj9", text(top(UserFragment.class), R.id.tv_user_name));
		Navigation.showMainHome();
		top(RecommendFragment.class);
		Navigation.showSongDetail(song);
		assertEquals("song12", text(top(CommentListFragment.class), R.id.tv_fragment_title));
		// Opening a song's detail also records that very song object in AppConfig.SongMap under
		// its id.
		assertSame(song, AppConfig.SongMap.get(12));
		Navigation.showComments(song);
		top(CommentListFragment.class);
		Navigation.showUserComments(user);
		assertEquals("dj9", text(top(CommentListFragment.class), R.id.tv_fragment_title));
		Navigation.showFans(user, 0);
		// The second argument picks between the two lists, and each list has its own empty-state
		// tip.
		assertEquals("暂无粉丝", text(top(FansListFragment.class), R.id.tv_tips_nocontent));
		Navigation.showFans(user, 1);
		assertEquals("暂无关注", text(top(FansListFragment.class), R.id.tv_tips_nocontent));
		Navigation.showRank(1, "rank");
		rowsOf(top(RankSongListFragment.class), 30);
		Navigation.showRankList(1, "rank");
		rowsOf(top(RankSongListFragment.class), 6);
		category.id = 100;
		Navigation.showMvCategory(1, category);
		rowsOf(top(MvListFragment.class), 3);
		Navigation.showMvAlbum(1, album);
		rowsOf(top(MvListFragment.class), 4);
		Navigation.showFeatured();
		top(SettingsFragment.class);
		Navigation.showMessages();
		top(MessagesFragment.class);
		Navigation.showSettings();
		top(SettingsFragment.class);
		Navigation.showWebPage("关于我们", AppConfig.getServerUrl() + "/about.html");
		top(SimpleWebViewFragment.class);

		// Albums and profile need a logged-in user; logged out, albums only toast.
		Navigation.showMyAlbums();
		// While logged out, the album route only shows a toast, and showProfile leaves the web
		// page on top.
		Navigation.showProfile();
		top(SimpleWebViewFragment.class);
		assertEquals("请先登录才能打开音乐相册", ShadowToast.getTextOfLatestToast());
		UMengSocialUtils.getInstance().userInfo = user;
		Navigation.showMyAlbums();
		WebView web = (WebView) top(WebViewFragment.class).getView().findViewById(R.id.webview_window);
		// Once logged in, the album page loads a URL under /malbum/ on the test server.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getUrl() + "/malbum/"));
		Navigation.showProfile();
		top(UserFragment.class);

		Navigation.showSearch();
		// Search is not pushed into a tab. It replaces the fragment in the activity's main_layout.
		runFor(50);
		assertEquals(SearchFragment.class,
				activity.getSupportFragmentManager().findFragmentById(R.id.main_layout).getClass());
	}

	@Test
	public void backAndPopChildFragmentsUndoPushesOneByOne() throws Exception {
		startApp();
		// The four pushes give one tab four back-stack entries. goBack pops one entry,
		// popChildFragments pops two more, and the last goBack empties the stack, after which
		// goBack returns false.
		Navigation.showMessages();
		Navigation.showFeatured();
		Navigation.showMainHome();
		Navigation.showComments(new FavoriteItem());
		runFor(50);
		assertEquals(4, tabStack().getBackStackEntryCount());

		assertTrue(Navigation.goBack());
		top(RecommendFragment.class);
		// Popping two of the three remaining entries leaves MessagesFragment, the first page
		// pushed.
		Navigation.popChildFragments(AppConfig.CurTabIdx, 2);
		top(MessagesFragment.class);
		assertTrue(Navigation.goBack());
		runFor(50);
		assertEquals(0, tabStack().getBackStackEntryCount());
		assertEquals(false, Navigation.goBack());
	}
}
