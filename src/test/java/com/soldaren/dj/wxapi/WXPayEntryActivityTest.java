package com.soldaren.dj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melnodex.base.event.BusEventType;
import com.melnodex.base.event.PayResultEvent;
import com.melnodex.base.pay.PayHelper;
import com.melnodex.testutil.AppTestBase;
import com.melnodex.util.PreferenceHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest extends AppTestBase {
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
		WXAPIFactory.setPaidForTests(false);
		PreferenceHelper.putInt("sp_vip_state", 0);
	}

	/** The page as WeChat starts it when it returns from a payment. */
	private static WXPayEntryActivity returnFromWeChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
	}

	@Test
	public void onlyAPaidResponseMakesTheDeviceVip() {
		WXPayEntryActivity page = returnFromWeChat();
		assertEquals(1, events.size());
		assertEquals(BusEventType.VipPay, events.get(0).type);
		assertEquals(PayHelper.PayChannel.Weixin, events.get(0).channel);
		assertFalse(events.get(0).success);
		assertTrue(page.isFinishing());
		assertEquals(0, PreferenceHelper.getInt("sp_vip_state", 0));

		events.clear();
		WXAPIFactory.setPaidForTests(true);
		assertTrue(returnFromWeChat().isFinishing());
		assertEquals(2, events.size());
		assertTrue(events.get(0).success);
		assertEquals(BusEventType.VipInfoChanged, events.get(1).type);
		assertEquals(1, PreferenceHelper.getInt("sp_vip_state", 0));
	}
}
