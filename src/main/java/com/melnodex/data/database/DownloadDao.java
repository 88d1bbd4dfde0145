/*
 * Persists download tasks in one SQLite table through DatabaseHelper. updateTask writes a whole
 * task, and updateFileLength patches just the size column. delete drops a task's row, and getAll
 * rebuilds every task, including its progress. DownloadState and DownloadType are stored as
 * ordinals, so reordering their constants changes the meaning of saved rows. Every operation
 * fetches the writable database from DatabaseHelper.
 */
package com.melnodex.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.database.DatabaseHelper;
import com.melnodex.download.DownloadState;
import com.melnodex.download.DownloadType;

import java.util.ArrayList;
import java.util.List;

/** The download tasks in TDownloadDetail, one row per song id. */
public class DownloadDao {
	/**
	 * Lazy singleton; it keeps no state of its own besides this reference.
	 */
	private static DownloadDao instance;

	public static synchronized DownloadDao getInstance() {
		if (instance == null) {
			instance = new DownloadDao();
		}
		return instance;
	}

	/** Inserts the task, or replaces its row. */
	public void updateTask(DownloadInfo2 info) {
		// info.song must be set; its fields fill the song columns.
		FavoriteItem song = info.song;
		// INSERT OR REPLACE relies on the id column being unique, so a second save of song 7
		// replaces its row instead of adding one.
		db().execSQL("INSERT OR REPLACE INTO " + DatabaseHelper.TABLE_LOAD_DETAIL + " ("
				+ DatabaseHelper.ID + "," + DatabaseHelper.NAME + "," + DatabaseHelper.ARTIST + ","
				+ DatabaseHelper.DURATION + "," + DatabaseHelper.SIZE + "," + DatabaseHelper.PATH + ","
				+ DatabaseHelper.COVER + "," + DatabaseHelper.DL_BITRATE + "," + DatabaseHelper.DL_STATUS + ","
				+ DatabaseHelper.DL_LOADLENGTH + "," + DatabaseHelper.DL_SIZE + "," + DatabaseHelper.DL_FILEPATH + ","
				+ DatabaseHelper.DL_CACHEPATH + "," + DatabaseHelper.DL_DTYPE
				+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { song.id, song.name, song.artist, song.duration, song.size, song.path,
						song.coverUrl, song.bitrate, info.state.ordinal(), info.downloaded, info.fileLength,
						info.savePath, info.cachePath, info.type.ordinal() });
	}

	/**
	 * Touches only DL_SIZE; an unknown id updates no rows and raises no error.
	 */
	public void updateFileLength(int id, int length) {
		db().execSQL("UPDATE " + DatabaseHelper.TABLE_LOAD_DETAIL + " SET " + DatabaseHelper.DL_SIZE
				+ "=? WHERE " + DatabaseHelper.ID + "=?", new Object[] { length, id });
	}

	public void delete(int id) {
		// The id is bound as a string argument to the delete.
		db().delete(DatabaseHelper.TABLE_LOAD_DETAIL, DatabaseHelper.ID + "=?", new String[] { "" + id });
	}

	/** Every saved task, with its progress worked out from the lengths. */
	public List<DownloadInfo2> getAll() {
		List<DownloadInfo2> list = new ArrayList<DownloadInfo2>();
		// No ORDER BY is given, so the list follows the order SQLite returns.
		Cursor c = db().query(DatabaseHelper.TABLE_LOAD_DETAIL, null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				FavoriteItem song = DatabaseHelper.readSong(c);
				DownloadInfo2 info = new DownloadInfo2(song);
				// Maps the stored ordinal back to its enum; an ordinal outside the current
				// constants throws ArrayIndexOutOfBoundsException.
				info.state = DownloadState.values()[c.getInt(c.getColumnIndex(DatabaseHelper.DL_STATUS))];
				info.type = DownloadType.values()[c.getInt(c.getColumnIndex(DatabaseHelper.DL_DTYPE))];
				info.downloaded = c.getLong(c.getColumnIndex(DatabaseHelper.DL_LOADLENGTH));
				info.fileLength = c.getLong(c.getColumnIndex(DatabaseHelper.DL_SIZE));
				info.savePath = c.getString(c.getColumnIndex(DatabaseHelper.DL_FILEPATH));
				info.cachePath = c.getString(c.getColumnIndex(DatabaseHelper.DL_CACHEPATH));
				// A length of 0 means unknown and leaves progress at 0, which also avoids dividing
				// by zero.
				if (info.fileLength > 0) {
					// Computed in long before the cast; 3,000,000 of 4,000,000 bytes gives 75.
					info.progress = (int) (info.downloaded * 100 / info.fileLength);
				}
				list.add(info);
			}
		} finally {
			// Closed in finally, so a failed column read does not leak the cursor.
			c.close();
		}
		return list;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance().getWritableDatabase();
	}
}
