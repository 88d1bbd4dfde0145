/*
 * Manages MV downloads through the Youku DownloadManager. reloadData rebuilds the adapter from the
 * manager's finished and unfinished maps, and it also sets the downloadManager field that the
 * click handlers use. It runs when the views are set up, when the page becomes visible and after
 * each pause, start or delete. Row taps choose an action from the task's numeric state, and
 * finished tasks open in YoukuPlayerActivity through the static playVideo.
 */
package com.melnodex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.dj.RootActivity;
import com.melnodex.dj.YoukuPlayerActivity;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.base.BaseFragment;
import com.melnodex.util.UmengHelper;
import com.soldaren.dj.R;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists downloaded tasks followed by unfinished ones. Tapping a row pauses, resumes or plays it,
 * and the row's menu button deletes it.
 */
public class MvDownloadFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * No request or arguments are needed; the fragment builds its list from the download manager
	 * alone.
	 */
	public static MvDownloadFragment newInstance() {
		return new MvDownloadFragment();
	}

	/**
	 * Created in onCreate, before setupViews wires it to the list.
	 */
	private DownloadMvAdapter adapter;
	private ListView listView;
	/**
	 * Assigned in reloadData, which setupViews calls. The click handlers depend on that having run
	 * first.
	 */
	private DownloadManager downloadManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new DownloadMvAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout comes from getLayoutId, so a subclass can substitute its own. It must still
		// contain listview_dl_tasks.
		View v = inflater.inflate(getLayoutId(), container, false);
		setupViews(v);
		return v;
	}

	protected void setupViews(View v) {
		// Row views report clicks, such as btn_opt_menu, to this fragment.
		adapter.setClickListener(this);
		listView = (ListView) v.findViewById(R.id.listview_dl_tasks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		reloadData(); // 加载相应列表的数据
	}

	protected int getLayoutId() {
		return R.layout.fragment_mv_download;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onUserVisibleChanged(boolean isVisibleToUser) {
		// Reloads on each return to visibility, so progress and state changes made while hidden
		// show up.
		if(isVisibleToUser) {
			reloadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_opt_menu:
				// The tag is the adapter position. Any failure here is swallowed, and the list is
				// then not reloaded.
				if (v.getTag() != null) {
					try {
						// The tag is read through toString, so both Integer and String tags work.
						// A non-numeric tag or a bad position ends in the catch.
						int i = Integer.parseInt(v.getTag().toString());
						DownloadInfo downloadInfo = adapter.getItem(i);
						// Finished tasks are deleted by their info object; all other states are
						// deleted by taskId.
						if (downloadInfo.state == 1) {
							downloadManager.deleteDownloaded(downloadInfo);
						} else {
							downloadManager.deleteDownloading(downloadInfo.taskId);
						}
						// Rebuilds the list so the deleted task disappears and the positions are
						// renumbered.
						reloadData();
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
		}
	}



	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Rejects positions past the adapter's end, such as header or footer rows.
		if (i < adapter.getCount()) {
			final DownloadInfo mvInfo = adapter.getItem(i);
			switch (mvInfo.state) {
				// States 0 and 5 pause, 2 and 3 restart, and 1 plays. Any other state does
				// nothing.
				case 0:
				case 5:
					// After pausing or starting, the list is reloaded so the row shows the new
					// state.
					downloadManager.pauseDownload(mvInfo.taskId);
					reloadData();
					break;
				case 2:
				case 3:
					downloadManager.startDownload(mvInfo.taskId);
					reloadData();
					break;
				case 1:
					// Only finished tasks are played, by their videoid.
					playVideo(mvInfo.videoid);
					break;
			}
		}
	}


	private void reloadData() {
		// Finished entries come first, then unfinished ones, each group in its map's iteration
		// order. Positions used by the click handlers refer to this order.
		ArrayList<DownloadInfo> items = new ArrayList<>();
		// Assigned on every reload, so the click handlers use the reference this method set.
		downloadManager = DownloadManager.getInstance();
		for (Map.Entry<String, DownloadInfo> entry : downloadManager.getDownloadedData().entrySet()) {
			items.add(entry.getValue());
		}
		for (Map.Entry<String, DownloadInfo> entry : downloadManager.getDownloadingData().entrySet()) {
			items.add(entry.getValue());
		}
		// Replaces the whole list each time; nothing is merged with earlier data.
		adapter.setData(items);
	}

	/**
	 * Stops music playback before opening the video player, and marks the video as local.
	 */
	public static void playVideo(String videoid) {
		// 停止播放当前音乐
		if (PlayerManager.getInstance().isPlaying()) {
			PlayerManager.getInstance().stop();
		}
		// 跳转到视频播放页面
		Intent intent = new Intent(RootActivity.getInstance(), YoukuPlayerActivity.class);
		// isFromLocal tells the player the video comes from the download store, and video_id
		// identifies it.
		intent.putExtra("isFromLocal", true);
		intent.putExtra("video_id", videoid);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		RootActivity.getInstance().startActivity(intent);
		// Tracks with a fixed id of 0 and the same label for every field, whatever the video.
		UmengHelper.trackMvPlay(0, "下载管理", "下载管理", "下载管理");
	}
}
