package com.ixsara.share;

/**
 * 	分享内容: 标题, 链接, 描述, 图片地址(可为空)
 */
public class ShareInfo {
	/**
	 * Any field may be null. IKAShareManager treats null as an empty string.
	 */
	public String mTitle = null;
	public String mUrl = null;
	public String mDescript = null;
	public String mImageUrl = null;
}
