/*
 * Supplies a ListView, built from the same layout attributes, as the refreshable child. It allows
 * a pull only when the list is empty or scrolled fully to its top.
 */
package com.ixsara.framework.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新的ListView，不给ListView加header/footer
 * */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public static final String TAG = "PullToRefreshListView";

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// 布局里的id留给外层，避免重复
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// An empty list can always be pulled.
		if (lv.getCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		// The first row must start at or below the list's top edge; a row scrolled partly out has
		// a negative top and blocks the pull. A missing child, such as before layout, counts as
		// ready.
		return first == null || first.getTop() >= 0;
	}
}
