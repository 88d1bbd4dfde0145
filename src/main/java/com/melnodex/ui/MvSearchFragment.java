/*
 * Search-result list fragment that adds an MV grid above the song list as a list header.
 * setupViews builds and attaches the header. createRequest runs the search API with the request's
 * name and type name. onLoadFinished lets the parent fill the song rows, then parses the MV list
 * and shows at most three MVs until the expand control loads them all. Because the header takes
 * list row 0, row clicks are shifted down by one before the parent handles them.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnodex.data.ApiClient;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.util.http.ApiCall;
import com.soldaren.dj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MvSearchFragment extends SongListFragment {

	MvListAdapter mvAdapter;
	private GridView gridView;
	/**
	 * Holds the full parsed MV list; the adapter gets only a prefix of it until the expand control
	 * is clicked.
	 */
	List<FavoriteItem> mvList;
	private TextView titleView;
	TextView expandView;

	public static MvSearchFragment newInstance(ListRequest request) {
		MvSearchFragment fragment = new MvSearchFragment();
		fragment.title = "搜索";
		
		Bundle args = new Bundle();
		args.putSerializable("request", request);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressLint("InflateParams")
	protected void setupViews(View v) {
		super.setupViews(v);
		
		mvAdapter = new MvListAdapter(this.getActivity());			
		View headerView = this.getLayoutInflater(null).inflate(R.layout.sub_fragment_mv_header, null);
		titleView = (TextView)headerView.findViewById(R.id.tv_search_mv_title);
		expandView = (TextView)headerView.findViewById(R.id.tv_search_mv_expand);
		expandView.setOnClickListener(new MvExpandClickListener(this));
		gridView = (GridView)headerView.findViewById(R.id.gv_search_videos);			

		gridView.setAdapter(mvAdapter);

		// Any failure to add the header is ignored, so setup goes on and the grid's item listener
		// is still attached below.
		try{
			this.getListView().addHeaderView(headerView);
		} catch (Exception e) {
			
		}
		gridView.setOnItemClickListener(new MvItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected ApiCall createRequest() {
		return ApiClient.getSearchApi(request.name, request.type.name());
	}

	@Override
	protected void onLoadFinished(int loadId, JSONObject json) {
		super.onLoadFinished(loadId, json);

		if (json.has("MvList")) {
			try {
				mvList = FavoriteItem.parseList(json.getString("MvList"), 9);
				// The preview copies the first min(3, size) MVs: five parsed shows 3, two parsed
				// shows 2, and none parsed hides the grid, expand link and title.
				int num = Math.min(3, mvList.size());
				List<FavoriteItem> list = new ArrayList<FavoriteItem>();
				for (int i = 0; i < num; i++) {
					list.add(mvList.get(i));
				}
				mvAdapter.setData(list);
				
				// The size check is what decides here; an empty preview hides the whole MV
				// section, including the title.
				if (list != null && list.size() >0) {
					gridView.setVisibility(View.VISIBLE);
					expandView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.GONE);
					expandView.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header view occupies list row 0, so position 1 becomes 0 and maps to the first song.
		super.onItemClick(parent, view, position - 1, id);
		
		// After the click is handled, the soft keyboard is hidden using the list's window token.
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(parent.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
