/*
 * Tags a PayResultEvent as a finished payment or a VIP state change.
 */
package com.melnodex.base.event;

/** Kinds of greenrobot EventBus events the pay screens post. */
public enum BusEventType {
	VipPay, VipInfoChanged
}
