/*
 * Handles the result of downloading a skin file for the skin popup window. On failure it shows a
 * toast and records the failed change for skinId. On success it copies the downloaded file to
 * skinPath, applies the skin through the root activity, stores skinId as the current-skin
 * preference and records the success.
 */
package com.melnodex.ui;

import android.content.Context;

import com.melnodex.dj.RootActivity;
import com.melnodex.util.AppConstants;
import com.melnodex.util.FileUtil;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.UmengHelper;

import java.io.File;

import org.apache.http.Header;

class SkinDownloadCallback extends com.loopj.android.http.FileAsyncHttpResponseHandler {
	final int skinId;
	final String skinPath;
	final SkinPopupWindow outer;
	
	SkinDownloadCallback(SkinPopupWindow here,Context context, int i,String skin) {
		super(context);
		outer = here;
		skinId = i;
		skinPath = skin;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
		ToastUtils.showToastOnUi("皮肤下载失败");
		UmengHelper.trackSkinChange(skinId + "", "下载失败");	
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		FileUtil.copyFile(file.getAbsolutePath(), skinPath);
	
        RootActivity.getInstance().setSkin(skinId);
		
		PreferenceHelper.putInt(AppConstants.SP_CUR_SKIN, skinId);
		UmengHelper.trackSkinChange(skinId + "", "换肤成功");	
	}	
}
