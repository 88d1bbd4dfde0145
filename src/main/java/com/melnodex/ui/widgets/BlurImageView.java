/*
 * Displays bitmaps blurred. setImageBitmap shrinks the bitmap to 1/24 of the view's measured size
 * and blurs that with BitmapBlurrer. It falls back to the original bitmap when blurBitmap returns
 * null, as it does before measurement. setImageResource passes through unblurred.
 */
package com.melnodex.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.util.bitmap.BitmapBlurrer;
import com.soldaren.dj.R;

public class BlurImageView extends ImageView  {
    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlurImageView);
        // The radius comes from the first BlurImageView attribute, 8 if unset; the one-argument
        // constructor leaves it at 0.
        blurRadius = a.getInt(0, 8);
        a.recycle();
    }
    
    public BlurImageView(Context context) {
        super(context);
    }
    
    private int blurRadius;
    
    @Override
    public void setImageBitmap(Bitmap bm) {
    	Bitmap blurred = blurImage(bm);
    	super.setImageBitmap(blurred != null ? blurred : bm);
    }
    
    @Override
    public void setImageResource(int resId) {
    	super.setImageResource(resId);
    }
    
    private Bitmap blurImage(Bitmap bm) {
		return blurBitmap(bm, getMeasuredWidth(), getMeasuredHeight(), blurRadius);
    }
    
	// Downsamples to 1/24 of the target size before blurring; null if there is no bitmap or the result would be empty
	public static Bitmap blurBitmap(Bitmap bitmap, int bma_width, int bma_height, float radius) {

		// A 720×480 view yields a 30×20 bitmap; anything under 24 px on a side truncates to 0.
		int dst_width =  (int)(bma_width / 24.0f);
		int dst_height =  (int)(bma_height / 24.0f);
		if (bitmap == null || dst_width == 0 || dst_height == 0) return null;
		Bitmap mOutBitmap = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(mOutBitmap);
		Paint paint = new Paint();
		// Filtering smooths the downscale instead of picking single pixels.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, dst_width, dst_height), paint);
		return BitmapBlurrer.blur(mOutBitmap, radius);

	}
}
