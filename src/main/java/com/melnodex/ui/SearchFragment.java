/*
 * Search screen showing a hot-word list under a search box. createRequest fetches hot words and
 * onLoadFinished puts them in the adapter. Hot-word taps, the header button and the keyboard
 * search action all end in search, which checks length, logs the source, hides the hot-word UI and
 * shows results through Navigation. resetSearch brings the hot-word view back. If a keyword was
 * set before setupViews, a hot search for it is posted to run 1.5 seconds later.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.event.EventBus;
import com.melnodex.data.ApiClient;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.BaseListFragment;
import com.melnodex.ui.base.JsonListParser;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.http.ApiCall;
import com.soldaren.dj.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	private TextView titleView;
	private EditText searchEdit;
	private ImageView rightButton;
	private ListView listView;

	private HotwordAdapter adapter;
	/**
	 * Created when the field is initialized because onCreate gives it to the adapter and
	 * setupHeader gives it to the right button.
	 */
	private View.OnClickListener clickListener = new SearchClickListener(this);
	private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

	/**
	 * setKeyword must run before setupViews for the delayed auto-search to be scheduled; an empty
	 * keyword schedules nothing.
	 */
	String keyword = "";
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new HotwordAdapter(this.getActivity());
		adapter.setClickListener(clickListener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search;
	}

	@Override
	protected void setupViews(View v) {
		setupHeader(v);
		setupList(v);
		RootActivity.applySkin(v);

		if (!StringUtils.isEmpty(this.keyword)) {
			// HotSearchTask reads keyword when it runs 1500 ms later, not when it is posted.
			EventBus.getInstance().postDelayed(1500, new HotSearchTask(this));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected ApiCall createRequest() {
		return ApiClient.getHotwordApi();
	}

	@Override
	protected void onLoadFinished(int loadId, JSONObject json) {
		ArrayList<String> data = JsonListParser.parseStrings(json);
		if (data != null) {
			// loaded is set only when parsing returns a list; a null result leaves the adapter and
			// flag unchanged.
			loaded = true;
			adapter.setData(data);
		}
	}

	private void setupList(View v) {
		// The list is the base class's contentView, not a view looked up in v.
		listView = (ListView) contentView;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void setupHeader(View v) {
		titleView = (TextView) v.findViewById(R.id.tv_fragment_title);
		titleView.setText("热门搜索");

		searchEdit = (EditText) v.findViewById(R.id.ev_search_query);
		searchEdit.requestFocus();
		searchEdit.setOnEditorActionListener(editorActionListener);

		rightButton = (ImageView) v.findViewById(R.id.iv_right_btn);
		rightButton.setOnClickListener(clickListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!NetworkStateUtil.isNetworkAvailable()) {
			ToastUtils.postToast("请检查网络连接");
			return;
		}
		// The network is checked first, so when offline a tap neither searches nor changes the
		// search box.
		String q = adapter.getItem(position);
		search(q, ListType.HotSearch);
		searchEdit.setText(q);
		searchEdit.setSelection(q.length());
	}

	void search(String q, ListType type) {
		// Queries longer than 20 characters are rejected: 21 characters shows the toast, 20
		// passes. Spaces count because the text is not trimmed.
		if (q.length() > 20) {
			ToastUtils.postToast("搜索词太长啦，请重新输入");
		} else {
			if (type == ListType.UserSearch) {
				UmengHelper.trackEvent("UserAction", "输入搜索");
			} else {
				UmengHelper.trackEvent("UserAction", "热词搜索");
			}

			// The results caption is set while the title is hidden; resetSearch later restores the
			// hot-word caption.
			titleView.setVisibility(View.GONE);
			titleView.setText("搜索结果如下：");
			listView.setVisibility(View.GONE);
			Navigation.showSearchResult(this, q, type);

			// getActivity can return null once the fragment is detached, so hiding the keyboard is
			// skipped then.
			final Activity activity = getActivity();
			if (activity != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	void searchFromInput(ListType type) {
		if (!NetworkStateUtil.isNetworkAvailable()) {
			ToastUtils.postToast("请检查网络连接");
			return;
		}

		String s = searchEdit.getText().toString();
		// Rejects empty and whitespace-only input. The untrimmed text is what gets searched and
		// length-checked.
		if (StringUtils.isEmpty(s) || StringUtils.isEmpty(s.trim())) {
			ToastUtils.postToast("请输入搜索词");
			return;
		} else {
			search(s, type);
		}
	}

	@Override
	public void resetSearch() {
		listView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("热门搜索");

		// Clearing the box pairs with showing the hot-word list again, so the screen returns to
		// its first state.
		searchEdit.setText("");
	}
}
