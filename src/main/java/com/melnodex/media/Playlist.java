/*
 * Ordered list of favourite items with a cursor, where -1 means no current item. next and previous
 * wrap around the list, nextRandom picks any index, and each of them resets playedMs, the progress
 * of the current item that other code writes directly.
 */
package com.melnodex.media;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.util.AppConstants;

import java.util.List;
import java.util.Random;

/**
* 
* 功能：播放列表
* 
* 详细：播放列表
*/

public class Playlist {
	private Random random = new Random();
	private int index = -1;
	private List<FavoriteItem> items;

	public int playedMs;

	public Playlist(List<FavoriteItem> items, int index) {
		super();
		this.items = items;
		this.index = index;
	}
	
	public int getRepeatMode(){
		return 2;
	}
	
	/** 当前播放歌曲ID */
	public int getCurrentId() {
		FavoriteItem item = getCurrent();
		return item == null ? -1 : item.id;
	}

	/** 当前播放歌曲艺术家 */
	public String getCurrentArtist() {
		FavoriteItem item = getCurrent();
		return item != null ? item.getArtist() : AppConstants.UNKNOWN_ARTIST;
	}

	public String getCurrentPath() {
		FavoriteItem item = getCurrent();
		return item == null ? "" : item.path;
	}

	public List<FavoriteItem> getItems() {
		return items;
	}

	public DownloadInfo2 getCurrentInfo() {
		FavoriteItem item = getCurrent();
		return item == null ? null : createInfo(item);
	}
	
	/** 当前播放歌曲对象 */
	public FavoriteItem getPlayInfo() {
		// Builds a new item filled from the current one, plus the recorded progress.
		FavoriteItem info = new FavoriteItem();
		getCurrent().fillPlayInfo(info);
		info.playedMs = playedMs;
		return info;
	}

	public boolean isIndexValid() {
		return this.items != null && index >= 0 && index < this.items.size();
	}

	public boolean isEmpty() {
		return this.items == null || this.items.size() == 0;
	}

	public int getIndex() {
		return index;
	}

	/** 播放列表当前ITEM */
	public FavoriteItem getCurrent() {
		// An index beyond the end falls back to the last item instead of throwing.
		if (index == -1 || items == null || items.size() == 0)
			return null;
		if (index < items.size())
			return items.get(index);
		else
			return items.get(items.size() - 1);
	}

	/** 下一首 */
	public FavoriteItem next() {
		// Wraps to the start: with 5 items, index 4 becomes 0, and -1 also becomes 0. Expects a
		// non-empty list.
		index = (index + 1) % this.items.size();
		playedMs = 0;
		return this.items.get(index);
	}
	
	/** 随机播放下一首 */
	public FavoriteItem nextRandom() {
		index = random.nextInt(this.items.size());
		playedMs = 0;
		return this.items.get(index);
	}

	/** 上一首 */
	public FavoriteItem previous() {
		int size = this.items.size();
		// Adding twice the size keeps the dividend non-negative: with 5 items, index 0 gives (10 -
		// 1) % 5 = 4, and -1 gives 8 % 5 = 3.
		index = (size * 2 + index - 1) % size;
		playedMs = 0;
		return this.items.get(index);
	}
	


	/** 创建下载对象 */
	private DownloadInfo2 createInfo(FavoriteItem item) {
		return item == null ? null : new DownloadInfo2(item);
	}
}
