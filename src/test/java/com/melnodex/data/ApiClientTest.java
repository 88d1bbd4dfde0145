/*
 * Runs ApiClient's request builders, the ApiCall and HttpPoster layers and Codec against a local
 * StubServer started for each test. Every request is real HTTP; the test thread waits by pumping
 * the main looper, where the client delivers its callbacks, until a result lands in a one-slot
 * array. The tests check paging, sort order, filters and parsing of the answers, the encoded act=
 * calls for register, login and credit, and that a stopped server reaches the failure path.
 */
package com.melnodex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melnodex.data.model.CategoryItem;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.data.model.ListRequest.RequestType;
import com.melnodex.data.model.RankItem;
import com.melnodex.data.model.UserInfo;
import com.melnodex.stub.StubServer;
import com.melnodex.util.HttpPoster;
import com.melnodex.util.crypto.Codec;
import com.melnodex.util.http.ApiCall;
import com.melnodex.util.json.JsonResult;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** ApiClient, ApiCall, HttpPoster and Codec against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {
	private StubServer server;

	/**
	 * A fresh server per test keeps registered users and other state from carrying over; the
	 * dj.server property sends the client's requests to it.
	 */
	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.start();
		System.setProperty("dj.server", server.getUrl());
	}

	@After
	public void tearDown() {
		// server is null after stoppedServerReachesFailure, which stops it itself; the property is
		// cleared so that later tests in the same JVM do not reuse the address.
		if (server != null) {
			server.stop();
		}
		System.clearProperty("dj.server");
	}

	@Test
	public void pagesOf30EndWithAShortPage() throws Exception {
		ListRequest hottest = new ListRequest(RequestType.SongList, ListType.Recommend, ListType.Hottest, -1, "hot");
		List<FavoriteItem> first = FavoriteItem.parseList(run(ApiClient.getRecommendSongs(hottest, 0)));
		assertEquals(30, first.size());
		// hot never increases down the page.
		for (int i = 1; i < first.size(); i++) {
			assertTrue(first.get(i - 1).hot >= first.get(i).hot);
		}
		FavoriteItem song = first.get(0);
		// The stub builds each song's path from its id.
		assertEquals("/dj/music/" + song.id + ".aac", song.path);
		assertTrue(song.size > 0 && song.duration > 0);
		// Pages are numbered from 0 and hold 30 songs; this list gives 30, 30 and then 4, and the
		// short page marks the end.
		assertEquals(30, FavoriteItem.parseList(run(ApiClient.getRecommendSongs(hottest, 1))).size());
		assertEquals(4, FavoriteItem.parseList(run(ApiClient.getRecommendSongs(hottest, 2))).size());

		// a category tab of the home page filters by its id; MV lists give MVs
		ListRequest ring = new ListRequest(RequestType.SongList, ListType.Recommend, ListType.CatRing, 10, "ring");
		// Category 10 has fewer songs than a page, so page 0 is already the short last page.
		List<FavoriteItem> rings = FavoriteItem.parseList(run(ApiClient.getRecommendSongs(ring, 0)));
		assertTrue(rings.size() > 0 && rings.size() < 30);
		ListRequest mv = new ListRequest(RequestType.MVList, ListType.Recommend, ListType.Hottest, 1, "mv");
		FavoriteItem clip = FavoriteItem.parseList(run(ApiClient.getRecommendSongs(mv, 0))).get(0);
		// MV items take their path from videoId, not from id, and carry source 2.
		assertEquals("/youku/" + clip.videoId + ".mp4", clip.path);
		assertEquals(2, clip.source);
	}

	@Test
	public void categorySortsLatestAndHottest() throws Exception {
		ListRequest latest = new ListRequest(RequestType.SongList, ListType.Category, ListType.Latest, 11, "cat");
		ListRequest hottest = new ListRequest(RequestType.SongList, ListType.Category, ListType.Hottest, 11, "cat");
		List<FavoriteItem> byTime = FavoriteItem.parseList(run(ApiClient.getCategorySongs(latest, 0)));
		List<FavoriteItem> byHot = FavoriteItem.parseList(run(ApiClient.getCategorySongs(hottest, 0)));
		assertEquals(30, byTime.size());
		assertEquals(30, byHot.size());
		// The newest song carries the new flag.
		assertEquals(1, byTime.get(0).newFlag);
		for (int i = 1; i < byHot.size(); i++) {
			assertTrue(byHot.get(i - 1).hot >= byHot.get(i).hot);
		}
		// The two orders must differ in at least one of the first two songs, which shows that the
		// sort choice reaches the stub.
		assertFalse(byTime.get(0).id == byHot.get(0).id && byTime.get(1).id == byHot.get(1).id);
		// Page 1 of the latest order holds the last 10 songs.
		assertEquals(10, FavoriteItem.parseList(run(ApiClient.getCategorySongs(latest, 1))).size());
	}

	@Test
	public void commentsOfAUserOrASong() throws Exception {
		ListRequest kiki = new ListRequest(RequestType.CommentList, ListType.User, ListType.CommentList, 2, "Kiki");
		// The user's comments come back in the List array: two of them, with the second signed
		// Kiki.
		org.json.JSONArray list = run(ApiClient.getComments(kiki, 0)).getJSONArray("List");
		assertEquals(2, list.length());
		assertEquals("海浪的声音好治愈", list.getJSONObject(0).getString("Content"));
		assertEquals("Kiki", list.getJSONObject(1).getString("Name"));
		// A song without comments still answers with an empty List, not a missing one.
		ListRequest none = new ListRequest(RequestType.CommentList, ListType.CommentList, ListType.CommentList, 6, "s");
		assertEquals(0, run(ApiClient.getComments(none, 0)).getJSONArray("List").length());
	}

	@Test
	public void groupedListsParse() throws Exception {
		// Four ranks, each with a 3-song preview in the list answer, while a single rank's page
		// holds 30.
		List<RankItem> ranks = RankItem.parse(run(ApiClient.getRankList()));
		assertEquals(4, ranks.size());
		assertEquals(3, ranks.get(0).songs.size());
		assertEquals(30, RankItem.parse(run(ApiClient.getRankSongs(ranks.get(0).id, 0))).get(0).songs.size());
		assertEquals(6, RankItem.parse(run(ApiClient.getSongListSongs(1, 0))).get(0).songs.size());
		// An unknown rank id gives an empty list rather than null, so the answer still carries a
		// List array.
		assertEquals(0, RankItem.parse(run(ApiClient.getRankSongs(99, 0))).size());

		RankItem album = RankItem.parse(run(ApiClient.getMvAlbumList())).get(0);
		// Album images come back as absolute URLs on the stub's address.
		assertTrue(album.bigImage.startsWith(server.getUrl()));
		ListRequest albumReq = new ListRequest(RequestType.MVList, ListType.MVAlbum, ListType.Hottest, album.id, album.name);
		// An album's page groups its 4 MVs under one item, while the MV category page is a flat
		// song list.
		assertEquals(4, RankItem.parse(run(ApiClient.mvAlbumList(albumReq, 0))).get(0).songs.size());
		ListRequest mvCat = new ListRequest(RequestType.MVList, ListType.MVCategory, ListType.Hottest, 233, "mv");
		assertEquals(4, FavoriteItem.parseList(run(ApiClient.mvCategoryList(mvCat, 0))).size());

		// categories: all of them, or those of one channel
		ListRequest cats = new ListRequest(RequestType.Category, ListType.Category, ListType.Category, 2, "cat");
		// The first argument, not the request's id, decides which categories come back: with the
		// same request, 2 gives 5 and 102 gives 2.
		assertEquals(5, CategoryItem.parseList(run(ApiClient.getCategoryList(cats.id, cats))).size());
		assertEquals(2, CategoryItem.parseList(run(ApiClient.getCategoryList(102, cats))).size());
		ListRequest mvCats = new ListRequest(RequestType.Category, ListType.MVCategory, ListType.MVCategory, 3, "mv");
		assertEquals(3, CategoryItem.parseList(run(ApiClient.getCategoryList(3, mvCats))).size());
		assertEquals(8, run(ApiClient.getHotwordApi()).getJSONArray("List").length());
	}

	@Test
	public void searchMatchesNameOrArtist() throws Exception {
		// The lower-case query matches the artist DJ Aku, so the match ignores case; the MV
		// matches come as a JSON string in MvList, parsed here with at most 9 items.
		JSONObject found = run(ApiClient.getSearchApi("dj aku", "Search"));
		List<FavoriteItem> songs = FavoriteItem.parseList(found);
		assertTrue(songs.size() > 0);
		for (FavoriteItem song : songs) {
			assertEquals("DJ Aku", song.artist);
		}
		assertTrue(FavoriteItem.parseList(found.getString("MvList"), 9).size() > 0);

		// A query with no match still gives both lists, empty.
		JSONObject none = run(ApiClient.getSearchApi("no such song", "Search"));
		assertEquals(0, FavoriteItem.parseList(none).size());
		assertEquals(0, FavoriteItem.parseList(none.getString("MvList"), 9).size());
	}

	@Test
	public void registerLoginAndCreditThroughCodec() throws Exception {
		// The JSON goes out Base64-encoded through Codec; reg[1] is the body, which must be
		// decoded before UserInfo can parse it.
		String[] reg = post("reg", "{\"OpenId\":\"qq-77\",\"Name\":\"Neo\",\"Platform\":\"QQ\",\"IconUrl\":\"\",\"Gender\":1}");
		UserInfo user = UserInfo.parse(Codec.decrypt(reg[1]));
		assertEquals("Neo", user.name);
		assertEquals(3, user.id);
		assertTrue(user.session.length() > 0);
		// Parsed without decoding, the body is not JSON, so UserInfo.parse gives null.
		assertNull(UserInfo.parse(reg[1]));

		String[] login = post("login", "{\"Session\":\"" + user.session + "\",\"UserId\":" + user.id + "}");
		assertEquals("Neo", UserInfo.parse(Codec.decrypt(login[1])).name);
		// A wrong session comes back with status 403; post also fills its result from the failure
		// handler, so the status is still returned.
		assertEquals("403", post("login", "{\"Session\":\"wrong\",\"UserId\":" + user.id + "}")[0]);

		final String[] credit = new String[1];
		// postAction takes the act and its JSON and reports through a loopj handler; its answer is
		// encoded as well and decodes to Code 200.
		ApiClient.postAction("credit", "{\"Msg\":\"m\",\"Score\":5,\"UserId\":" + user.id + "}", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				credit[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				credit[0] = "failed";
			}
		});
		await(credit);
		assertEquals(200, JsonResult.parse(Codec.decrypt(credit[0])).code);
		// a plain (not encoded) answer does not decode
		assertEquals(-1, JsonResult.parse(Codec.decrypt("{\"Code\":200}")).code);
	}

	@Test
	public void stoppedServerReachesFailure() throws Exception {
		// The server stops before the request is sent, so every retry of the refused connection
		// fails; await allows 20 s for them.
		server.stop();
		final Object[] box = new Object[1];
		ApiClient.getHotwordApi().execute(new ApiCall.Callback() {
			@Override
			public void onSuccess(JSONObject json) {
				box[0] = json;
			}

			@Override
			public void onFailure(Throwable t) {
				// A null throwable is replaced by a new one so that await sees a value.
				box[0] = t == null ? new Throwable() : t;
			}
		});
		await(box);
		assertTrue(box[0] instanceof Throwable);
		// The server is already stopped, so tearDown must skip it.
		server = null;
	}

	/** Runs the call and returns its answer. */
	private JSONObject run(ApiCall call) throws InterruptedException {
		// A one-slot array lets the callbacks, which run later on the main looper, hand the result
		// back.
		final Object[] box = new Object[1];
		call.execute(new ApiCall.Callback() {
			@Override
			public void onSuccess(JSONObject json) {
				box[0] = json;
			}

			@Override
			public void onFailure(Throwable t) {
				// A failure is kept as an AssertionError with its cause and thrown on return, so
				// the test fails with the request's error.
				box[0] = new AssertionError("request failed", t);
			}
		});
		await(box);
		if (box[0] instanceof AssertionError) {
			throw (AssertionError) box[0];
		}
		return (JSONObject) box[0];
	}

	/** Posts an act= call with encoded data; returns {status, body}. */
	private String[] post(String act, String json) throws InterruptedException {
		RequestParams params = new RequestParams();
		params.put("act", act);
		// The form holds the action name in act and the Codec-encoded JSON in data.
		params.put("data", Codec.encrypt(json));
		final String[][] box = new String[1][];
		HttpPoster.post(ApiClient.getApiUrl(), params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The status goes first as text, so a test can compare it with "403".
				box[0] = new String[] { "" + statusCode, responseString };
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				box[0] = new String[] { "" + statusCode, responseString };
			}
		});
		await(box);
		return box[0];
	}

	/** Runs the main looper until box[0] is set (at most 20 s; loopj retries a refused connection). */
	private static void await(Object[] box) throws InterruptedException {
		// Polls every 5 ms: idle runs the callbacks already queued on the main looper, and the
		// sleep gives the client's worker threads time to answer. After 20 s without a value the
		// assert fails with "no answer".
		long end = System.currentTimeMillis() + 20000;
		while (box[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertNotNull("no answer", box[0]);
	}
}
