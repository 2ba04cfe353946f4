package com.ixsara.weekend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixsara.util.CommonDef;
import com.ixsara.weekend.datamanager.Def;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server, points the app at it and resets the app's singletons for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Context ctx;

	static final String[] SINGLETONS = { "com.ixsara.util.loader.NetLoader", "com.ixsara.util.cache.CachedUrlManager",
			"com.ixsara.weekend.datamanager.DataProviderManager", "com.ixsara.weekend.datamanager.ConfigDataService",
			"com.ixsara.weekend.datamanager.CityDataService", "com.ixsara.weekend.datamanager.ChannelDataService",
			"com.ixsara.weekend.datamanager.AticleDataService", "com.ixsara.weekend.datamanager.ShopDataService",
			"com.ixsara.weekend.datamanager.PushDataService" };

	@Before
	public void startServer() throws Exception {
		resetSingletons();
		ctx = RuntimeEnvironment.getApplication();
		CommonDef.PATH_CACHE = CommonDef.getCachePath();
		server = new StubServer();
		Def.mServerRoot = server.start();
		Def.initIP();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (f.getType().getName().equals(name)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** runs the main looper until the condition holds, for at most 10 s */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
