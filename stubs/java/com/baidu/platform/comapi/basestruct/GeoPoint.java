/* Stand-in for the Baidu Map SDK's GeoPoint (not on Maven Central): a point in micro-degrees. */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

	private int mLatitudeE6 = 0;
	private int mLongitudeE6 = 0;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
