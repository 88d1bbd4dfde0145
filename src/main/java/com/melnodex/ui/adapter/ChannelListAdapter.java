/*
 * Adapts the channel list for a grid and shifts item positions by one when a header cell is set.
 * getCount, getItem and getItemViewType all apply the same offset. getView returns the header view
 * itself at position 0 and a recycled channel cell everywhere else. Channel covers load through
 * Universal Image Loader, with a default icon for empty or failed images.
 */
package com.melnodex.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.model.ChannelItem;
import com.melnodex.ui.base.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.dj.R;

/**
 * Grid cells of the user channels: cover and name. A header view, when set, is the first cell
 * (a plain GridView has no header rows of its own).
 */
public class ChannelListAdapter extends BaseListAdapter<ChannelItem> {

	private View headerView;

	public ChannelListAdapter(Activity activity) {
		super(activity);
	}

	/** Shows the view as the first cell; that cell has no item. */
	public void addHeaderView(View v) {
		headerView = v;
		refresh();
	}

	@Override
	public int getCount() {
		return super.getCount() + (headerView != null ? 1 : 0);
	}

	@Override
	public ChannelItem getItem(int pos) {
		// With a header, grid position 3 maps to item 2. Position 0 would map to -1, but getView
		// returns the header before asking for an item.
		return super.getItem(headerView != null ? pos - 1 : pos);
	}

	@Override
	public int getViewTypeCount() {
		// Type 1 is the header and type 0 a channel cell, so the header is never recycled as a
		// channel cell or the other way round.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return headerView != null && position == 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			return headerView;
		}
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_channel, parent, false);
		}
		ChannelItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_chn_name)).setText(item.name);
		// Covers are cached in memory and on disk, and the display options are built anew for
		// every cell.
		ImageLoader.getInstance().displayImage(item.cover, (ImageView) convertView.findViewById(R.id.iv_cover),
				new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_chn_def)
						.showImageOnFail(R.drawable.ic_chn_def).cacheInMemory(true).cacheOnDisk(true).build());
		return convertView;
	}
}
