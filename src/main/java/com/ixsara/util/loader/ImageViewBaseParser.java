/*
 * Posts each non-null decoded bitmap to a main-looper Handler, so onBitmapLoad may run on a loader
 * thread while the ImageView is touched only on the UI thread.
 */
package com.ixsara.util.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

// puts the loaded bitmap into an ImageView, on the UI thread
public class ImageViewBaseParser extends BitmapBaseParser {
	protected ImageView iview = null;

	/**
	 * Bound to the main looper when the parser is built, so messages land on the UI thread
	 * whichever thread creates the parser.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			setImageViewBitmap(msg);
		}
	};

	public ImageViewBaseParser(ImageView iv) {
		iview = iv;
	}

	@Override
	public void onBitmapLoad(String url, Bitmap bitmap, String tag, boolean isNetData) {
		// A null bitmap sends nothing and leaves the view's current image in place.
		if (bitmap != null) {
			mHandler.sendMessage(mHandler.obtainMessage(0, bitmap));
		}
	}

	public void setImageViewBitmap(Message msg) {
		if (iview != null && msg.obj != null) {
			iview.setImageBitmap((Bitmap) msg.obj);
		}
	}
}
