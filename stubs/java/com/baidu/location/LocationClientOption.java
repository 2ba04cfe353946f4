/* Stand-in for the Baidu Location SDK's LocationClientOption (not on Maven Central): keeps the options it is given. */
package com.baidu.location;

public class LocationClientOption {

	private boolean mOpenGps = false;
	private String mCoorType = null;
	private int mScanSpan = 0;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
