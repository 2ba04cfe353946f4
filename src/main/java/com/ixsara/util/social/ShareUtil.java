/*
 * Opens the system chooser to share plain text.
 */
package com.ixsara.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixsara.util.IKALog;

/**
 * 	系统分享
 */
public class ShareUtil {
	static final String TAG = "ShareUtil";

	/** 以系统分享面板分享一段文字 */
	public static void shareTextMessage(Context context, String chooserTitle, String text) {
		IKALog.v(TAG, "shareTextMessage=" + text);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Concatenating with "" turns a null text into the string "null" rather than a null extra.
		intent.putExtra(Intent.EXTRA_TEXT, "" + text);
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
