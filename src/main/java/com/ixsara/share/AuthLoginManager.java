/*
 * Stores one profile JSON string per login source in a private preferences file, keyed by source,
 * and can wipe the whole file at once.
 */
package com.ixsara.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsara.util.IKALog;

/**
 * 	新浪微博/腾讯微博授权绑定的保存与注销
 * 	Auth2LoginActivity 登陆成功后写入, SettingActivity 注销时清除
 */
public class AuthLoginManager {
	static final String TAG = "AuthLoginManager";

	public static final String PREFS_NAME = "ika_auth_login";
	public static final int FROM_SINA = 1;
	public static final int FROM_TENCENT = 2;

	static String keyOf(int from) {
		// Any value other than FROM_SINA maps to the tencent key, so an unknown source overwrites
		// that entry.
		return from == FROM_SINA ? "sina" : "tencent";
	}

	/** 保存授权绑定(用户资料JSON) */
	static void saveAuthLogin(Context context, int from, String profileJson) {
		IKALog.v(TAG, "saveAuthLogin=" + from);
		// commit writes synchronously; a second save for the same source replaces the first.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(keyOf(from), profileJson).commit();
	}

	/** 注销全部授权绑定 */
	public static void clearAuthLogin(Context context) {
		IKALog.v(TAG, "clearAuthLogin");
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// clear removes every key in this file, so both sources are dropped together.
		sp.edit().clear().commit();
	}
}
