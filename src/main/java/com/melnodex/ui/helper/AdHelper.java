/*
 * Hides any ad container it is given; slot is not read and nothing is requested.
 */
package com.melnodex.ui.helper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the ad service: it shows no ad.
 */
public class AdHelper {

	/** Hides the ad container of the given slot; no ad is loaded. */
	public static void loadAd(ViewGroup container, int slot) {
		container.setVisibility(View.GONE);
	}
}
