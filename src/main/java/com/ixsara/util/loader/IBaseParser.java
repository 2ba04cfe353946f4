package com.ixsara.util.loader;

// what NetLoader calls back, once per load, on its worker thread; data is null on failure
public abstract class IBaseParser {
	/**
	 * isNetData is false when the body came from the cache.
	 */
	public abstract void onLoad(String url, byte[] data, String tag, boolean isNetData);
}
