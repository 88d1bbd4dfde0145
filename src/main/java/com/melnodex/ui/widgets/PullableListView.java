/*
 * ListView with a pull-to-refresh header that stays hidden above the first row through a negative
 * top padding equal to its measured height. Touch events move an integer state between 0 (release
 * to refresh), 1 (pulling), 2 (refreshing), 3 (done) and 5 (error). updateHeaderState maps each
 * state to header padding, arrow animation, tip text and over-scroll mode. Releasing in state 0
 * calls the OnRefreshListener synchronously and then returns to state 3 straight away. onScroll
 * records firstVisibleItem, which gates when a pull may start, and forwards scroll callbacks to an
 * optional external listener.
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
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.util.LogUtil2;
import com.melnodex.util.ResourceUtil;
import com.melnodex.util.StatsUtil;
import com.soldaren.dj.R;

public class PullableListView extends ListView implements AbsListView.OnScrollListener , PullableView{
	private static final String TAG = "LatestListView";
	public int state; // 当前状态：0：松开刷新状态，1：下拉刷新状态，2：执行状态，3：初始完成状态
	/**
	 * Y coordinate where the current pull began. It is taken on DOWN, or on the first MOVE while
	 * the first item is visible.
	 */
	private int downY;
	private int headerHeight; // header高度
	private TextView tipsText;
	private ImageView arrowImage;
	/**
	 * True from the moment a pull origin is recorded until UP or CANCEL; while it is false, MOVE
	 * events leave the header alone.
	 */
	private boolean isPulling = false;
	/**
	 * Set when state 0 is entered, so that moving back to state 1 plays the flip-down animation
	 * once. Cleared when played, or on UP or CANCEL.
	 */
	private boolean arrowFlipPending = false;
	/**
	 * Last value reported to onScroll. 0 means the header row is at the top, so a pull may begin.
	 */
	private int firstVisibleItem;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private LinearLayout headerView;
	private LayoutInflater inflater;
	private OnScrollListener extScrollListener;
	/**
	 * When false, onTouchEvent hands every event straight to ListView.
	 */
	private boolean refreshable = true;
	private OnRefreshListener refreshListener;
	public PullableListView(Context context) {
		super(context);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		headerView = createHeaderView();
		// The header is measured before layout so its height is known. A negative padding of that
		// size hides it; for example, a height of 60 gives top padding -60.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header, so it takes no list selection.
		addHeaderView(headerView, null, false);
		setOnScrollListener(new PullScrollListener(this));
		
		// The flip-up animation turns the arrow from 0 to -180 degrees about its centre in 250 ms
		// and keeps the end pose; flip-down reverses this in 200 ms.
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		state = 3;
	}

	protected LinearLayout createHeaderView(){
		headerView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, this, false);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);

		tipsText = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		return headerView;
	}
	
	public void setRefreshable(boolean refresh){
		refreshable = refresh;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if(extScrollListener != null){
			extScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(extScrollListener != null){
			extScrollListener.onScrollStateChanged(view, scrollState);
		}
		
	}

	/**
	 * Shows the refreshing header and runs the listener on this thread. It then collapses to done
	 * at once, so the refreshing look lasts only while onRefresh runs.
	 */
	private void onReleaseRefresh() {
		state = 2;
		updateHeaderState();

		notifyRefresh();
		state = 3;
		updateHeaderState();
		LogUtil2.Logger.d("LatestListView", "由松开刷新状态，到done状态");

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!refreshable){
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pull tracking starts only when the first row is visible; otherwise a later MOVE at
			// the top may start it.
			if (firstVisibleItem == 0) { // 表示第一个Item可见时
				if (!isPulling) {
					isPulling = true;
					downY = (int) ev.getY();
					LogUtil2.Logger.d("LatestListView", "在down时候记录当前位置‘");
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// On release, state 1 (not pulled far enough) only collapses, state 0 triggers the
			// refresh, and an ongoing refresh is left alone.
			if (state != 2 && state != 4) {
				if (state == 3) {

				}
				if (state == 1) {
					state = 3;
					updateHeaderState();
					Log.v(TAG, "由下拉刷新状态，到done状态"); // 什么都没有做
				}
				if (state == 0) {
					onReleaseRefresh();
				}
			}
			isPulling = false;
			arrowFlipPending = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops any pull without refreshing.
			if (state == 0 || state == 1) {
				state = 3;
				updateHeaderState();
			}
			isPulling = false;
			arrowFlipPending = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int moveEventY = (int) ev.getY();
			if (!isPulling && firstVisibleItem == 0) {
				Log.v(TAG, "在move时候记录下位置");
				isPulling = true;
				downY = moveEventY;
			}
			if (state == 2 || !isPulling
					|| state == 4) {
				break;
			}
			// These state blocks run in order within one MOVE, so a single event can pass through
			// more than one state, for example 3 to 1, and still get its padding below.
			if (state == 0) { // 松开刷新状态
				// Keeps the list pinned at its top while the header is being dragged.
				setSelection(0);

				// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
				if (((moveEventY - downY) / 3 < headerHeight)
						&& (moveEventY - downY) > 0) {
					// Finger travel is divided by 3. With headerHeight 60 and downY 100, moving to
					// Y 250 gives 50, which is below 60, so the state falls back to 1; Y 280 gives
					// 60, which is enough to stay in or enter state 0.
					state = 1;
					updateHeaderState();
					Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
				}
				// 一下子推到顶,由松开刷新到完成状态
				else if (moveEventY - downY <= 0) {
					state = 3;
					updateHeaderState();
					LogUtil2.Logger.d("LatestListView",
							"由松开刷新状态转变到done状态");
				}
			}

			if (state == 1) {
				setSelection(0);
				// 下拉到可以进入RELEASE_To_REFRESH的状态
				if ((moveEventY - downY) / 3 >= headerHeight) {
					state = 0;
					arrowFlipPending = true;
					updateHeaderState();
					Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
				} else if (moveEventY - downY <= 0) {
					// 由done或者下拉刷新状态转变到done状态
					state = 3;
					updateHeaderState();
					LogUtil2.Logger.d("LatestListView",
							"由DOne或者下拉刷新状态转变到done状态");
				}
			}
			// From done, any downward travel starts a pull; travel of zero or less keeps the
			// header hidden.
			if (state == 3) {
				// 由done状态转变到下拉刷新状态
				if (moveEventY - downY > 0) {
					state = 1;
					updateHeaderState();
				}
			}
			// 随手指移动调整header位置
			if (state == 1) {
				// Reveals the header by a third of the travel. With height 60 and 90 px of travel,
				// padding is -30, so half the header shows.
				headerView.setPadding(0, -1 * headerHeight
						+ (moveEventY - downY) / 3, 0, 0);
			}

			if (state == 0) {
				// The same formula applies past the threshold, so padding reaches zero or more and
				// the header can stretch beyond its full height.
				headerView.setPadding(0, (moveEventY - downY) / 3
						- headerHeight, 0, 0);
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling keeps working while the header
		// tracks the finger.
		return super.onTouchEvent(ev);
	}

	/**
	 * Applies only the visuals for the current state, except that state 5 also sets the state to
	 * 3. State 3 leaves the tip text untouched, so a failure message stays until the next pull.
	 */
	private void updateHeaderState() {
		switch (state) {
		// done
		case 3:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.icon_pushtorefresh);
			LogUtil2.Logger.d("LatestListView",
					"当前状态，done");
			setOverScrollMode(OVER_SCROLL_ALWAYS);
			break;

		// 下拉刷新
		case 1:
			tipsText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (arrowFlipPending) {
				arrowFlipPending = false;
				arrowImage.startAnimation(flipDownAnimation);
			}
			tipsText.setText(ResourceUtil
					.getString(R.string.pull_refresh));
			Log.v(TAG, "当前状态，下拉刷新");
			// Over-scroll is turned off while pulling and turned back on in done and error.
			setOverScrollMode(OVER_SCROLL_NEVER);
			break;
		// 0表示释放刷新状态
		case 0:
			arrowImage.setVisibility(View.VISIBLE);
			tipsText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);
			tipsText.setText(ResourceUtil
					.getString(R.string.release_refresh));
			Log.v(TAG, "当前状态，松开刷新");
			break;
		case 2:
			// Zero padding shows the whole header. onReleaseRefresh moves to state 3 once the listener returns.
			headerView.setPadding(0, 0, 0, 0);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(ResourceUtil
					.getString(R.string.refreshing));
			LogUtil2.Logger.d("LatestListView",
					"当前状态,正在刷新...");
			break;

		case 5: // ERROR状态
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.icon_pushtorefresh);
			tipsText.setText(ResourceUtil
					.getString(R.string.refresh_fail));
			Log.v(TAG, "当前状态，error");
			// After showing the failure text, the view records itself as done, so the next pull
			// starts from state 3.
			state = 3;
			setOverScrollMode(OVER_SCROLL_ALWAYS);
			break;

		default:
			break;
		}
	}

	public ListAdapter getViewAdapter() {
		return this.getAdapter();
	}

	public void setOnExtScrollListener(OnScrollListener l) {
		extScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	private void notifyRefresh() {
		if (refreshListener != null){
			// The stats event is logged only when a listener is set.
			StatsUtil.logEvent("refresh_grid", 1L);
			refreshListener.onRefresh();
		}
	}

	/**
	 * Measures the header with no parent size. Height is exact when the layout gives a positive
	 * value; otherwise it is unspecified, so the header reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
