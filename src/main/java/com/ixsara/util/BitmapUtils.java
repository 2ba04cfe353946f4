/*
 * Writes a bitmap to a file at quality 90, as JPEG or PNG. Errors are logged and swallowed, so
 * callers get no sign of failure.
 */
package com.ixsara.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
	public static final String TAG = "BitmapUtils";

	public static void saveBitmapFile(Bitmap bmp, String dirPath, String fileName) {
		// Creates any missing parent folders.
		new File(dirPath).mkdirs();
		// This path always writes JPEG.
		saveBitmapFileType(bmp, new File(dirPath, fileName).getPath(), true);
	}

	// isJpg: JPEG, else PNG
	public static void saveBitmapFileType(Bitmap bmp, String fullPath, boolean isJpg) {
		try (FileOutputStream out = new FileOutputStream(fullPath)) {
			// PNG is lossless, so the 90 only affects JPEG.
			bmp.compress(isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
		} catch (Exception ex) {
			IKALog.v(TAG, "saveBitmapFileType " + fullPath + ":" + ex.getMessage());
		}
	}
}
