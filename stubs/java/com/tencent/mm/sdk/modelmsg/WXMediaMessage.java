/* Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, not on Maven Central):
 * the message shown in a chat or in Moments. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
