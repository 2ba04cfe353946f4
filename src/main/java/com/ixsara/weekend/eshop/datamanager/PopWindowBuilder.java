/*
 * Shows a dropdown menu of labelled buttons under an anchor view and reports which one was tapped.
 * showPopupWindow builds the window through makePopupWindow and makeRootLayout, which tags each
 * button with its index. It then flips the window above the anchor when its estimated height would
 * run past the screen bottom. A tap dismisses the window and passes the index to the listener that
 * the latest makePopupWindow call stored in docl.
 */
package com.ixsara.weekend.eshop.datamanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixsara.util.UIUtil;
import com.prilerex.weekend_entertainmentHDzz.R;

public class PopWindowBuilder {

    public static final String TAG = "AppManagerPopWindowBuilder";

    Activity mActivity = null;

    /**
     * Base width, scaled once in the constructor. A value assigned after construction is used
     * directly as pixels.
     */
    public int popWinWidth = 262;
    public boolean isBtnOffsetY = false;

    DialogInterface.OnClickListener docl = null;

    PopupWindow mPopupWindow = null;

    /**
     * Shared by every menu button. It dismisses first, then parses the button's string tag back to
     * an index and calls docl with a null dialog. If the tag is not a number, the error is printed
     * and no callback fires.
     */
    View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                dismissPopupWindow();

                String str = (String) v.getTag();
                int index = Integer.parseInt(str);

                if (docl != null) {
                	docl.onClick(null, index);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public PopWindowBuilder(Activity activity) {
        mActivity = activity;

        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        int densityDpi = metric.densityDpi;
        // scale the base width to the screen density
        popWinWidth = (int) (popWinWidth / 2 * density);
        Log.v(TAG, "AppManagerPopWindowBuilder_popWinWidth=" + popWinWidth + "==(density=" + density + ",densityDpi="
                + densityDpi);
    }

    /**
     * The ocl parameter shadows the View listener field of the same name. It is stored as docl and
     * not attached to buttons.
     */
    public void showPopupWindow(View btn_more, int offsetX, int offsetY, String[] menus, DialogInterface.OnClickListener ocl) {

        int[] xy = new int[2];
        btn_more.getLocationOnScreen(xy);

        mPopupWindow = makePopupWindow(mActivity, popWinWidth, menus, ocl);
        Log.v(TAG, "x=" + xy[0] + "," + xy[1]);
        
        // Height is estimated as 34 dp per item plus 22 dp, and the fit check adds one more row.
        // With 3 menus that is 124 dp shown and 158 dp tested, each converted to pixels by dip2px.
        int totalhight_compare = (menus.length + 1) * 34 + 22;
        int totalhight = (menus.length) * 34 + 22;
        int allhight_compare = UIUtil.dip2px(mActivity, totalhight_compare);
        int allhight = UIUtil.dip2px(mActivity, totalhight);

        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenheight = metric.heightPixels;

        Log.v(TAG, "xy=" + xy[0] + "," + xy[1] + ",offsetX=" + offsetX + ",offsetY=" + offsetY + ",allhight=" + allhight + ",eq="
                + (xy[1] + offsetY + allhight_compare) + ",screenheight=" + screenheight);
        // showAsDropDown places the window below the anchor. On overflow, the y offset is
        // therefore reduced by the estimated height, and with isBtnOffsetY also by the anchor's
        // height, so the menu sits above the button.
        if (xy[1] + offsetY + allhight_compare > screenheight) {
            if (isBtnOffsetY) {
                mPopupWindow.showAsDropDown(btn_more, offsetX, offsetY - allhight - btn_more.getHeight());
            } else {
                mPopupWindow.showAsDropDown(btn_more, offsetX, offsetY - allhight);
            }
        } else {
            mPopupWindow.showAsDropDown(btn_more, offsetX, offsetY);
        }

    }

    public void dismissPopupWindow() {

        try {
            if (mPopupWindow != null) {
            	mPopupWindow.dismiss();
            	// Clearing the reference makes repeated dismiss calls do nothing.
            	mPopupWindow = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public PopupWindow makePopupWindow(Context cx, int offwidth, String[] menus, DialogInterface.OnClickListener ocl) {

        // Stored on the builder, so each new window replaces the listener that an earlier one
        // reported to.
        docl = ocl;
        PopupWindow window = new PopupWindow(cx);
        LinearLayout contentView = makeRootLayout(cx, menus);
        contentView.setMinimumWidth(offwidth);
        window.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(contentView);

        window.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.space));
        Log.v(TAG, "makePopupWindow=" + contentView.getWidth() + "," + contentView.getHeight());

        window.setFocusable(true);
        window.setTouchable(true);

        return window;
    }

    private LinearLayout makeRootLayout(Context cx, String[] menus) {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(cx).inflate(R.layout.app_managerdown_popwin_root, null);

        LinearLayout llroot = (LinearLayout) contentView.findViewById(R.id.ll_popwinroot);

        for (int i = 0; i < menus.length; i++) {

            LinearLayout item = (LinearLayout) LayoutInflater.from(cx).inflate(R.layout.app_managerdown_popwin_item, null);

            Button mybutton = (Button) item.findViewById(R.id.popbutton);

            mybutton.setText("" + menus[i]);
            // Holds the index as a string because the click listener parses it with
            // Integer.parseInt.
            mybutton.setTag("" + i);
            mybutton.setOnClickListener(ocl);

            // The last item hides its divider so no separator trails the final entry.
            if (i == menus.length - 1) {
                LinearLayout liline = (LinearLayout) item.findViewById(R.id.popline);
                liline.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llroot.addView(item, lllp);
        }

        return contentView;
    }

}
