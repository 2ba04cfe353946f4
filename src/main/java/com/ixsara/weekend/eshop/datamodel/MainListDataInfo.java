/*
 * Pairs a tag list with a goods list; both vectors are created empty, never null.
 */
package com.ixsara.weekend.eshop.datamodel;

import java.util.Vector;

public class MainListDataInfo {
	public Vector<TagInfo> mTagInfoList = new Vector<TagInfo>();
	public Vector<GoodsInfo> mGoodsInfoList = new Vector<GoodsInfo>();
}
