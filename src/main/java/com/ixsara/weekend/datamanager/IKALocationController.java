/*
 * Wraps a location client whose listener turns each non-null fix into LocationData and hands it to
 * the subclass's onReceiveLocationData. startLocation and destoryLoc share the one client field,
 * which is null while stopped.
 */
package com.ixsara.weekend.datamanager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;

// the device's position from the Baidu location client, handed on as LocationData
public abstract class IKALocationController {
	public static final String TAG = "IKALocationController";
	LocationClient mLocClient = null;

	BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are dropped, so subclasses never receive a null location.
			if (location == null) {
				return;
			}
			LocationData data = new LocationData();
			data.latitude = location.getLatitude();
			data.longitude = location.getLongitude();
			onReceiveLocationData(data);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	public abstract void onReceiveLocationData(LocationData location);

	// starts the client, or asks a started one for a new fix
	public void startLocation(Context context) {
		// A second call while the client is running only asks for a fresh fix instead of building
		// another client.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
			return;
		}
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(mListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A 60000 ms scan span makes the client report about once a minute, in bd09ll coordinates.
		option.setScanSpan(60000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void destoryLoc() {
		if (mLocClient != null) {
			// Unregisters before stopping and then clears the field, so a later startLocation
			// builds a new client.
			mLocClient.unRegisterLocationListener(mListener);
			mLocClient.stop();
			mLocClient = null;
		}
	}
}
