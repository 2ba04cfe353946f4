/*
 * Gives each test a fresh app state. Before each test it clears the singletons, resets the fixed
 * answers of the payment, login, scanner, share and location classes, starts a StubServer and
 * rebuilds Def's urls from its root; after each test the server stops. Helpers drive the app from
 * tests: sync performs the start-up request, login and addGuide seed data, and launch, next, texts
 * and waitFor run screens and wait on the main looper.
 */
package com.ixsara.weekend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.pay.AlipayManager;
import com.ammpay.MMpayManager;
import com.baidu.location.LocationClient;
import com.ixsara.share.Auth2LoginActivity;
import com.ixsara.util.CommonDef;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;
import com.ixsara.weekend.datamanager.Def;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Starts the stub server, points the app at it and resets the app's singletons for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Context ctx;

	/**
	 * resetSingletons clears each listed class's static field of its own type; a class left off
	 * this list keeps its instance across tests.
	 */
	static final String[] SINGLETONS = { "com.ixsara.util.loader.NetLoader", "com.ixsara.util.cache.CachedUrlManager",
			"com.ixsara.weekend.datamanager.DataProviderManager", "com.ixsara.weekend.datamanager.ConfigDataService",
			"com.ixsara.weekend.datamanager.CityDataService", "com.ixsara.weekend.datamanager.ChannelDataService",
			"com.ixsara.weekend.datamanager.AticleDataService", "com.ixsara.weekend.datamanager.ShopDataService",
			"com.ixsara.weekend.datamanager.PushDataService", "com.ixsara.weekend.task.datamanager.TaskDataManager",
			"com.ixsara.weekend.eshop.datamanager.EshopDataManager", "com.ixsara.share.IKAShareManager" };

	@Before
	public void startServer() throws Exception {
		// Runs first, so nothing created during setup can come from the previous test's instances.
		resetSingletons();
		ctx = RuntimeEnvironment.getApplication();
		CommonDef.PATH_CACHE = CommonDef.getCachePath();
		resetStandIns();
		server = new StubServer();
		// start returns the root url the app must use. initIP then rebuilds every url from it,
		// because Def computed them once when the class loaded.
		Def.mServerRoot = server.start();
		Def.initIP();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** what the stand-ins answer by default: unpaid, not signed in, nothing to scan, the default position */
	static void resetStandIns() {
		AlipayManager.setAnswerPaid(false);
		MMpayManager.setAnswerPaid(false);
		Auth2LoginActivity.sProfileJson = null;
		CaptureActivity.sHeldCode = null;
		WXAPIFactory.sLastReq = null;
		// Fixed coordinates for LocationClient, reset for each test; Def.mLocData is cleared so no
		// earlier fix carries over.
		LocationClient.sLatitude = 34.7533548564988;
		LocationClient.sLongitude = 113.660409450531;
		Def.mLocData = null;
	}

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				// Matches on the type name, so only fields holding the class's own type are
				// cleared; set(null, null) requires those fields to be static.
				if (f.getType().getName().equals(name)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** the start-up sync, as the splash's parser does it */
	public void sync() throws Exception {
		final AtomicInteger done = new AtomicInteger();
		// useCache is false, so the request always reaches the server. The parser runs on a loader
		// thread, which is why the counter is atomic.
		NetLoader.getDefault(ctx).loadUrl(Def.mUrlReglogin + "?" + Def.createLoginUrl(ctx), null, new MakeHttpHead(ctx),
				new TextBaseParser() {
					@Override
					public void parsetTextData(String url, String data, String tag, boolean isNetData) {
						DataProviderManager.getInstance(ctx).explainLoginResponse(data);
						done.incrementAndGet();
					}
				}, "netconfig", false);
		// Waits for exactly the one callback.
		waitFor(() -> done.get() == 1);
	}

	/** logs the seed's member in, as the login screen saves it */
	public void login(String memberid) {
		// Uses the password from the server's member record, so the saved pair matches what
		// createLoginUrl later sends.
		Def.saveMemberID(ctx, memberid, server.find("member", "memberid", memberid).get("pw"));
	}

	/** a first-run guide of three pictures on the server */
	public void addGuide() {
		StubServer.Rec guide = new StubServer.Rec();
		guide.put("name", "guide");
		// The three picture paths are joined by '#'.
		guide.put("path", "upload/guide/g1.jpg#upload/guide/g2.jpg#upload/guide/g3.jpg");
		server.table("config").add(guide);
	}

	/** starts a screen as the system does: created, started and resumed */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so it is showing when
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** waits for the next screen the activity starts, and launches it */
	@SuppressWarnings("unchecked")
	public static Activity next(final Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Unlike peek, getNextStartedActivity consumes the intent. The intent must name a
		// component, or getComponent returns null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** the texts the screen shows */
	public static List<String> texts(Activity activity) {
		List<String> texts = new Vector<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	static void collect(View v, List<String> texts) {
		// A view that is invisible or gone is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** runs the main looper until the condition holds, for at most 10 s */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper runs the messages posted there, such as ImageViewBaseParser's
			// bitmap handler, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			// Sleeps 20 ms so loader threads can progress. After 10 s, fail throws an
			// AssertionError, which AppLauncher.run catches to stop.
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
