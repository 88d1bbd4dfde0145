package com.melnodex.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.data.model.ListRequest;
import com.melnodex.ui.base.BaseFragment2;
import com.soldaren.dj.R;

/**
 * Comments of a song, or of a user when request.type is ListType.User. No server call serves
 * comments, so the page shows its no-content state.
 */
public class CommentListFragment extends BaseFragment2 {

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
		request = (ListRequest) getArguments().getSerializable("request");
		title = request.name;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_comment_list;
	}

	@Override
	protected void setupViews(View root) {
		root.findViewById(R.id.state_no_content).setVisibility(View.VISIBLE);
		((TextView) root.findViewById(R.id.tv_tips_nocontent)).setText("暂无评论");
	}
}
