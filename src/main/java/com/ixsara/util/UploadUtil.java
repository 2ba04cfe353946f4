/*
 * Posts one file to an url as a single-part multipart/form-data body and returns the reply text.
 */
package com.ixsara.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadUtil {
	public static final String TAG = "UploadUtil";
	/**
	 * The multipart separator. It appears both in the Content-Type header and around the file
	 * part, so both places must use this same value.
	 */
	static final String BOUNDARY = "----ixsaraFormBoundary7MA4YWxk";

	// posts the file as multipart/form-data under formName; returns the reply body, or "" on failure
	public static String uploadFile(String formName, File file, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The part header: the boundary line, the form field and file names, an octet-stream
			// type, then a blank line before the raw bytes.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + formName
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			byte[] buf = new byte[8192];
			int n;
			try (FileInputStream fin = new FileInputStream(file)) {
				// Streams the file in 8 KB blocks instead of loading it whole.
				while ((n = fin.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			// The closing boundary ends with "--", which marks the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Any status other than 200 returns "".
			if (conn.getResponseCode() != 200) {
				IKALog.v(TAG, "upload failed " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			// The reply is decoded as UTF-8.
			return bos.toString("UTF-8");
		} catch (Exception ex) {
			// Any exception, including the 20 s connect or 30 s read timeout, is logged and gives
			// "".
			IKALog.v(TAG, "upload " + url + ":" + ex.getMessage());
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}
}
