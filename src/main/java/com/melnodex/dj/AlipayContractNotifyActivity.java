/*
 * Handles a VIEW intent whose data carries act=AliContract: it notifies PayHelper that a payment
 * callback arrived, judges success from the query parameters, and on success posts a VIP pay
 * result on the default EventBus and syncs VIP info. The activity shows nothing and finishes after
 * every intent.
 */
package com.melnodex.dj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melnodex.base.event.BusEventType;
import com.melnodex.base.event.PayResultEvent;
import com.melnodex.base.pay.PayHelper;
import com.melnodex.util.ResourceUtil;
import com.melnodex.util.ToastUtils;
import com.soldaren.dj.R;

import org.greenrobot.eventbus.EventBus;

public class AlipayContractNotifyActivity extends Activity {
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	private void handleIntent(Intent intent){
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null && "AliContract".equals(uri.getQueryParameter("act"))) {
				handleContractUri(uri);
			}
		}
		finish();
	}

	private void handleContractUri(Uri uri) {
		if (uri == null) {
			return;
		}

		// Runs before the result is judged, so it fires for failed returns too.
		PayHelper.onPayCallback();

		boolean bSuccess = false;
		String retCode = uri.getQueryParameter("RetCode");
		// Success needs RetCode "1" and also a trade_status of TRADE_SUCCESS or TRADE_FINISHED;
		// anything else posts no event.
		if ("1".equals(retCode)) {
			String trade_status = uri.getQueryParameter("trade_status");
			if ("TRADE_SUCCESS".equals(trade_status) || "TRADE_FINISHED".equals(trade_status)) {
				bSuccess = true;
			}
		}

		if (bSuccess) {
			String oid = uri.getQueryParameter("Oid");
			int id = Integer.parseInt(oid);
			// An Oid of 0 shows a toast and returns without posting, and handleIntent still
			// finishes the activity afterwards.
			if (id == 0){
				ToastUtils.showToast(ResourceUtil.getString(R.string.sync_vip_info_fail));
				return;
			}
			EventBus.getDefault().post(new
					PayResultEvent(BusEventType.VipPay, PayHelper.PayChannel.Ali, true));
			PayHelper.syncVipInfo(5, id, true);
		}

		finish();
	}
}
