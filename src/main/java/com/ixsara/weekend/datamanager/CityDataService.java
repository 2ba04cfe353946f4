/*
 * Keeps the city list at DataProvider.URI_CITYLIST and tracks the current city through the
 * _iscurrent column. A single lazily created instance holds the application context. Switching
 * cities takes two calls in order: updateAllCityState clears every flag, then updateCity sets the
 * chosen one. getCurrentCityInfo then finds that city by scanning the full list.
 */
package com.ixsara.weekend.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsara.util.db.IProviderManager;
import com.ixsara.weekend.database.DataProvider;
import com.ixsara.weekend.datamodel.CityInfo;

import java.util.Vector;

public class CityDataService {
	public static final String TAG = "CityDataService";
	private static CityDataService instance = null;

	public static CityDataService getInstance(Context mcontext) {
		if (instance == null) {
			instance = new CityDataService(mcontext);
		}
		return instance;
	}

	Context context;

	public CityDataService(Context mcontext) {
		this.context = mcontext.getApplicationContext();
	}

	public void saveCity(CityInfo ci) {
		ContentValues cv = new ContentValues();
		cv.put("_id", ci._id);
		cv.put("_name", ci._name);
		cv.put("_iscurrent", ci._iscurrent);
		IProviderManager.getInstance(context).insertValues(
				DataProvider.URI_CITYLIST, cv);
	}

	public Vector<CityInfo> loadCityList() {
		Vector<CityInfo> vec = new Vector<CityInfo>();
		Cursor cursor = null;
		try {
			cursor = IProviderManager.getInstance(context).queryValues(
					DataProvider.URI_CITYLIST, null, null, null, "_id");
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createCityInfo(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return vec;
	}

	/**
	 * Scans the list ordered by _id and returns the first city flagged 1, so when two are flagged
	 * the lower id wins. Returns null when none is flagged or the list is empty.
	 */
	public CityInfo getCurrentCityInfo() {
		CityInfo ci = null;
		Vector<CityInfo> vec = loadCityList();

		for (int i = 0; i < vec.size(); i++) {
			ci = vec.elementAt(i);
			if (ci._iscurrent == 1) {
				return ci;
			}
		}
		return null;
	}

	public void updateAllCityState() {
		ContentValues cv = new ContentValues();
		cv.put("_iscurrent", 0);
		IProviderManager.getInstance(context).updateValues(
				DataProvider.URI_CITYLIST, cv, null, null);
	}

	/**
	 * Sets the flag on one city without touching the others, which is why updateAllCityState must
	 * run first when switching.
	 */
	public void updateCity(int cityid, int flag_current) {
		ContentValues cv = new ContentValues();
		cv.put("_iscurrent", flag_current);
		IProviderManager.getInstance(context).updateValues(
				DataProvider.URI_CITYLIST, cv, "_id=?",
				new String[] { "" + cityid });
	}

	public void removeAllCity() {
		IProviderManager.getInstance(context).deleteValues(
				DataProvider.URI_CITYLIST, null, null);
	}

	/**
	 * Reads _iscurrent at index 1 and _name at 2, following the table's column order rather than
	 * the put order in saveCity.
	 */
	private CityInfo createCityInfo(Cursor cursor) {
		CityInfo ci = new CityInfo();
		ci._id = cursor.getInt(0);
		ci._iscurrent = cursor.getInt(1);
		ci._name = cursor.getString(2);
		return ci;
	}
}
