/* Stand-in for the Baidu Map SDK's MyLocationOverlay (not on Maven Central): keeps its data, marker and mode and draws nothing. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	private MapView mMapView = null;
	private LocationData mData = null;
	private Drawable mMarker = null;
	private LocationMode mLocationMode = LocationMode.NORMAL;
	private boolean mCompassEnabled = false;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public LocationData getMyLocation() {
		return mData;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public void enableCompass() {
		mCompassEnabled = true;
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}
}
