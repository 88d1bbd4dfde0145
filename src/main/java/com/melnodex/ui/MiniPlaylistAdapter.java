/*
 * Adapter for a compact playlist. Each row shows a song name, and the song the player currently
 * holds gets a visible indicator and a highlight color. The check against PlayerManager is
 * repeated on every bind.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseListAdapter;
import com.soldaren.dj.R;

public class MiniPlaylistAdapter extends BaseListAdapter<FavoriteItem> {

	private int playingColor;
	private int normalColor;

	/**
	 * Both colors are resolved once here, so getView does not read resources for each row.
	 */
	public MiniPlaylistAdapter(Activity activity) {
		super(activity);
		playingColor = this.activity.getResources().getColor(
				R.color.mine_list_item_title_playing);
		normalColor = this.activity.getResources().getColor(
				R.color.mine_list_item_title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FavoriteItem item = getItem(position);
		ViewHolder holder;
		// Rows are recycled: a new view stores its holder as a tag, and a reused view reads it
		// back.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.list_item_miniplaylist, parent, false);
			holder = new ViewHolder();
			holder.playIndicator = convertView
					.findViewById(R.id.list_is_playing);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.list_song_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the indicator and the color, so a recycled row never keeps the
		// previous song's state. INVISIBLE keeps the indicator's space, so titles stay aligned
		// whether or not a song is playing.
		if (PlayerManager.getInstance().isCurrent(item.id)) {
			holder.playIndicator.setVisibility(View.VISIBLE);
			holder.titleText.setTextColor(playingColor);
		} else {
			holder.playIndicator.setVisibility(View.INVISIBLE);
			holder.titleText.setTextColor(normalColor);
		}
		holder.titleText.setText(item.getName());
		return convertView;
	}

	private static class ViewHolder {
		View playIndicator;
		TextView titleText;
	}
}
