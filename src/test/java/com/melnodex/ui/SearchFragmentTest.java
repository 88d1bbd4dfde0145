/*
 * Checks the search page, opened from either tab's button or from Navigation.showSearchFor,
 * through hot words and typed queries to the results and back. The search page sits in the
 * activity's main_layout. Its results are pushed as MvSearchFragment into its own child
 * sub_content_layout. waitResults polls until that fragment exists and lists the expected number
 * of songs, and mvs counts the matched MVs in the results' grid.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.testutil.AppTestBase;
import com.soldaren.dj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends AppTestBase {

	/** The search page the button opened, with its box focused as on a device. */
	private SearchFragment opened(View button) throws Exception {
		button.performClick();
		runFor(100);
		shadowOf(activity).setCurrentFocus(search().getView().findViewById(R.id.ev_search_query));
		return search();
	}

	private SearchFragment search() {
		return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
	}

	private FragmentManager results() {
		return search().getChildFragmentManager();
	}

	/** Waits for the result page and its songs; returns it. */
	private MvSearchFragment waitResults(final int songs) throws Exception {
		waitUntil("results", () -> {
			// search() can be null while the page is still opening, so the child manager is read
			// only once the page exists.
			Fragment f = search() == null ? null : results().findFragmentById(R.id.sub_content_layout);
			return f instanceof MvSearchFragment && f.getView() != null && rows(listOf(f)) == songs;
		});
		return (MvSearchFragment) results().findFragmentById(R.id.sub_content_layout);
	}

	private static int mvs(Fragment page) {
		return ((GridView) page.getView().findViewById(R.id.gv_search_videos)).getAdapter().getCount();
	}

	/** The library tab's search button, a tapped hot word, then back to the hot words. */
	@Test
	public void hotWordSearchAndBack() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_cat).performClick();
		final ListView words = listOf(opened(activity.getTabFragment(1).getView().findViewById(R.id.iv_left_btn)));
		// Waits for child views as well as rows, because the first row's view is read next.
		waitUntil("hot words", () -> rows(words) == 4 && words.getChildCount() > 0);
		TextView word = (TextView) words.getChildAt(0).findViewById(R.id.list_item_hotword_b);
		assertEquals("2 电音", word.getText().toString());
		word.performClick();
		Fragment page = waitResults(9);
		assertEquals(1, mvs(page));
		// The results hide the hot-word list rather than removing it.
		assertFalse(shown(words));

		// The first back pops only the results and brings back the hot words and their title. The
		// second back closes search without finishing the activity.
		activity.onBackPressed();
		runFor(100);
		assertNull(results().findFragmentById(R.id.sub_content_layout));
		assertTrue(shown(words));
		assertEquals("热门搜索", ((TextView) search().getView().findViewById(R.id.tv_fragment_title)).getText());
		activity.onBackPressed();
		runFor(100);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout));
		assertFalse(activity.isFinishing());
	}

	/** Typed words: the checks, the keyboard's search action, the search button and the expand link. */
	@Test
	public void typedSearch() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_mv).performClick();
		opened(activity.getTabFragment(2).getView().findViewById(R.id.iv_right_btn));
		EditText box = (EditText) search().getView().findViewById(R.id.ev_search_query);
		View button = search().getView().findViewById(R.id.iv_right_btn);
		// Each refused input is tried with both the search button and the keyboard's search
		// action, and both must raise the same toast. Empty text and blank text share one message,
		// and a 21-character query gets the too-long message.
		String[][] refused = { { "", "请输入搜索词" }, { "   ", "请输入搜索词" },
				{ "abcdefghijklmnopqrstu", "搜索词太长啦，请重新输入" } };
		for (String[] r : refused) {
			box.setText(r[0]);
			button.performClick();
			runFor(50);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			runFor(50);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		runFor(100);
		// None of the refused queries pushed a result page.
		assertEquals(0, results().getBackStackEntryCount());

		box.setText("DJ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Fragment page = waitResults(30);
		// Six MVs match: three are shown until the expand link is tapped.
		assertEquals(3, mvs(page));
		View expand = page.getView().findViewById(R.id.tv_search_mv_expand);
		expand.performClick();
		assertEquals(6, mvs(page));
		assertFalse(shown(expand));
		// All six are laid out in the list's header, in two rows.
		runFor(100);
		GridView grid = (GridView) page.getView().findViewById(R.id.gv_search_videos);
		assertEquals(6, grid.getChildCount());
		for (int i = 0; i < 6; i++) {
			// Each cell must have some height and end inside the grid, so that no cell is cut off.
			assertTrue(grid.getChildAt(i).getHeight() > 0 && grid.getChildAt(i).getBottom() <= grid.getHeight());
		}

		box.setText("午夜");
		button.performClick();
		waitResults(6);
		// The new result replaces the old one; the hot words stay hidden.
		assertEquals(1, results().getBackStackEntryCount());
		assertFalse(shown(listOf(search())));
	}

	@Test
	public void showSearchForSearchesAtOnce() throws Exception {
		startApp();
		// showSearchFor opens the search page with the query already run, which returns 8 songs
		// and 2 MVs.
		Navigation.showSearchFor("DJ Aku");
		runFor(100);
		shadowOf(activity).setCurrentFocus(search().getView().findViewById(R.id.ev_search_query));
		assertEquals(2, mvs(waitResults(8)));
	}
}
