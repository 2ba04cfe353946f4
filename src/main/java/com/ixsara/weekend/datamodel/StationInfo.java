/*
 * Holds one station's id, name, integer and double coordinates, line numbers and lists of exit and
 * line entries; print() writes all but the id to the verbose log.
 */
package com.ixsara.weekend.datamodel;

import android.util.Log;

import java.util.Vector;

public class StationInfo
{
	public static final String TAG = "StationInfo";
	public int mID = 0;
	public String mName = null;
	public int mX = 0;	
	public int mY = 0;
	public double mMapX = 0;	
	public double mMapY = 0;
	/**
	 * Null until assigned; print reads its length without a check, so it must be set first.
	 */
	public int[] mLines = null;
	public Vector<StationExitInfo> mExitList = new Vector<StationExitInfo>();
	public Vector<StationFromInfo> mFromList = new Vector<StationFromInfo>();
	
	public void print()
	{
		
		Log.v(TAG, "mName="+mName);
		Log.v(TAG, "mX="+mX+",mY="+mY+",mMapX="+mMapX+",mMapY="+mMapY);
		// Each line number gets a trailing comma, so lines {1, 4} log as "mLines=1,4,".
		String strLine = "";
		for (int i = 0; i < mLines.length; i++)
		{
			strLine += mLines[i]+",";
		}
		Log.v(TAG, "mLines="+strLine);
		
		for (int i = 0; i < mExitList.size(); i++)
		{
			StationExitInfo eInfo = mExitList.elementAt(i);
			Log.v(TAG, "StationExitInfo=="+eInfo.mName+","+eInfo.mDiscrip);
		}
		
		for (int i = 0; i < mFromList.size(); i++)
		{
			StationFromInfo fInfo =  mFromList.elementAt(i);
			Log.v(TAG, "StationFromInfo=="+fInfo.mLine+","+fInfo.mStartTime+","+fInfo.mEndTime+","+fInfo.mDiscrip);
		}
		
	}
}
