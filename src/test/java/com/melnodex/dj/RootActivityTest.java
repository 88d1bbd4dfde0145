/*
 * Starts the app's root activity against a local stub HTTP server and compares what each screen
 * lists with what the server answers for the same request. The tests cover the home tab, switching
 * bottom tabs, paged loading, opening a rank and going back, and the error view with its reload.
 * Loads are asynchronous, so checks go through waitUntil or runFor from AppTestBase. serverList
 * asks the stub directly, so the expected data never passes through app code.
 */
package com.melnodex.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.data.model.RankItem;
import com.melnodex.stub.StubServer;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.ui.RankSongListFragment;
import com.soldaren.dj.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest extends AppTestBase {

	/** The list the stub server answers to a form, asked directly. */
	private JSONArray serverList(String form) throws Exception {
		// Writing to the connection's output stream after setDoOutput(true) sends the form as a
		// POST body to /api.php.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/api.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The stub answers with a JSON object whose List array holds the entries.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("List");
		}
	}

	@Test
	public void startsOnHomeTabWithServerSongs() throws Exception {
		startApp();
		assertEquals(0, AppConfig.CurTabIdx);
		assertTrue(activity.findViewById(R.id.tab_layout_home).isSelected());
		final ListView list = listOf(currentPage(0));
		// rows covers the adapter's data; getChildCount covers the laid-out views that
		// getChildAt(0) below needs.
		waitUntil("home songs", () -> rows(list) > 0 && list.getChildCount() > 0);

		JSONArray hottest = serverList("act=recommend&type=Hottest&id=-1&page=0");
		assertEquals(hottest.length(), rows(list));
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.list_song_name);
		// startsWith lets the row's text carry more after the song name.
		assertTrue(name.getText().toString().startsWith(hottest.getJSONObject(0).getString("Name")));
	}

	@Test
	public void bottomTabShowsItsPage() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_mv).performClick();
		runFor(100);

		// The MV tab is index 2. Switching hides the home tab's fragment rather than removing it.
		assertEquals(2, AppConfig.CurTabIdx);
		assertTrue(activity.getTabFragment(0).isHidden());
		assertFalse(activity.getTabFragment(2).isHidden());
		assertTrue(activity.findViewById(R.id.tab_layout_mv).isSelected());
		assertFalse(activity.findViewById(R.id.tab_layout_home).isSelected());
		// The MV tab's first page lists the server's MVs.
		final ListView list = listOf(currentPage(2));
		waitUntil("MV list", () -> rows(list) > 0);
		assertEquals(serverList("act=mvrecommend&type=Hottest&id=1&page=0").length(), rows(list));
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilTheShortOne() throws Exception {
		// The stub's data file is read relative to the working directory to learn the total song
		// count.
		int total = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getJSONArray("Songs").length();
		// Pages hold 30 songs. With 70 songs, for example, loads give 30, 60, then a short page of
		// 10. A total over 60 guarantees a third page, and a total not divisible by 30 makes that
		// last page short, which is what stops paging.
		assertTrue("the stub needs more than two pages of songs", total > 60 && total % 30 != 0);
		startApp();
		final ListView list = listOf(currentPage(0));
		waitUntil("first page", () -> rows(list) == 30);

		for (final int expected : new int[] { 60, total }) {
			// Selecting the last row reaches the end of the list, which asks for the next page.
			list.setSelection(list.getCount() - 1);
			waitUntil("page up to " + expected, () -> rows(list) == expected);
		}
		// After the short page, the end of the list asks for nothing more.
		list.setSelection(list.getCount() - 1);
		runFor(1000);
		assertEquals(total, rows(list));
		// No footer views remain once the short page has arrived.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void rankPageShowsItsNameAndBackReturnsToTheTab() throws Exception {
		startApp();
		activity.findViewById(R.id.tab_layout_cat).performClick();
		final Fragment tab = activity.getTabFragment(1);
		// The library's rank list page, then a tap on the first rank.
		((ViewPager) tab.getView().findViewById(R.id.viewPager)).setCurrentItem(4);
		runFor(100);
		final ListView ranks = listOf(currentPage(1));
		waitUntil("ranks", () -> rows(ranks) > 0 && ranks.getChildCount() > 0);
		ranks.performItemClick(ranks.getChildAt(0), 0, 0);
		waitUntil("rank songs", () -> {
			// Tapping a rank pushes its song page into page_place_holder of the tab's child
			// fragment manager.
			Fragment pushed = tab.getChildFragmentManager().findFragmentById(R.id.page_place_holder);
			return pushed instanceof RankSongListFragment && pushed.getView() != null
					&& rows(listOf(pushed)) > 0;
		});
		// The pushed page is titled with the tapped rank's name.
		assertEquals(((RankItem) ranks.getAdapter().getItem(0)).name, ((TextView) tab.getChildFragmentManager()
				.findFragmentById(R.id.page_place_holder).getView().findViewById(R.id.tv_fragment_title)).getText());

		// The first back pops the pushed page and leaves the pager on page 4. The second back,
		// with nothing left to pop, finishes the activity.
		activity.onBackPressed();
		runFor(100);
		assertNull(tab.getChildFragmentManager().findFragmentById(R.id.page_place_holder));
		assertEquals(4, ((ViewPager) tab.getView().findViewById(R.id.viewPager)).getCurrentItem());
		assertFalse(activity.isFinishing());
		// Nothing left to go back to: the app closes.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedLoadShowsErrorViewAndReloadLoadsAgain() throws Exception {
		// The server is stopped before startApp so the first home load fails.
		server.stop();
		startApp();
		final View page = currentPage(0).getView();
		final View error = page.findViewById(R.id.state_loading_error);
		waitUntil("error view", () -> shown(error));
		assertFalse(shown(page.findViewById(R.id.state_loading)));

		server = new StubServer();
		server.start();
		// A new StubServer may have a different URL, so dj.server is updated before the reload to
		// point requests at it.
		System.setProperty("dj.server", server.getUrl());
		error.findViewById(R.id.btn_reload).performClick();
		final ListView list = listOf(currentPage(0));
		waitUntil("songs after reload", () -> rows(list) == 30);
		assertFalse(shown(error));
	}
}
