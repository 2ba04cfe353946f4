/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * the base of every request handed to IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
