/*
 * Holds one request's URL and form parameters and posts them through HttpPoster when execute is
 * called, turning the text answer into a JSONObject. Every answer reaches exactly one of the two
 * Callback methods.
 */
package com.melnodex.util.http;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melnodex.util.HttpPoster;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** One server request, built by ApiClient and run by the list screens. */
public class ApiCall {
	private final String url;
	private final RequestParams params;

	public ApiCall(String url, RequestParams params) {
		this.url = url;
		this.params = params;
	}

	/** Posts the request; the answer comes back on the main thread. */
	public void execute(final Callback callback) {
		HttpPoster.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject json;
				// A body that is not a JSON object, such as an array or an HTML page, goes to
				// onFailure with the JSONException, so onSuccess never sees null.
				try {
					json = new JSONObject(responseString);
				} catch (JSONException e) {
					callback.onFailure(e);
					return;
				}
				callback.onSuccess(json);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callback.onFailure(throwable);
			}
		});
	}

	public interface Callback {
		void onSuccess(JSONObject json);

		void onFailure(Throwable t);
	}
}
