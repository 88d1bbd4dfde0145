/*
 * Runs the main screen. onCreate inflates the layout, applies the saved skin and adds all four tab
 * fragments to one container in a single transaction, hiding all but the current one; it may also
 * resume the last played song. Tab switches are hide/show pairs keyed by AppConfig.CurTabIdx,
 * which this class keeps in step with the selected bottom-bar view. The static instance read by
 * getInstance and applySkin exists only between onCreate and onDestroy.
 */
package com.melnodex.dj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.data.AppConfig;
import com.melnodex.data.manager.RecentManager;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.media.MediaBtnReceiver;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.MineFragment;
import com.melnodex.ui.MusicLibFragment;
import com.melnodex.ui.MvChannelFragment;
import com.melnodex.ui.Navigation;
import com.melnodex.ui.PlayingPopupWindow;
import com.melnodex.ui.RecommendFragment;
import com.melnodex.ui.SimpleWebViewFragment;
import com.melnodex.ui.SkinPopupWindow;
import com.melnodex.ui.WebViewFragment;
import com.melnodex.ui.base.BaseFragment;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.AppConstants;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PreferenceHelper;
import com.soldaren.dj.R;

import java.util.List;

/**
 * The main screen: the four tabs (home, library, MV, mine) over the skin, switched by the bottom
 * bar, and main_layout over everything for the pages that cover the tabs.
 */
public class RootActivity extends FragmentActivity implements View.OnClickListener {

	private static RootActivity instance;

	private View mainView;
	private ImageView skinView;
	private BaseFragment[] tabFragments;
	private View[] tabLayouts;

	/** Null while no main screen is open. */
	public static RootActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mainView = getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(mainView);

		DeviceInfo.initDeviceInfo(this);
		MediaBtnReceiver.setMediaButtonReceiver(this, true);

		skinView = (ImageView) findViewById(R.id.skin_bg);
		// The skin is applied before the tabs are built, so it is already in place under them. A
		// missing preference gives 0, the bundled skin.
		setSkin(PreferenceHelper.getInt(AppConstants.SP_CUR_SKIN, 0));

		// The app opens on the home tab; the others wait hidden.
		AppConfig.CurTabIdx = 0;
		// tabFragments and tabLayouts are parallel: index i of one belongs to index i of the
		// other, and onClick relies on that pairing.
		tabFragments = new BaseFragment[] { new RecommendFragment(), new MusicLibFragment(),
				new MvChannelFragment(), new MineFragment() };
		tabLayouts = new View[] { findViewById(R.id.tab_layout_home), findViewById(R.id.tab_layout_cat),
				findViewById(R.id.tab_layout_mv), findViewById(R.id.tab_layout_mine) };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabFragments.length; i++) {
			ft.add(R.id.content_layout, tabFragments[i]);
			// Fragments are added once and afterwards only hidden or shown, so each tab keeps its
			// views and state across switches instead of being rebuilt.
			if (i != AppConfig.CurTabIdx) {
				ft.hide(tabFragments[i]);
			}
			tabLayouts[i].setOnClickListener(this);
		}
		ft.commit();
		tabLayouts[AppConfig.CurTabIdx].setSelected(true);
		findViewById(R.id.toggle_playing_btn).setOnClickListener(this);

		if (PreferenceHelper.getBoolean(AppConstants.SP_PLAY_ONSTART, false)) {
			// Resumes the song played last.
			List<FavoriteItem> recent = RecentManager.getInstance().getHistory();
			if (recent != null && !recent.isEmpty()) {
				// The first history entry is used. playList searches the same list for its id, so
				// playback starts at index 0.
				PlayerManager.getInstance().playList(recent, recent.get(0).id);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the media-button registration made in onCreate.
		MediaBtnReceiver.setMediaButtonReceiver(this, false);
		instance = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toggle_playing_btn) {
			PlayingPopupWindow.getInstance().show(v);
			return;
		}
		for (int i = 0; i < tabLayouts.length; i++) {
			// Tapping the tab already shown does nothing. Otherwise the old tab is hidden and the
			// new one shown in one transaction, then the highlight and CurTabIdx move. Example: on
			// tab 0, tapping the MV tab hides the home fragment, shows MvChannelFragment and sets
			// CurTabIdx to 2.
			if (tabLayouts[i] == v && i != AppConfig.CurTabIdx) {
				getSupportFragmentManager().beginTransaction().hide(tabFragments[AppConfig.CurTabIdx])
						.show(tabFragments[i]).commit();
				tabLayouts[AppConfig.CurTabIdx].setSelected(false);
				tabLayouts[i].setSelected(true);
				AppConfig.CurTabIdx = i;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is offered to Navigation first. The screen finishes only when goBack returns false.
		if (!Navigation.goBack()) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to all three handlers in turn, whatever its requestCode; no filtering
		// happens here.
		WebViewFragment.handleActivityResult(requestCode, resultCode, data);
		SimpleWebViewFragment.handleActivityResult(requestCode, resultCode, data);
		UMengSocialUtils.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/** The fragment of bottom tab 0-3; its child manager holds the tab's own pages. */
	public BaseFragment getTabFragment(int tabIdx) {
		return tabFragments[tabIdx];
	}

	/** The root view of the screen. */
	public View getMainView() {
		return mainView;
	}

	/** Shows skin skinId behind the tabs: 0 is the bundled one, others the downloaded jpg. */
	public void setSkin(int skinId) {
		if (skinId == 0) {
			skinView.setImageResource(R.drawable.bg);
		} else {
			// Drawable.createFromPath returns null when the file is missing or cannot be decoded,
			// which leaves the skin view without an image.
			skinView.setImageDrawable(Drawable.createFromPath(SkinPopupWindow.getSkinFileName(skinId)));
		}
	}

	/**
	 * Gives a newly built page the current skin as its background, since pages pushed over a tab
	 * hide the skin behind it.
	 */
	public static void applySkin(View root) {
		// Reads the static instance, so it works only while a main screen exists.
		Drawable skin = instance.skinView.getDrawable();
		if (skin != null) {
			// newDrawable from the constant state gives each page its own Drawable sharing the
			// same image data. Bounds set on a page's copy therefore do not move the skin view's
			// copy.
			root.setBackground(skin.getConstantState().newDrawable());
		}
	}
}
