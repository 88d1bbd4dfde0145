/*
 * Builds list rows for FavoriteItem entries. The row of the song that PlayerManager reports as
 * current shows a play/pause icon in place of its index. Rows are recycled through a ViewHolder
 * kept in each view's tag. The adapter listens to that icon itself and toggles playback there.
 * Clicks on each row's option button go to the clickListener from BaseListAdapter, with the row
 * position as the button's tag.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseListAdapter;
import com.soldaren.dj.R;

public class LocalSongAdapter extends BaseListAdapter<FavoriteItem> implements
		OnClickListener {
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView playingIcon;
		TextView indexView;
		TextView nameView;
		TextView infoView;
		ImageView optionView;
	}

	public LocalSongAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		FavoriteItem item = getItem(position);

		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(R.layout.list_item_local, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.playingIcon = (ImageView) view.findViewById(R.id.list_is_playing);
			viewHolder.indexView = (TextView) view.findViewById(R.id.list_song_index);
			viewHolder.nameView = (TextView) view.findViewById(R.id.list_song_name);
			viewHolder.infoView = (TextView) view.findViewById(R.id.list_song_info);
			viewHolder.optionView = (ImageView) view.findViewById(R.id.list_song_option);
			// The icon's listener is attached once, when the row is inflated, and recycled rows
			// keep it.
			viewHolder.playingIcon.setOnClickListener(this);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Both branches set the visibility of both views, because a recycled row may still carry
		// the state of the song it showed before.
		if (PlayerManager.getInstance().isCurrent(item.id)) {
			viewHolder.indexView.setVisibility(View.INVISIBLE);
			viewHolder.playingIcon.setVisibility(View.VISIBLE);
			if (PlayerManager.getInstance().isPlaying()) {
				viewHolder.playingIcon.setImageResource(R.drawable.download_pause_selector);
			} else {
				viewHolder.playingIcon.setImageResource(R.drawable.download_start_selector);
			}
		} else {
			viewHolder.playingIcon.setVisibility(View.INVISIBLE);
			viewHolder.indexView.setVisibility(View.VISIBLE);
		}
		// Shows a 1-based index, so position 0 displays 1.
		viewHolder.indexView.setText(""+(position+1));
		viewHolder.nameView.setText(item.getName());
		viewHolder.infoView.setText("\u6765\u81ea" + item.source);
		viewHolder.optionView.setOnClickListener(clickListener);
		// The position tag lets the option click listener tell which row was pressed.
		viewHolder.optionView.setTag(Integer.valueOf(position));
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.list_is_playing:
			ImageView iv = (ImageView)view;
			// Only the current song's row shows this icon, so toggling the player and redrawing
			// just this view is enough, with no refresh of the whole list.
			PlayerManager.getInstance().togglePlayPause();
			if (PlayerManager.getInstance().isPlaying()) {
				iv.setImageResource(R.drawable.download_pause_selector);
			} else {
				iv.setImageResource(R.drawable.download_start_selector);
			}
			break;
		}
	}
}
