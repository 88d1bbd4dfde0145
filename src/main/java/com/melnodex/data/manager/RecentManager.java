/*
 * Keeps the play history through a PlaylistTable fixed to list 12. Adding a song moves it to the
 * top, and each method delegates to the table.
 */
package com.melnodex.data.manager;

import com.melnodex.data.model.FavoriteItem;

import java.util.List;

/** The play history: list PlId 12 of TPlaylist, one row per song, last played first. */
public class RecentManager {
	private static RecentManager instance;
	/**
	 * Fixed list id; it is separate from the favourites in list 1.
	 */
	private final PlaylistTable table = new PlaylistTable(12);

	public static synchronized RecentManager getInstance() {
		if (instance == null) {
			instance = new RecentManager();
		}
		return instance;
	}

	/** Records a play: the song's old row goes, a new one takes the time and playedMs. */
	public void add(FavoriteItem item) {
		// Unlike FavoriteManager.add, this always rewrites the row, so replaying a song restamps
		// it and saves its current playedMs.
		table.put(item);
	}

	/** True if the song was in the history. */
	public boolean remove(int id) {
		// Removing an id that is not in the history returns false.
		return table.delete(id);
	}

	/** Last played first. */
	public List<FavoriteItem> getHistory() {
		return table.getAll();
	}

	/** True if any row was removed. */
	public boolean clearAll() {
		// Leaves the other lists in the table untouched.
		return table.clear();
	}
}
