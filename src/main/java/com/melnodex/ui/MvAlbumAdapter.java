/*
 * Renders RankItem album rows in list_item_mvalbum, reusing inflated rows through a holder in the
 * view tag. Each row shows the name, a cover image, the item's info text and a relative update
 * label. The large image is used only on Wi-Fi and only when present; otherwise the small image is
 * used.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.model.RankItem;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.StringUtils;
import com.soldaren.dj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MvAlbumAdapter extends RankAdapter {

	public MvAlbumAdapter(Activity context) {
		super(context);
	}

	/**
	 * Caches the row's subviews so getView looks them up only when a row is first inflated.
	 */
	static class MvAlbumHolder {
		TextView titleView;
		TextView infoView;
		TextView firstSongView;
		ImageView coverView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MvAlbumHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_mvalbum, parent, false);
			holder = new MvAlbumHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.firstSongView = (TextView) convertView.findViewById(R.id.tv_song1);
			holder.infoView = (TextView) convertView.findViewById(R.id.list_song_info);
			convertView.setTag(holder);
		} else {
			holder = (MvAlbumHolder) convertView.getTag();
		}
		RankItem item = getItem(position);
		holder.titleView.setText(item.name);
		final String smallImg = item.smallImage;
		final String bigImg = item.bigImage;
		String url = null;
		// When bigImage is empty or the network is not Wi-Fi, url falls back to smallImage; if
		// that is empty too, the loader shows ic_mv_def through showImageForEmptyUri.
		if (!StringUtils.isEmpty(bigImg) && NetworkStateUtil.isWifi()) {
			url = bigImg;
		}
		if (null == url){
			url = smallImg;
		}
		// A fresh options object is built for each bind, caching in memory and on disk, with
		// ic_mv_def for both empty and failed loads.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, holder.coverView,
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_mv_def).showImageOnFail(R.drawable.ic_mv_def).cacheInMemory(true).cacheOnDisk(true).build());
		holder.infoView.setText(item.getInfo());
		holder.firstSongView.setText(formatUpdateTime(item.updateTime));
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private static String formatUpdateTime(String dateStr) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long time = (new Date().getTime() - date.getTime()) / 1000; //得出时间差是多少秒

		// A month is counted as 30 days (2592000 s). For example, 90000 s is below that but above
		// 86400, giving 90000 / 86400 = 1 and 1天前更新. A future date gives a negative difference and
		// falls through to 刚刚更新.
		return  time > (30 * 24 * 60 * 60)
				? (time / (30 * 24 * 60 * 60) + "月前更新")
				: time > (24 * 60 * 60)
				? (time / (24 * 60 * 60) + "天前更新")
				: time > (60 * 60)
				? (time / (60 * 60) + "小时前更新")
				: time > (60)
				? (time / 60 + "分钟前更新")
				: "刚刚更新";
	}
}
