/* Stand-in for the Baidu Location SDK's BDLocation (not on Maven Central): one position fix. */
package com.baidu.location;

public class BDLocation {

	private double mLatitude = 0.0;
	private double mLongitude = 0.0;

	public BDLocation() {
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	@Override
	public String toString() {
		return "BDLocation[" + mLatitude + "," + mLongitude + "]";
	}
}
