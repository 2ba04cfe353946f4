/* Stand-in for the Baidu Map SDK's MKGeneralListener (not on Maven Central): the engine's general event callback. */
package com.baidu.mapapi;

public interface MKGeneralListener {

	/** Network error: 2 = connect error, 3 = data error. */
	void onGetNetworkState(int iError);

	/** Key check result: 300 = permission denied. */
	void onGetPermissionState(int iError);
}
