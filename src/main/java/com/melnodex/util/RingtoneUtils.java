/*
 * Turns a saved song into a system ringtone, notification or alarm sound. It picks the local file,
 * adds a media store entry whose flags follow the requested type, copies the audio into that entry
 * through the content resolver, and then makes the entry the default for that type.
 */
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 设置铃声：把已下载的歌曲写入媒体库并设为默认铃声
 */
public final class RingtoneUtils {
	private RingtoneUtils() {
	}

	public static void setRingtone(Context context, FavoriteItem item, int type) {
		DownloadInfo2 info = DownloadManager2.getInstance().getDownloadInfo(item.id);
		// A finished download's file wins when it still exists; otherwise the item's own file is
		// used. Both checks are false for a null path.
		String src = info != null && FileUtil.fileExists(info.savePath) ? info.savePath : item.filePath;
		if (!FileUtil.fileExists(src)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(src).getName());
		values.put(MediaStore.MediaColumns.TITLE, item.name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
		// Only one of these flags is true: for TYPE_NOTIFICATION, IS_NOTIFICATION is true while
		// IS_RINGTONE and IS_ALARM are false.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// the media store picks the file; the song is written through its stream
		Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = context.getContentResolver().openOutputStream(uri);
			FileUtil.copy(in, out);
		} catch (IOException e) {
			// On a failed copy the method returns before the default is changed or the event is
			// tracked.
			return;
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
		}
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		UmengHelper.trackSetRing();
	}
}
