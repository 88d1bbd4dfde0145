/*
 * Shows a row of list pages in a ViewPager under a TabIndicator strip, inside the title bar of
 * TitleBarFragment. The entries, title and first page come from the arguments built by
 * createArguments, or from a subclass that sets the fields itself. initBaseViews then builds the
 * adapter, selects defaultIndex and lets the indicator build its tabs from the page titles.
 * createPage makes each page from its entry's request type, and onHiddenChanged passes a
 * bottom-tab switch down to the visible page.
 */
package com.melnodex.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.ui.CategoryListFragment;
import com.melnodex.ui.FavoriteFragment;
import com.melnodex.ui.LocalSongFragment;
import com.melnodex.ui.MvDownloadFragment;
import com.melnodex.ui.MvTabListFragment;
import com.melnodex.ui.PlayHistoryFragment;
import com.melnodex.ui.RankListFragment;
import com.melnodex.ui.SongDownloadFragment;
import com.melnodex.ui.SongListEntry;
import com.melnodex.ui.SongListFragment;
import com.melnodex.ui.widgets.TabIndicator;
import com.soldaren.dj.R;

/**
 * Titled page with a tab strip over a pager, one page per entry. The four tab roots are
 * TabFragments; pages pushed inside a tab go to its page_place_holder.
 */
public class TabFragment extends TitleBarFragment {

	/**
	 * One entry per page; their order is the order of the pages and tabs.
	 */
	protected SongListEntry[] entries;
	protected boolean showTabs = true;
	/** When false the tabs are fixed and share the width. */
	protected boolean scrollable = true;
	protected boolean hasSkinButton;
	protected int defaultIndex;
	protected boolean skipListCache;
	protected boolean embedded;

	protected ImageView skinView;
	protected View tabBar;
	protected TabIndicator tabIndicator;
	private ViewPager viewPager;

	public TabFragment() {
		// TitleBarFragment.onCreateView reads these flags, so they must be set before the view is
		// built; here the search button shows and the back button does not.
		showSearch = true;
		showBack = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without an "entries" argument, the fields keep the values a subclass gave them.
		if (args != null && args.containsKey("entries")) {
			title = args.getString("title");
			entries = (SongListEntry[]) args.getSerializable("entries");
			defaultIndex = args.getInt("pos");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_swipetab_templete;
	}

	@Override
	void initBaseViews(View root) {
		tabBar = root.findViewById(R.id.titleTabsLayout);
		viewPager = (ViewPager) root.findViewById(R.id.viewPager);

		if (hasSkinButton) {
			skinView = (ImageView) root.findViewById(R.id.btn_skin);
			showSkinIcon();
			skinView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSkinClick();
				}
			});
		}

		// The child fragment manager keeps the pages nested in this fragment; getItem runs only
		// for a page the manager does not hold yet.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return createPage(entries[position]);
			}

			@Override
			public int getCount() {
				return entries.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return entries[position].title;
			}
		});
		// Set before the indicator is built, so refresh marks the defaultIndex tab as selected.
		viewPager.setCurrentItem(defaultIndex);

		initTabBar();
		tabIndicator = new TabIndicator(root.getContext(), scrollable);
		((ViewGroup) tabBar).addView(tabIndicator, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// setViewPager only registers the listener; the tabs appear in onPagesLoaded.
		tabIndicator.setViewPager(viewPager);
		onPagesLoaded();
	}

	/** A bottom tab shown again tells its current page, which reloads what changed meanwhile. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// With the default item id, FragmentPagerAdapter tags its pages "android:switcher:" +
		// pager id + ":" + position, so position 2 finds the page tagged android:switcher:<id>:2.
		// While the tab is hidden, page stays null and nothing is called.
		Fragment page = hidden ? null : getChildFragmentManager().findFragmentByTag(
				"android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
		if (page instanceof BaseFragment) {
			((BaseFragment) page).onUserVisibleChanged(true);
		}
	}

	protected void initTabBar() {
		tabBar.setVisibility(showTabs ? View.VISIBLE : View.GONE);
	}

	/** Called once the pages are in place. */
	protected void onPagesLoaded() {
		tabIndicator.refresh();
	}

	protected void showSkinIcon() {
		skinView.setVisibility(View.VISIBLE);
		skinView.setImageResource(R.drawable.skin_selector);
	}

	protected void onSkinClick() {
	}

	/** Arguments read back in onCreate: the title, the entries and the page shown first. */
	protected static Bundle createArguments(String title, SongListEntry[] entries, int pos) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putSerializable("entries", entries);
		args.putInt("pos", pos);
		return args;
	}

	/** The page of one entry, by the entry's request type. */
	protected Fragment createPage(SongListEntry e) {
		// Download pages take no request; every other page gets the entry's request. The title and
		// source set below are plain fields, not arguments.
		BaseFragment page;
		switch (e.request.requestType) {
		case SongList:
		case USongList:
			page = SongListFragment.newInstance(e.request);
			break;
		case MVList:
			page = MvTabListFragment.newInstance(e.request);
			break;
		case ChannelList:
		case Category:
			page = CategoryListFragment.newInstance(e.request);
			break;
		case RankList:
			page = RankListFragment.newInstance(e.request);
			break;
		case Local:
			page = LocalSongFragment.newInstance(e.request);
			break;
		case History:
			page = PlayHistoryFragment.newInstance(e.request);
			break;
		case Favorite:
			page = FavoriteFragment.newInstance(e.request);
			break;
		case Download:
			page = SongDownloadFragment.newInstance();
			break;
		case DownloadMV:
			page = MvDownloadFragment.newInstance();
			break;
		default:
			return null;
		}
		page.title = e.title;
		page.source = e.request.name;
		return page;
	}
}
