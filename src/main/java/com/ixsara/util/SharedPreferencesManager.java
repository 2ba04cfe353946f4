/*
 * Gives one shared instance that reads and writes int and boolean values in named private
 * preferences files, one value per call.
 */
package com.ixsara.util;

import android.content.Context;

public class SharedPreferencesManager {
	private static SharedPreferencesManager mInstance = null;
	Context mContext = null;

	public static synchronized SharedPreferencesManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SharedPreferencesManager();
		}
		// Keeps the application context rather than the caller's, so the singleton never holds an
		// activity; it is refreshed on each call.
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}

	public int readData(String name, String key, int def) {
		// Returns def when the key is absent.
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, def);
	}

	public boolean readData(String name, String key, boolean def) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public void saveData(String name, String key, int value) {
		// commit writes synchronously before returning.
		mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public void saveData(String name, String key, boolean value) {
		mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
