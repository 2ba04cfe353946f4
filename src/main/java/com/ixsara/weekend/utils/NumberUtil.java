package com.ixsara.weekend.utils;

public class NumberUtil {
	// the whole part of a number such as "10.00"; 0 when empty or no number
	public static int getInt(String s) {
		// Truncates toward zero: "-2.7" gives -2, and "10.00" gives 10.
		return (int) getFloat(s);
	}

	public static float getFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception ex) {
			return 0;
		}
	}
}
