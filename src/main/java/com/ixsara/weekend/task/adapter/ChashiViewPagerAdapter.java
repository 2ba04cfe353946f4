/*
 * Hands the pager the list's own views. instantiateItem adds a view and returns it as its key,
 * isViewFromObject compares by identity, and destroyItem removes the view again.
 */
package com.ixsara.weekend.task.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

// pages through the given views, one question each
public class ChashiViewPagerAdapter extends PagerAdapter {
	List<View> mViewList = null;

	public ChashiViewPagerAdapter(List<View> viewlist) {
		mViewList = viewlist;
	}

	@Override
	public int getCount() {
		// The list is read live, so after changing it the pager needs notifyDataSetChanged.
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
