/*
 * Lists download tasks and lets the user pause, resume, play, delete or share them, or set one as
 * the ringtone. onCreate builds the adapter and attaches a DownloadObserver to the event bus,
 * onCreateView binds the list, and onDestroy detaches the same observer. The observer's callbacks
 * reach onTaskStateChanged, onTaskProgressChanged and reloadTasks. These either patch the rows
 * found by song id or reload the whole task list from DownloadManager2. Adapter rows are updated
 * field by field from the task objects the events carry, and taps change a row's state locally
 * before the manager reports back.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.base.event.EventBus;
import com.melnodex.base.event.EventType;
import com.melnodex.base.observer.DownloadListener;
import com.melnodex.data.AppConfig;
import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.download.DownloadManager2;
import com.melnodex.download.DownloadState;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.ui.base.BaseFragment;
import com.melnodex.util.ClickThrottle;
import com.melnodex.util.FileUtil;
import com.melnodex.util.ListUtils;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import java.util.ArrayList;
import java.util.List;

public class SongDownloadFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private DownloadTaskAdapter adapter;

    private ListView listView;

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced in between.
     */
    private DownloadListener observer = new DownloadObserver();

    public static SongDownloadFragment newInstance() {
        return new SongDownloadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before any view does, since initViews binds it and reloadTasks fills
        // it.
        adapter = new DownloadTaskAdapter(getActivity());
        EventBus.getInstance().attach(EventType.OBSERVER_DOWNLOAD, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every new view re-binds the list and reloads the tasks through initViews.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().detach(EventType.OBSERVER_DOWNLOAD, observer);
    }

    private void initViews(View view) {
        // The adapter forwards its row buttons to onClick, where the option button opens the
        // context menu.
        adapter.setClickListener(this);

        listView = (ListView) view.findViewById(R.id.listview_dl_tasks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The option button's showContextMenu reaches this list, which supplies the row position
        // in AdapterContextMenuInfo.
        registerForContextMenu(listView);
        reloadTasks();
    }

    private int getLayoutId() {
        return R.layout.fragment_download_detail;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads on becoming visible so tasks changed elsewhere show up.
     */
    @Override
    protected void onUserVisibleChanged(boolean isUserVisible) {
        if (isUserVisible) {
            reloadTasks();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("更多操作");
        // Item ids 5 (delete), 9 (ringtone) and 8 (share) must match the cases in
        // onContextItemSelected.
        menu.add(Menu.NONE, 5, 0, "删除");
        menu.add(Menu.NONE, 9, 0, "设为铃声");
        menu.add(Menu.NONE, 8, 0, "分享");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are offered to every fragment, so a hidden fragment returns
        // false and does not act on another fragment's menu.
        if (!getUserVisibleHint() || !isVisible()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The list may have shrunk since the menu opened; a stale position is ignored.
        if (adapter.getCount() <= info.position) {
            return false;
        }
        DownloadInfo2 task = adapter.getItem(info.position);
        switch (item.getItemId()) {
            case 5:
                try {
                    // If delete throws, the exception is dropped and the list is not reloaded.
                    DownloadManager2.getInstance().delete(task.song.id);
                    reloadTasks();
                } catch (Exception e) {
                }
                break;
            case 9:
                // setAsRing checks for itself that the song is downloaded, and otherwise only
                // shows a toast.
                MenuActions.setAsRing(task.toFavoriteItem());
                break;
            case 8:
                // This screen has no list request, so ListType.Download fills both the category
                // and the subtype label.
                MenuActions.share(task.toFavoriteItem(), source, "" + ListType.Download, "" + ListType.Download);
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_opt_menu:
                // The tag is the row position set by the adapter; a button that was never bound
                // has none and opens no menu.
                if (view.getTag() != null) {
                    view.showContextMenu();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The state is read from the adapter's row, which the observer keeps updated from manager
        // events.
        DownloadInfo2 item = adapter.getItem(position);
        DownloadState state = item.state;

        // Clicks on this key closer than 500 ms apart are ignored.
        if (!ClickThrottle.canClick("DownloadDetailFragment", 500L)) {
            return;
        }

        // Tapping toggles: waiting or downloading pauses, paused or failed restarts. The row state
        // is set right away so it updates before the manager reports back.
        switch (state) {
            case WAITING:
            case DOWNLODING:
                DownloadManager2.getInstance().pause(item.song.id);
                item.state = DownloadState.PAUSE;
                adapter.notifyDataSetChanged();
                break;
            case PAUSE:
            case FAILED:
                DownloadManager2.getInstance().start(item.song.id);
                item.state = DownloadState.WAITING;
                adapter.notifyDataSetChanged();
                break;
            case COMPELETED:
                // A completed task plays unless it is already the current, playing track; in that
                // case the tap does nothing.
                if (!PlayerManager.getInstance().isPlaying()
                        || !PlayerManager.getInstance().isCurrent(item.song.id)) {
                    DownloadInfo2 dlTask = DownloadManager2.getInstance().getDownloadInfo(item.song.id);
                    // The path comes from the manager's task, not from the row copy; if the file
                    // is gone, the path is shown as a toast.
                    String path = dlTask.savePath;
                    if (FileUtil.fileExists(path)) {
                        // Plays the whole downloaded playlist, starting at this song.
                        List<FavoriteItem> playlist = DownloadManager2.getInstance().getPlaylist();
                        PlayerManager.getInstance().playList(playlist, dlTask.song.id);
                        // CUR_SRC and the labels "Mine" and "Download" mark this playback as
                        // started from the download list.
                        AppConfig.CUR_SRC = source;
                        UmengHelper.trackPlay(dlTask.song.id, source, "Mine", "Download");
                    } else {
                        ToastUtils.showToastOnUi(path);
                    }
                }
                break;
        }
    }

    /**
     * A null result from the manager becomes an empty list, so the adapter gets a list here.
     */
    private void reloadTasks() {
        List<DownloadInfo2> tasks = DownloadManager2.getInstance().getTasks();
        if (tasks != null) {
            adapter.setData(tasks);
        } else {
            adapter.setData(new ArrayList<DownloadInfo2>());
        }
    }

    /**
     * Called by the observer's onTasksChanged, and does a full reload.
     */
    private void refreshTasks() {
        reloadTasks();
    }

    /**
     * Rebinds only the affected row; on completion the row copy takes the local path and progress
     * 100.
     */
    private void onTaskStateChanged(DownloadInfo2 task, DownloadState newState) {
        // Before the adapter holds a list there is no row to patch, so the event is dropped.
        if(adapter.getData() == null){
            return;
        }
        int taskId = task.song.id;
        // Rows are matched by song id, so the event's task object need not be the one held by the
        // adapter.
        int position = findTaskPosition(taskId);
        if (position != -1) {
            DownloadInfo2 info = adapter.getItem(position);
            info.state = newState;
            if (newState == DownloadState.COMPELETED) {
                // The path comes from the event's task, and progress is forced to 100 so the row
                // shows as full even if the last progress event was lower.
                info.savePath = task.savePath;
                info.progress = 100;
            }
            refreshItemView(position);
        }
    }

    /**
     * Copies path, size and progress onto the row copy, then rebinds the whole list.
     */
    private void onTaskProgressChanged(DownloadInfo2 task, int progress) {
        if (task == null) {
            return;
        }

        if(adapter.getData() == null){
            return;
        }

        int taskId = task.song.id;
        int position = findTaskPosition(taskId);
        if (position != -1) {
            DownloadInfo2 item = adapter.getItem(position);
            item.savePath = task.savePath;
            item.fileLength = task.fileLength;
            item.progress = progress;
            // Progress redraws the whole list, whereas a state change redraws only one row through
            // refreshItemView.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works only for visible rows. The child index is offset by the first visible position:
     * position 12 with 10 first visible is child 2.
     */
    private void refreshItemView(int position){
        int firstIndex = listView.getFirstVisiblePosition();
        int lastIndex = listView.getLastVisiblePosition();

        if (position >= firstIndex && position <= lastIndex) {
            try {
                View view = listView.getChildAt(position - firstIndex);
                if (view != null) {
                    // The visible child is passed as convertView so the adapter redraws that view
                    // in place; the returned view is not used.
                    adapter.getView(position, view, listView);
                }
            } catch (Exception e) {
                Logger.warn("DownloadDetailFragment", "更新进度失败");
            }
        }
    }

    /**
     * Returns -1 when no task matches; callers check for it.
     */
    private int findTaskPosition(final int taskId) {
        // The match test is in TaskIdPredicate, which is given the song id to look for.
        return ListUtils.findFirst(adapter.getData(), new TaskIdPredicate(this, taskId));
    }

    /**
     * Passes download manager events to the fragment: status and progress events patch one row,
     * and a change in the task set reloads the list.
     */
    class DownloadObserver implements DownloadListener {

        @Override
        public void onDownloadStatus(DownloadInfo2 task, DownloadState newState) {
            SongDownloadFragment.this.onTaskStateChanged(task, newState);
        }

        @Override
        public void onDownloadProgress(DownloadInfo2 task, int progress) {
            if (task != null) {
                // The progress argument is not used; the task's own progress field is passed on
                // instead.
                SongDownloadFragment.this.onTaskProgressChanged(task, task.progress);
            }
        }

        @Override
        public void onFileLength(DownloadInfo2 task, int speed) {

        }

        @Override
        public void onTasksChanged() {
            refreshTasks();
        }
    }
}
