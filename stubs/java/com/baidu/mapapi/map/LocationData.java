/* Stand-in for the Baidu Map SDK's LocationData (not on Maven Central): a plain position record. */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude = 0.0;
	public double longitude = 0.0;
	/** Radius of uncertainty, in metres. */
	public float accuracy = 0f;
	/** Heading, in degrees. */
	public float direction = 0f;

	public LocationData() {
	}
}
