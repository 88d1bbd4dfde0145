/*
 * ImageView subclass with no added behavior; both constructors end in ImageView's two-argument
 * constructor.
 */
package com.melnodex.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DisableSkinImageView extends ImageView {

	public DisableSkinImageView(Context context) {
		this(context, null);
	}

	public DisableSkinImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
