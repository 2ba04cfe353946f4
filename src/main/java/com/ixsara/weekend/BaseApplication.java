/*
 * Application object that records itself for getInstance and starts the Baidu map engine when the
 * process starts.
 */
package com.ixsara.weekend;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class BaseApplication extends Application {

	public static final String TAG = "BaseApplication";

	private static BaseApplication mInstance = null;

	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the engine starts; getInstance returns null until this has run.
		mInstance = this;
		initEngineManager(this);
	}

	public void initEngineManager(Context context) {
		// Reuses an existing manager, so a repeat call only runs init again.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// A failed init is only logged, and startup carries on.
		if (!mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener())) {
			Log.v(TAG, "BMapManager initEngineManager error");
		}
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: network connect error, 3: network data error
			if (iError == 2) {
				Log.v(TAG, "BMapManager initEngineManager ERROR_NETWORK_CONNECT error");
			} else if (iError == 3) {
				Log.v(TAG, "BMapManager initEngineManager ERROR_NETWORK_DATA error");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: permission denied
			if (iError == 300) {
				// 授权Key错误：
				Log.v(TAG, "BMapManager initEngineManager ERROR_PERMISSION_DENIED error,KEY ERROR");
			}
		}
	}

	public static BaseApplication getInstance() {
		return mInstance;
	}

}
