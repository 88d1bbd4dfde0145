/*
 * Draws a record-player now-playing view: a top line, a bordered disc with the cover bitmap
 * centred on it, and a needle above. Disc and cover share one angle that a Handler runnable
 * advances while playing. The needle swings between -25 and 0 degrees through two 300 ms animators
 * that report to this view. onLayout computes positions from the view width and bitmap sizes, and
 * onDraw depends on them.
 */
package com.melnodex.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.melnodex.ui.image.CoverBitmapCache;
import com.melnodex.util.bitmap.BitmapScaler;
import com.soldaren.dj.R;

public class AlbumCoverView extends View implements
		ValueAnimator.AnimatorUpdateListener {
	/**
	 * Height of the top line and gap between disc and border; both are 1 dp, set in initViews.
	 */
	private int topLineHeight;

	private int borderPadding;

	private Handler handler = new Handler();
	private Drawable topLineDrawable;
	private Drawable borderDrawable;

	private Bitmap discBitmap;
	private Bitmap coverBitmap;
	private Bitmap needleBitmap;

	private Matrix discMatrix = new Matrix();
	private Matrix coverMatrix = new Matrix();
	private Matrix needleMatrix = new Matrix();

	/**
	 * Angle in degrees shared by disc and cover, kept in [0, 360) by rotateRunnable.
	 */
	private float rotation = 0.0f;
	private float needleRotation = 0.0f;

	private boolean playing = false;

	private ValueAnimator startAnimator;
	private ValueAnimator stopAnimator;

	private Point discPosition = new Point();
	private Point coverPosition = new Point();
	private Point needlePosition = new Point();

	private Point discCenter = new Point();
	private Point coverCenter = new Point();
	private Point needleCenter = new Point();

	public AlbumCoverView(Context context) {
		this(context, null);
	}

	public AlbumCoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		topLineDrawable = ContextCompat.getDrawable(
				getContext(),
				(R.drawable.now_playing_cover_top_line_shape));
		borderDrawable = ContextCompat.getDrawable(
				getContext(), (R.drawable.now_playing_cover_border_shape));

		discBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.now_playing_disc);
		// The disc is a square 75% of the screen width and the needle 25% by 37.5%; on a 1080 px
		// screen that is 810×810 and 270×405.
		discBitmap = BitmapScaler.scale(discBitmap, (int) (getScreenWidth() * 0.75),
				(int) (getScreenWidth() * 0.75));
		coverBitmap = CoverBitmapCache.getDefault();
		needleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.now_playing_needle);
		needleBitmap = BitmapScaler.scale(needleBitmap, (int) (getScreenWidth() * 0.25),
				(int) (getScreenWidth() * 0.375));

		topLineHeight = dpToPx(1);
		borderPadding = dpToPx(1);

		startAnimator = ValueAnimator.ofFloat(-25, 0);
		startAnimator.setDuration(300);
		startAnimator.addUpdateListener(this);

		stopAnimator = ValueAnimator.ofFloat(0, -25);
		stopAnimator.setDuration(300);
		stopAnimator.addUpdateListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		computePositions();
	}

	private void computePositions() {
		// The disc top sits half a needle height down. With width 1080 and the sizes above: y=202,
		// disc x=135, needle drawn at (495, -45) and pivoting at (540, 0).
		int y = needleBitmap.getHeight() / 2;
		discPosition.x = (getWidth() - (discBitmap.getWidth())) / 2;
		discPosition.y = y;
		coverPosition.x = (getWidth() - (coverBitmap.getWidth())) / 2;
		coverPosition.y = y + (discBitmap.getHeight() - coverBitmap.getHeight()) / 2;
		needlePosition.x = getWidth() / 2 - needleBitmap.getWidth() / 6;
		needlePosition.y = -needleBitmap.getWidth() / 6;
		discCenter.x = getWidth() / 2;
		discCenter.y = y + discBitmap.getHeight() / 2;
		coverCenter.x = discCenter.x;
		coverCenter.y = discCenter.y;
		needleCenter.x = discCenter.x;
		needleCenter.y = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Painted back to front: top line, border, disc, cover, then needle, so the needle
		// overlaps the cover.
		topLineDrawable.setBounds(0, 0, getWidth(), topLineHeight);
		topLineDrawable.draw(canvas);

		borderDrawable.setBounds(discPosition.x - borderPadding,
				discPosition.y - borderPadding, discPosition.x
						+ discBitmap.getWidth() + borderPadding,
				discPosition.y + discBitmap.getHeight() + borderPadding);
		borderDrawable.draw(canvas);

		// preTranslate applies before the rotation, so the bitmap is placed first and then turned
		// about the disc centre.
		discMatrix.setRotate(rotation, discCenter.x, discCenter.y);
		discMatrix.preTranslate(discPosition.x, discPosition.y);
		canvas.drawBitmap(discBitmap, discMatrix, null);

		coverMatrix.setRotate(rotation, coverCenter.x, coverCenter.y);
		coverMatrix.preTranslate(coverPosition.x, coverPosition.y);
		canvas.drawBitmap(coverBitmap, coverMatrix, null);

		needleMatrix.setRotate(needleRotation, needleCenter.x, needleCenter.y);
		needleMatrix.preTranslate(needlePosition.x, needlePosition.y);
		canvas.drawBitmap(needleBitmap, needleMatrix, null);
	}

	public void setNeedleOn(boolean isOn) {
		needleRotation = isOn ? 0.0f : -25;
		invalidate();
	}

	public void setCoverBitmap(Bitmap bitmap) {
		coverBitmap = bitmap;
		// A new cover starts unrotated; its offset still comes from the cover size at the last
		// layout.
		rotation = 0.0f;
		invalidate();
	}

	public void startRotation() {
		// The playing flag stops repeated calls from posting the runnable twice, which would
		// double the spin speed; the needle animates from -25 down to 0.
		if (!playing) {
			playing = true;
			handler.post(rotateRunnable);
			startAnimator.start();
		}
	}

	public void stopRotation() {
		if (playing) {
			playing = false;
			// Rotation freezes at its current angle while the needle animates back to -25.
			handler.removeCallbacks(rotateRunnable);
			stopAnimator.start();
		}
	}

	// Advances the disc rotation by half a degree every 50 ms while playing
	private Runnable rotateRunnable = new Runnable() {
		public void run() {
			if (playing) {
				// 0.5 degrees per 50 ms is 10 degrees a second, one turn every 36 s.
				rotation += 0.5f;
				if (rotation >= 360.0f) {
					rotation = 0.0f;
				}
				invalidate();
			}
			// Reposts itself regardless of playing; only removeCallbacks in stopRotation or
			// onDetachedFromWindow ends the loop.
			handler.postDelayed(this, 50);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resume rotation stopped by detach; removing first avoids a second post when started before attach
		if (playing) {
			handler.removeCallbacks(rotateRunnable);
			handler.post(rotateRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop while detached but leaves playing set, so onAttachedToWindow can resume
		// it.
		handler.removeCallbacks(rotateRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Shared by both animators; each frame's value is the needle angle.
		needleRotation = (Float) animation.getAnimatedValue();
		invalidate();
	}

	private int getScreenWidth() {
		return ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	private int dpToPx(float dp) {
		// Rounds to nearest: at density 2.75, 1 dp gives 2.75 + 0.5 = 3.25, so 3 px.
		return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
	}
}
