/*
 * Holds a line number with description and start and end time strings.
 */
package com.ixsara.weekend.datamodel;

public class StationFromInfo
{
	public int mLine = 0;
	public String mDiscrip = null;
	public String mStartTime = null;
	public String mEndTime = null;
	
}
