/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * a WeChat-pay request (command type 5). */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
