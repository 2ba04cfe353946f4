package com.ixsara.util;

import android.os.Environment;

public class CommonDef {
	// the folder where NetLoader keeps the bodies of cached urls
	public static String PATH_CACHE = getCachePath();

	public static String getCachePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/ixsara/weekend3/cache/";
	}
}
