/*
 * Static entry points for the song actions shared by the list screens and the download screen.
 * Each action calls the player, download, favourite or share singleton, shows a toast where the
 * user needs feedback, and sends a tracking event with the labels it was given. The play actions
 * also store the source label in AppConfig.CUR_SRC. clearCache empties the play cache folder.
 */
package com.melnodex.ui.action;

import android.content.Intent;
import android.media.RingtoneManager;

import com.melnodex.data.AppConfig;
import com.melnodex.data.manager.FavoriteManager;
import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.dj.App;
import com.melnodex.dj.RootActivity;
import com.melnodex.dj.YoukuPlayerActivity;
import com.melnodex.download.DownloadManager2;
import com.melnodex.download.DownloadType;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.Navigation;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.AppConstants;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.RingtoneUtils;
import com.melnodex.util.StoragePaths;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.UmengHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The song actions of the lists and their menus. source, category and subType are only the
 * tracking labels handed to UmengHelper.
 */
public class MenuActions {

	/** Plays this one song. */
	public static void play(FavoriteItem song, String source, String category, String subType) {
		// A one-song list makes the player's queue hold only this song.
		PlayerManager.getInstance().playList(Collections.singletonList(song), song.id);
		AppConfig.CUR_SRC = source;
		UmengHelper.trackPlay(song.id, source, category, subType);
	}

	/** A tap on an MV row (MvTabListFragment, the MV lists): the MV opens in the video player. */
	public static void play(FavoriteItem song, ListRequest request) {
		playMv(song, request, 0);
	}

	/**
	 * Plays songs from position on and stores listKey as the player's list id. The "Playing"
	 * source (the player window) leaves AppConfig.CUR_SRC to its caller.
	 */
	public static void playList(String listKey, List<FavoriteItem> songs, int position, String source,
			String category, String subType) {
		// A null list or an out-of-range position returns without playing or tracking; for
		// example, position 3 of a 3-song list does nothing.
		if (songs == null || position < 0 || position >= songs.size()) {
			return;
		}
		FavoriteItem song = songs.get(position);
		// The whole list becomes the queue, and the chosen song's id sets where playback starts.
		PlayerManager.getInstance().playList(songs, song.id);
		PlayerManager.getInstance().setListId(listKey);
		if (!"Playing".equals(source)) {
			AppConfig.CUR_SRC = source;
		}
		UmengHelper.trackPlay(song.id, source, category, subType);
	}

	/** Stops the music and opens the MV in the video player. */
	public static void playMv(FavoriteItem mv, ListRequest request, int position) {
		// The music is stopped first so that it does not play alongside the video.
		if (PlayerManager.getInstance().isPlaying()) {
			PlayerManager.getInstance().stop();
		}
		// RootActivity's instance serves as the context, and the video player receives the MV's
		// video id and title as extras.
		Intent intent = new Intent(RootActivity.getInstance(), YoukuPlayerActivity.class);
		intent.putExtra("video_id", mv.videoId);
		intent.putExtra("title", mv.name);
		RootActivity.getInstance().startActivity(intent);
		// For MVs the labels are request.type and then request.id, and the tracked id is the MV's
		// own id.
		UmengHelper.trackMvPlay(mv.id, request.source, "" + request.type, "" + request.id);
	}

	public static void download(FavoriteItem song, String source, String category, String subType) {
		// The checks run in order, first already downloaded and then network; a task is created
		// and tracked only when both pass.
		if (DownloadManager2.getInstance().isDownloaded(song.id)) {
			ToastUtils.showToastOnUi("已下载");
		} else if (!NetworkStateUtil.isNetworkAvailable()) {
			ToastUtils.showToastOnUi(AppConstants.TIP_CHECK_NETWORK);
		} else {
			DownloadInfo2 info = new DownloadInfo2(song);
			info.type = DownloadType.DOWNLOAD;
			DownloadManager2.getInstance().startDownload(info);
			ToastUtils.showToastOnUi(song.name + AppConstants.TIP_START_DOWNLOAD);
			UmengHelper.trackDownload(song.id, source, category, subType);
		}
	}

	/** Toggles the favourite: a second call removes what the first added. */
	public static void addFavorite(FavoriteItem song, String source, String category, String subType) {
		// Only adding is tracked; removing only shows a toast.
		if (FavoriteManager.getInstance().isFavorite(song.id)) {
			FavoriteManager.getInstance().remove(song.id);
			ToastUtils.showToastOnUi("已取消赞");
		} else {
			FavoriteManager.getInstance().add(song);
			UmengHelper.trackFav(song.id, source, category, subType);
			ToastUtils.showToastOnUi("已赞");
		}
	}

	public static void share(FavoriteItem song, String source, String category, String subType) {
		UMengSocialUtils.shareSong(song);
		UmengHelper.trackShare(song.id, source, category, subType);
	}

	/** Only a downloaded song can become the ringtone. */
	public static void setAsRing(FavoriteItem song) {
		if (DownloadManager2.getInstance().isDownloaded(song.id)) {
			RingtoneUtils.setRingtone(App.getInstance(), song, RingtoneManager.TYPE_RINGTONE);
			ToastUtils.showToastOnUi("已设为铃声");
		} else {
			ToastUtils.showToastOnUi("请先下载歌曲");
		}
	}

	public static void showComments(FavoriteItem song) {
		Navigation.showComments(song);
	}

	/** Deletes the play cache files, the folder whose size the settings page shows. */
	public static void clearCache() {
		// listFiles returns null for a missing or unreadable folder, which the check below skips.
		File[] files = new File(StoragePaths.getDirectory(StoragePaths.DIR_PLAYCACHE)).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only files directly inside the folder are deleted, and the toast below is shown
				// whatever delete returns.
				file.delete();
			}
		}
		ToastUtils.showToastOnUi("缓存已清除");
	}
}
