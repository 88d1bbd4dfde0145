/*
 * Long-click listener for song list rows that never consumes the event, because it returns false
 * for every long press.
 */
package com.melnodex.ui;

import android.view.View;
import android.widget.AdapterView;

class SongItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SongListFragment fragment;
	
	SongItemLongClickListener(SongListFragment here) {
		fragment = here;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
