/*
 * Click handler that swaps the MV grid from its three-item preview to the full parsed MV list,
 * then hides the expand control.
 */
package com.melnodex.ui;

import android.view.View;

class MvExpandClickListener implements View.OnClickListener {

	final MvSearchFragment fragment;
	MvExpandClickListener(MvSearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.mvAdapter.setData(fragment.mvList);
		fragment.expandView.setVisibility(View.GONE);
	}
	
}
