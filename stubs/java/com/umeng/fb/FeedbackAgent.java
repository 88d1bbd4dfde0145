// Stand-in for the Umeng feedback SDK's FeedbackAgent (no registry serves it): it opens no
// feedback screen, it counts the requests for one.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	/** How many times the feedback screen was asked for. */
	public static int opened;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		opened++;
	}
}
