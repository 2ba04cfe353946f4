/* Stand-in for the maker's WeChat-pay wrapper com.ammpay.MMpayManager (project-local, on no
 * registry; WeChat pay is a billing service). getPayPage hands a PayReq to the WeChat stand-in
 * and lets "WeChat" answer at once through <package>.wxapi.WXPayEntryActivity.
 * The answer is UNPAID (ERR_USER_CANCEL) unless a test calls setAnswerPaid(true).
 * The Handler is kept but never used: WeChat answers through WXPayEntryActivity. */
package com.ammpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixsara.util.IKALog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MMpayManager {

	static final String TAG = "MMpayManager";
	static final String APP_ID = "YOUR_WX_APP_ID";

	static boolean sAnswerPaid = false;

	/** Test hook: true makes the stand-in answer ERR_OK, false (default) ERR_USER_CANCEL. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	Activity mActivity = null;
	Handler mHandler = null;

	public MMpayManager(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void getPayPage(String subject, String body, String totalFeeFen, String outTradeNo) {
		int fee = Integer.parseInt(totalFeeFen);
		IKALog.v(TAG, "getPayPage=" + subject + "," + fee + "," + outTradeNo);

		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = "standin_" + outTradeNo;
		req.nonceStr = Long.toHexString(System.nanoTime());
		req.timeStamp = "" + (System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = outTradeNo;
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, APP_ID);
		api.registerApp(APP_ID);
		api.sendReq(req);

		PayResp resp = new PayResp();
		resp.errCode = sAnswerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String pkg = mActivity.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtras(extras);
		mActivity.startActivity(intent);
	}
}
