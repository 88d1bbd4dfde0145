/*
 * Binds play-queue songs to rows that show a 1-based number, the song name and an options icon. In
 * the row of the song PlayerManager reports as current, the number is replaced by a play or pause
 * icon. Tapping that icon toggles playback through onClick and swaps the icon to match the new
 * state.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseListAdapter;
import com.soldaren.dj.R;

/**
 * 播放列表适配器
 *
 */
public class PlaylistItemAdapter extends BaseListAdapter<FavoriteItem>
        implements View.OnClickListener
{
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FavoriteItem music = getItem(position);
        PlaylistViewHolder holder;
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_playlist, parent, false);

            holder = new PlaylistViewHolder();
            holder.playingIcon = (ImageView) convertView
                    .findViewById(R.id.list_is_playing);
            holder.indexText = (TextView) convertView
                    .findViewById(R.id.list_song_index);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.list_song_name);
            holder.optionIcon = (ImageView) convertView
                    .findViewById(R.id.list_song_option);

            // Only the playing icon is routed to this adapter's onClick; the options icon gets the
            // shared listener again on every bind.
            holder.playingIcon.setOnClickListener(this);

            convertView.setTag(holder);
        } else
        {
            holder = (PlaylistViewHolder) convertView.getTag();
        }

        // Both branches set both visibilities, so a recycled row never keeps the icon of a song
        // that is no longer current.
        if (PlayerManager.getInstance().isCurrent(music.id))
        {
            holder.indexText.setVisibility(View.INVISIBLE);

            holder.playingIcon.setVisibility(View.VISIBLE);
            if (PlayerManager.getInstance().isPlaying())
            {
                // The icon shows pause while the song is playing and start otherwise.
                holder.playingIcon
                        .setImageResource(R.drawable.download_pause_selector);
            } else
            {
                holder.playingIcon
                        .setImageResource(R.drawable.download_start_selector);
            }
        } else
        {
            holder.playingIcon.setVisibility(View.INVISIBLE);

            holder.indexText.setVisibility(View.VISIBLE);
        }
        holder.indexText.setText("" + (position + 1));

        holder.nameText.setText(music.getName());

        holder.optionIcon.setOnClickListener(clickListener);
        // The tag carries the row position and is rebound on each call, because recycled views
        // move between positions.
        holder.optionIcon.setTag(position);

        return convertView;
    }

    private static class PlaylistViewHolder
    {
        ImageView playingIcon;
        TextView indexText;
        TextView nameText;
        ImageView optionIcon;
    }

    public PlaylistItemAdapter(Activity activity)
    {
        super(activity);
    }

    /**
     * 播放或暂停
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.list_is_playing)
        {
            ImageView imageView = (ImageView) view;
            // The state is read back after the toggle rather than assumed to have flipped, so the
            // icon follows whatever isPlaying reports.
            PlayerManager.getInstance().togglePlayPause();
            if (PlayerManager.getInstance().isPlaying())
            {
                imageView
                        .setImageResource(R.drawable.download_pause_selector);
            } else
            {
                imageView
                        .setImageResource(R.drawable.download_start_selector);
            }
        }
    }
}
