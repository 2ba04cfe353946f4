/*
 * Keeps named configuration records at DataProvider.URI_CONFIGLIST, looked up by _name. saveConfig
 * acts as an upsert: it reads the current row through loadConfig, inserts when none exists, and
 * otherwise rewrites the row through updateConfig. A lazily created single instance holds the
 * application context for every provider call.
 */
package com.ixsara.weekend.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsara.util.db.IProviderManager;
import com.ixsara.weekend.database.DataProvider;
import com.ixsara.weekend.datamodel.ConfigInfo;

public class ConfigDataService {
	public static final String TAG = "ConfigDatabase";
	private static ConfigDataService instance = null;

	public static ConfigDataService getInstance(Context mcontext) {
			if (instance == null) {
				instance = new ConfigDataService(mcontext);
		}
		return instance;
	}

	Context context;
	
	public ConfigDataService(Context mcontext) {
		this.context = mcontext.getApplicationContext();
		
	}

	/**
	 * An insert leaves _used out, while an update always writes it.
	 */
	public void saveConfig(ConfigInfo ci) {
		ConfigInfo cinfo = loadConfig(ci._name);
		ContentValues cv = new ContentValues();
		cv.put("_name", ci._name);
		cv.put("_path", ci._path);
		cv.put("_value", ci._value);
		cv.put("_value2", ci._value2);
		cv.put("_value3", ci._value3);
		if (cinfo == null)// new
		{

			IProviderManager.getInstance(context).insertValues(
					DataProvider.URI_CONFIGLIST, cv);
		} else {
			// A changed path resets the used flag
			if (cinfo._path == null || ci._path == null
					|| !cinfo._path.equals("" + ci._path))
			{
				// A null path on either side also counts as changed. Stored "a" with new "a" keeps
				// the stored _used, while stored "a" with new "b" or null gives "0". The caller's
				// ci object is modified here.
				ci._used = "0";
				updateConfig(ci);

			} else {
				// Carrying the stored _used over stops updateConfig, which writes every column,
				// from overwriting it.
				ci._used = cinfo._used;
				updateConfig(ci);
			}
		}

	}

	/**
	 * Returns the first row with this _name, or null when none exists or the query throws.
	 */
	public ConfigInfo loadConfig(String _name) {
		ConfigInfo cfi = null;
		Cursor cursor = null;
		try {
			cursor = IProviderManager.getInstance(context).queryValues(
					DataProvider.URI_CONFIGLIST, null, "_name=?",
					new String[] { _name }, null);
			if (cursor != null&&cursor.moveToFirst()) {
				cfi = createConfigInfo(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cfi;
	}

	/**
	 * Overwrites all six columns on the rows matching _name, _used included, so callers must set
	 * _used before calling.
	 */
	public void updateConfig(ConfigInfo ci) {
		ContentValues cv = new ContentValues();
		cv.put("_name", ci._name);
		cv.put("_path", ci._path);
		cv.put("_value", ci._value);
		cv.put("_value2", ci._value2);
		cv.put("_value3", ci._value3);
		cv.put("_used", ci._used);

		IProviderManager.getInstance(context).updateValues(
				DataProvider.URI_CONFIGLIST, cv, "_name=?",
				new String[] { ci._name });

	}

	public synchronized void clearTable() {
		IProviderManager.getInstance(context).deleteValues(
				DataProvider.URI_CONFIGLIST, null, null);

	}

	/**
	 * Positions 0 to 5 follow the table's column order.
	 */
	private ConfigInfo createConfigInfo(Cursor cursor) {
		ConfigInfo cfi = new ConfigInfo();
		cfi._name = cursor.getString(0);
		cfi._path = cursor.getString(1);
		cfi._value = cursor.getString(2);
		cfi._value2 = cursor.getString(3);
		cfi._value3 = cursor.getString(4);
		cfi._used = cursor.getString(5);
		return cfi;

	}

}
