/*
 * A grid with a pull-down refresh header. A header row is inflated, measured and hidden above the
 * top edge by negative top padding. While the first visible item is 0, touch moves reveal the
 * header by shrinking that padding. onTouchEvent moves the state field between pull, release and
 * done, and updateHeader redraws the arrow, tip text, progress bar, padding and over-scroll mode
 * for the current state. Releasing in the release state runs startRefreshing, which calls the
 * OnRefreshListener and then returns to done, while onScroll keeps firstVisibleItem current for
 * the touch code and forwards scroll callbacks to an optional external listener.
 */
package com.melnodex.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.util.LogUtil.Logger;
import com.melnodex.util.ResourceUtil;
import com.melnodex.util.StatsUtil;
import com.soldaren.dj.R;

public class PullableGridView extends GridViewWithHeaderAndFooter implements AbsListView.OnScrollListener, PullableView {
    /**
     * Each PullableGridView has its own value. 0 is release-to-refresh, 1 is
     * pull-to-refresh, 2 is refreshing, 3 is done, and 5 shows the failure text and then drops
     * back to 3. Touches never change state 2 or 4.
     */
    public int state;
    private LayoutInflater inflater;
    private LinearLayout headerView;
    private TextView tipsTextView;
    private ProgressBar progressBar;
    private ImageView arrowImage;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    /**
     * Set when a gesture is first seen at the top of the grid and cleared on ACTION_UP; startY is
     * only meaningful while it is true.
     */
    private boolean touchStarted;
    /**
     * Measured once in initView; both the hiding padding and the release threshold are based on
     * it.
     */
    private int headerHeight;
    private int startY;
    /**
     * Last value passed to onScroll; a pull is only tracked while this is 0.
     */
    private int firstVisibleItem;
    /**
     * Set on entering release state, so that a later drop back to pull state plays the downward
     * rotation once.
     */
    private boolean flipped;
    private OnRefreshListener refreshListener;
    private OnScrollListener extScrollListener;
    private boolean refreshable = true;

    public PullableGridView(Context context) {
        super(context);
        initView(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        headerView = inflateHeader();
        // Measured before layout so that headerHeight is known when the hiding padding is set.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // Hide the header above the top edge until the user pulls
        setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        addHeaderView(headerView, null, false);
        setOnScrollListener(new PullScrollListener(this));
        // Pivot type 1 is relative to self, so the arrow turns about its centre, and fill-after
        // keeps it turned once the animation ends.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, 1, 0.5f, 1, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);
        state = 3;
        // Over-scroll mode 2 turns over-scroll effects off.
        setOverScrollMode(2);
    }

    protected LinearLayout inflateHeader() {
        headerView = (LinearLayout) inflater.inflate(R.layout.widgets_pull_to_refresh_header, this, false);
        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        return headerView;
    }

    /**
     * When false, onTouchEvent hands every event straight to the superclass, so no pull can start.
     */
    public void setRefreshable(boolean refreshable2) {
        refreshable = refreshable2;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem2, int visibleItemCount, int totalItemCount) {
        firstVisibleItem = firstVisibleItem2;
        if (extScrollListener != null) {
            extScrollListener.onScroll(view, firstVisibleItem2, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (extScrollListener != null) {
            extScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * State 2 lasts only as long as the synchronous onRefresh call: the header is shown in full
     * with the progress bar, the listener runs, then state returns to 3 and the header is hidden
     * again.
     */
    private void startRefreshing() {
        state = 2;
        updateHeader();
        notifyRefreshListener();
        state = 3;
        updateHeader();
        Logger.d("PullableGridView", "由松开刷新状态，到done状态");
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        if (!refreshable) {
            return super.onTouchEvent(event);
        }
        boolean scrollToTop = true;
        int currentY;
        switch (event.getAction()) {
            // Action 0 is ACTION_DOWN. Tracking starts only at the top of the grid, and a gesture
            // already being tracked keeps its original startY.
            case 0:
                if (firstVisibleItem != 0) {
                    scrollToTop = false;
                }
                if (scrollToTop && !touchStarted) {
                    touchStarted = true;
                    startY = (int) event.getY();
                    Logger.d("PullableGridView", "在down时候记录当前位置‘");
                }
                break;
            // ACTION_UP: a release in pull state just collapses the header, and a release in
            // release state refreshes. The tracking flags are cleared whatever the state.
            case 1:
                if (!(state == 2 || state == 4)) {
                    if (state == 3) {
                    }
                    if (state == 1) {
                        state = 3;
                        updateHeader();
                        Log.v("PullableGridView", "由下拉刷新状态，到done状态");
                    }
                    if (state == 0) {
                        startRefreshing();
                    }
                }
                touchStarted = false;
                flipped = false;
                break;
            // ACTION_MOVE: if the down happened away from the top, tracking begins on the first
            // move seen at the top, with that move's Y as startY.
            case 2:
                currentY = (int) event.getY();
                if (touchStarted || firstVisibleItem != 0) {
                    scrollToTop = false;
                }
                if (scrollToTop) {
                    Log.v("PullableGridView", "在move时候记录下位置");
                    touchStarted = true;
                    startY = currentY;
                }
                // Pull distance is damped by a factor of 3
                if (state != 2 && touchStarted && state != 4) {
                    // Leaving release state: if the damped drag falls below headerHeight while the
                    // finger is still below startY, the state goes back to pull; at or above
                    // startY it goes to done.
                    if (state == 0) {
                        setSelection(0);
                        if ((currentY - startY) / 3 < headerHeight && currentY - startY > 0) {
                            state = 1;
                            updateHeader();
                            Log.v("PullableGridView", "由松开刷新状态转变到下拉刷新状态");
                        } else if (currentY - startY <= 0) {
                            state = 3;
                            updateHeader();
                            Logger.d("PullableGridView", "由松开刷新状态转变到done状态");
                        }
                    }
                    if (state == 1) {
                        setSelection(0);
                        // With headerHeight 60, a 179 px drag gives 59 and stays in pull, while a
                        // 180 px drag gives 60 and switches to release.
                        if ((currentY - startY) / 3 >= headerHeight) {
                            state = 0;
                            flipped = true;
                            updateHeader();
                            Log.v("PullableGridView", "由done或者下拉刷新状态转变到松开刷新");
                        } else if (currentY - startY <= 0) {
                            state = 3;
                            updateHeader();
                            Logger.d("PullableGridView", "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }
                    // From done, any downward drag enters pull. This runs after the pull-state
                    // threshold check, so the threshold is first tested on the next move.
                    if (state == 3 && currentY - startY > 0) {
                        state = 1;
                        updateHeader();
                    }
                    if (state == 1) {
                        // Padding rises from -headerHeight toward 0 as the header slides in; with
                        // headerHeight 60, a 150 px drag gives -60 + 50 = -10.
                        int paddingTop = (-1 * headerHeight) + ((currentY - startY) / 3);
                        setPadding(0, paddingTop, 0, 0);
                        Logger.d("PullableGridView", "GridView set pull padding: " + paddingTop);
                    }
                    if (state == 0) {
                        // Past the threshold the padding turns positive and pushes the header
                        // below the top edge; with headerHeight 60, a 240 px drag gives 20.
                        int paddingTop2 = ((currentY - startY) / 3) - headerHeight;
                        setPadding(0, paddingTop2, 0, 0);
                        Logger.d("PullableGridView", "GridView set release padding: " + paddingTop2);
                    }
                    break;
                }
            // An untracked move, or any move in state 2 or 4, falls through to here. Every path
            // ends in super.onTouchEvent, so ordinary grid scrolling still happens during a pull.
            default:
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Applies only the view changes for the current state, so callers must set state before
     * calling.
     */
    private void updateHeader() {
        switch (state) {
            case 0:
                arrowImage.setVisibility(0);
                tipsTextView.setVisibility(0);
                progressBar.setVisibility(8);
                // Clearing first replaces any rotation still running before the upward turn
                // starts.
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnimation);
                tipsTextView.setText(ResourceUtil.getString(R.string.release_refresh));
                Log.v("PullableGridView", "当前状态，松开刷新");
                return;
            case 1:
                tipsTextView.setVisibility(0);
                progressBar.setVisibility(8);
                // Clearing drops the fill-after rotation, so when flipped is false the arrow
                // returns to its unrotated pose at once instead of animating.
                arrowImage.clearAnimation();
                arrowImage.setVisibility(0);
                if (flipped) {
                    flipped = false;
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                tipsTextView.setText(ResourceUtil.getString(R.string.pull_refresh));
                Log.v("PullableGridView", "当前状态，下拉刷新");
                setOverScrollMode(2);
                return;
            case 2:
                // Zero padding shows the whole header while refreshing.
                setPadding(0, 0, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(8);
                progressBar.setVisibility(0);
                tipsTextView.setText(R.string.refreshing);
                Logger.d("PullableGridView", "当前状态,正在刷新...");
                return;
            case 3:
                // Uses the same hiding padding as initView; over-scroll mode 0 turns over-scroll
                // effects back on now that no pull is under way.
                setPadding(0, (-1 * headerHeight) + 0, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.icon_pushtorefresh);
                Logger.d("PullableGridView", "当前状态，done");
                setOverScrollMode(0);
                return;
            // Shows the failure text with the header hidden, then sets state to 3 itself so the
            // next touch treats it as done. The text stays until pull state rewrites it.
            case 5:
                setPadding(0, (-1 * headerHeight) + 0, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.icon_pushtorefresh);
                tipsTextView.setText(R.string.refresh_fail);
                Log.v("PullableGridView", "当前状态，error");
                state = 3;
                setOverScrollMode(0);
                return;
            default:
                return;
        }
    }

    public ListAdapter getViewAdapter() {
        return getAdapter();
    }

    public void setOnExtScrollListener(OnScrollListener extListener) {
        extScrollListener = extListener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The stats event is recorded only when a listener is set, once per refresh.
     */
    private void notifyRefreshListener() {
        if (refreshListener != null) {
            StatsUtil.recordEvent("refresh_list", 1L);
            refreshListener.onRefresh();
        }
    }

    /**
     * Measures a view that has no parent yet. Missing layout params default to match-parent width
     * (-1) and wrap-content height (-2).
     */
    private void measureView(View child) {
        int childHeightSpec;
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(-1, -2);
        }
        // Width is resolved against an unspecified parent spec of size 0.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        // A fixed positive height is measured exactly (1073741824 is MeasureSpec.EXACTLY).
        // Match-parent or wrap-content heights are left unspecified (0), so the content sets the
        // height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, 1073741824);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, 0);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
