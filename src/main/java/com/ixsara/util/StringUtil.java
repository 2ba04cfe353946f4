/*
 * Reads a whole stream as text in the given charset.
 */
package com.ixsara.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {
	public static String getInputStreamText(InputStream in, String charset) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends with "\n", so "a\r\nb" reads as "a\nb\n".
				sb.append(line).append("\n");
			}
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Empty input, or a failure before any line was read, gives null instead of "".
		return sb.length() == 0 ? null : sb.toString();
	}
}
