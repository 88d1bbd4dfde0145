/*
 * Builds one tab view per pager page and keeps the selected tab in step with the pager.
 * setViewPager registers this strip as the pager's page listener. refresh, called once the pager
 * has its adapter, rebuilds the tabs from the page titles. A tab tap sets the pager's page, and
 * the pager's onPageSelected then marks the tab through select.
 */
package com.melnodex.ui.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.dj.R;

/**
 * Tab strip of a ViewPager: one tab_item_view per page title. A tap selects the page; the tab of
 * the current page is selected.
 */
public class TabIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabsLayout;
	private final boolean scrollable;
	private ViewPager viewPager;

	public TabIndicator(Context context, boolean scrollable) {
		super(context);
		this.scrollable = scrollable;
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the inner row to the strip's width when the tabs are narrower,
		// which the weighted fixed tabs need.
		setFillViewport(true);
		tabsLayout = new LinearLayout(context);
		addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(this);
	}

	/** Rebuilds the tabs from the pager's titles. */
	public void refresh() {
		// Earlier tabs are cleared, so calling refresh again adds no duplicates.
		tabsLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Example: with four fixed tabs each gets width 0 and weight 1, a quarter of the row;
			// scrollable tabs take the width of their text.
			View item = inflater.inflate(R.layout.tab_item_view, tabsLayout, false);
			((TextView) item.findViewById(R.id.tab_item_textview)).setText(adapter.getPageTitle(i));
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Fixed tabs share the width equally.
			tabsLayout.addView(item, scrollable
					? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			View item = tabsLayout.getChildAt(i);
			item.setSelected(i == position);
			View mark = item.findViewById(R.id.tab_item_imageview);
			if (mark != null) {
				// INVISIBLE rather than GONE keeps the mark's space, so tabs do not change size
				// when the selection moves.
				mark.setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
