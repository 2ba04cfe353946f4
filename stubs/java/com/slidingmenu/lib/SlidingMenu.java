/* Stand-in for the SlidingMenu library's SlidingMenu (not on Maven Central), written afresh: a FrameLayout holding
 * the behind (menu) view and the above (content) view. The menu starts hidden (GONE); toggle() shows it by sliding
 * the content aside, leaving behindOffset pixels of it in view, and hides it again. A tap on that strip hides it too.
 * In TOUCHMODE_MARGIN, a drag that starts within MARGIN_DP of the menu's side of the content and moves inward opens it. */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	static final int MARGIN_DP = 48;

	private View mMenu = null;
	private View mContent = null;
	private boolean mMenuShowing = false;
	private int mMode = LEFT;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private int mShadowDrawableRes = 0;
	private float mFadeDegree = 0f;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private float mEdgeDownX = -1; // where a drag from the margin began; -1 when the gesture is not one
	private boolean mEdgeOpened = false; // the current gesture opened the menu

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts the behind (menu) view under the content. */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		addView(mMenu, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateMenuLayout();
	}

	/** Puts the above (content) view over the menu. */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(mContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateState();
	}

	/**
	 * Flips the menu at once, without the sliding animation the SlidingMenu library runs on
	 * toggle.
	 */
	public void toggle() {
		mMenuShowing = !mMenuShowing;
		updateState();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void setMode(int mode) {
		mMode = mode;
		updateMenuLayout();
	}

	/** The width in pixels of the content left in view while the menu shows. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		updateMenuLayout();
	}

	/**
	 * Shadow and fade settings are only kept here; unlike the SlidingMenu library, nothing draws
	 * them.
	 */
	public void setShadowWidth(int width) {
		mShadowWidth = width;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawableRes = resId;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** Lays the menu on its side, leaving mBehindOffset free, then applies the showing state. */
	private void updateMenuLayout() {
		if (mMenu != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMenu.getLayoutParams();
			lp.gravity = (mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
			lp.leftMargin = (mMode == RIGHT ? mBehindOffset : 0);
			lp.rightMargin = (mMode == RIGHT ? 0 : mBehindOffset);
			mMenu.setLayoutParams(lp);
		}
		updateState();
	}

	/** Shows or hides the menu and slides the content aside while the menu shows. */
	private void updateState() {
		if (mMenu != null) {
			mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		}
		if (mContent != null) {
			float shift = 0f;
			if (mMenuShowing) {
				int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
				shift = Math.max(0, width - mBehindOffset);
				if (mMode == RIGHT) {
					shift = -shift;
				}
			}
			mContent.setTranslationX(shift);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateState();
	}

	/** While the menu shows, a touch on the content strip hides it. */
	private boolean isOnContent(MotionEvent ev) {
		if (!mMenuShowing || mContent == null) {
			return false;
		}
		float x = ev.getX() - mContent.getTranslationX();
		return x >= mContent.getLeft() && x < mContent.getRight();
	}

	/** Follows a drag from the margin (margin mode, menu hidden); true once it has opened the menu. */
	private boolean onEdgeDrag(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
			boolean onEdge = mMode == RIGHT ? ev.getX() >= getWidth() - margin : ev.getX() < margin;
			// Only margin mode opens on a drag here; full-screen mode opens on no drag, unlike the
			// library.
			mEdgeDownX = !mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN && onEdge ? ev.getX() : -1;
			mEdgeOpened = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mEdgeDownX >= 0 && !mEdgeOpened
				&& (ev.getX() - mEdgeDownX) * (mMode == RIGHT ? -1 : 1) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mEdgeOpened = true;
			toggle();
		}
		return mEdgeOpened;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (onEdgeDrag(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnContent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onEdgeDrag(ev) || !mMenuShowing) {
			return mEdgeDownX >= 0 || super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(ev)) {
			toggle();
		}
		return true;
	}
}
