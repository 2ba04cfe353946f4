/*
 * Checks whether a service with the given class name is among the running services.
 */
package com.ixsara.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only up to 200 services are examined; one beyond that is not found.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				// Needs an exact match of the full class name.
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
