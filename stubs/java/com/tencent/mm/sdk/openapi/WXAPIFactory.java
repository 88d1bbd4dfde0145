// Stand-in for Tencent's WeChat SDK factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * There is no WeChat app here to pay in: the intent it returns with is answered with a failed
 * pay response, so a payment stays unpaid. Only a test's own call to setPaidForTests makes it paid.
 */
public class WXAPIFactory {
	private static boolean paid;

	/** For tests only: the pay responses that follow are paid (true) or failed (false). */
	public static void setPaidForTests(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Any intent gets a pay response here, while the SDK passes on only what the
				// intent carries.
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return ConstantsAPI.COMMAND_PAY_BY_WX;
					}
				};
				resp.errCode = paid ? 0 : -1;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
