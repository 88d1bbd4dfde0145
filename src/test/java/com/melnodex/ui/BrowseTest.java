/*
 * Drives the library tab (index 1) and the MV tab (index 2) through their pager strips, checking
 * row counts from the stub server's data and the pages a tap pushes into the tab's
 * page_place_holder. openPage taps a strip item and waits for that page's list or grid. tapRow
 * clicks a row and waits until the expected fragment class, with a view, is on top. Back presses
 * pop each pushed page, so the following openPage finds the tab's pager again.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.dj.YoukuPlayerActivity;
import com.melnodex.testutil.AppTestBase;
import com.soldaren.dj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library and MV tabs: their pages, and the pages a tap on a row opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps strip item i of a tabbed page; waits for that page's list or grid to show rows. */
	private AbsListView openPage(Fragment tabs, int i, String title) throws Exception {
		// The strip's item views sit two levels inside titleTabsLayout's first child; the title is
		// checked before the tap, so a reordered strip fails here instead of opening the wrong
		// page.
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) tabs.getView().findViewById(R.id.titleTabsLayout))
				.getChildAt(0)).getChildAt(0);
		assertEquals(title, text(strip.getChildAt(i), R.id.tab_item_textview));
		strip.getChildAt(i).performClick();
		// Gives the pager 100 ms of looper time to switch and create the page before it is looked
		// up by tag.
		runFor(100);
		Fragment page = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
		final AbsListView list = (AbsListView) page.getView().findViewById(R.id.data_view);
		// Laid-out children are awaited as well as a non-empty adapter, because callers read
		// getChildAt(0) from the returned list.
		waitUntil(title, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return list;
	}

	/** Taps row i; waits for the page it pushes into the tab. */
	private Fragment tapRow(Fragment tab, AbsListView list, int i, final Class<?> expected) throws Exception {
		// The row's own view is passed with position i and id 0.
		list.performItemClick(list.getChildAt(i), i, 0);
		waitUntil(expected.getSimpleName(), () -> {
			Fragment top = tab.getChildFragmentManager().findFragmentById(R.id.page_place_holder);
			return expected.isInstance(top) && top.getView() != null;
		});
		return tab.getChildFragmentManager().findFragmentById(R.id.page_place_holder);
	}

	/** The rank page and its tap are in RootActivityTest.rankPageShowsItsNameAndBackReturnsToTheTab. */
	@Test
	public void libraryTab() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_cat).performClick();
		Fragment tab = activity.getTabFragment(1);
		// The users' lists hold the server's twelve user songs.
		assertEquals(12, openPage(tab, 0, "最热").getCount());
		assertEquals(12, openPage(tab, 1, "最新").getCount());

		AbsListView channels = openPage(tab, 2, "频道");
		assertEquals(2, channels.getCount());
		// Channel row 1 pushes a RankSongListFragment, which then loads five songs.
		Fragment songs = tapRow(tab, channels, 1, RankSongListFragment.class);
		waitUntil("channel songs", () -> rows(listOf(songs)) == 5);
		// Pops the channel page so the tab's strip is reachable again.
		activity.onBackPressed();

		// A category opens its songs sorted three ways, on the second tab (飙升) first.
		AbsListView cats = openPage(tab, 3, "分类");
		assertEquals(5, cats.getCount());
		Fragment sorted = tapRow(tab, cats, 0, ItemListFragment.class);
		// The pushed category page has its own strip, so openPage works on it rather than on the
		// tab.
		AbsListView soarest = openPage(sorted, 1, "飙升");
		assertTrue(text(soarest.getChildAt(0), R.id.list_song_name).startsWith("午夜慢摇"));
		// rows needs a ListView, so the sorted page's list is cast.
		assertEquals(30, rows((ListView) soarest));
		openPage(sorted, 0, "最新");
		AbsListView hottest = openPage(sorted, 2, "最热");
		assertTrue(text(hottest.getChildAt(0), R.id.list_song_name).startsWith("极速串烧 Remix"));
	}

	@Test
	public void mvTab() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_mv).performClick();
		Fragment tab = activity.getTabFragment(2);
		AbsListView hotMvs = openPage(tab, 0, "最热");
		assertEquals(9, hotMvs.getCount());
		// Under Robolectric the click only records the start of YoukuPlayerActivity;
		// getNextStartedActivity takes that intent off the queue.
		hotMvs.performItemClick(hotMvs.getChildAt(0), 0, 0);
		assertEquals(YoukuPlayerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, openPage(tab, 1, "性感").getCount());
		assertEquals(4, openPage(tab, 2, "电音").getCount());
		assertEquals(3, openPage(tab, 3, "搞笑").getCount());

		AbsListView albums = openPage(tab, 4, "合辑");
		assertEquals(2, albums.getCount());
		Fragment albumMvs = tapRow(tab, albums, 0, MvListFragment.class);
		waitUntil("album MVs", () -> rows(listOf(albumMvs)) == 4);
		// Its title bar's right button shows the search icon.
		assertEquals(R.drawable.search_selector, shadowOf(((ImageView) albumMvs.getView()
				.findViewById(R.id.iv_right_btn)).getDrawable()).getCreatedFromResId());
		activity.onBackPressed();

		AbsListView library = openPage(tab, 5, "MV库");
		assertEquals(3, library.getCount());
		Fragment categoryMvs = tapRow(tab, library, 2, MvListFragment.class);
		waitUntil("category MVs", () -> rows(listOf(categoryMvs)) == 3);
		activity.onBackPressed();
		// Lets the back navigation finish before the tab's title-bar button is tapped.
		runFor(100);

		tab.getView().findViewById(R.id.iv_right_btn).performClick();
		runFor(100);
		// The search page opens in the activity's main_layout, not inside the tab.
		assertEquals(SearchFragment.class,
				activity.getSupportFragmentManager().findFragmentById(R.id.main_layout).getClass());
	}
}
