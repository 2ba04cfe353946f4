/*
 * Decodes the body as UTF-8 text before calling parsetTextData, and passes null through, so the
 * subclass still hears about failures.
 */
package com.ixsara.util.loader;

import java.nio.charset.StandardCharsets;

public abstract class TextBaseParser extends IBaseParser {
	@Override
	public void onLoad(String url, byte[] data, String tag, boolean isNetData) {
		parsetTextData(url, data == null ? null : new String(data, StandardCharsets.UTF_8), tag, isNetData);
	}

	public abstract void parsetTextData(String url, String data, String tag, boolean isNetData);
}
