/* Stand-in for the Baidu Map SDK's MapView (not on Maven Central): keeps what it is given and draws nothing. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {

	private MapController mController = new MapController();
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mBuiltInZoomControls = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public GeoPoint getMapCenter() {
		return mController.mCenter;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * Does nothing in this stub, whereas the Baidu SDK's refresh redraws the map and its overlays.
	 */
	public void refresh() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
