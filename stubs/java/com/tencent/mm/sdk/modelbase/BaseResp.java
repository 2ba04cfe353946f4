/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * the base of every answer WeChat hands back through IWXAPI.handleIntent.
 * toBundle/fromBundle carry the answer in Intent extras (keys are the stand-in's own). */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	/**
	 * Fewer codes than the WeChat SDK defines.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public static final String KEY_COMMAND_TYPE = "wxstandin_command_type";
	static final String KEY_ERRCODE = "wxstandin_errcode";
	static final String KEY_ERRSTR = "wxstandin_errstr";

	public int errCode;
	public String errStr;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_COMMAND_TYPE, getType());
		bundle.putInt(KEY_ERRCODE, errCode);
		bundle.putString(KEY_ERRSTR, errStr);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE, ErrCode.ERR_COMM);
		errStr = bundle.getString(KEY_ERRSTR);
	}
}
