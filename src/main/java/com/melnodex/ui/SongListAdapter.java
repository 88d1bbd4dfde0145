/*
 * Binds song items into list rows and marks the row of the track the player is currently on.
 * getView inflates a row or reuses a recycled one, caching its child views in a holder kept as the
 * view's tag. bindView then fills the row from the item and from the player and favorite managers.
 * The playing row shows its play icon and action bar in brighter colours and is disabled as a list
 * item through playingPosition. Action buttons carry their row position as a tag for
 * clickListener, while the play icon goes to this adapter's own onClick.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.manager.FavoriteManager;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseListAdapter;
import com.melnodex.util.StringUtils;
import com.soldaren.dj.R;

public class SongListAdapter extends BaseListAdapter<FavoriteItem> implements View.OnClickListener {

	/**
	 * When false, bindView hides the option button of every row it binds.
	 */
	public boolean showOption = true;
	/**
	 * Position of the row last bound as the current track, or -1 when there is none; isEnabled
	 * reads it.
	 */
	private int playingPosition = -1;
	
	/**
	 * Child views of one row, looked up once when the row is inflated and then reused with the
	 * recycled view.
	 */
	private static class SongItemHolder {

		View itemView;
		ImageView playIcon;
		TextView indexText;
		TextView nameText;
		TextView finishedText;
		TextView infoText;
		TextView hotText;
		TextView durationText;
		ImageView optionButton;
		TextView ringAction;
		TextView shareAction;
		TextView favoriteAction;
		TextView commentAction;
		TextView downloadAction;
		View actionFrame;
	}
	
	public SongListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The list treats the playing row as not enabled; every other row defers to the base
		// adapter.
		return position==playingPosition?false:super.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteItem item = getItem(position);
		SongItemHolder songItem;

		// Listeners are attached only at inflation; recycled rows keep them and just get new
		// contents and tags in bindView.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_song, parent, false);
			songItem = new SongItemHolder();

			songItem.playIcon = (ImageView) convertView.findViewById(R.id.list_is_playing);
			songItem.indexText = (TextView) convertView.findViewById(R.id.list_song_index);
			songItem.nameText = (TextView) convertView.findViewById(R.id.list_song_name);
			songItem.finishedText = (TextView) convertView.findViewById(R.id.list_song_finished);
			songItem.infoText = (TextView) convertView.findViewById(R.id.list_song_info);
			songItem.hotText = (TextView) convertView.findViewById(R.id.list_song_hot);
			songItem.durationText = (TextView) convertView.findViewById(R.id.list_song_duration);
			songItem.optionButton = (ImageView) convertView.findViewById(R.id.list_song_option);
			
			songItem.actionFrame=convertView.findViewById(R.id.frame_action);
			songItem.ringAction=(TextView) convertView.findViewById(R.id.list_action_ring);
			songItem.shareAction=(TextView) convertView.findViewById(R.id.list_action_share);
			songItem.favoriteAction=(TextView) convertView.findViewById(R.id.list_action_favorite);
			songItem.commentAction=(TextView) convertView.findViewById(R.id.list_action_comment);
			songItem.downloadAction = (TextView) convertView.findViewById(R.id.list_action_download);
			
			// The action and option buttons all use clickListener, which can find the tapped item
			// from the position tag that bindView puts on each button.
			songItem.ringAction.setOnClickListener(clickListener);
			songItem.shareAction.setOnClickListener(clickListener);
			songItem.favoriteAction.setOnClickListener(clickListener);
			songItem.downloadAction.setOnClickListener(clickListener);
			songItem.commentAction.setOnClickListener(clickListener);			
			songItem.optionButton.setOnClickListener(clickListener);

			// The play icon is the only view wired to this adapter's onClick.
			songItem.playIcon.setOnClickListener(this);

			songItem.itemView = convertView;
			convertView.setTag(songItem);
		} else {
			songItem = (SongItemHolder) convertView.getTag();
		}

		bindView(position, songItem, item);

		return convertView;
	}
	
    /**
     * Fills one row for position from item. Each view switched in one branch of the current-track
     * check is switched back in the other, because a recycled row may arrive in either state.
     */
    private void bindView(int position, SongItemHolder songItem, FavoriteItem item) {
    	
    	// Begin for different Playing State.
        if (PlayerManager.getInstance().isCurrent(item.id)) {
        	songItem.itemView.setBackgroundColor(Color.parseColor("#30FFFFFF"));
        	songItem.playIcon.setVisibility(View.VISIBLE);
            songItem.actionFrame.setVisibility(View.VISIBLE);
            songItem.indexText.setVisibility(View.INVISIBLE);
            // Recorded so isEnabled disables this row; it reflects only the last row bound as the
            // current track.
            playingPosition = position;
            
            // The icon shows pause while playing and start while paused, which matches what a tap
            // on it will do through onClick.
            if (PlayerManager.getInstance().isPlaying()) {
                songItem.playIcon.setImageResource(R.drawable.download_pause_selector);
            } else {
                songItem.playIcon.setImageResource(R.drawable.download_start_selector);
            }
            
			// The favorite state is refreshed only here, because the action frame holding this
			// button is visible only on the playing row.
			if (FavoriteManager.getInstance().isFavorite(item.id)) {
				songItem.favoriteAction.setBackgroundResource(R.drawable.btn_fav_sel);
			} else {
				songItem.favoriteAction.setBackgroundResource(R.drawable.btn_fav);
			}
			
            // Modify Color while the item is playing.
            songItem.nameText.setTextColor(Color.parseColor("#FFFFFF"));
            songItem.infoText.setTextColor(Color.parseColor("#EEEEEE"));
            songItem.hotText.setTextColor(Color.parseColor("#EEEEEE"));
            songItem.durationText.setTextColor(Color.parseColor("#EEEEEE"));
            
        } else {
        	songItem.itemView.setBackgroundColor(Color.TRANSPARENT);
        	songItem.playIcon.setVisibility(View.GONE);
            songItem.actionFrame.setVisibility(View.GONE);
            songItem.indexText.setVisibility(View.VISIBLE);
            // Reset color while playing stopped.
            songItem.nameText.setTextColor(Color.parseColor("#EEEEEE"));
            songItem.infoText.setTextColor(Color.parseColor("#CCCCCC"));
            songItem.hotText.setTextColor(Color.parseColor("#CCCCCC"));
            songItem.durationText.setTextColor(Color.parseColor("#CCCCCC"));
            
            // Clears the mark only if this position held it. For example, with row 3 playing,
            // binding row 5 keeps 3, but rebinding row 3 after the track changes sets -1.
            if (playingPosition == position) {
            	playingPosition = -1; // Reset playing position.
            }
        }

        // Begin: Set data for different element of the item.
        songItem.indexText.setText("" + (position + 1));
            
        // A positive newFlag appends an orange-red "new" label, rendered from HTML markup;
        // otherwise the plain name is shown.
        if (item.newFlag > 0) {
        	String n = item.name + "  <font color='#FF4500'>new</font>";
        	songItem.nameText.setText(Html.fromHtml(n));
        } else {
        	songItem.nameText.setText(item.name);
		}
        
		// The ring action appears only for a duration under 240: 239 shows it and 240 hides it.
		if (item.duration < 240)
			songItem.ringAction.setVisibility(View.VISIBLE);
		else
			songItem.ringAction.setVisibility(View.GONE);
		
		// The comment action is shown only when commentId is not empty.
		if (!StringUtils.isEmpty(item.commentId))
			songItem.commentAction.setVisibility(View.VISIBLE);
		else
			songItem.commentAction.setVisibility(View.GONE);

        songItem.infoText.setText(item.getInfoText());
        songItem.hotText.setText(item.getHotText());
        songItem.durationText.setText(item.getDurationText());
        
        // With showOption false, the option button is hidden on every bind.
        if (!showOption) {
            songItem.optionButton.setVisibility(View.GONE);
        }
        // End: Set data for different element of the item.
        
        // Begin: Set position tag for click event.
        songItem.optionButton.setTag(Integer.valueOf(position));
        
        // Tags are rewritten on every bind because a recycled row's buttons may now belong to a
        // different position.
        songItem.ringAction.setTag(Integer.valueOf(position));
		songItem.shareAction.setTag(Integer.valueOf(position));
		songItem.favoriteAction.setTag(Integer.valueOf(position));
		songItem.commentAction.setTag(Integer.valueOf(position));
		songItem.downloadAction.setTag(Integer.valueOf(position));
		// End: Set position tag for click event.
        
		// State 2 marks a finished download.
		if (item.downloadState == 2) {
			songItem.finishedText.setVisibility(View.VISIBLE);
		} else {
			songItem.finishedText.setVisibility(View.GONE);
		}
    }

    @Override
	public void onClick(View v) {
		// Only the play icon is handled here; any other id falls to the empty default.
		switch (v.getId()) {
		case R.id.list_is_playing:
			ImageView playIcon = (ImageView) v;

			// The icon is chosen from the player state after the toggle, so it shows pause once
			// playback has started and start once it has paused.
			PlayerManager.getInstance().togglePlayPause();
			
			if (PlayerManager.getInstance().isPlaying()) {
				playIcon.setImageResource(R.drawable.download_pause_selector);
			} else {
				playIcon.setImageResource(R.drawable.download_start_selector);
			}
			break;
		default:
			break;
		}
	}
}
