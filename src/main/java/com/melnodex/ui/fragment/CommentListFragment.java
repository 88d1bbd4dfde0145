/*
 * Pages of comments fetched with ApiClient.getComments, 30 per page, shown one row each. The
 * request arrives in the arguments set by newInstance. Every page, the first included, comes
 * through createRequest(int), and parse both builds the rows and tells the base class whether
 * content was found and whether paging should stop.
 */
package com.melnodex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.data.ApiClient;
import com.melnodex.data.model.ListRequest;
import com.melnodex.ui.base.BaseListAdapter;
import com.melnodex.ui.base.BaseListFragment;
import com.melnodex.util.http.ApiCall;
import com.soldaren.dj.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a song, or of a user when request.type is ListType.User, a page of 30 at a time:
 * one row each with the user's name, the text and the time.
 */
public class CommentListFragment extends BaseListFragment {

	private CommentAdapter adapter;

	public static CommentListFragment newInstance(ListRequest request) {
		CommentListFragment fragment = new CommentListFragment();
		Bundle args = new Bundle();
		args.putSerializable("request", request);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only newInstance sets the arguments, so the fragment must be made through it.
		request = (ListRequest) getArguments().getSerializable("request");
		title = request.name;
		// Made here, before the view exists, so setupViews can attach it.
		adapter = new CommentAdapter(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_comment_list;
	}

	@Override
	protected void setupViews(View root) {
		getListView().setAdapter(adapter);
		((TextView) root.findViewById(R.id.tv_tips_nocontent)).setText("暂无评论");
	}

	@Override
	protected ApiCall createRequest(int page) {
		return ApiClient.getComments(request, page);
	}

	@Override
	protected void onLoadFinished(int loadId, JSONObject json) {
		// setData replaces any rows from before a reload.
		adapter.setData(parse(json));
	}

	@Override
	protected void onParseContent(JSONObject json) {
		adapter.appendData(parse(json));
	}

	/** The comments of "List"; none leaves the page empty, a page short of 30 is the last. */
	private List<JSONObject> parse(JSONObject json) {
		JSONArray list = json.optJSONArray("List");
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (int i = 0; list != null && i < list.length(); i++) {
			comments.add(list.optJSONObject(i));
		}
		// The OR keeps loaded true once any page had rows; a first page with none leaves it false,
		// and the base class then shows the empty view.
		loaded |= !comments.isEmpty();
		// Example: 30 rows keep paging and 12 rows end it. After a full last page the next answer
		// is empty, which appends nothing and stops paging.
		if (comments.size() != 30) {
			markNoMoreData();
		}
		return comments;
	}

	/**
	 * Fills list_item_comment rows, reusing convertView, with the Name, Content and Time of each
	 * comment; a missing key shows as empty text.
	 */
	static class CommentAdapter extends BaseListAdapter<JSONObject> {

		CommentAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_comment, parent, false);
			}
			JSONObject comment = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.optString("Name"));
			((TextView) convertView.findViewById(R.id.list_cmt_content)).setText(comment.optString("Content"));
			((TextView) convertView.findViewById(R.id.list_cmt_time)).setText(comment.optString("Time"));
			return convertView;
		}
	}
}
