package com.ixsara.util.loader;

import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

// adds the app's headers to each request NetLoader sends
public abstract class IMakeHttpHead {
	public abstract Map<String, String> getHeaders(boolean isgzip);

	/**
	 * NetLoader always passes true for isgzip; request() then decodes gzip or deflate bodies.
	 */
	public abstract void makeHttpHead(HttpRequestBase hr, boolean isgzip);
}
