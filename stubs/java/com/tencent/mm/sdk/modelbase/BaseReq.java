// Stand-in for Tencent's WeChat SDK request base (com.tencent.mm.sdk.modelbase.BaseReq).
package com.tencent.mm.sdk.modelbase;

/**
 * A request WeChat sends to the app.
 */
public abstract class BaseReq {
}
