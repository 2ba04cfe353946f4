/*
 * Robolectric tests launch the splash activity and check where its start-up sync leads: to home
 * with the current city's channels, to the guide once its pictures are cached, or to an alert and
 * a finish when no network is active. Each test builds on AppTestBase's helpers (launch, next,
 * waitFor, sync, login, addGuide) and reads its stub server's config table and recorded requests.
 * The guide test pages through the guide with synthetic touch events fed straight to its views.
 * The last test compares the headers of a request sent before a login with one sent after it.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixsara.util.cache.CachedUrlManager;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamanager.Def;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Jobs 1, 3, 4, 6 and 7: the splash syncs, keeps the cover, then opens the guide or home; offline it stops. */
public class SplashTest extends AppTestBase {
	@Test
	public void theSplashSyncsThenOpensHomeWithTheCitysChannels() throws Exception {
		// launch returns the running splash, and next gives the activity it started, so the sync
		// has already ended by the time home is checked.
		Activity slash = launch(SlashActivity.class, new Intent());
		Activity home = next(slash);
		assertEquals(MainChannelActivity.class, home.getClass());
		assertTrue(slash.isFinishing());
		List<String> texts = texts(home);
		assertTrue(texts.toString(), texts.contains("吃喝玩乐") && texts.contains("官方网站"));
		// Home lists only the current city's channels and those for all cities, so a channel tied
		// to another city must be missing.
		assertTrue(!texts.contains("洛阳牡丹"));
	}

	@Test
	public void leftDuringItsDelayTheSplashOpensHomeOnReturn() throws Exception {
		// setup() takes the splash through create, start and resume, and pause() then sends it to
		// the background before its delay message is handled.
		ActivityController<SlashActivity> c = Robolectric.buildActivity(SlashActivity.class, new Intent()).setup().pause();
		c.get().mHandler.sendEmptyMessage(0); // what the sync sends after the delay
		// Idling runs the queued message while the splash is paused, and nothing may be started
		// from the background.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// Resuming makes the splash act on the message it held back, so home opens now.
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainChannelActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAGuideTheSplashOpensTheGuideFirst() throws Exception {
		addGuide();
		// The first launch syncs and downloads the guide pictures, and the wait lasts until every
		// one is in the cache.
		launch(SlashActivity.class, new Intent());
		waitFor(() -> guideCached()); // as an earlier launch left them
		// This second launch finds the pictures cached and opens the guide before home.
		Activity slash = launch(SlashActivity.class, new Intent());
		assertEquals(GuideActivity.class, next(slash).getClass());
	}

	@Test
	public void offlineTheSplashSaysSoAndCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow ConnectivityManager reports that the device is
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity slash = launch(SlashActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("暂未联网"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> slash.isFinishing());
		// No request reached the stub server, so the network check runs before any sync is sent.
		assertEquals(0, server.mRequests.size());
	}

	/** the guide's pictures are in the image cache */
	boolean guideCached() {
		// The guide config's path joins several picture paths with '#', so "a#b" yields two paths
		// and both full URLs need a cache entry.
		for (String path : server.find("config", "name", "guide").get("path").split("#")) {
			if (CachedUrlManager.getDefault(ctx).findUrl(Def.getFullUrl(path)) == null) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void theSplashKeepsTheNewCoverForTheNextLaunchAndCachesTheGuide() throws Exception {
		addGuide();
		ImageView first = (ImageView) launch(SlashActivity.class, new Intent()).findViewById(R.id.imageView_slashimage);
		// The push directory holds exactly one file once the new cover has been saved for later
		// launches.
		waitFor(() -> Def.getPushDir().list().length == 1 && guideCached());
		assertTrue(Def.getPushDir().list()[0].startsWith("pushcover_"));
		// The first launch has no saved cover yet, so its image view does not use CENTER_CROP.
		assertNotEquals(ImageView.ScaleType.CENTER_CROP, first.getScaleType());
		ImageView next = (ImageView) launch(SlashActivity.class, new Intent()).findViewById(R.id.imageView_slashimage);
		// The second launch shows the saved cover, cropped to fill the view.
		assertEquals(ImageView.ScaleType.CENTER_CROP, next.getScaleType());
		assertNotNull(next.getDrawable());
	}

	/** a finger's fling across the page, dx pixels to the right */
	static void swipe(Activity activity, int page, int dx) {
		View v = activity.findViewById(page);
		// All three events share one down time and are spaced 20 ms apart, which makes the gesture
		// a quick fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0));
		// With dx = -150 the finger goes from x 200 through 125 to 50, a leftward fling that moves
		// to the next page.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
	}

	@Test
	public void theGuidePagesThroughItsPicturesAndItsLastSwipeOpensHome() throws Exception {
		addGuide();
		// The sync has to come first so that the guide config is stored before GuideActivity reads
		// it.
		sync();
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		// Waiting for the third page's picture makes sure all three pages have loaded before the
		// swipes.
		waitFor(() -> ((ImageView) guide.findViewById(R.id.guide3_img)).getDrawable() != null);
		swipe(guide, R.id.guide1, -150);
		assertTrue(guide.findViewById(R.id.guide2).isShown() && !guide.findViewById(R.id.guide1).isShown());
		// A rightward swipe goes back one page.
		swipe(guide, R.id.guide2, 150);
		assertTrue(guide.findViewById(R.id.guide1).isShown());
		swipe(guide, R.id.guide1, -150);
		swipe(guide, R.id.guide2, -150);
		// A full back press, down and then up, is swallowed by the guide: it neither finishes nor
		// starts anything.
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
		// A leftward swipe on the last page opens home, finishes the guide and marks the guide
		// config as used ("1").
		swipe(guide, R.id.guide3, -150);
		assertEquals(MainChannelActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertEquals("1", ConfigDataService.getInstance(ctx).loadConfig("guide")._used);
	}

	@Test
	public void everyRequestCarriesTheDeviceTheMemberAndTheUserAgent() throws Exception {
		sync();
		login("zhangsan");
		sync();
		// The first recorded request was sent before the login and the second after it.
		Map<String, String> out = server.mRequests.get(0).headers, in = server.mRequests.get(1).headers;
		assertFalse(out.containsKey("MEMBERID"));
		assertEquals("zhangsan", in.get("MEMBERID"));
		assertTrue(Def.mAppuserid.length() > 0);
		assertEquals(Def.mAppuserid, out.get("APPUSERID"));
		assertEquals(Def.mAppuserid, in.get("APPUSERID"));
		assertTrue(in.get("PUA"), in.get("PUA").startsWith("com.prilerex.weekend_entertainmentHDzz/1.0/"));
		assertEquals("gzip,deflate", in.get("ACCEPT-ENCODING"));
	}
}
