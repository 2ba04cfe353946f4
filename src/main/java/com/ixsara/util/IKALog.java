/*
 * Logs at verbose level only while DEBUG is true, and can split long messages into pieces.
 */
package com.ixsara.util;

import android.util.Log;

public class IKALog {
	public static boolean DEBUG = true;
	static final int MAXLEN = 3000;

	public static void v(String tag, String msg) {
		if (DEBUG) {
			// The "" + msg turns null into "null".
			Log.v(tag, "" + msg);
		}
	}

	public static void vLongLog(String tag, String msg) {
		if (msg == null) {
			v(tag, null);
			return;
		}
		// Logs in MAXLEN-character pieces: a 7000-character message goes out as 3000, 3000 and
		// 1000.
		for (int i = 0; i < msg.length(); i += MAXLEN) {
			v(tag, msg.substring(i, Math.min(msg.length(), i + MAXLEN)));
		}
	}
}
