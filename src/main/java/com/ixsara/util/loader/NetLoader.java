/*
 * Runs each load as a task on a pool of four threads. A task may read a cached copy through
 * CachedUrlManager, and otherwise fetches the url with a new Apache HTTP client. It then calls the
 * parser exactly once, with the bytes or with null. Failures in the cache, the network or the
 * parser are logged and swallowed, so they never reach the caller. The state the tasks share is
 * the single instance and the application context it keeps, which isPictureNetAllowed needs for
 * settings and connectivity.
 */
package com.ixsara.util.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixsara.util.IKALog;
import com.ixsara.util.SharedPreferencesManager;
import com.ixsara.util.cache.CacheInfo;
import com.ixsara.util.cache.CachedUrlManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

// loads urls on worker threads and calls the parser back once, there, with the body (null on failure);
// with useCache a cached body is served without the network, and each fresh body is kept;
// a picture may come from the cache only (isPictureNetAllowed)
public class NetLoader {
	public static final String TAG = "NetLoader";
	private static NetLoader mInstance = null;
	Context mContext = null;
	/**
	 * At most four loads run at once and further ones queue, so callbacks can come back in a
	 * different order from the calls.
	 */
	ExecutorService mExecutor = Executors.newFixedThreadPool(4);

	public static synchronized NetLoader getDefault(Context context) {
		if (mInstance == null) {
			mInstance = new NetLoader();
		}
		// Replaced on every call with the application context, so the singleton never holds an
		// Activity, whatever context was passed in.
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}

	public void loadUrl(final String url, final String postData, final IMakeHttpHead head,
			final IBaseParser parser, final String tag, final boolean useCache) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				// Stays true when nothing came from the cache, including a cache-only load with no
				// entry, which reports null data with isNetData true.
				boolean isNetData = true;
				try {
					CachedUrlManager cm = CachedUrlManager.getDefault(mContext);
					CacheInfo ci = cm.findUrl(url);
					// A bitmap parser may use only the cache while pictures are not allowed on the
					// current network; the network step below is then skipped.
					boolean cacheOnly = parser instanceof BitmapBaseParser && !isPictureNetAllowed();
					// Example: with useCache false but cacheOnly true and an entry present, the
					// file is still read; if readFile fails, the callback gets null with isNetData
					// false and no request is made.
					if ((useCache || cacheOnly) && ci != null) {
						data = readFile(ci.mFileName);
						isNetData = false;
					}
					if (data == null && !cacheOnly) {
						isNetData = true;
						data = request(url, postData, head);
						// With useCache false, a body is still saved when an entry already exists,
						// so uncached loads refresh entries that are already stored.
						if (data != null && (useCache || ci != null)) {
							cm.saveUrl(url, data);
						}
					}
				} catch (Throwable ex) {
					IKALog.v(TAG, "load " + url + ":" + ex);
				}
				try {
					// Kept in its own try so a parser exception is logged and does not end the
					// pool thread; it runs even when loading failed.
					parser.onLoad(url, data, tag, isNetData);
				} catch (Throwable ex) {
					IKALog.v(TAG, "parser " + tag + ":" + ex);
					ex.printStackTrace();
				}
			}
		});
	}

	// the settings' "no pictures on mobile data" (WEEKEND3/wifipic): when off, pictures load only on WiFi
	boolean isPictureNetAllowed() {
		if (SharedPreferencesManager.getInstance(mContext).readData("WEEKEND3", "wifipic", true)) {
			return true;
		}
		// Reached only when the wifipic setting is false; having no active network counts as not
		// being on WiFi.
		NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	byte[] request(String url, String postData, IMakeHttpHead head) throws Exception {
		HttpRequestBase hr;
		// A null postData means GET; any other string, even an empty one, is sent as a UTF-8
		// form-encoded POST body.
		if (postData == null) {
			hr = new HttpGet(encodeUrl(url));
		} else {
			HttpPost post = new HttpPost(encodeUrl(url));
			StringEntity entity = new StringEntity(postData, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			post.setEntity(entity);
			hr = post;
		}
		if (head != null) {
			// Passes true for isgzip, so the server may answer compressed; the Content-Encoding
			// check below decompresses gzip or deflate.
			head.makeHttpHead(hr, true);
		}
		// A new client for each request, with a 20 s connect timeout and a 30 s read timeout; it
		// is shut down in finally, so no connection carries over to the next load.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		try {
			HttpResponse response = client.execute(hr);
			HttpEntity entity = response.getEntity();
			// Any status other than 200, or a missing entity, yields null, which loadUrl passes on
			// as a failed load.
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				IKALog.v(TAG, url + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			InputStream in = entity.getContent();
			Header enc = entity.getContentEncoding();
			if (enc != null && enc.getValue().toLowerCase().contains("gzip")) {
				in = new GZIPInputStream(in);
			} else if (enc != null && enc.getValue().toLowerCase().contains("deflate")) {
				in = new InflaterInputStream(in);
			}
			return readAll(in);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	// percent-encodes (UTF-8) what may not stand raw in an url: spaces, quotes, #, non-ascii text
	static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Keeps printable ASCII from '!' to '~' except the listed characters. Example: "a b#é"
			// becomes "a%20b%23%C3%A9", with é written as its two UTF-8 bytes.
			if (c > 0x20 && c < 0x7f && "\"#<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				for (byte b : String.valueOf(c).getBytes("UTF-8")) {
					// b & 0xff turns the signed byte into 0–255 so that %02X gives two hex digits;
					// -61 becomes C3.
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	// null when the cached file is gone or can't be read, so the url is fetched again
	static byte[] readFile(String path) {
		try {
			return readAll(new FileInputStream(path));
		} catch (Exception ex) {
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Stops at end of stream (-1); every chunk collects in memory, so the whole body is held
		// at once.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
