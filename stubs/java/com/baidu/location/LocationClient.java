/* Stand-in for the Baidu Location SDK's LocationClient (not on Maven Central): the GPS device; after start()
 * or requestLocation() it posts one fix at (sLatitude, sLongitude) to each registered listener on the main looper. */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	/** The stand-in position a test may set; defaults to DetailMapActivity's default point. */
	public static double sLatitude = 34.7533548564988;
	public static double sLongitude = 113.660409450531;

	private Context mContext = null;
	private LocationClientOption mOption = null;
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;

	private Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = new BDLocation();
			location.setLatitude(sLatitude);
			location.setLongitude(sLongitude);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * The option is only stored: a scan span never repeats the fix, unlike the Baidu SDK.
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		mHandler.post(mDeliver);
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(mDeliver);
		return 0;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDeliver);
	}
}
