// Stand-in for Tencent's WeChat SDK response base (com.tencent.mm.sdk.modelbase.BaseResp).
package com.tencent.mm.sdk.modelbase;

/**
 * A response WeChat sends back: its command type and an error code (0 = done).
 */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
