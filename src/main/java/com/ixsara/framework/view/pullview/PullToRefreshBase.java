/*
 * Stacks a hidden status text above a subclass-created child view in a vertical LinearLayout and
 * implements pull-down-to-refresh by watching touches. A drag starts only if, at the down event,
 * no refresh is running and the child reports it is at its top, and the finger then moves downward
 * past the system touch slop. From then on onInterceptTouchEvent takes the events from the child,
 * and onTouchEvent updates the header text. An ACTION_UP beyond the pull distance enters the
 * refreshing state and calls the listener once. The view stays in that state until
 * onRefreshComplete returns it to idle, and no new pull can start meanwhile.
 */
package com.ixsara.framework.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.util.IKALog;

/**
 * 下拉刷新的容器：上面是状态文字，下面是可刷新的view
 * */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static final String TAG = "PullToRefreshBase";

	/** 下拉超过这个距离(dp)松开即刷新 */
	static final int PULL_DISTANCE = 60;

	/**
	 * The current value lives in mState; while it is refreshing, onDown refuses new pulls.
	 */
	static final int STATE_IDLE = 0;
	static final int STATE_PULLING = 1;
	static final int STATE_REFRESHING = 2;

	public static interface OnRefreshListener {
		void onRefresh();
	}

	T mRefreshableView = null;
	TextView mHeaderText = null;
	OnRefreshListener mOnRefreshListener = null;
	int mState = STATE_IDLE;
	/**
	 * Default used only until init replaces it with the device's scaled slop.
	 */
	int mTouchSlop = 8;
	int mPullDistance = PULL_DISTANCE;
	/**
	 * Y of the last ACTION_DOWN; every pull distance dy is measured from it.
	 */
	float mInitialY = 0;
	/**
	 * True only between a down that could start a pull and the matching up or cancel.
	 */
	boolean mCanPull = false;
	boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts dp to pixels by truncating: 60 dp at density 1.5 gives 90 px.
		mPullDistance = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);

		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, 10, 0, 10);
		mHeaderText.setVisibility(View.GONE);
		// Added first, so the header sits above the child in the vertical layout.
		addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// A height of 0 with weight 1 lets the child fill whatever space the header leaves.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** 子类创建可刷新的view */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的view是否在顶部(可以下拉) */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * @api 刷新结束，不在刷新时什么都不做
	 * */
	public void onRefreshComplete() {
		// Calls made while idle or pulling are ignored, so a late or repeated completion cannot
		// hide a pull in progress.
		if (mState == STATE_REFRESHING) {
			IKALog.v(TAG, "onRefreshComplete");
			setState(STATE_IDLE, 0);
		}
	}

	/**
	 * dy only picks the pulling text; it is ignored for the idle and refreshing states.
	 */
	void setState(int state, float dy) {
		mState = state;
		if (state == STATE_IDLE) {
			mHeaderText.setVisibility(View.GONE);
			return;
		}
		if (state == STATE_REFRESHING) {
			mHeaderText.setText("加载中...");
		} else {
			// With mPullDistance at 90 px, a dy of 100 shows the release text and a dy of 50 shows
			// the pull text.
			mHeaderText.setText(dy > mPullDistance ? "松开刷新" : "下拉刷新");
		}
		mHeaderText.setVisibility(View.VISIBLE);
	}

	/** 按下时记录位置，返回是否可以开始下拉 */
	boolean onDown(MotionEvent ev) {
		mIsBeingDragged = false;
		mCanPull = mState != STATE_REFRESHING && isReadyForPull();
		mInitialY = ev.getY();
		return mCanPull;
	}

	/** 移动时判断是否开始下拉 */
	void checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		// An upward move gives a negative dy and never starts a drag. isReadyForPull is checked
		// again because the child may have scrolled since the down.
		if (mCanPull && !mIsBeingDragged && dy > mTouchSlop && isReadyForPull()) {
			mIsBeingDragged = true;
			setState(STATE_PULLING, dy);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			mCanPull = false;
			break;
		}
		// Once this returns true, the remaining events of the gesture go to this view's
		// onTouchEvent instead of the child.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down. Returning true only when a pull can start
			// keeps the later events coming here.
			return onDown(ev);
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mIsBeingDragged) {
				setState(STATE_PULLING, ev.getY() - mInitialY);
			}
			return mCanPull;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Captured before the flags are reset below.
			boolean handled = mCanPull;
			if (mIsBeingDragged) {
				float dy = ev.getY() - mInitialY;
				// A cancel, or an up that falls short of the pull distance, goes back to idle
				// without refreshing.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > mPullDistance) {
					IKALog.v(TAG, "onRefresh dy=" + dy);
					// The state is set before the listener runs, so a listener that calls
					// onRefreshComplete synchronously ends up idle.
					setState(STATE_REFRESHING, dy);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					setState(STATE_IDLE, 0);
				}
			}
			mIsBeingDragged = false;
			mCanPull = false;
			return handled;
		}
		return false;
	}
}
