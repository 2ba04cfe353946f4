package com.ixsara.util.cache;

import android.content.Context;

import com.ixsara.util.CommonDef;
import com.ixsara.util.IKALog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

// url -> file cache: each url has one file under CommonDef.getCachePath(), named by the url's md5,
// so an url cached before a restart is found again
public class CachedUrlManager {
	public static final String TAG = "CachedUrlManager";
	private static CachedUrlManager mInstance = null;

	public static synchronized CachedUrlManager getDefault(Context context) {
		if (mInstance == null) {
			mInstance = new CachedUrlManager();
		}
		return mInstance;
	}

	File getFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// The name is 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return new File(CommonDef.getCachePath(), sb.toString());
		} catch (Exception ex) {
			// MD5 and UTF-8 are always available, so this is not expected to throw.
			throw new RuntimeException(ex);
		}
	}

	// null when the url is not cached
	public CacheInfo findUrl(String url) {
		File file = getFile(url);
		if (!file.exists()) {
			return null;
		}
		CacheInfo ci = new CacheInfo();
		ci.mUrl = url;
		ci.mFileName = file.getPath();
		return ci;
	}

	// written to a temp file first, so a reader never sees half a body
	public void saveUrl(String url, byte[] data) {
		File file = getFile(url);
		// The thread id in the temp name keeps two threads saving the same url from writing one
		// temp file.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(tmp)) {
				out.write(data);
			}
			// When the rename fails, the temp file is removed and this body is not cached.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (Exception ex) {
			IKALog.v(TAG, "saveUrl " + url + ":" + ex.getMessage());
			tmp.delete();
		}
	}
}
