/*
 * Shows a resource image as a full-screen overlay window, used as a guide page, and removes it on
 * the first click or key press. It uses the application context and adds the view through the
 * WindowManager with a system-error window type, so the overlay is not tied to one activity's
 * window. Each call to createGuildPage builds a new ImageView and stores it in the view field,
 * which the dismiss listeners read when they fire.
 */
package com.ixsara.weekend.adapter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 引导页面
 * 
 * 
 */
public class GuildPage {
	ImageView view;

	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	Context mContext = null;

	public GuildPage(Context acti) {
		mContext = acti.getApplicationContext();
	}

	public void createGuildPage(int resid) {
		view = new ImageView(mContext);
		view.setImageResource(resid);

		if (wm == null) {
			wm = (WindowManager) mContext.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}

		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		Rect frame = new Rect();
		// The frame is read before addView, so the offset below uses whatever frame the view
		// reports while it is not attached.
		view.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		wmParams.x = 0;
		// The overlay starts 2 pixels above the frame's top edge, so a top of 38 gives y = 36.
		wmParams.y = statusBarHeight - 2;
		wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
		wmParams.height = WindowManager.LayoutParams.FILL_PARENT;
		wmParams.format = PixelFormat.RGBA_8888;
		wm.addView(view, wmParams);
		view.setClickable(true);
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal is posted to run after the current event. The getParent check means a
				// second click or key event does nothing once the view has been detached.
				view.post(new Runnable() {
					public void run() {
						if (view.getParent() != null)
							wm.removeView(view);
					}
				});
			}
		};
		OnKeyListener okl = new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				view.post(new Runnable() {
					public void run() {
						if (view.getParent() != null)
							wm.removeView(view);
					}
				});
				// Returning false lets the key event go on to normal handling after the overlay is
				// dismissed.
				return false;
			}
			
		};

		view.setOnClickListener(ocl);
		view.setOnKeyListener(okl);
	}
}
