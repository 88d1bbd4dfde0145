/*
 * Wraps one list of the shared playlist table in SQLite, selected by a fixed plId. put keeps at
 * most one row per id in a list by deleting before it inserts. It also stamps the row with the
 * current time, which getAll uses to order the list newest first. Every query filters on plId, so
 * lists with different ids never see each other's rows.
 */
package com.melnodex.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one list (PlId) in TPlaylist. Id is not unique in the table, so an item is stored
 * once per list by deleting its old row before inserting.
 */
class PlaylistTable {
	/**
	 * The list every query and write is filtered on.
	 */
	private final int plId;

	PlaylistTable(int plId) {
		this.plId = plId;
	}

	boolean contains(int id) {
		Cursor c = db().rawQuery("SELECT 1 FROM " + DatabaseHelper.TABLE_PLAYLIST + " WHERE "
				+ DatabaseHelper.PLID + "=? AND " + DatabaseHelper.ID + "=?",
				new String[] { "" + plId, "" + id });
		try {
			// moveToFirst is true when at least one matching row exists.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Replaces the item's row, stamped with the current time. */
	void put(FavoriteItem item) {
		// Deleted first because the table does not keep ids unique, so inserting alone would leave
		// duplicates.
		delete(item.id);
		ContentValues v = new ContentValues();
		v.put(DatabaseHelper.ID, item.id);
		v.put(DatabaseHelper.PLID, plId);
		v.put(DatabaseHelper.NAME, item.name);
		v.put(DatabaseHelper.ARTIST, item.artist);
		v.put(DatabaseHelper.DURATION, item.duration);
		v.put(DatabaseHelper.SIZE, item.size);
		v.put(DatabaseHelper.PATH, item.path);
		v.put(DatabaseHelper.COVER, item.coverUrl);
		v.put(DatabaseHelper.FILEPATH, item.filePath);
		v.put(DatabaseHelper.DL_BITRATE, item.bitrate);
		// Saves the resume position together with the item.
		v.put(DatabaseHelper.POS, item.playedMs);
		// The stamp drives the newest-first order in getAll.
		v.put(DatabaseHelper.RECENT_ACCESS_TIME, System.currentTimeMillis());
		// Stores every column listed above, so the row replaces the old one completely.
		db().insert(DatabaseHelper.TABLE_PLAYLIST, null, v);
	}

	/** Deletes the item's rows; true if there were any. */
	boolean delete(int id) {
		// Returns true only when delete reports at least one affected row.
		return db().delete(DatabaseHelper.TABLE_PLAYLIST, DatabaseHelper.PLID + "=? AND "
				+ DatabaseHelper.ID + "=?", new String[] { "" + plId, "" + id }) > 0;
	}

	/** Deletes every row of the list; true if there were any. */
	boolean clear() {
		// Removes every row of this list and leaves other lists untouched.
		return db().delete(DatabaseHelper.TABLE_PLAYLIST, DatabaseHelper.PLID + "=?",
				new String[] { "" + plId }) > 0;
	}

	/** The list, newest first. */
	List<FavoriteItem> getAll() {
		List<FavoriteItem> list = new ArrayList<FavoriteItem>();
		// Rows stamped in the same millisecond are ordered by _ID descending, so the later insert
		// still comes first.
		Cursor c = db().query(DatabaseHelper.TABLE_PLAYLIST, null, DatabaseHelper.PLID + "=?",
				new String[] { "" + plId }, null, null, DatabaseHelper.RECENT_ACCESS_TIME + " DESC, "
						+ DatabaseHelper._ID + " DESC");
		try {
			while (c.moveToNext()) {
				FavoriteItem item = DatabaseHelper.readSong(c);
				// filePath and playedMs are read here in addition to the fields readSong fills.
				item.filePath = c.getString(c.getColumnIndex(DatabaseHelper.FILEPATH));
				// Restores the resume position that put stored.
				item.playedMs = c.getInt(c.getColumnIndex(DatabaseHelper.POS));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance().getWritableDatabase();
	}
}
