/*
 * Confirms finished VIP payments with the server and records the result locally. syncVipInfo
 * builds a small JSON body from the trade and the current login, then sends it through
 * ApiClient.postAction. On a confirmed response it marks either the logged-in user's info or the
 * device preference as VIP. Any failure, whether from transport or from the server's code, ends in
 * the same toast. All methods are static, and no state is kept here beyond the preference written
 * by setVipState.
 */
package com.melnodex.base.pay;

import com.loopj.android.http.TextHttpResponseHandler;
import com.melnodex.data.ApiClient;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PreferenceHelper;
import com.melnodex.util.ResourceUtil;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.crypto.Codec;
import com.melnodex.util.json.JsonResult;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import org.apache.http.Header;

/**
 * VIP payment helpers for the pay callbacks (Alipay contract, WeChat pay).
 */
public final class PayHelper {
	/** Preference key of the device-level VIP state. */
	static final String SP_VIP_STATE = "sp_vip_state";

	/**
	 * Tells subscribers of PayResultEvent which channel the result came from.
	 */
	public enum PayChannel {
		Ali, Weixin
	}

	/** A payment round trip came back, before its result is known. */
	public static void onPayCallback() {
		// Only logs the callback; it changes no state.
		Logger.d("PayHelper", "pay callback");
	}

	/**
	 * Reports trade tradeId of the given type to the server. When the server confirms it, the
	 * logged-in user (isUser) or else the device becomes VIP; otherwise a toast says the sync
	 * failed.
	 */
	public static void syncVipInfo(int type, int tradeId, final boolean isUser) {
		final UMengSocialUtils social = UMengSocialUtils.getInstance();
		// Sends 0 when isUser is false or nobody is logged in, leaving only the device id to
		// identify the buyer.
		int userId = isUser && social.userInfo != null ? social.userInfo.id : 0;
		// The body is built by hand; type, tradeId and userId go in as bare numbers, e.g. type 1,
		// trade 5, user 0 gives "Type":1,"TradeId":5,"UserId":0 before the Device field.
		ApiClient.postAction("vip", "{\"Type\":" + type + ",\"TradeId\":" + tradeId + ",\"UserId\":" + userId
				+ ",\"Device\":\"" + DeviceInfo.DEVICE_ID + "\"}", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// The response is decoded with Codec before parsing; any code other than 200
				// counts as a refusal.
				if (JsonResult.parse(Codec.decrypt(response)).code != 200) {
					// Reuses onFailure with a null Throwable, so a refused trade shows the same
					// toast as a network error.
					onFailure(statusCode, headers, response, null);
				} else if (isUser && social.userInfo != null) {
					// userInfo is checked again when the response arrives; if the user logged out
					// meanwhile, the device state is set instead.
					social.userInfo.vipState = 1;
				} else {
					// Writes 1 under SP_VIP_STATE through setVipState.
					setVipState(1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
				// Handles both transport errors and a non-200 code; no local VIP state is changed
				// on this path.
				ToastUtils.postToast(ResourceUtil.getString(R.string.sync_vip_info_fail));
			}
		});
	}

	/** Stores the device-level VIP state (used when nobody is logged in). */
	public static void setVipState(int state) {
		// Overwrites any earlier value; syncVipInfo only ever writes 1.
		PreferenceHelper.putInt(SP_VIP_STATE, state);
	}
}
