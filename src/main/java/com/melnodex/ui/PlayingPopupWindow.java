/*
 * Shows a drop-down player panel with the play queue, a seek bar, elapsed and total time, and
 * play/pause, previous, next and play-mode controls, all backed by PlayerManager. show fills every
 * view from PlayerManager and then sets visible. After that, player events from the bus update the
 * icon, the list and the progress. All callbacks but onPlayError ignore these events once
 * DismissListener has cleared visible. Progress and buffering share a 0–200 scale, and the last
 * position and duration live in static fields that both the event handler and the seek handler
 * read.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.PlayerListener;
import com.melnodex.data.AppConfig;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.media.ErrorType;
import com.melnodex.media.PlayState;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.ui.base.DimenUtil;
import com.melnodex.util.AppConstants;
import com.melnodex.util.ClickThrottle;
import com.melnodex.util.StorageUtils;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.log.Logger;
import com.melnodex.dj.App;
import com.melnodex.dj.RootActivity;
import com.soldaren.dj.R;

import java.util.List;

/**
 * 播放器window
 */
@SuppressLint("ViewConstructor")
public class PlayingPopupWindow extends PopupWindow
        implements AdapterView.OnItemClickListener
{
    /**
     * 是否可见
     */
    private boolean visible = false;

    /*
     * 当前时间，总时间
     */
    private static long currentTime = 0;
    /**
     * These are static, so the values outlive a window instance; updateProgress is the only method
     * that writes duration and currentTime.
     */
    private static long duration = 0;

    /**
     * 单例
     */
    private static PlayingPopupWindow instance;

    private View contentLayout;
    /**
     * Package-visible so that ScrollToPlayingTask can reach it through the handler's owner.
     */
    ListView playlistView;
    private TextView playedTimeView;
    private TextView totalTimeView;
    private TextView playModeView;
    private SeekBar seekBar;

    private ImageView playPauseButton = null;

    private MiniPlaylistAdapter playlistAdapter;

    /**
     * 正在播放的歌曲
     */
    private FavoriteItem playingSong;

    /**
     * 提供单例
     */
    public static PlayingPopupWindow getInstance()
    {
        // Creates the window on the first call and returns that same instance on later calls.
        if (instance == null)
        {
            instance = new PlayingPopupWindow();
        }
        return instance;
    }

    public PlayingPopupWindow()
    {
        // The content is inflated with the application context and sized full width by 300 dp; the
        // list adapter uses RootActivity instead.
        super(LayoutInflater.from(App.getInstance()).inflate(
                R.layout.popwindow_playing, null), ViewGroup.LayoutParams.MATCH_PARENT,
                DimenUtil.dpToPx(300));

        playlistAdapter = new MiniPlaylistAdapter(RootActivity.getInstance());

        // A focusable, outside-touchable popup with a background drawable lets a tap outside the
        // window dismiss it, which in turn runs DismissListener.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOnDismissListener(new DismissListener(this));
        this.setTouchInterceptor(new TouchPassListener(this));

        // The listener fields are initialized right after the super call, before this point, so
        // initViews attaches non-null listeners.
        View contentView = getContentView();
        initViews(contentView);

        // Registered once per instance and not detached in this class, so the handler keeps
        // receiving events while hidden and relies on visible to drop them.
        EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, playerListener);

    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new ControlClickListener();

    /**
     * 初始化控件
     */
    private void initViews(View contentView)
    {
        // Clicks on the content layout reach the shared listener, which has no case for this view,
        // so those taps are consumed without any action.
        contentLayout = contentView.findViewById(R.id.pop_content_layout);
        contentLayout.setOnClickListener(clickListener);

        playlistView = (ListView) contentView.findViewById(R.id.lv_playlist);
        playlistView.setAdapter(playlistAdapter);
        playlistView.setOnItemClickListener(this);

        playedTimeView = (TextView) contentView
                .findViewById(R.id.player_played_time);
        totalTimeView = (TextView) contentView
                .findViewById(R.id.player_total_time);

        seekBar = (SeekBar) contentView.findViewById(R.id.player_seekbar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        playPauseButton = (ImageView) contentView
                .findViewById(R.id.play_pause_btn);
        playPauseButton.setOnClickListener(clickListener);

        ImageView nextButton = (ImageView) contentView
                .findViewById(R.id.play_next_btn);
        nextButton.setOnClickListener(clickListener);
        ImageView prevButton = (ImageView) contentView
                .findViewById(R.id.play_pre_btn);
        prevButton.setOnClickListener(clickListener);

        playModeView = (TextView) contentView
                .findViewById(R.id.player_play_mode);
        playModeView.setOnClickListener(clickListener);
    }

    /**
     * 显示播放列表
     */
    public void show(View anchor)
    {
        // Order matters: refreshPlayerState fills the views first, then updatePlaylist sets
        // visible, and only after that do bus events start updating the window.
        showAsDropDown(anchor, 17, 0);
        refreshPlayerState();

        updatePlaylist();
    }

    /**
     * 显示播放列表
     */
    private void updatePlaylist()
    {
        List<FavoriteItem> playlist = PlayerManager.getInstance().getPlaylist();
        if (playlist != null)
        {
            playlistAdapter.setData(playlist);
            // Selecting two rows before the playing index keeps two earlier songs in view: index 5
            // selects row 3, while 0 and 1 select themselves.
            int index = PlayerManager.getInstance().getPlayingIndex();
            if (index >= 2)
            {
                index -= 2;
            }
            playlistView.setSelection(index);
        }
        // Set even when the playlist is null, so events still update a window with an empty list.
        visible = true;
    }

    /**
     * 隐藏popupWindow事件
     */
    final void onHidden()
    {
        // Called by DismissListener; from then on play-state, position and buffering events leave
        // the views alone.
        visible = false;
    }

    /**
     * 是否正在拖动进度条
     */
    private boolean seeking = false;

    /**
     * 刷新等待状态，事件出现后为false，seek后为true
     */
    private boolean refreshPaused = false;

    /**
     * 初始化进度显示
     */
    protected final void refreshPlayerState()
    {
        // 设置进度条的不同情况
        updateProgress(PlayerManager.getInstance().getPosition(),
                PlayerManager.getInstance().getDuration());
        // This sets the bar again from the static fields, so it is updated even when
        // updateProgress returned early, for example while refreshPaused is set after a seek: 30
        // of 120 gives 30 * 200 / 120 = 50.
        if (duration > 0 && currentTime >= 0)
        {
            int progress = (int) (currentTime * 200 / duration);
            setProgress(progress);
        }

        // The value is treated as a fraction of the track: 0.5 gives a secondary progress of 100
        // out of 200.
        float buffering = PlayerManager.getInstance().getBufferedPercent();
        setSecondaryProgress((int) (200 * buffering));
        Logger.debug("PlayingWnd", "init buffering progress: " + buffering);

        playedTimeView.setText(StorageUtils.formatDuration(currentTime));
        totalTimeView.setText(StorageUtils.formatDuration(duration));

        // Only this method assigns playingSong.
        playingSong = PlayerManager.getInstance().getPlayingSong();
        if (playingSong != null)
        {
            totalTimeView.setText(StorageUtils.formatDuration(duration));
        }

        // The pause icon while playing, else the play icon (state events are dropped while hidden).
        if (PlayerManager.getInstance().isPlaying())
        {
            playPauseButton.setImageResource(R.drawable.player_pause_selector);
        } else
        {
            playPauseButton.setImageResource(R.drawable.player_start_selector);
        }
        updatePlayModeText();
    }

    /**
     * 重置进度显示
     */
    protected final void resetProgress()
    {
        // updateProgress calls this when the duration is zero, so a track of unknown length shows
        // an empty bar and zero times.
        setProgress(0);
        setSecondaryProgress(0);
        playedTimeView.setText("00:00");
        totalTimeView.setText("00:00");
    }

    /**
     * 监听播放器事件，并根据状态更新界面
     */
    private PlayerListener playerListener = new PlayerEventHandler();

    /**
     * 点击事件
     *
     */
    private class ControlClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            switch (id)
            {
                // 播放及暂停按钮
                case R.id.play_pause_btn:
                    // Play, previous, next and the seek bar all throttle under the same key
                    // string; the play-mode label is not throttled.
                    if (ClickThrottle.canClick("PlayingWnd"))
                    {
                        if (PlayerManager.getInstance().getPlayingSong() == null)
                        {
                            ToastUtils
                                    .showToastOnUi(AppConstants.TIP_PLAYING_NONE);
                        } else
                        {
                            PlayerManager.getInstance().togglePlayPause();
                        }
                    }
                    break;
                case R.id.player_play_mode:
                    // The label is refreshed right after the switch because the player callbacks
                    // handled here include none for mode changes.
                    PlayerManager.getInstance().switchPlayMode();
                    updatePlayModeText();
                    break;
                case R.id.play_pre_btn: // 上一首
                    if (ClickThrottle.canClick("PlayingWnd"))
                    {
                        if (PlayerManager.getInstance().hasPlaylist() == false)
                        {
                            ToastUtils
                                    .showToastOnUi(AppConstants.TIP_PLAYING_NONE);
                        } else
                        {
                            // A false return from playPrevious is shown as a first-song tip;
                            // playNext below does the same with an end-of-list tip.
                            if (!PlayerManager.getInstance().playPrevious())
                            {
                                ToastUtils
                                        .showToastOnUi(AppConstants.TIP_PLAYING_FIRST);
                            }
                        }
                    }
                    break;
                case R.id.play_next_btn: // 下一首
                    if (ClickThrottle.canClick("PlayingWnd"))
                    {
                        if (PlayerManager.getInstance().hasPlaylist() == false)
                        {
                            ToastUtils
                                    .showToastOnUi(AppConstants.TIP_PLAYING_NONE);
                        } else
                        {
                            if (!PlayerManager.getInstance().playNext())
                            {
                                ToastUtils
                                        .showToastOnUi(AppConstants.TIP_PLAYING_END);
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 播放器事件处理
     *
     */
    class PlayerEventHandler implements PlayerListener
    {
        private PlayerEventHandler()
        {
        }

        /**
         * 所属的播放器window
         */
        PlayingPopupWindow getOwner()
        {
            return PlayingPopupWindow.this;
        }

        @SuppressLint("NewApi")
        @Override
        public void onPlayStateChanged(PlayState oldState, PlayState newState)
        {
            // Events that arrive while the window is hidden are dropped; refreshPlayerState
            // catches up on the next show.
            if (!visible)
            {
                return;
            }

            switch (newState)
            {
                // SEEKING falls through, so a seek logs both lines and changes nothing else.
                case SEEKING:
                    Logger.info("PlayingWnd", "Play Event: SEEKING");
                    // fall through
                case BUFFERING:
                    Logger.info("PlayingWnd", "Play Event: BUFFERING");
                    break;
                // PLAYING shows the pause icon, redraws the list so the current row's icon
                // updates, and posts a ScrollToPlayingTask to the bus instead of scrolling
                // directly.
                case PLAYING:
                    Logger.info("PlayingWnd", "Play Event: PLAYING");
                    Logger.warn("PlayingWnd", "停止刷新");
                    // Clearing refreshPaused lets refreshPlayerState update the progress again
                    // after a seek.
                    refreshPaused = false;
                    // 更换为暂停图标
                    playPauseButton
                            .setImageResource(R.drawable.player_pause_selector);

                    // 刷新播放列表
                    playlistAdapter.refresh();

                    // 更新播放列表选中项
                    EventBus.getInstance().post(new ScrollToPlayingTask(this));

                    break;
                case PAUSED:
                    Logger.info("PlayingWnd", "Play Event: PAUSED");

                    // 更换为播放图标
                    playPauseButton
                            .setImageResource(R.drawable.player_start_selector);
                    break;
                case STOPPED:
                    Logger.info("PlayingWnd", "Play Event: STOPPED");

                    // 更换为播放图标
                    playPauseButton
                            .setImageResource(R.drawable.player_start_selector);
                    break;
                case PREPAREING:
                    // PREPAREING reloads every control from PlayerManager for the new track and
                    // then shows the pause icon.
                    refreshPlayerState();
                    Logger.info("PlayingWnd", "Play Event: PREPAREING");

                    // 更换为暂停图标
                    playPauseButton
                            .setImageResource(R.drawable.player_pause_selector);
                    break;
                case COMPLETED:
                    Logger.info("PlayingWnd", "Play Event: COMPLETED");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPositionUpdated(long duration, long time)
        {
            if (visible)
            {
                // Any position event ends the pause that follows a seek, before the update runs.
                refreshPaused = false;
                // The listener passes (duration, time) but updateProgress takes (time, duration),
                // so the call swaps them; the parameter named duration also hides the static
                // field.
                updateProgress(time, duration);
            }
        }

        @Override
        public void onBufferingUpdated(long total, long buffered)
        {
            // 更新百分比进度
            if (total != 0)
            {
                // This is logged even while the window is hidden, and the zero check keeps the
                // percentage from dividing by zero: 524288 of 2097152 logs 512Kb / 2048Kb, 25%.
                Logger.info(
                        "PlayingWnd",
                        "buffering event " + buffered / 1024 + "Kb / " + total
                                / 1024 + "Kb, " + buffered * 100 / total + "%");
            }
            if (visible && total != 0)
            {
                // Scaled to 200: 512 of 2048 gives 50.
                int secondaryProgress = (int) (200 * buffered / total);
                setSecondaryProgress(secondaryProgress);
            }
        }

        @Override
        public void onPlayError(ErrorType errno, String msg)
        {
            // Unlike the other callbacks, this runs whether or not the window is visible.
            playPauseButton.setImageResource(R.drawable.player_start_selector);
        }
    }

    /**
     * 更新播放进度及时间显示
     */
    private final void updateProgress(long time, long totaltime)
    {
        // The total-time label changes whenever the duration changes, before the early returns, so
        // it stays current even while progress is paused.
        if (duration != totaltime)
        {
            duration = totaltime;
            totalTimeView.setText(StorageUtils.formatDuration(duration));
        }

        // A negative duration, or a pending seek, leaves the bar and the elapsed time untouched.
        if (duration < 0 || refreshPaused)
        {
            return;
        }

        if (duration == 0)
        {
            resetProgress();
            return;
        }

        // 开始刷新进度
        if (!seeking)
        {
            // 更新播放进度及当前时间
            currentTime = time > totaltime ? 0 : time;
            // currentTime has just been clamped, so a time past the total becomes 0 (130 of 120
            // shows 0). During a drag this whole block is skipped, leaving the bar and label to
            // the seek handler.
            if (duration > 0 && currentTime >= 0)
            {
                playedTimeView
                        .setText(StorageUtils.formatDuration(currentTime));
                setProgress((int) (currentTime * 200 / duration));
            } else
            {
                setProgress(0);
            }
        }
    }

    /**
     * 设置播放进度
     */
    private void setProgress(int progress)
    {
        seekBar.setProgress(progress);
    }

    /**
     * 设置缓冲进度
     */
    private void setSecondaryProgress(int buffered)
    {
        seekBar.setSecondaryProgress(buffered);
    }

    /**
     * 监听进度条拖动事件
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekHandler();

    /**
     * 进度条拖动事件
     *
     */
    private class SeekHandler implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress,
                                            boolean fromUser)
        {
            // Changes made from code, such as updateProgress, are ignored through fromUser, and so
            // is any change while the duration is unknown.
            if (duration <= 0 || !fromUser)
            {
                return;
            }

            if (seeking)
            {
                // 更新拖动时间进度
                long displayTime = progress * duration / 200;
                // During a drag the label shows the time under the thumb: progress 50 with a
                // duration of 120 gives 30.
                playedTimeView.setText(StorageUtils
                        .formatDuration(displayTime));
            } else
            {
                // 更新当前时间
                if (currentTime > 0)
                {
                    // Without a drag in progress, a user change keeps showing the last played time
                    // rather than the time at the new position.
                    playedTimeView.setText((StorageUtils
                            .formatDuration(currentTime)));
                }
            }

        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar)
        {
            seeking = true;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar)
        {
            // A throttled release skips the seek, so the thumb stays where it was released until
            // the next position update moves it.
            if (ClickThrottle.canClick("PlayingWnd", 1000))
            {
                int newProgress = seekBar.getProgress();
                // Converts back from the 0–200 scale and truncates to int: progress 100 with a
                // duration of 240000 seeks to 120000.
                int position = (int) (newProgress * duration / 200);
                seekTo(position);
            }
            // seeking is cleared whether or not the seek ran, so position updates move the bar
            // again.
            seeking = false;
        }

        private void seekTo(int position)
        {
            if (PlayerManager.getInstance() != null && PlayerManager.getInstance().seekTo(position)) {
                // Progress refreshes pause only after a seek that PlayerManager accepts.
                refreshPaused = true;
                Logger.warn("PlayingWnd", "停止刷新");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        // position indexes the adapter's data; the whole list and that position are handed to
        // MenuActions.playList under the "Playing" source.
        FavoriteItem item = playlistAdapter.getItem(position);
        if (item != null)
        {
            // Only a "Mine" source is switched to "Playing"; any other CUR_SRC value is left as it
            // is.
            if ("Mine".equals(AppConfig.CUR_SRC))
            {
                AppConfig.CUR_SRC = "Playing";
            }
            MenuActions.playList("Playing", playlistAdapter.getData(),
                    position, "Playing", "Playing",
                    "Playing");

            // 刷新播放列表
            playlistAdapter.refresh();
        }
    }

    /**
     * 更新播放模式
     */
    private void updatePlayModeText()
    {
        int mode = PlayerManager.getInstance().getPlayMode();

        // getPlayMode returns an int that is compared with the enum ordinals; a value that matches
        // none leaves the label as it was.
        if (mode == PlayerManager.PlayMode.Queue.ordinal())
        {
            playModeView.setText("顺序");
        } else if (mode == PlayerManager.PlayMode.Single.ordinal())
        {
            playModeView.setText("单曲");
        } else if (mode == PlayerManager.PlayMode.Random.ordinal())
        {
            playModeView.setText("随机");
        }
    }
}
