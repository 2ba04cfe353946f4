/*
 * Reports whether a network is connected, and gives a per-device id that falls back to a random
 * one stored in preferences.
 */
package com.ixsara.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.Random;

public class NetworkUtil {
	public static final String TAG = "NetworkUtil";

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// The network must be connected, not merely connecting.
			return info != null && info.isConnected();
		} catch (Exception ex) {
			// Any exception is reported as no network.
			ex.printStackTrace();
		}
		return false;
	}

	// a stable id of this device and app: the android id, else a random one kept in the prefs
	public static String getAppId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An id of one character or less is treated as missing.
		if (id != null && id.length() > 1) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("WEEKEND3", Context.MODE_PRIVATE);
		id = sp.getString("appuserid", "");
		// The random id is generated only once; later calls read the saved value.
		if (id.length() == 0) {
			id = getRandomIMEIorIMSI();
			sp.edit().putString("appuserid", id).commit();
		}
		return id;
	}

	public static String getRandomIMEIorIMSI() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// Fifteen random decimal digits, leading zeros allowed.
		for (int i = 0; i < 15; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
