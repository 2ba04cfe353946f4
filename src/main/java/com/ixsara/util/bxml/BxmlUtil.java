package com.ixsara.util.bxml;

public class BxmlUtil {
	// 0 when the text is empty or not a number
	public static double getDouble(String s) {
		try {
			// A null or non-numeric s also gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception ex) {
			return 0;
		}
	}
}
