/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * receives the requests and answers WeChat hands to the app. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
