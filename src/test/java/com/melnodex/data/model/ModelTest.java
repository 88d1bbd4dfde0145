/*
 * Tests the data model classes without a server. It covers a Bundle round trip of a list request
 * and a song, JSON parsing of songs, ranks, categories, channels and users with valid and broken
 * input, the download task's URL and copies, and which download types include others.
 */
package com.melnodex.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.data.model.ListRequest.RequestType;
import com.melnodex.download.DownloadType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * One song with every field the parser reads, reused by the tests below.
	 */
	private static final String SONG = "{\"Id\":12,\"Name\":\"Mix\",\"Artist\":\"DJ\",\"Duration\":185,\"Size\":2048,"
			+ "\"Bitrate\":64,\"Path\":\"/dj/music/12.aac\",\"Cover\":\"c.jpg\",\"LargeCover\":\"C.jpg\",\"Source\":2,"
			+ "\"Hot\":23000,\"New\":1,\"CommentId\":\"c12\",\"VideoId\":\"XMz\"}";

	@Test
	public void requestAndItemSurviveABundle() {
		ListRequest request = new ListRequest(RequestType.SongList, ListType.Category, ListType.Latest, 5, "House");
		request.source = "search";
		// The second argument caps how many items are parsed, as the three-item case further down
		// shows; here it is one.
		FavoriteItem item = FavoriteItem.parseList("[" + SONG + "]", 1).get(0);
		Bundle args = new Bundle();
		args.putSerializable("request", request);
		args.putSerializable("item", item);
		// Writing the Bundle to a Parcel and reading it back puts both objects through Java
		// serialization.
		Parcel parcel = Parcel.obtain();
		args.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle copy = parcel.readBundle(getClass().getClassLoader());
		parcel.recycle();

		ListRequest r = (ListRequest) copy.getSerializable("request");
		assertEquals(ListType.Category, r.type);
		assertEquals(ListType.Latest, r.subType);
		assertEquals("House", r.name);
		assertEquals("search", r.source);
		assertEquals(request.getKey(), r.getKey());
		// The key depends on the sort subtype: Latest and Hottest give different keys for the same
		// category.
		assertFalse(request.getKey().equals(
				new ListRequest(RequestType.SongList, ListType.Category, ListType.Hottest, 5, "House").getKey()));
		FavoriteItem i = (FavoriteItem) copy.getSerializable("item");
		assertEquals("XMz", i.videoId);
		assertEquals("/dj/music/12.aac", i.path);
	}

	@Test
	public void songListsParseGoodAndBadInput() throws Exception {
		List<FavoriteItem> list = FavoriteItem.parseList(new JSONObject("{\"Code\":200,\"List\":[" + SONG + ",{}]}"));
		assertEquals(2, list.size());
		FavoriteItem s = list.get(0);
		assertEquals(12, s.id);
		assertEquals(185, s.duration);
		assertEquals(2048, s.size);
		assertEquals(2, s.source);
		assertEquals(1, s.newFlag);
		// An empty item falls back to the unknown names.
		assertFalse(list.get(1).getName().isEmpty());
		assertFalse(list.get(1).getArtist().isEmpty());

		// Code 500 gives null, and so does a List whose item is not an object.
		assertNull(FavoriteItem.parseList(new JSONObject("{\"Code\":500}")));
		assertNull(FavoriteItem.parseList(new JSONObject("{\"List\":[1]}")));
		// The array can be read from another named key.
		assertEquals(1, FavoriteItem.parseList(new JSONObject("{\"Songs\":[{}]}"), "Songs").size());
		assertEquals(2, FavoriteItem.parseList("[{},{},{}]", 2).size());
		// Unparseable text gives an empty list, whereas the JSONObject form gives null for bad
		// input.
		assertEquals(0, FavoriteItem.parseList("not json", 9).size());
	}

	@Test
	public void otherListsAndUserParseGoodAndBadInput() throws Exception {
		List<RankItem> ranks = RankItem.parse(new JSONObject("{\"List\":[{\"Id\":3,\"Name\":\"Top\",\"Cover\":\"t.png\","
				+ "\"Info\":\"30 songs\",\"UpdateTime\":\"2015-01-02 03:04:05\",\"Songs\":[" + SONG + "]},{\"Id\":4}]}"));
		assertEquals(2, ranks.size());
		assertEquals("t.png", ranks.get(0).cover);
		// Info comes back unchanged through getInfo.
		assertEquals("30 songs", ranks.get(0).getInfo());
		assertEquals(12, ranks.get(0).songs.get(0).id);
		// A rank without Songs keeps songs null rather than an empty list, and an answer without
		// List gives null.
		assertNull(ranks.get(1).songs);
		assertNull(RankItem.parse(new JSONObject("{}")));

		List<CategoryItem> cats = CategoryItem.parseList(new JSONObject("{\"List\":[{\"Id\":1,\"Name\":\"House\"}]}"));
		assertEquals("House", cats.get(0).name);
		// A List that is not an array gives null.
		assertNull(CategoryItem.parseList(new JSONObject("{\"List\":\"x\"}")));
		List<ChannelItem> channels = ChannelItem.parseList(new JSONObject("{\"List\":[{\"Id\":2,\"Name\":\"DJ\",\"Cover\":\"d.png\"}]}"));
		assertEquals("d.png", channels.get(0).cover);
		assertNull(ChannelItem.parseList(new JSONObject("{}")));

		UserInfo user = UserInfo.parse("{\"UserId\":9,\"Session\":\"s\",\"Name\":\"Ann\",\"IconUrl\":\"i.png\","
				+ "\"OpenId\":\"o\",\"Platform\":\"QQ\",\"Gender\":1}");
		assertEquals(9, user.id);
		assertEquals("s", user.session);
		assertEquals("i.png", user.getAvatarUrl());
		// null, non-JSON text and an object without UserId all give null.
		assertNull(UserInfo.parse(null));
		assertNull(UserInfo.parse("garbage"));
		assertNull(UserInfo.parse("{\"Name\":\"no id\"}"));
	}

	@Test
	public void downloadInfoUrlCopyAndTypes() {
		// The server address comes from the dj.server property, which getUrl joins with the song's
		// path.
		System.setProperty("dj.server", "http://127.0.0.1:1");
		FavoriteItem song = FavoriteItem.parseList("[" + SONG + "]", 1).get(0);
		DownloadInfo2 info = new DownloadInfo2(song);
		info.savePath = "/sdcard/DJDD/Download/Mix.aac";
		assertEquals("http://127.0.0.1:1/dj/music/12.aac", info.getUrl());
		// The local copy takes savePath as its filePath, while the song held by the task keeps a
		// null filePath.
		FavoriteItem local = info.toFavoriteItem();
		assertEquals("/sdcard/DJDD/Download/Mix.aac", local.filePath);
		assertNull(song.filePath);
		DownloadInfo2 copy = new DownloadInfo2().copyFrom(info);
		assertEquals(info.savePath, copy.savePath);
		// copyFrom carries over the song, equal to the original, as well as savePath.
		assertEquals(song, copy.song);
		System.clearProperty("dj.server");

		// CAndD includes DOWNLOAD, DOWNLOAD includes itself, and Cache does not include DOWNLOAD.
		assertTrue(DownloadType.CAndD.includes(DownloadType.DOWNLOAD));
		assertTrue(DownloadType.DOWNLOAD.includes(DownloadType.DOWNLOAD));
		assertFalse(DownloadType.Cache.includes(DownloadType.DOWNLOAD));
	}
}
