/*
 * Immutable payload for pay listeners: the event kind, the channel and whether it succeeded.
 */
package com.melnodex.base.event;

import com.melnodex.base.pay.PayHelper;

/** greenrobot EventBus event posted after a payment or a VIP state change. */
public class PayResultEvent {
	public final BusEventType type;
	public final PayHelper.PayChannel channel;
	public final boolean success;

	public PayResultEvent(BusEventType type, PayHelper.PayChannel channel, boolean success) {
		this.type = type;
		this.channel = channel;
		this.success = success;
	}

	/**
	 * Used for events with no channel, such as VipInfoChanged; channel is null and success is
	 * true.
	 */
	public PayResultEvent(BusEventType type) {
		this(type, null, true);
	}
}
