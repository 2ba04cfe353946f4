package com.ixsara.util.cache;

public class CacheInfo {
	/**
	 * The url this entry was looked up by.
	 */
	public String mUrl = null;
	// the file that holds the cached body
	public String mFileName = null;
}
