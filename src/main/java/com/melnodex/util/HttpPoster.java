/*
 * Sends form POSTs through one static AsyncHttpClient shared by every caller, so all requests go
 * through the same client. The overloads differ only in whether form parameters and a handler are
 * passed.
 */
package com.melnodex.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/** Form POSTs through one shared loopj client; handlers are called back on the main thread. */
public final class HttpPoster {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** Fire and forget. */
	public static void post(String url, RequestParams params) {
		// The empty handler drops both the answer and any failure.
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void post(String url, AsyncHttpResponseHandler handler) {
		// No form parameters are sent.
		client.post(url, handler);
	}
}
