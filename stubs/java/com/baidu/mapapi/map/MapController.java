/* Stand-in for the Baidu Map SDK's MapController (not on Maven Central): keeps centre, zoom and click flag and moves nothing. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	GeoPoint mCenter = null;
	private float mZoom = 0f;
	private boolean mClickEnabled = false;

	MapController() {
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
	}

	public void enableClick(boolean enable) {
		mClickEnabled = enable;
	}

	/**
	 * Sets the centre at once; Baidu's map animates there.
	 */
	public void animateTo(GeoPoint point) {
		mCenter = point;
	}
}
