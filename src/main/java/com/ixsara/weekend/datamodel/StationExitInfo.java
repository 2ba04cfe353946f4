/*
 * Holds one station exit's name and description, both null until assigned.
 */
package com.ixsara.weekend.datamodel;

public class StationExitInfo
{
	public String mName = null;
	public String mDiscrip = null;	
}
