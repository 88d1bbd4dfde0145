/*
 * Base for the app's Robolectric tests. Each test gets a fresh StubServer whose URL is stored in
 * the system property dj.server before the test can start the app. After the test, the activity,
 * if one was started, is torn down and the server is stopped. The wait helpers alternate 50 ms of
 * main-looper clock with 5 ms of real sleep, so posted and delayed messages run and other threads,
 * such as server responses, get time to finish.
 */
package com.melnodex.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.melnodex.dj.RootActivity;
import com.melnodex.stub.StubServer;
import com.soldaren.dj.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the stub server for each test, points the app at it and can start the app and run the
 * main looper until a condition holds.
 */
public abstract class AppTestBase {

	protected StubServer server;
	protected ActivityController<RootActivity> controller;
	protected RootActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		// Runs in @Before, so the property is set before any startApp in the test body.
		System.setProperty("dj.server", server.getUrl());
	}

	@After
	public void stopAll() {
		// Null when the test never called startApp.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	protected RootActivity startApp() {
		// setup() carries the activity through create, start, post-create, resume and becoming
		// visible.
		controller = Robolectric.buildActivity(RootActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Runs the main looper (and its clock) until cond holds; fails after 20 s. */
	protected void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		// The deadline counts wall-clock time, not looper time, so work on background threads
		// still gets a real 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Moving the looper's clock forward fires delayed messages; the short real sleep lets
			// other threads make progress between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/** Runs the main looper for about ms of real time. */
	protected void runFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/** The page a tab's pager shows. */
	protected Fragment currentPage(int tabIdx) {
		Fragment tab = activity.getTabFragment(tabIdx);
		int pos = ((android.support.v4.view.ViewPager) tab.getView().findViewById(R.id.viewPager)).getCurrentItem();
		// The tag follows the naming FragmentPagerAdapter uses for its pages; the lookup is null
		// while the page has not been created.
		return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pos);
	}

	protected static ListView listOf(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.data_view);
	}

	/** Rows of a loaded list; 0 while it has no adapter. */
	protected static int rows(ListView list) {
		// Headers and footers are left out; for example, 13 adapter items with one footer and no
		// header give 12 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount()
				- list.getHeaderViewsCount();
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
