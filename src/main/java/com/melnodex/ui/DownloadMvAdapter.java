/*
 * Binds DownloadInfo items to rows of list_item_dl_mv, reusing each inflated row through a holder
 * kept in the row's tag. getView fills the title, progress bar and a cover image read from local
 * storage, then showState picks the text colour, state icon and status text for the item's state
 * code. Every row's menu button shares the adapter's clickListener and carries its row position as
 * its tag.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.dj.App;
import com.melnodex.ui.base.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.dj.R;
import com.youku.service.download.DownloadInfo;

/**
 * Rows for MvDownloadFragment. The state codes are 0 downloading, 1 done, 2 error, 3 paused and
 * 5 waiting.
 */
public class DownloadMvAdapter extends
		BaseListAdapter<DownloadInfo> {

	public DownloadMvAdapter(Activity context) {
		super(context);
	}

	/**
	 * Progress is multiplied by 100 and truncated, so a progress of 0.425 sets the bar to 42.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadMvHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_dl_mv, parent, false);
			holder = new DownloadMvHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.list_chapter_name);
			holder.taskInfoView = (TextView) convertView.findViewById(R.id.list_task_info);
			holder.menuButton = (ImageView) convertView.findViewById(R.id.btn_opt_menu);
			holder.menuButton.setOnClickListener(clickListener);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.img_state);
			holder.coverView = (ImageView) convertView.findViewById(R.id.img_cover);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (DownloadMvHolder) convertView.getTag();
		}
		DownloadInfo item = getItem(position);
		// The tag holds the row position as an Integer. MvDownloadFragment.onClick reads it back
		// through toString and parseInt.
		holder.menuButton.setTag(position);
		holder.nameView.setText(item.title);
		holder.progressBar.setProgress((int) (item.progress * 100.0));
		// The bar is made visible again on every bind because showState hides it for finished
		// items; without this, a recycled row from a finished item would keep its bar hidden for
		// an item still downloading.
		holder.progressBar.setVisibility(View.VISIBLE);
		// The cover path is savePath with 1.png appended directly, with no separator added, loaded
		// as a file URI.
		ImageLoader.getInstance().displayImage("file://" + item.savePath + "1.png", holder.coverView, App.getImageOptions());
		showState(item.state, holder);
		return convertView;
	}

	/**
	 * Only state 1 clears the icon and hides the bar. A code other than 0, 1, 2, 3 or 5 matches no
	 * case, so a recycled row keeps the colour, icon and text of its previous item.
	 */
	private void showState(int state, DownloadMvHolder holder) {
		switch (state) {
			case 1: // 完成
				holder.stateIcon.setImageBitmap(null);
				holder.nameView.setTextColor(Color.parseColor("#dddddd"));
				holder.progressBar.setVisibility(View.GONE);
				holder.taskInfoView.setText("已完成");
				break;
			case 0: // 下载中
				holder.nameView.setTextColor(Color.parseColor("#dddddd"));
				holder.stateIcon.setImageResource(R.drawable.mv_download_start_selector);
				holder.taskInfoView.setText("下载中");
				break;
			case 2: // 错误
				holder.nameView.setTextColor(Color.parseColor("#ff9900"));
				holder.stateIcon.setImageResource(R.drawable.mv_download_error_selector);
				holder.taskInfoView.setText("下载失败");
				break;
			case 5: // 等待下载
				holder.nameView.setTextColor(Color.parseColor("#dddddd"));
				holder.stateIcon.setImageResource(R.drawable.mv_download_wait_selector);
				holder.taskInfoView.setText("等待中");
				break;
			case 3: // 暂停
				holder.nameView.setTextColor(Color.parseColor("#dddddd"));
				holder.stateIcon.setImageResource(R.drawable.mv_download_pause_selector);
				holder.taskInfoView.setText("下载暂停");
				break;
		}
	}

	/**
	 * Holds the subviews found once at inflation, so recycled rows skip findViewById.
	 */
	private static class DownloadMvHolder {
		TextView nameView;
		TextView taskInfoView;
		ImageView menuButton;
		ImageView stateIcon;
		ImageView coverView;
		ProgressBar progressBar;
	}
}
