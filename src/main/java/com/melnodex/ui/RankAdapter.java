/*
 * Binds rank entries to rows with a name, a cover image loaded by URL, and up to three numbered
 * song titles. Views are looked up once for each inflated row and kept in a RankViewHolder tag for
 * reuse.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.data.model.RankItem;
import com.melnodex.ui.base.BaseListAdapter;
import com.soldaren.dj.R;

/**
 * 排行榜适配器
 *
 */
public class RankAdapter extends BaseListAdapter<RankItem>
{

    static class RankViewHolder
    {
        TextView titleView;
        ImageView coverView;
        TextView song1View;
        TextView song2View;
        TextView song3View;
    }

    public RankAdapter(Activity activity)
    {
        super(activity);
    }

    /**
     * 获取列表项目显示
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RankViewHolder holder;
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_rank, parent, false);

            holder = new RankViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.iv_cover);
            holder.song1View = (TextView) convertView
                    .findViewById(R.id.tv_song1);
            holder.song2View = (TextView) convertView
                    .findViewById(R.id.tv_song2);
            holder.song3View = (TextView) convertView
                    .findViewById(R.id.tv_song3);
            convertView.setTag(holder);
        } else
        {
            holder = (RankViewHolder) convertView.getTag();
        }

        RankItem rank = getItem(position);
        holder.titleView.setText(rank.name);

        // The cover name is appended to the configured server URL under /dj/rank/, so a cover of
        // x.jpg is fetched from that server's /dj/rank/x.jpg.
        String coverUrl = AppConfig.getServerUrl() + "/dj/rank/" + rank.cover;
        // The image loader falls back to rank_def when the URI is empty or the load fails, and
        // caches the image both in memory and on disk; the options are rebuilt on every bind.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                coverUrl,
                holder.coverView,
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.rank_def)
                        .showImageOnFail(R.drawable.rank_def).cacheInMemory(true).cacheOnDisk(true).build());

        // 前3首歌(作为列表)
        if (rank.songs != null && rank.songs.size() >= 3)
        {
            // The three labels are written only when there are at least three songs, else cleared.
            // Their colors run from dark red for 01 to bright red for 03.
            String top = "<font color='#aa0000'><b>01</b></font>  ";
            // Each label is HTML rendered with Html.fromHtml: a bold, colored number, two spaces,
            // then the song name.
            top += rank.songs.get(0).getName();
            holder.song1View.setText(Html.fromHtml(top));

            String up = "<font color='#cc0000'><b>02</b></font>  ";
            up += rank.songs.get(1).getName();
            holder.song2View.setText(Html.fromHtml(up));

            String down = "<font color='#ff0000'><b>03</b></font>  ";
            down += rank.songs.get(2).getName();
            holder.song3View.setText(Html.fromHtml(down));
        } else
        {
            // Clearing matters because rows are recycled: a rank with only two songs would
            // otherwise show titles left over from an earlier row.
            holder.song1View.setText("");
            holder.song2View.setText("");
            holder.song3View.setText("");
        }
        return convertView;
    }
}
