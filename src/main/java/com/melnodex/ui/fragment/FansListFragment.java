/*
 * Shows an empty user list page titled with the request's name. setupViews makes the no-content
 * state visible and picks its tip by the request type: one text for ListType.Follower and another
 * for every other type. The request comes from the arguments set by newInstance.
 */
package com.melnodex.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.ListRequest.ListType;
import com.melnodex.ui.base.TitleBarFragment;
import com.soldaren.dj.R;

/**
 * A user's fans, or the users they follow when request.type is ListType.Follower. No server call
 * serves these lists, so the page shows its no-content state.
 */
public class FansListFragment extends TitleBarFragment {

	public static FansListFragment newInstance(ListRequest request) {
		FansListFragment fragment = new FansListFragment();
		Bundle args = new Bundle();
		args.putSerializable("request", request);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only through newInstance.
		request = (ListRequest) getArguments().getSerializable("request");
		title = request.name;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_list;
	}

	@Override
	protected void setupViews(View root) {
		// Nothing loads, so the no-content view is shown at once.
		root.findViewById(R.id.state_no_content).setVisibility(View.VISIBLE);
		((TextView) root.findViewById(R.id.tv_tips_nocontent))
				.setText(request.type == ListType.Follower ? "暂无关注" : "暂无粉丝");
	}
}
