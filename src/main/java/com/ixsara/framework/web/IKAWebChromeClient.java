/*
 * Replaces a page's JavaScript alert with a native, non-cancelable dialog on the given activity,
 * and finishes the JsResult when the user taps the single button.
 */
package com.ixsara.framework.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixsara.util.IKALog;

/**
 * 自定义的网页对话框管理类
 * */
public class IKAWebChromeClient extends WebChromeClient {
	public static final String TAG = "IKAWebChromeClient";

	Activity mContext = null;

	public IKAWebChromeClient(Activity context) {
		mContext = context;
	}

	/**
	 * @api 用本地对话框显示网页的alert
	 * */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		IKALog.v(TAG, "onJsAlert url=" + url + ",message=" + message);
		try {
			// Because the dialog is not cancelable, the back key cannot dismiss it, and the button
			// is the only way out; it always confirms.
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.show();
		} catch (Exception ex) {
			ex.printStackTrace();
			// If the dialog cannot be shown, the result is cancelled so the page's script does not
			// keep waiting.
			result.cancel();
		}
		// Returning true tells WebView that the alert is handled here, so it shows no dialog of
		// its own.
		return true;
	}
}
