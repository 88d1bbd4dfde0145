package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnodex.dj.CreditActivity;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.PreferenceHelper;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest extends AppTestBase {

	@After
	public void logOut() {
		// Both fields live on a shared singleton, so a login would otherwise carry over into later
		// tests.
		UMengSocialUtils.getInstance().userInfo = null;
		UMengSocialUtils.getInstance().loggedIn = false;
		PreferenceHelper.putInt("", 0); // the login keys are blank in this build
	}

	@Test
	public void theCreditPageOpensAndItsCallsReachTheApp() throws Exception {
		startApp();
		Navigation.openCredits(null);
		// The main looper must run for openCredits to reach startActivity; Robolectric then only
		// records the intent.
		waitUntil("credit page started", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(server.getUrl() + "/duiba/mall.php?uid=0", intent.getStringExtra("url"));

		// This page has its own controller, which is torn down at the end because stopAll handles
		// only the main activity.
		ActivityController<CreditActivity> pageController = Robolectric.buildActivity(CreditActivity.class, intent).setup();
		CreditActivity page = pageController.get();
		ViewGroup layout = (ViewGroup) page.findViewById(android.R.id.content);
		// The content root's first child holds the title bar and then the web view, in that order.
		ViewGroup root = (ViewGroup) layout.getChildAt(0);
		TextView title = (TextView) root.getChildAt(0);
		final WebView web = (WebView) root.getChildAt(1);
		// Colours are compared as ARGB ints: opaque red behind opaque white text.
		assertEquals(0xffff0000, ((ColorDrawable) title.getBackground()).getColor());
		assertEquals(0xffffffff, title.getCurrentTextColor());
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// false means the WebView loads the URL itself.
		assertFalse(client.shouldOverrideUrlLoading(web, server.getUrl() + "/duiba/mall.php?uid=0"));
		assertTrue(client.shouldOverrideUrlLoading(web, "credit://copy?code=A17"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("A17"));
		// The url and img values are percent-encoded here, and the asserts below expect them
		// decoded in the shared ShareAction.
		client.shouldOverrideUrlLoading(web, "credit://share?url=http%3A%2F%2Fh%2Fp&img=http%3A%2F%2Fh%2Fi.jpg&title=Mall");
		// SHARED records shares in order, so the last entry is this share.
		ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
		assertEquals("http://h/p", shared.targetUrl);
		assertEquals("Mall", shared.title);
		assertEquals("http://h/i.jpg", shared.image.url);

		// login from the page: the page reloads for the new user
		client.shouldOverrideUrlLoading(web, "credit://login");
		// Login finishes asynchronously; the wait ends once a user is set and the last loaded URL
		// ends with that user's uid.
		waitUntil("page of the user", () -> UMengSocialUtils.getInstance().userInfo != null
				&& shadowOf(web).getLastLoadedUrl().endsWith("uid=" + UMengSocialUtils.getInstance().userInfo.id));
		pageController.pause().stop().destroy();
	}
}
