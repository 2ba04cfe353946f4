/* Stand-in for the Baidu Map SDK's BMapManager (not on Maven Central): the licence/key check always refuses. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	/** Error code reported to onGetPermissionState when the key is refused. */
	private static final int ERROR_PERMISSION_DENIED = 300;

	private Context mContext = null;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** No key passes this check: reports permission denied and returns false. */
	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(ERROR_PERMISSION_DENIED);
		}
		return false;
	}
}
