/*
 * Builds a database file laid out as schema version 2 or 3 would have left it, then opens it
 * through DatabaseHelper at version 4 and checks the upgrade. Each loop pass deletes the file
 * first, so the two versions never share a file. The passes differ only in whether TPlaylist
 * already has FilePath. The assertions show that the seeded rows survive, and that FilePath,
 * UserId, UserIcon and Cover accept writes afterwards.
 */
package com.melnodex.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.dj.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/** Writes a database of the given old version, with one row in each list table. */
	private static void createOld(File file, int version) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE TDownloadDetail (Id INTEGER PRIMARY KEY, Name VARCHAR(100), Artist VARCHAR(50),"
				+ " User VARCHAR(50), Format VARCHAR(10), Duration INTEGER, Size INTEGER, Path VARCHAR(20),"
				+ " DLStatus INTEGER, DLLength INTEGER, DLSize INTEGER, DLPath VARCHAR(256),"
				+ " CachePath VARCHAR(256), DLType INTEGER, Bitrate INTEGER)");
		db.execSQL("CREATE TABLE TPlaylist (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " Id INTEGER NOT NULL, PlId INTEGER NOT NULL, Name VARCHAR(100), Artist VARCHAR(50),"
				+ " User VARCHAR(50), Format VARCHAR(10), Duration INTEGER, Size INTEGER, Path VARCHAR(20),"
				+ (version == 3 ? " FilePath VARCHAR(256)," : "")
				+ " Pos INTEGER, POrder INTEGER, Bitrate INTEGER, AccessTime INTEGER)");
		db.execSQL("CREATE TABLE TLocalSearch (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Keywords TEXT)");
		db.execSQL("INSERT INTO TDownloadDetail (Id, Name) VALUES (7, 'old download')");
		db.execSQL("INSERT INTO TPlaylist (Id, PlId, Name) VALUES (8, 1, 'old favourite')");
		// The stored user_version is what the helper's requested version 4 is compared against.
		// The connection is closed so the helper opens the file fresh.
		db.setVersion(version);
		db.close();
	}

	private static String read(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			// Returns the first column of the first row, or null when the query matches nothing.
			// The finally block closes the cursor even if getString throws.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void upgradeFromVersions2And3KeepsRowsAndAddsColumns() {
		File file = App.getInstance().getDatabasePath("melnodex_dj.db");
		file.getParentFile().mkdirs();
		for (int version = 2; version <= 3; version++) {
			// Without the delete, the second pass would open the version-4 file left by the first
			// pass, and the CREATE TABLE statements would fail on tables that already exist.
			file.delete();
			createOld(file, version);
			DatabaseHelper helper = new DatabaseHelper(4);
			SQLiteDatabase db = helper.getWritableDatabase();
			assertEquals(4, db.getVersion());
			assertEquals("old download", read(db, "SELECT Name FROM TDownloadDetail WHERE Id=7"));
			assertEquals("old favourite", read(db, "SELECT Name FROM TPlaylist WHERE Id=8"));

			// The added columns take values.
			ContentValues v = new ContentValues();
			v.put("FilePath", "/sdcard/a.mp3");
			v.put("UserId", 3);
			v.put("UserIcon", "icon");
			v.put("Cover", "cover");
			// SQLite rejects an update naming an unknown column, so a count of 1 shows that every
			// column in v exists on the upgraded table.
			assertEquals(1, db.update("TPlaylist", v, "Id=8", null));
			// TDownloadDetail is only checked for UserId, UserIcon and Cover, so FilePath is
			// dropped before the second update.
			v.remove("FilePath");
			assertEquals(1, db.update("TDownloadDetail", v, "Id=7", null));
			assertEquals("/sdcard/a.mp3", read(db, "SELECT FilePath FROM TPlaylist WHERE Id=8"));
			assertEquals("cover", read(db, "SELECT Cover FROM TDownloadDetail WHERE Id=7"));
			helper.close();
		}
	}
}
