/*
 * Shows the messages page with a fixed title and its no-content tip; it makes no request.
 */
package com.melnodex.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.melnodex.ui.base.TitleBarFragment;
import com.soldaren.dj.R;

/**
 * The user's messages. No server call serves them, so the page shows its no-content state.
 */
public class MessagesFragment extends TitleBarFragment {

	public MessagesFragment() {
		// Set in the constructor so that onCreateView finds it when filling the title bar.
		title = "消息";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_feed_list;
	}

	@Override
	protected void setupViews(View root) {
		root.findViewById(R.id.state_no_content).setVisibility(View.VISIBLE);
		((TextView) root.findViewById(R.id.tv_tips_nocontent)).setText("暂无消息");
	}
}
