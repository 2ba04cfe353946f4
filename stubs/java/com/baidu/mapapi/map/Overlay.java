/* Stand-in for the Baidu Map SDK's Overlay (not on Maven Central): the base of the layers a MapView keeps. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
