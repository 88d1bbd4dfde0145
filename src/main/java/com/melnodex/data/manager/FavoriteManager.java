/*
 * Manages favourites through a PlaylistTable fixed to list 1. Each method delegates to the table,
 * and the only extra rule is in add.
 */
package com.melnodex.data.manager;

import com.melnodex.data.model.FavoriteItem;

import java.util.List;

/** The favourite songs: list PlId 1 of TPlaylist. */
public class FavoriteManager {
	private static FavoriteManager instance;
	/**
	 * Fixed list id; it shares its table with RecentManager's list 12.
	 */
	private final PlaylistTable table = new PlaylistTable(1);

	public static synchronized FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	public boolean isFavorite(int id) {
		return table.contains(id);
	}

	/** Adds the item; false if it already was a favourite. */
	public boolean add(FavoriteItem item) {
		// Checked first so an existing favourite keeps its original time stamp; put alone would
		// delete and restamp it.
		if (table.contains(item.id)) {
			return false;
		}
		table.put(item);
		return true;
	}

	/** True if the item was a favourite. */
	public boolean remove(int id) {
		// Returns the table's count test, so removing an unknown id returns false.
		return table.delete(id);
	}

	/** Newest first. */
	public List<FavoriteItem> getFavorites() {
		return table.getAll();
	}

	/** True if any favourite was removed. */
	public boolean clearAll() {
		return table.clear();
	}
}
