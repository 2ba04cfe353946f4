/* Stand-in for the Baidu Location SDK's BDLocationListener (not on Maven Central): receives position fixes. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
