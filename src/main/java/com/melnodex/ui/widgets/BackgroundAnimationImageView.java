/*
 * Cross-fades an ImageView to each new bitmap. setImageBitmap stacks the previous image under the
 * new one in a LayerDrawable. A 500 ms accelerating animator then raises the top layer's alpha
 * from 0 to 255, setting the LayerDrawable as the image on every frame.
 */
package com.melnodex.ui.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class BackgroundAnimationImageView extends ImageView {

	private final int duration = 500;
	private final int firstLayerIndex = 0;
	private final int secondLayerIndex = 1;

	private Bitmap currentBitmap;
	private LayerDrawable layerDrawable;
	private ObjectAnimator fadeAnimator;

	public BackgroundAnimationImageView(Context context) {
		super(context);
		initLayers();
		initAnimator();
	}

	public BackgroundAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayers();
		initAnimator();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		Drawable[] layers = new Drawable[2];

		// currentBitmap is null until the first call, so the current drawable serves as the bottom
		// layer that time.
		if (currentBitmap != null) {
			layers[firstLayerIndex] = new BitmapDrawable(getResources(), currentBitmap);
			layers[secondLayerIndex] = new BitmapDrawable(getResources(), bm);
		} else {
			layers[firstLayerIndex] = getDrawable();
			layers[secondLayerIndex] = new BitmapDrawable(getResources(), bm);
		}

		// Shows the new bitmap at once; the animator's updates then replace it with the layer
		// stack, whose top layer starts at alpha 0.
		super.setImageBitmap(bm);
		layerDrawable = new LayerDrawable(layers);
		startFade();
		currentBitmap = bm;
	}

	private void initLayers() {
		Drawable localDrawable = getDrawable();
		Drawable[] layers = new Drawable[2];
		layers[0] = localDrawable;
		// Both layers hold the same initial drawable, possibly null, until the first
		// setImageBitmap replaces the stack.
		layers[1] = localDrawable;
		this.layerDrawable = new LayerDrawable(layers);
	}

	// Fades the new image layer in over the previous one
	private void initAnimator() {
		fadeAnimator = ObjectAnimator.ofFloat(this, "number", new float[] {0, 1});
		fadeAnimator.setDuration(duration);
		fadeAnimator.setInterpolator(new AccelerateInterpolator());
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Fraction to alpha: at 0.5 the new layer gets alpha 127.
				int alpha = (int) (value * 255);
				layerDrawable.getDrawable(secondLayerIndex).setAlpha(alpha);
				setImageDrawable(layerDrawable);
			}
		});
	}

	private void startFade() {
		fadeAnimator.start();
	}
}
