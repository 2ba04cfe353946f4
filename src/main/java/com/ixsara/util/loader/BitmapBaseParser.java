/*
 * Decodes the loaded bytes into a Bitmap and always calls onBitmapLoad once. The bitmap is null
 * when no data came, when decoding throws, or when decode returns null for bytes it cannot read.
 */
package com.ixsara.util.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapBaseParser extends IBaseParser {
	@Override
	public void onLoad(String url, byte[] data, String tag, boolean isNetData) {
		Bitmap bitmap = null;
		try {
			if (data != null) {
				bitmap = decode(data);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		onBitmapLoad(url, bitmap, tag, isNetData);
	}

	protected Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public abstract void onBitmapLoad(String url, Bitmap bitmap, String tag, boolean isNetData);
}
