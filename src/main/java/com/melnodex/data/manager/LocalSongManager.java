/*
 * Builds the local song list by scanning folders for audio files on each call to getList. Files
 * are collected depth-first and sorted by path within each folder. Each file becomes a
 * FavoriteItem whose id is a negative number based on its position. The last result is kept so
 * delete can map an id back to its file. getList and delete share the instance lock, so a delete
 * never runs during a scan.
 */
package com.melnodex.data.manager;

import android.os.Environment;

import com.melnodex.data.model.FavoriteItem;
import com.melnodex.util.StoragePaths;
import com.melnodex.util.UmengHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local songs: audio files in the app's download folder and in the folders where other music
 * apps (KuGou, Kuwo, QQ Music) keep their downloads. Their ids are negative, so the player plays
 * them as local files.
 */
public class LocalSongManager {
	/** Download folders of other music apps, under the external storage root. */
	private static final String[] OTHER_APP_DIRS = { "kgmusic/download", "KuwoMusic/music", "qqmusic/song" };
	/**
	 * Compared against the lower-cased file name, so ".MP3" matches too.
	 */
	private static final String[] AUDIO_EXTS = { ".mp3", ".aac", ".m4a", ".flac", ".wav", ".wma", ".ape", ".ogg" };

	private static LocalSongManager instance;
	/**
	 * Replaced wholesale by each scan and read by delete; it is empty until the first getList.
	 */
	private List<FavoriteItem> songs = new ArrayList<FavoriteItem>();

	public static synchronized LocalSongManager getInstance() {
		if (instance == null) {
			instance = new LocalSongManager();
		}
		return instance;
	}

	/** Scans the folders again; the app's own downloads come first. */
	public synchronized List<FavoriteItem> getList() {
		List<File> files = new ArrayList<File>();
		scan(new File(StoragePaths.getDirectory(StoragePaths.DIR_DOWNLOAD)), files);
		// Counted before the other folders are added, so tracking can report the app's own files
		// apart from the rest.
		int djCount = files.size();
		File root = Environment.getExternalStorageDirectory();
		for (String dir : OTHER_APP_DIRS) {
			scan(new File(root, dir), files);
		}
		UmengHelper.trackLocalScan(djCount, files.size() - djCount);

		List<FavoriteItem> list = new ArrayList<FavoriteItem>();
		for (File file : files) {
			FavoriteItem item = new FavoriteItem();
			// Ids run -1, -2 and so on in scan order; the same file can get a different id after
			// files are added or removed.
			item.id = -(list.size() + 1);
			String name = file.getName();
			// isAudio guarantees a dot, so this strips the extension: "song.mp3" gives "song", and
			// a file named ".mp3" gives an empty name.
			item.name = name.substring(0, name.lastIndexOf('.'));
			item.size = file.length();
			item.filePath = file.getAbsolutePath();
			list.add(item);
		}
		// Only this latest list is searched by delete.
		songs = list;
		return list;
	}

	/** Deletes the file of a song from the last scan; true if it was deleted. */
	public synchronized boolean delete(int id) {
		for (FavoriteItem item : songs) {
			if (item.id == id) {
				// File.delete returns false on failure; the kept list is not changed either way,
				// so the next getList call reflects the deletion.
				return new File(item.filePath).delete();
			}
		}
		return false;
	}

	/** Adds the audio files under dir, sub-folders included, by name. */
	private static void scan(File dir, List<File> out) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable folder, which is simply skipped.
		if (files == null) {
			return;
		}
		// File sorts by path name, which keeps the ids stable while the folder contents stay the
		// same.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				// Recurses into every sub-folder, to the full depth of the tree.
				scan(file, out);
			} else if (isAudio(file.getName())) {
				out.add(file);
			}
		}
	}

	private static boolean isAudio(String name) {
		// Uses the default locale for lower-casing.
		String lower = name.toLowerCase();
		for (String ext : AUDIO_EXTS) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
}
