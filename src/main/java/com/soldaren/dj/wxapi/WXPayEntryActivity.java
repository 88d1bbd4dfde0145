/*
 * Receives the WeChat SDK result, which arrives through its launch intent, and turns a pay
 * response into a PayResultEvent posted on EventBus. On success it also records the VIP state and
 * requests a VIP sync, then the activity closes itself. TRADE_ID and IS_USER are static fields
 * read in onResp, so they must hold the right values before the result arrives.
 */
package com.soldaren.dj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.base.event.BusEventType;
import com.melnodex.base.event.PayResultEvent;
import com.melnodex.base.pay.PayHelper;
import com.melnodex.ui.share.UMengSocialUtils;
import com.melnodex.util.log.Logger;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public static int TRADE_ID = 0;
	public static boolean IS_USER = false;

    private IWXAPI wxApi;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent dispatches the SDK payload to onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// When the activity is reused, the new intent replaces the old one so that getIntent and
		// the handler see the same data.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean success = false;
		// Success requires a pay-type response with errCode 0. A null response or any other type
		// counts as failure.
		if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if(resp.errCode == 0) {
				success = true;
			}
			
			Logger.info("VipWeixinResult", "AppPayCode_" + resp.errCode);
		} else {
			Logger.info("VipWeixinResult", "WxAppEmptyResp");
		}

		// The result event is posted in every case, before any state changes.
		org.greenrobot.eventbus.EventBus.getDefault().post(new PayResultEvent(BusEventType.VipPay, PayHelper.PayChannel.Weixin, success));
		if (success) {
			// IS_USER selects where the VIP flag is stored: on the shared user info, or through
			// PayHelper.
			if (WXPayEntryActivity.this.IS_USER) {
				UMengSocialUtils.getInstance().userInfo.vipState = 1;
			} else {
				PayHelper.setVipState(1);
			}
			
			org.greenrobot.eventbus.EventBus.getDefault().post(new PayResultEvent(BusEventType.VipInfoChanged));
			
			PayHelper.syncVipInfo(5, WXPayEntryActivity.this.TRADE_ID, WXPayEntryActivity.this.IS_USER);
		}
		
		// The activity always finishes, whatever the result.
		finish();
    }
}
