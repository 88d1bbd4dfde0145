// Stand-in for Tencent's WeChat SDK constants (com.tencent.mm.sdk.constants.ConstantsAPI).
package com.tencent.mm.sdk.constants;

/**
 * Command types of WeChat responses.
 */
public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
