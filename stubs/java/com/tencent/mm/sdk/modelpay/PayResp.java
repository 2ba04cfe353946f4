/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * the answer to a WeChat-pay request (command type 5). */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return 5;
	}
}
