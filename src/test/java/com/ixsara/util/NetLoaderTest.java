/*
 * Drives NetLoader against the stub server through a TextBaseParser that records each callback's
 * data, tag and isNetData.
 */
package com.ixsara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsara.util.cache.CachedUrlManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.AppTestBase;
import com.ixsara.weekend.datamanager.Def;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Vector;

/** The loader's rules: the cache, and one callback with null on failure. */
public class NetLoaderTest extends AppTestBase {
	/**
	 * A Vector, because callbacks add to it from the loader's worker threads while the test thread
	 * reads it.
	 */
	final List<Object[]> calls = new Vector<Object[]>();

	void load(String url, boolean useCache) throws Exception {
		final int before = calls.size();
		NetLoader.getDefault(ctx).loadUrl(url, null, null, new TextBaseParser() {
			@Override
			public void parsetTextData(String url, String data, String tag, boolean isNetData) {
				calls.add(new Object[] { data, tag, isNetData });
			}
		}, "t" + before, useCache);
		// Waits for one new callback; the tag "t" plus the earlier count shows which load it
		// answered.
		waitFor(() -> calls.size() > before);
	}

	@Test
	public void aCachedUrlIsServedWithoutTheNetworkAlsoAfterARestart() throws Exception {
		String url = Def.mUrlReglogin + "?a=1";
		load(url, true);
		assertEquals(true, calls.get(0)[2]);
		// With the server down, only the cache can supply the earlier body.
		server.stop();
		load(url, true);
		assertEquals(calls.get(0)[0], calls.get(1)[0]);
		assertEquals(false, calls.get(1)[2]);
		// After the singletons are cleared, a new CachedUrlManager must find the stored entry
		// again.
		resetSingletons();
		load(url, true);
		assertEquals(calls.get(0)[0], calls.get(2)[0]);
		assertEquals(false, calls.get(2)[2]);
		// useCache false skips the cache, and with the server down the callback gets null.
		load(url, false);
		assertNull(calls.get(3)[0]);
		// Started again so the @After stop has a running server.
		server.start();
	}

	@Test
	public void aCacheEntryThatCannotBeReadIsFetchedAgain() throws Exception {
		String url = Def.mUrlReglogin + "?a=2";
		load(url, true);
		File file = new File(CachedUrlManager.getDefault(ctx).findUrl(url).mFileName);
		file.delete();
		// A directory in place of the file makes readFile return null, so the body has to come
		// from the network again, with isNetData true.
		file.mkdir();
		load(url, true);
		assertEquals(calls.get(0)[0], calls.get(1)[0]);
		assertEquals(true, calls.get(1)[2]);
	}

	@Test
	public void aFailedRequestGivesOneCallbackWithNull() throws Exception {
		load(Def.mSystemUrl + "/nosuchpage.php", false);
		// Leaves time for a second, unexpected callback to arrive before counting.
		Thread.sleep(300);
		assertEquals(1, calls.size());
		assertNull(calls.get(0)[0]);
		assertEquals("t0", calls.get(0)[1]);
	}
}
