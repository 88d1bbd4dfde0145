package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.melnodex.stub.StubServer;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.PreferenceHelper;
import com.soldaren.dj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SkinPopupWindowTest extends AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Opens the skin list from the home tab's skin button and picks one. */
	private void pick(int position) {
		activity.getTabFragment(0).getView().findViewById(R.id.btn_skin).performClick();
		assertTrue(SkinPopupWindow.getInstance().isShowing());
		GridView grid = (GridView) SkinPopupWindow.getInstance().getContentView().findViewById(R.id.lv_skinlist);
		assertEquals(5, grid.getAdapter().getCount()); // the default and the four configured
		grid.performItemClick(null, position, 0);
	}

	private int skin() {
		return shadowOf(((ImageView) activity.findViewById(R.id.skin_bg)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void skinsComeFromTheServerOnceThenFromTheirFile() throws Exception {
		// a server that has skin 1 but not skin 2
		File root = folder.newFolder();
		Files.copy(Paths.get("stubs/server/data.json"), new File(root, "data.json").toPath());
		new File(root, "img/skins").mkdirs();
		Files.copy(Paths.get("stubs/server/img/skins/1.jpg"), new File(root, "img/skins/1.jpg").toPath());
		server.stop();
		server = new StubServer(root);
		server.start();
		System.setProperty("dj.server", server.getUrl());
		File skin1 = new File(SkinPopupWindow.getSkinFileName(1));
		skin1.delete();
		startApp();
		assertFalse(shown(activity.getTabFragment(0).getView().findViewById(R.id.adcontent))); // no ad

		pick(1);
		assertEquals("正在下载皮肤", ShadowToast.getTextOfLatestToast());
		assertFalse(SkinPopupWindow.getInstance().isShowing());
		waitUntil("skin 1", () -> PreferenceHelper.getInt("sp_cur_skin", 0) == 1);
		assertTrue(skin1.length() > 0);
		assertTrue(skin() != R.drawable.bg);
		pick(0);
		assertEquals(R.drawable.bg, skin());
		assertEquals(0, PreferenceHelper.getInt("sp_cur_skin", -1));

		pick(2); // unknown to the server
		waitUntil("failure", () -> "皮肤下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.bg, skin());
		assertFalse(new File(SkinPopupWindow.getSkinFileName(2)).exists());

		// without a network only the downloaded skin applies
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick(2);
		assertEquals("无可用网络，皮肤下载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(SkinPopupWindow.getInstance().isShowing());
		pick(1);
		assertEquals(1, PreferenceHelper.getInt("sp_cur_skin", 0));
		assertTrue(skin() != R.drawable.bg);
	}
}
