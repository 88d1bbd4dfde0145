/*
 * A single popup that lists app skins in a grid and applies the chosen one. show centers it and
 * rebuilds the list: a built-in default skin with id 0 comes first, then entries from an online
 * JSON config. A skin is applied at once if it is the default or its image is already in the skin
 * directory. Otherwise its image is fetched asynchronously through SkinDownloadCallback with the
 * local target path, and the popup closes. The current skin id in preferences marks the active
 * cell.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.data.AppConfig;
import com.melnodex.dj.App;
import com.melnodex.dj.RootActivity;
import com.melnodex.ui.base.BaseListAdapter;
import com.melnodex.ui.base.DimenUtil;
import com.melnodex.util.AppConstants;
import com.melnodex.util.FileUtil;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.StoragePaths;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.UmengHelper;
import com.soldaren.dj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class SkinPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static SkinPopupWindow instance;
	public static SkinPopupWindow getInstance() {
		if (instance == null) {
			instance = new SkinPopupWindow();
		}
		
		return instance;
	}
	
	private static com.loopj.android.http.AsyncHttpClient downloader = new com.loopj.android.http.AsyncHttpClient();
	/**
	 * Base URL for full skin images named id.jpg and thumbnails named th_id.jpg.
	 */
	public static final String Path = AppConfig.getServerUrl() + "/dj/skins/";
	private GridView skinGrid;
	private SkinAdapter adapter;
	
	private View contentLayout;
	
	private View.OnClickListener contentClickListener = new SkinContentClickListener();
	
	public SkinPopupWindow() {
		// Full screen width, 400 dp tall.
		super(LayoutInflater.from(App.getInstance()).inflate(R.layout.popwindow_skin_mgr, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				DimenUtil.dpToPx(400.0F));
		
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		
		this.setOnDismissListener(new SkinDismissListener(this));
		this.setTouchInterceptor(new SkinTouchInterceptor(this));
		adapter = new SkinAdapter(RootActivity.getInstance());
		initViews(this.getContentView());
	}
	
	public void show(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		onShown();
		// The list is rebuilt on every show, so changes to the online config appear without a
		// restart.
		loadSkins();
	}
	
	private void loadSkins() {
		List<SkinItem> items = loadSkinList();
		if (items != null) {
			adapter.setData(items);
		}
	}
	
	private List<SkinItem> loadSkinList() {
		List<SkinItem> skinList = new ArrayList<SkinItem>();
		// When the online value is absent, the built-in JSON list of four skins is used instead.
		String skinListJson = UmengHelper.getOnlineConfig("SkinListJson", "[{\"Id\":1,\"Name\":\"简约格子\"},{\"Id\":2,\"Name\":\"璀璨星空\"},{\"Id\":3,\"Name\":\"灯光\"},{\"Id\":4,\"Name\":\"夜空\"}]");
		try {
			// The default skin is added before parsing, so it is always first and survives a parse
			// error. On a bad entry, the entries parsed before it are kept and the rest are
			// dropped.
			SkinItem defItem = new SkinItem();
			defItem.id = 0;
			defItem.name = "默认皮肤";
			skinList.add(defItem);

			JSONArray jsonArry = new JSONArray(skinListJson);
			int cnt = jsonArry.length();
			for (int i = 0; i < cnt; i++) {
				JSONObject itemJson = jsonArry.getJSONObject(i);
				SkinItem item = new SkinItem();
				item.id = itemJson.getInt("Id");
				item.name = itemJson.getString("Name");
				skinList.add(item);
			}
		} catch (JSONException e) {
		}

		return skinList;
	}
	
	final void onDismissed() {		
	}

	protected final void onShown() {
	}
	
	private void initViews(View v) {
		contentLayout = v.findViewById(R.id.pop_content_layout);
		contentLayout.setOnClickListener(contentClickListener);
		
		skinGrid = (GridView)v.findViewById(R.id.lv_skinlist);
		skinGrid.setAdapter(adapter);
		skinGrid.setOnItemClickListener(this);
	}
	
	public static String getSkinFileName(int id) {
		// The directory string and id are joined directly, so id 3 gives the skin directory
		// followed by 3.jpg.
		return StoragePaths.getDirectory(StoragePaths.DIR_SKIN) + id + ".jpg";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SkinItem item = adapter.getItem(position);
		if (item != null) {
			int skinId = item.id;
			// Id 0 needs no file: it is applied, saved as the current skin and the popup closes.
			if (skinId == 0) {
				RootActivity.getInstance().setSkin(skinId);
				PreferenceHelper.putInt(AppConstants.SP_CUR_SKIN, skinId);
				dismiss();
				UmengHelper.trackSkinChange(skinId+"", "默认皮肤");
			} else {
				String localFile = getSkinFileName(skinId);
				// A skin image already on disk is applied right away without any network access.
				if (FileUtil.fileExists(localFile)) {
					RootActivity.getInstance().setSkin(skinId);
					PreferenceHelper.putInt(AppConstants.SP_CUR_SKIN, skinId);
					dismiss();
					UmengHelper.trackSkinChange(skinId+"", "已下载");
				} else {
					if (!NetworkStateUtil.isNetworkAvailable()) {
						ToastUtils.showToastOnUi("无可用网络，皮肤下载失败");
						UmengHelper.trackSkinChange(skinId+"", "无网络");
					} else {
						// The download writes to localFile through the callback. The popup closes
						// at once, before the download completes.
						String srcPath = Path + skinId + ".jpg";
						ToastUtils.showToastOnUi("正在下载皮肤");
						downloader.get(srcPath, new SkinDownloadCallback(this, App.getInstance(), skinId, localFile));
						dismiss();
					}
				}
			}
		}
	}
	
	private class SkinAdapter extends BaseListAdapter<SkinItem> {

		public SkinAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SkinItem item = this.getItem(position);
			SkinViewHolder holder;
			// A recycled row reuses its tagged holder; only new rows are inflated and looked up.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_skin, null);
				holder = new SkinViewHolder();
				holder.thumb = (ImageView)convertView.findViewById(R.id.skin_subnail);
				holder.curMark = convertView.findViewById(R.id.is_cur_skin);
				holder.nameView = (TextView)convertView.findViewById(R.id.skin_name);
				convertView.setTag(holder);
			} else {
				holder = (SkinViewHolder)convertView.getTag();
			}
			
			holder.nameView.setText(item.name);
			// Non-default skins load a remote thumbnail, while the default uses a bundled
			// drawable.
			if (item.id != 0) {
				String thumbUrl = Path + "th_" + item.id + ".jpg";
				
				ImageLoader loader = ImageLoader.getInstance();
				loader.displayImage(thumbUrl, holder.thumb, App.getImageOptions());
			} else {
				holder.thumb.setImageResource(R.drawable.bg_subnail);
			}
			
			// The current skin is read from preferences for each row, so after a change only rows
			// drawn again show the new mark.
			int curSkinId = PreferenceHelper.getInt(AppConstants.SP_CUR_SKIN, 0);
			if (curSkinId == item.id) {
				holder.curMark.setVisibility(View.VISIBLE);
			} else {
				holder.curMark.setVisibility(View.GONE);
			}
			
			return convertView;			
		}	
		
		private class SkinViewHolder {
			ImageView thumb;
			TextView nameView;
			View curMark;
		}
	}
	
	private class SkinItem {
		public int id;
		public String name;
	}

	private class SkinContentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.pop_content_layout:
				// A click on the content area matches this case and does nothing else.
				break;
			}
		}
		
	}
}
