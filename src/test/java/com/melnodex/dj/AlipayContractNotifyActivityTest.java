package com.melnodex.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.melnodex.base.event.PayResultEvent;
import com.melnodex.base.pay.PayHelper;
import com.melnodex.testutil.AppTestBase;
import com.soldaren.dj.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayContractNotifyActivityTest extends AppTestBase {
	private final List<PayResultEvent> events = new ArrayList<>();

	@Subscribe
	public void onPayResult(PayResultEvent event) {
		events.add(event);
	}

	@Before
	public void listen() {
		EventBus.getDefault().register(this);
	}

	@After
	public void stopListening() {
		EventBus.getDefault().unregister(this);
	}

	private boolean open(String query) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("djdd://alipay?" + query));
		// setup() runs the activity through create, start and resume. isFinishing then shows
		// whether the activity closed itself after handling the link.
		return Robolectric.buildActivity(AlipayContractNotifyActivity.class, intent).setup().get().isFinishing();
	}

	@Test
	public void aPaidContractIsReported() {
		assertTrue(open("act=AliContract&RetCode=1&trade_status=TRADE_SUCCESS&Oid=7"));
		assertEquals(1, events.size());
		assertEquals(PayHelper.PayChannel.Ali, events.get(0).channel);
		assertTrue(events.get(0).success);

		// not paid, another act, or no order id: nothing is reported
		assertTrue(open("act=AliContract&RetCode=0&trade_status=TRADE_SUCCESS&Oid=7"));
		assertTrue(open("act=Other&RetCode=1&trade_status=TRADE_FINISHED&Oid=7"));
		assertTrue(open("act=AliContract&RetCode=1&trade_status=WAIT_BUYER_PAY&Oid=7"));
		assertTrue(open("act=AliContract&RetCode=1&trade_status=TRADE_FINISHED&Oid=0"));
		assertEquals(1, events.size());
		// After the rejected links, the latest toast is the VIP-info sync failure text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sync_vip_info_fail),
				ShadowToast.getTextOfLatestToast());
	}
}
