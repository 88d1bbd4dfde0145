// Stand-in for Tencent's WeChat SDK API (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The SDK's IWXAPI has more methods, such as registerApp and sendReq.
 */
public interface IWXAPI {
	/** Passes a request or response carried by the intent to the handler; true if there was one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
