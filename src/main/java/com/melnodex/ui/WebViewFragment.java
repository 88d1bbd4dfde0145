package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.TitleBarFragment;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.StringUtils;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebViewFragment extends TitleBarFragment implements View.OnClickListener {

	public static WebViewFragment getInstance() {
		return instance;
	}

	private String url;

	WebView webView;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no fragment is
	 * alive.
	 */
	private static WebViewFragment instance;
	/**
	 * Static so that the static handleActivityResult can reach the pending callback. Each callback
	 * is cleared after one delivery, so a result is not sent twice.
	 */
	private static ValueCallback<Uri> uploadMessage;
	private static ValueCallback<Uri[]> uploadMessageLollipop = null;

	public WebViewFragment() {
		this.title = "关于我们";
	}

	/**
	 * Sets the title and page URL; the no-argument constructor above sets only the default title.
	 */
	@SuppressLint("ValidFragment")
	public WebViewFragment(String fragmentTitle, String url) {
		this.title = fragmentTitle;
		this.url = url;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loading a blank page stops the current page's loading and scripts. This needs setupViews
		// to have run first.
		webView.loadUrl("about:blank");
		instance = null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_web_view;
	}

	@Override
	protected void setupViews(View root) {
		webView = (WebView) root.findViewById(R.id.webview_window);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);// enable js
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口，setLoadWithOverviewMode方法是设置webview加载的页面的模式，也设置为true
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new FocusOnTouchListener(this));
		webView.setOnKeyListener(new BackKeyListener(this));
		webView.setWebViewClient(new WebPageViewClient(this));
		webView.setWebChromeClient(new FileChooserChromeClient());
		Logger.verbose("devtag", "initdata::" + url);
		webView.loadUrl(url);

		RootActivity.applySkin(root);
	}

	/**
	 * 网页中选择文件时打开系统的文件选择器
	 */
	private class FileChooserChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
			// Keeping the callback lets handleActivityResult answer the page later. Returning true
			// tells the WebView the chooser is handled here, so the callback has to be answered.
			uploadMessageLollipop = callback;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			RootActivity.getInstance().startActivityForResult(Intent.createChooser(intent, "为音乐相册选择照片"), 6);
			return true;
		}

	}

	@Override
	protected void onBackPressed() {
		// Back walks the page's own history first and leaves the fragment only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			Navigation.goBack();
		}
	}

	void execUrl(String urlStr) {
		int start = urlStr.indexOf("//");
		int mid = urlStr.indexOf("/", start + 2);
		int end = urlStr.indexOf("?", mid + 1);
		if (start != -1 && mid != -1 && end != -1) {
			String cmd = "";
			try {
				cmd = urlStr.substring(mid + 1, end);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (!StringUtils.isEmpty(cmd)) {
				String param = "";
				// Everything after the first "=" anywhere in the URL is decoded as a single value,
				// so "cmd?a=1&b=2" yields "1&b=2".
				if (urlStr.indexOf("=") != -1) {
					String encoded = urlStr.substring(urlStr.indexOf("=") + 1);
					try {
						param = URLDecoder.decode(encoded, "UTF-8");
						Logger.debug("WebViewFragment", "param:"+ param);
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// For w2c_share, param is expected to be a JSON object with title, desc, imgUrl
				// and link.
				if (cmd.equals("w2c_share")) {
					shareFromJson(param);
				}
				handleParam(param);
			}
		}
	}

	private void shareFromJson(String param) {
		JSONObject jsonObject;
		try {
			// A JSON value that is not an object makes the cast throw, and the general catch below
			// swallows it. Missing keys become empty strings through optString.
			jsonObject = (JSONObject) new JSONTokener(param).nextValue();
			String title = jsonObject.optString("title");
			String desc = jsonObject.optString("desc");
			String imgurl = jsonObject.optString("imgUrl"); //图片路径
			String link = jsonObject.optString("link");
			UMengSocialUtils.shareApp(RootActivity.getInstance(), link, title, imgurl);
		}
		catch (JSONException  e) {
			e.printStackTrace();
		}
		catch(Exception ex){

		}

	}

	private void handleParam(String param) {
	}

	/**
	 * On API 21 and later, parseResult turns the result into a URI array, null when cancelled.
	 * Older versions get a single URI, but only when the result is OK and has data; otherwise they
	 * get null.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 6) { // 相册
			if (Build.VERSION.SDK_INT >= 21) {
				if (uploadMessageLollipop != null) {
					uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					uploadMessageLollipop = null;
				}
			}
			else {
				if (uploadMessage != null) {
					Uri value = null;
					if (data != null && resultCode == Activity.RESULT_OK) {
						value = data.getData();
					}
					uploadMessage.onReceiveValue(value);
					uploadMessage = null;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

}
