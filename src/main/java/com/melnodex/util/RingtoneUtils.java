package com.melnodex.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.download.DownloadManager2;

import java.io.File;

/**
 * 设置铃声：把已下载的歌曲复制到铃声目录并设为默认铃声
 */
public final class RingtoneUtils {
	private RingtoneUtils() {
	}

	public static void setRingtone(Context context, FavoriteItem item, int type) {
		DownloadInfo2 info = DownloadManager2.getInstance().getDownloadInfo(item.id);
		String src = info != null && FileUtil.fileExists(info.savePath) ? info.savePath : item.filePath;
		if (!FileUtil.fileExists(src)) {
			return;
		}
		String dst = StoragePaths.getDirectory(StoragePaths.SYSTEM_RINGTONE) + new File(src).getName();
		FileUtil.copyFile(src, dst);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, dst);
		values.put(MediaStore.MediaColumns.TITLE, item.name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(dst), values);
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		UmengHelper.trackSetRing();
	}
}
