/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * WeChat is a billing + share service, so nothing leaves the device.
 * sendReq keeps the last request in sLastReq (a test reads what was handed over) and
 * answers true; handleIntent reads a pay answer out of the Intent extras
 * (as put by com.ammpay.MMpayManager through BaseResp.toBundle). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixsara.util.IKALog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	static final String TAG = "WXAPIFactory";

	/** The last request handed to any IWXAPI.sendReq (test hook). */
	public static BaseReq sLastReq = null;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(appId);
	}

	static class StandInWXAPI implements IWXAPI {

		String mAppId;

		StandInWXAPI(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			IKALog.v(TAG, "registerApp=" + appId);
			return true;
		}

		/**
		 * Unlike the WeChat SDK, nothing reaches WeChat: the request is only recorded and true
		 * returned.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			IKALog.v(TAG, "sendReq type=" + (req == null ? -1 : req.getType()));
			sLastReq = req;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || extras.getInt(BaseResp.KEY_COMMAND_TYPE, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.fromBundle(extras);
			IKALog.v(TAG, "handleIntent errCode=" + resp.errCode);
			if (handler != null) {
				handler.onResp(resp);
			}
			return true;
		}
	}
}
