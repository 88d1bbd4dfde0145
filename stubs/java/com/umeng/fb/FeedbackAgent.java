// Stand-in for the Umeng feedback SDK's FeedbackAgent (no registry serves it): it opens no
// feedback screen.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
