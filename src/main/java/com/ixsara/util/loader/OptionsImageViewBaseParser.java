/*
 * Reads the image's size first, then decodes with the smallest power-of-two sample size that
 * brings the longer side down to 480 pixels or less.
 */
package com.ixsara.util.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

// an ImageViewBaseParser that decodes down-sampled, for thumbnails
public class OptionsImageViewBaseParser extends ImageViewBaseParser {
	static final int MAXSIZE = 480;

	public OptionsImageViewBaseParser(ImageView iv) {
		super(iv);
	}

	@Override
	protected Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = 1;
		// Example: for 2000×1500 the loop tests 2000, 1000, 500 and then 250, so inSampleSize ends
		// at 8 and the bitmap is about 250×187.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAXSIZE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
