// Stand-in for the Umeng update SDK's UmengUpdateAgent (no registry serves it): it checks for
// no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
