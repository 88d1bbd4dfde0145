/*
 * Binds download tasks to rows that show a name, info text, progress bar and state icon; a
 * completed task shows its row number instead of progress. getView inflates a row once and caches
 * its views in a ViewHolder, resets the parts that vary, then lets updateStateView adjust them for
 * the task's DownloadState. The option button's tag carries the row position, so the shared
 * clickListener can read which row was pressed.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.download.DownloadState;
import com.melnodex.ui.base.BaseListAdapter;
import com.soldaren.dj.R;

public class DownloadTaskAdapter extends BaseListAdapter<DownloadInfo2>{

    public DownloadTaskAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its holder stored as the tag only when no old row is handed in; a
        // recycled row reuses its stored holder.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_item_download_task, parent, false);
            holder = new ViewHolder();
            holder.indexView = (TextView) view.findViewById(R.id.list_song_index);
            holder.nameView = (TextView) view.findViewById(R.id.list_chapter_name);
            holder.infoView = (TextView) view.findViewById(R.id.list_task_info);
            holder.optionButton = (ImageView) view.findViewById(R.id.btn_opt_menu);
            holder.optionButton.setOnClickListener(clickListener);
            holder.stateIcon = (ImageView) view.findViewById(R.id.img_state);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The tag is refreshed on every bind because a recycled button may still carry an older
        // position.
        holder.optionButton.setTag(position);

        DownloadInfo2 task = getItem(position);
        holder.nameView.setText(task.song.name);
        holder.infoView.setText(task.getInfo());
        holder.progressBar.setProgress(task.progress);
        // Progress is shown and the index hidden on every bind, because a row last used for a
        // COMPELETED task would otherwise keep the reversed visibility.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.indexView.setVisibility(View.INVISIBLE);

        // The index is one-based: position 0 shows "1".
        holder.indexView.setText((position + 1) + "");
        updateStateView(task.state, holder);
        return view;
    }

    private void updateStateView(DownloadState state, ViewHolder holder) {
        // Each named state sets the name colour, so a row recycled from a FAILED task does not
        // keep that colour; a state not listed leaves the row's colour and icon as they were.
        switch (state) {
            case WAITING:
                holder.nameView.setTextColor(Color.parseColor("#dddddd"));
                holder.stateIcon.setImageResource(R.drawable.download_wait_selector);
                break;
            case DOWNLODING:
                holder.nameView.setTextColor(Color.parseColor("#dddddd"));
                holder.stateIcon.setImageResource(R.drawable.download_start_selector);
                break;
            case PAUSE:
                holder.nameView.setTextColor(Color.parseColor("#dddddd"));
                holder.stateIcon.setImageResource(R.drawable.download_pause_selector);
                break;
            case FAILED:
                holder.nameView.setTextColor(Color.parseColor("#ff9900"));
                holder.stateIcon.setImageResource(R.drawable.download_error_selector);
                break;
            case COMPELETED:
                // A completed task clears the icon, swaps the progress bar for the index and
                // overwrites the info text set in getView.
                holder.stateIcon.setImageBitmap(null);
                holder.nameView.setTextColor(Color.parseColor("#dddddd"));
                holder.progressBar.setVisibility(View.GONE);
                holder.indexView.setVisibility(View.VISIBLE);
                holder.infoView.setText("已完成");
                break;
            default:
                break;
        }

    }

    private static class ViewHolder {

        TextView indexView;

        TextView nameView;
        TextView infoView;

        ImageView stateIcon;

        ImageView optionButton;
        ProgressBar progressBar;
    }
}
