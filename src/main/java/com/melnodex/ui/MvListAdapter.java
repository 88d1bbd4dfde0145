/*
 * Adapter for MV lists. Each row shows a cover chosen by network type, an icon for the video
 * source and a title numbered from 1, with rows recycled through a ViewHolder. The adapter also
 * serves as click listener for play-icon views: it toggles the player and swaps the icon to match
 * the state that results.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.dj.App;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseListAdapter;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.StringUtils;
import com.soldaren.dj.R;

/**
 * Binds MV rows with cover, source icon and numbered title. Clicks on the play icon toggle
 * playback.
 */
public class MvListAdapter extends BaseListAdapter<FavoriteItem> implements View.OnClickListener {
	
	public boolean showCover = true;
	public boolean showSource = true;

	public MvListAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * The row at playingPosition cannot be clicked. With the default of -1 no row matches, so only
	 * super's rule applies.
	 */
	@Override
	public boolean isEnabled(int position) {
		return position != playingPosition && super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FavoriteItem item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_mv, parent, false);
			holder = new ViewHolder();

			holder.cover = (ImageView) convertView.findViewById(R.id.list_cover);
			holder.sourceIcon = (ImageView) convertView.findViewById(R.id.list_src);
			holder.nameText = (TextView) convertView.findViewById(R.id.list_song_name);
			holder.infoText = (TextView) convertView.findViewById(R.id.list_song_info);
			holder.rootView = convertView;
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, holder, item);
		return convertView;
	}

	/**
	 * -1 means no row is held as playing; bindView resets it to -1 when that position is bound
	 * again.
	 */
	private int playingPosition = -1;

	private void bindView(int position, ViewHolder holder, FavoriteItem item) {
		// A recycled row may carry another background, so it is cleared to transparent first.
		holder.rootView.setBackgroundColor(Color.TRANSPARENT);

		if (playingPosition == position)
			playingPosition = -1;

		// The large cover is used only when it is non-empty and the device is on Wi-Fi; otherwise
		// coverUrl is used as is.
		String url = item.coverUrl;
		if (!StringUtils.isEmpty(item.largeCoverUrl) && NetworkStateUtil.isWifi()) {
			url = item.largeCoverUrl;
		}

		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, holder.cover, App.getImageOptions());

		// Sources 1 and 2 each get their own icon. Any other value hides the icon with GONE, which
		// also frees its space.
		if (item.source == 1) {
			holder.sourceIcon.setVisibility(View.VISIBLE);
			holder.sourceIcon.setImageResource(R.drawable.ic_iqiyi);
		}
		else if (item.source == 2) {
			holder.sourceIcon.setVisibility(View.VISIBLE);
			holder.sourceIcon.setImageResource(R.drawable.ic_youku);
		}
		else {
			holder.sourceIcon.setVisibility(View.GONE);
		}

		// Positions are 0-based, so position 0 shows as "1. name".
		holder.nameText.setText((position + 1) + ". " + item.name);
		holder.infoText.setText(item.getInfoText());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only views with the list_is_playing id react; clicks from any other view are ignored.
		if (id == R.id.list_is_playing) {
			ImageView view = (ImageView) v;
			PlayerManager.getInstance().togglePlayPause();
			// The state is read after the toggle, so the icon shows pause while playing and start
			// while not.
			if (PlayerManager.getInstance().isPlaying()) {
				view.setImageResource(R.drawable.download_pause_selector);
			}
			else {
				view.setImageResource(R.drawable.download_start_selector);
			}
		}
	}

	private static class ViewHolder {
		View rootView;
		ImageView cover;
		ImageView sourceIcon;
		TextView nameText;
		TextView infoText;
	}

}
