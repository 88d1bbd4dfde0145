/*
 * Shows a user's name and avatar from a ListRequest passed through newInstance. onCreate looks the
 * request id up in AppConfig.UserMap. The name always comes from request.name, while ImageLoader
 * loads the avatar only when a UserInfo was found.
 */
package com.melnodex.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.model.UserInfo;
import com.melnodex.ui.base.TitleBarFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.dj.R;

/**
 * A user's page: avatar and name. Navigation.showUser stores the UserInfo in AppConfig.UserMap
 * under request.id first.
 */
public class UserFragment extends TitleBarFragment {

	private UserInfo user;

	public static UserFragment newInstance(ListRequest request) {
		UserFragment fragment = new UserFragment();
		Bundle args = new Bundle();
		args.putSerializable("request", request);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		request = (ListRequest) getArguments().getSerializable("request");
		// Null when the map has no entry for this id; the page then keeps the default avatar.
		user = AppConfig.UserMap.get(request.id);
		title = request.name;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user;
	}

	@Override
	protected void setupViews(View root) {
		((TextView) root.findViewById(R.id.tv_user_name)).setText(request.name);
		ImageView avatar = (ImageView) root.findViewById(R.id.iv_user_header);
		// The default image shows at once and stays if there is no user; the loader's options fall
		// back to it for an empty URL or a failed load.
		avatar.setImageResource(R.drawable.default_user);
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatar,
					new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user)
							.showImageOnFail(R.drawable.default_user).build());
		}
	}
}
