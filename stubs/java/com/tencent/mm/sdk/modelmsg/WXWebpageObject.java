/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * a web page link carried by a WXMediaMessage. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
