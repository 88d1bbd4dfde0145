/*
 * Manages the app's SQLite database "melnodex_dj.db" through one shared helper built on the
 * application context. On first open it creates three tables: download details, playlist songs and
 * search keywords. On upgrade it adds columns that older schemas lack, checking each column first.
 * Both connection accessors log the request and return the writable database. readSong maps one
 * row of either song table to a FavoriteItem.
 */
package com.melnodex.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.dj.App;
import com.melnodex.util.log.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Auto-increment row key for the playlist and search tables; the song's own id is kept
	 * separately under ID.
	 */
	public static final String _ID = "_id";
	public static final String TABLE_LOAD_DETAIL = "TDownloadDetail";
	public static final String TABLE_SKIP_AD = "TSkipAD";

	/**
	 * Download-state columns, used only in TDownloadDetail, except DL_BITRATE, which TPlaylist
	 * also has.
	 */
	public static final String DL_SIZE = "DLSize";
	public static final String DL_LOADLENGTH = "DLLength";
	public static final String DL_STATUS = "DLStatus";
	public static final String DL_DTYPE = "DLType";
	public static final String DL_FILEPATH = "DLPath";
	public static final String DL_CACHEPATH = "CachePath";
	public static final String DL_BITRATE = "Bitrate";

	public static final String ID = "Id";
	public static final String NAME = "Name";
	public static final String ARTIST = "Artist";
	public static final String USER = "User";
	public static final String DURATION = "Duration";
	public static final String FORMAT = "Format";
	public static final String SIZE = "Size";
	public static final String PATH = "Path";
	public static final String COVER = "Cover";
	
	public static final String BOOK_START_TIME = "StartTime";
	public static final String RECENT_ACCESS_TIME = "AccessTime";
	
	/** 播放列表歌曲的文件路径 */
	public static final String FILEPATH = "FilePath";
	/** 用户编号与用户图标 */
	public static final String USERID = "UserId";
	public static final String USERICON = "UserIcon";
	
	
	/** play list */
	public static final String TABLE_PLAYLIST = "TPlaylist";
	public static final String PLID = "PlId";
	public static final String POS = "Pos";
	public static final String ORDER = "POrder";

	/** search history */
	public static final String TABLE_SEARCH = "TLocalSearch";
	public static final String SEARCH_KEYWORD = "Keywords";

	/**
	 * The version passed here is compared with the stored schema version on first open, which
	 * decides whether onCreate or onUpgrade runs.
	 */
	public DatabaseHelper(int version) {
		super(App.getInstance(), "melnodex_dj.db", null, version);
	}

	private static DatabaseHelper instance;

	/** The one shared helper, at the current version 4 (onUpgrade handles 2 and 3). */
	public static synchronized DatabaseHelper getInstance() {
		// The method is synchronized, so concurrent first calls still build only one helper.
		if (instance == null) {
			instance = new DatabaseHelper(4);
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		Logger.debug("DbHelper", "写数据库");
		return super.getWritableDatabase();
	}
	@Override
	public SQLiteDatabase getReadableDatabase() {
		Logger.debug("DbHelper", "读数据库");
		// Returns the writable connection too, so reads and writes go through the same handle.
		return super.getWritableDatabase();
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running this again on an existing database leaves its
	 * tables and data untouched.
	 */
	private void createTables(SQLiteDatabase db) {

		String sql = "";

		/** 步骤一：创建下载管理相关表 */
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_LOAD_DETAIL + " ( " 
				+ ID + " INTEGER PRIMARY KEY, " 
				+ NAME + " VARCHAR(100), " 
				+ ARTIST + " VARCHAR(50), " 
				+ USERID + " INTEGER, " 
				+ USER + " VARCHAR(50), "
				+ USERICON + " VARCHAR(256), "
				+ FORMAT + " VARCHAR(10), " 
				+ DURATION+ " INTEGER, "
				+ SIZE + " INTEGER, " 
				+ PATH + " VARCHAR(20), " 
				+ COVER + " VARCHAR(256), " 
				+ DL_STATUS + " INTEGER, "				
				+ DL_LOADLENGTH	+ " INTEGER, " 
				+ DL_SIZE + " INTEGER, " 
				+ DL_FILEPATH + " VARCHAR(256), " 
				+ DL_CACHEPATH + " VARCHAR(256), " 
				+ DL_DTYPE + " INTEGER, " 
				+ DL_BITRATE + " INTEGER " + " );";

		db.execSQL(sql);
		sql = "CREATE INDEX IF NOT EXISTS idxTDL_Id ON " + TABLE_LOAD_DETAIL + "(" + ID + ");";

		db.execSQL(sql);

		

		/** 步骤二:创建播放列表 */
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST + " ( " 
				+ _ID+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ ID + " INTEGER NOT NULL, " 
				+ PLID + " INTEGER NOT NULL, "
				+ NAME + " VARCHAR(100), " 
				+ ARTIST + " VARCHAR(50), " 
				+ USERID + " INTEGER, " 
				+ USER + " VARCHAR(50), "
				+ USERICON + " VARCHAR(256), "
				+ FORMAT + " VARCHAR(10), " 
				+ DURATION + " INTEGER, " 
				+ SIZE + " INTEGER, " 
				+ PATH + " VARCHAR(20), " 
				+ COVER + " VARCHAR(256), " 
				+ FILEPATH + " VARCHAR(256), " 
				+ POS + " INTEGER, " 
				+ ORDER + " INTEGER, " 
				+ DL_BITRATE + " INTEGER, " 
				+ RECENT_ACCESS_TIME +" INTEGER "
				+");";
		db.execSQL(sql);

		sql = "CREATE INDEX IF NOT EXISTS idxTPlaylist__id ON "
				+ DatabaseHelper.TABLE_PLAYLIST + "(" + DatabaseHelper._ID
				+ ");";
		db.execSQL(sql);

		/** 步骤三：创建搜索记录表*/
		sql = "CREATE TABLE IF NOT EXISTS " + DatabaseHelper.TABLE_SEARCH
				+ " ( " + DatabaseHelper._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ DatabaseHelper.SEARCH_KEYWORD + " TEXT  );";
		db.execSQL(sql);

	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The cases fall through. From version 2, FilePath is added to TPlaylist and then every
		// version-3 column follows. From version 3, only the six UserId, UserIcon and Cover
		// columns are added. Any other old version gets no changes.
		switch (oldVersion) {
		case 2:
			addColumn(db, DatabaseHelper.TABLE_PLAYLIST,
					DatabaseHelper.FILEPATH, "VARCHAR(256)");
		case 3:								//@ 增加表字段
			addColumn(db,DatabaseHelper.TABLE_LOAD_DETAIL, USERID, "INTEGER");
			addColumn(db,DatabaseHelper.TABLE_LOAD_DETAIL, USERICON, "VARCHAR(256)");
			addColumn(db,DatabaseHelper.TABLE_LOAD_DETAIL, COVER, "VARCHAR(256)");
			addColumn(db,DatabaseHelper.TABLE_PLAYLIST, USERID,"INTEGER");
			addColumn(db,DatabaseHelper.TABLE_PLAYLIST, USERICON, "VARCHAR(256)");
			addColumn(db,DatabaseHelper.TABLE_PLAYLIST, COVER, "VARCHAR(256)");
			break;
		default:
			break;
		}
	}
	
	/**
	 * A LIMIT 0 query returns no rows but still reports the table's column names, which is enough
	 * for getColumnIndex. A result of -1 means the column is absent. Any exception, such as a
	 * missing table, yields false. The finally block closes the cursor on every path.
	 */
	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        boolean result = false;
        try{
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor == null || cursor.getColumnIndex(column) == -1) {
                return result;
            }
            result = true;
        } catch (Exception e){
        	e.printStackTrace();
        	return result;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
	/**
	 * The check first makes repeat upgrades harmless, because SQLite rejects adding a column that
	 * already exists. Rows that already exist get NULL in the new column.
	 */
	private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        // check if table already has column
        if (!hasColumn(db, table, column)) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }
    }

	/** The song columns TPlaylist and TDownloadDetail share, read from the cursor's row. */
	public static FavoriteItem readSong(Cursor c) {
		// The cursor must already be on a row, and every column read below must be part of that
		// row.
		FavoriteItem song = new FavoriteItem();
		song.id = c.getInt(c.getColumnIndex(DatabaseHelper.ID));
		song.name = c.getString(c.getColumnIndex(DatabaseHelper.NAME));
		song.artist = c.getString(c.getColumnIndex(DatabaseHelper.ARTIST));
		song.duration = c.getInt(c.getColumnIndex(DatabaseHelper.DURATION));
		song.size = c.getLong(c.getColumnIndex(DatabaseHelper.SIZE));
		song.path = c.getString(c.getColumnIndex(DatabaseHelper.PATH));
		song.coverUrl = c.getString(c.getColumnIndex(DatabaseHelper.COVER));
		// Bitrate is stored under DL_BITRATE in both tables, so one reader serves both.
		song.bitrate = c.getInt(c.getColumnIndex(DatabaseHelper.DL_BITRATE));
		return song;
	}
}
