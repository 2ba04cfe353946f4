/*
 * Finds the title bar's text view and its left and right image buttons once, in the constructor,
 * and keeps them for later calls. The views are looked up under a given root view, or in the
 * activity's content when no root is given. A view that is missing or has an unexpected type is
 * logged once, and its setter then silently does nothing. Both button setters go through one
 * shared path that sets the icon, visibility, a fixed tag and the click listener, so one listener
 * can tell the two buttons apart by their tag.
 */
package com.ixsara.framework.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.util.IKALog;
import com.prilerex.weekend_entertainmentHDzz.R;

/**
 * 标题栏管理类：设置标题文字和左右按钮
 * */
public class StyleBarManager {
	public static final String TAG = "StyleBarManager";
	public static final String TAG_LEFT = "titlebar_button_left";
	public static final String TAG_RIGHT = "titlebar_button_right";

	/**
	 * Used only as the place to search when the constructor gets no root view.
	 */
	Activity mContext = null;
	TextView mTitleText = null;
	ImageView mLeftButton = null;
	ImageView mRightButton = null;

	/**
	 * @api 在activity的内容中查找标题栏
	 * */
	public StyleBarManager(Activity context) {
		// A null root makes find fall back to the activity.
		this(context, null);
	}

	/**
	 * @api 在root下查找标题栏(用于Fragment)
	 * */
	public StyleBarManager(Activity context, View root) {
		mContext = context;
		View text = find(root, R.id.titlebar_text);
		View left = find(root, R.id.titlebar_button_left);
		View right = find(root, R.id.titlebar_button_right);
		// instanceof is false for null, so a missing id leaves the field null instead of throwing.
		if (text instanceof TextView) {
			mTitleText = (TextView) text;
		}
		if (left instanceof ImageView) {
			mLeftButton = (ImageView) left;
		}
		if (right instanceof ImageView) {
			mRightButton = (ImageView) right;
		}
		if (mTitleText == null || mLeftButton == null || mRightButton == null) {
			IKALog.v(TAG, "titlebar view missing: text=" + mTitleText + ",left=" + mLeftButton + ",right=" + mRightButton);
		}
	}

	/**
	 * The root takes priority over the activity; with both null, every lookup yields null.
	 */
	View find(View root, int id) {
		if (root != null) {
			return root.findViewById(id);
		}
		if (mContext != null) {
			return mContext.findViewById(id);
		}
		return null;
	}

	/**
	 * @api 设置标题文字
	 * */
	public void setTitleBarText(String text) {
		if (mTitleText != null) {
			mTitleText.setText(text);
		}
	}

	/**
	 * @api 设置左按钮
	 * @param drawableRes 图标资源,0为不改变
	 * @param visibility View.VISIBLE/View.GONE等
	 * @param l 点击事件, v.getTag()为"titlebar_button_left"
	 * */
	public void setTitleBarLeftButton(int drawableRes, int visibility, View.OnClickListener l) {
		setButton(mLeftButton, TAG_LEFT, drawableRes, visibility, l);
	}

	/**
	 * @api 设置右按钮
	 * @param drawableRes 图标资源,0为不改变
	 * @param visibility View.VISIBLE/View.GONE等
	 * @param l 点击事件, v.getTag()为"titlebar_button_right"
	 * */
	public void setTitleBarRightButton(int drawableRes, int visibility, View.OnClickListener l) {
		setButton(mRightButton, TAG_RIGHT, drawableRes, visibility, l);
	}

	void setButton(ImageView button, String tag, int drawableRes, int visibility, View.OnClickListener l) {
		if (button == null) {
			return;
		}
		// Zero keeps the current icon, so a caller can change only the visibility or the listener.
		if (drawableRes != 0) {
			button.setImageResource(drawableRes);
		}
		button.setVisibility(visibility);
		// The tag is set on each call, so a listener shared by both buttons still sees TAG_LEFT or
		// TAG_RIGHT in v.getTag().
		button.setTag(tag);
		button.setOnClickListener(l);
	}
}
