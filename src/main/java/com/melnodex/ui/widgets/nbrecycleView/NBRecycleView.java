/*
 * Keeps a running vertical scroll offset and lets the list be pulled down past its top, then
 * springs back. Scroll callbacks add each dy to viewScrollY, but only while no bounce is running.
 * When the offset is at or above the top, a downward drag sets the top padding to a quarter of the
 * drag distance, capped at scrollOverHeight. On release, the padding animates back to 0. During
 * that bounce, the forwarded listener sees viewScrollY go from minus the padding up to 0.
 */
package com.melnodex.ui.widgets.nbrecycleView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

//自定义recyclerview，扩展滚动listener，滚动到顶部继续下拉时增加顶部padding，松手后回弹
public class NBRecycleView extends RecyclerView {

    public NBRecycleView(Context context) {
        super(context);
        this.initScrollListener();
    }

    public NBRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public NBRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initScrollListener();
    }

    private void initScrollListener() {
        // The anonymous listener is handed to a. It accumulates dy and forwards each call to
        // scrollListener, but only while no bounce is running.
        this.a(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!animating) {
                    viewScrollY += dy;

                    // The offset never drops below -scrollOverHeight. For example, with
                    // scrollOverHeight 100, viewScrollY 20 and dy -150, the sum is -130, which is
                    // clamped to -100.
                    if (viewScrollY <= -scrollOverHeight) {
                        viewScrollY = -scrollOverHeight;
                    }

                    if (scrollListener != null) {
                        scrollListener.onScrolled(recyclerView, dx, dy);
                    }
                }
            }
        });
    }

    /**
     * The listener gets every forwarded onScrolled call, plus synthetic (0, 0) calls during and
     * after a bounce.
     */
    public void setListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Running sum of dy. It is 0 at the top, positive when scrolled down, and negative while a
     * pull or bounce is reported.
     */
    private int viewScrollY = 0;
    /**
     * Maximum top padding in pixels for a pull. When it is 0, pulling is turned off entirely.
     */
    private int scrollOverHeight = 0;
    private boolean animating = false;
    private OnScrollListener scrollListener;


    public int getViewScrollY() {
        return viewScrollY;
    }

    public void setScrollOverHeight(int pixel) {
        scrollOverHeight = pixel;
    }


    private boolean pulling = false;
    private ValueAnimator bounceAnimator = null;

    /**
     * Y position of the event at which the current pull began. The pull distance is measured from
     * here.
     */
    private int touchStartY = 0;
    private int touchThresholdY = 0;

    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent ev) {
        // While the bounce runs, every touch is consumed without reaching RecyclerView, so the
        // list cannot be scrolled mid-animation.
        if (animating) {
            return true;
        }

        // With no pull height set, events go straight to the normal RecyclerView handling.
        if (scrollOverHeight == 0) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull starts only when the tracked offset is at or above the top. The
                // overscroll glow is switched off so the padding stretch replaces the edge effect.
                if (getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) ev.getY();
                    setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                int touchY = (int) ev.getY();

                // The same check runs on move, so a drag that begins lower in the list starts a
                // pull once it reaches the top, with the start point taken at that moment.
                if (getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) ev.getY();
                    setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                }

                // Dragging back above the start point, or scrolling away from the top, ends the
                // pull and restores the overscroll glow.
                if (touchY < touchStartY || getViewScrollY() > 0) {
                    if (pulling) {
                        pulling = false;
                        setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
                    }
                }

                if (pulling && !animating) {

                    if (touchY > touchThresholdY) {
                        // 下拉距离的1/4作为顶部padding，最大为scrollOverHeight
                        touchY = (touchY - touchStartY) / 4;
                        touchY = Math.min(scrollOverHeight, touchY);

                        setPadding(getPaddingLeft(), touchY, getPaddingRight(), getPaddingBottom());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release that ends an active pull resets the padding.
                if (pulling) {

                    // ValueAnimator needs API level 11, so older devices drop the padding to 0 at
                    // once.
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Animates from the current top padding down to 0 over 400 ms. Setting
                        // animating then blocks touches and scroll accumulation.
                        bounceAnimator = ValueAnimator.ofInt(getPaddingTop(), 0);
                        bounceAnimator.setTarget(this);
                        bounceAnimator.setDuration(400).start();
                        animating = true;

                        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animatedValue = (Integer) animation.getAnimatedValue();
                                setPadding(getPaddingLeft(), animatedValue, getPaddingRight(), getPaddingBottom());

                                if (scrollListener != null) {
                                    // The offset mirrors the padding as a negative value, for
                                    // example -80 rising to 0. It is only updated when a listener
                                    // is set.
                                    viewScrollY = -animatedValue;
                                    scrollListener.onScrolled(NBRecycleView.this, 0, 0);
                                }
                            }
                        });
                        bounceAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing these flags re-enables touch handling and scroll
                                // tracking, and the offset is reset to 0 for the listener.
                                animating = false;
                                setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);

                                if (scrollListener != null) {
                                    viewScrollY = 0;
                                    scrollListener.onScrolled(NBRecycleView.this, 0, 0);
                                }

                                pulling = false;
                                bounceAnimator = null;
                            }
                        });
                    } else {
                        setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
                        setOverScrollMode(NBRecycleView.OVER_SCROLL_ALWAYS);

                        if (scrollListener != null) {
                            viewScrollY = 0;
                            scrollListener.onScrolled(NBRecycleView.this, 0, 0);
                        }

                        pulling = false;
                    }
                }
                break;
        }

        // Every event still reaches RecyclerView, so normal scrolling and flinging run alongside
        // the padding changes.
        return super.onTouchEvent(ev);
    }
}
