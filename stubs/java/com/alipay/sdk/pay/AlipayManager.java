/* Stand-in for the project's Alipay wrapper (Alipay SDK not on Maven Central): a billing stand-in that answers
 * unpaid through the caller's handler, unless a test has called setAnswerPaid(true). */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class AlipayManager {

	/** msg.what for a finished payment; anything else is not paid. */
	private static final int MSG_PAID = 1;
	private static final int MSG_UNPAID = 0;
	/** Status strings carried in msg.obj: paid, cancelled by the user. */
	private static final String STATUS_PAID = "9000";
	private static final String STATUS_UNPAID = "6001";

	private static boolean sAnswerPaid = false;

	private Activity mActivity = null;
	private Handler mHandler = null;

	public AlipayManager(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** For tests only: makes later pay() calls answer paid (true) or unpaid (false, the default). */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	public void pay(String subject, String body, String price, String outTradeNo) {
		if (mHandler == null) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		if (sAnswerPaid) {
			msg.what = MSG_PAID;
			msg.obj = STATUS_PAID;
		} else {
			msg.what = MSG_UNPAID;
			msg.obj = STATUS_UNPAID;
		}
		mHandler.sendMessage(msg);
	}
}
