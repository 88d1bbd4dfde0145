/*
 * Builds a page's view from getLayoutId and fills the optional title bar from the title, the
 * request and the showBack, showSearch and showTitleBar flags, then runs initBaseViews and
 * setupViews. Clicks go to overridable hooks: the left button to onLeftClick and then
 * Navigation.goBack, the right one to onSearchClick and Navigation.showSearch.
 */
package com.melnodex.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.ui.Navigation;
import com.soldaren.dj.R;

/**
 * Page with a title bar: back button on the left, an action button (search by default) on the
 * right. Subclasses give the layout and set up their views in setupViews.
 */
public class TitleBarFragment extends BaseFragment {

	protected View rootView;
	protected TextView titleView;
	protected ImageView leftIcon;
	protected ImageView rightButton;

	protected boolean showBack = true;
	protected boolean showSearch = false;
	protected boolean showTitleBar = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getLayoutId must be overridden; the default 0 names no layout.
		rootView = inflater.inflate(getLayoutId(), container, false);

		// Every header view is optional.
		titleView = (TextView) rootView.findViewById(R.id.tv_fragment_title);
		leftIcon = (ImageView) rootView.findViewById(R.id.iv_left_btn);
		rightButton = (ImageView) rootView.findViewById(R.id.iv_right_btn);

		// Example: with no title and a request named X the bar shows X; a title that is set always
		// wins.
		if (titleView != null) {
			// A page without a title of its own shows the name of the list it was opened with.
			titleView.setText(title != null || request == null ? title : request.name);
		}
		View titleBar = rootView.findViewById(R.id.layout_title);
		// This only hides the bar; the back and search buttons below are still set up.
		if (!showTitleBar && titleBar != null) {
			titleBar.setVisibility(View.GONE);
		}

		if (leftIcon != null) {
			if (showBack) {
				leftIcon.setVisibility(View.VISIBLE);
				leftIcon.setImageResource(R.drawable.back_selector);
			} else {
				leftIcon.setVisibility(View.GONE);
			}
			// Runs after the default icon is set, so a subclass can replace it.
			setupLeftButton();
			leftIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftClick();
				}
			});
		}

		// Without showSearch the right button is left as the layout has it.
		if (showSearch && rightButton != null) {
			showSearchIcon();
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearchClick();
				}
			});
		}

		// The base views come first: some subclasses override setupViews without calling super.
		initBaseViews(rootView);
		setupViews(rootView);
		return rootView;
	}

	/** Layout of the page. */
	protected int getLayoutId() {
		return 0;
	}

	/** Set-up hook of the base classes; runs before setupViews. */
	void initBaseViews(View root) {
	}

	/** Set-up hook of the subclasses. */
	protected void setupViews(View root) {
	}

	/**
	 * Hook for a different left icon; the click still goes to onLeftClick.
	 */
	protected void setupLeftButton() {
	}

	protected void onLeftClick() {
		onBackPressed();
	}

	protected void showSearchIcon() {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.search_selector);
	}

	/**
	 * The click listeners built in onCreateView call these hooks, so overriding them changes what
	 * the buttons do.
	 */
	protected void onSearchClick() {
		Navigation.showSearch();
	}

	protected void onBackPressed() {
		Navigation.goBack();
	}
}
