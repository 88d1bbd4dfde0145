/*
 * A long-click listener tied to an MvTabListFragment. It always returns false, so a long press is
 * not consumed and falls through to default handling.
 */
package com.melnodex.ui;

import android.view.View;
import android.widget.AdapterView;

class SongLongClickListener implements AdapterView.OnItemLongClickListener {

	final MvTabListFragment outer;

	SongLongClickListener(MvTabListFragment outer) {
		this.outer = outer;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

}
