/*
 * Converts dp to whole pixels with the system display density, rounding half up: 10 dp at density
 * 2.75 gives 27.5 + 0.5, so 28 px.
 */
package com.melnodex.ui.base;

import android.content.res.Resources;

/**
 * Converts dp to pixels of the screen.
 */
public final class DimenUtil {

	private DimenUtil() {
	}

	public static int dpToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
