/*
 * Runs the home screen under Robolectric against the stub server: the channel tiles and their
 * order by weekday, the city picker, the recommendation and upgrade dialogs, the update check, the
 * first-use hints, the member button, location tracking, the image-cache clean-up on exit, and the
 * left menu. today changes the JVM's default time zone so the local day becomes the wanted
 * weekday, and restoreZone puts the zone back after every test. home syncs and then launches the
 * screen. in, find, tap, dialog and hint then locate views in the fragments, in the view tree,
 * among the shown dialogs and among the window manager's views. The dialog tests store a launch
 * count with Def.saveAppRuntimes before home opens, because the dialogs depend on it.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ixsara.util.CommonDef;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.eshop.EshopGoodsListActivity;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.ixsara.weekend.login.MemberMypageActivity;
import com.ixsara.weekend.task.TaskMainListActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

/** Home (jobs 10-20): the channel tiles, the city, the dialogs, the update check, the hints, the left menu. */
public class HomeTest extends AppTestBase {
	/**
	 * Captured when JUnit builds the instance for a test, before today changes the default zone.
	 */
	final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// The default zone is shared by the whole JVM, so a shifted zone would leak into later
		// tests without this.
		TimeZone.setDefault(mZone);
	}

	/** makes today the given day of the week, by a time zone that far ahead */
	static void today(int dayOfWeek) {
		// The offset is a whole number of days, so the local weekday is the UTC weekday moved
		// forward. For example, on a UTC Thursday (5), asking for Tuesday (3) gives (3 - 5 + 7) %
		// 7 = 5 days ahead, which lands on a Tuesday.
		int now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
		TimeZone.setDefault(new SimpleTimeZone((dayOfWeek - now + 7) % 7 * 86400000, "test"));
	}

	List<String> homeTiles() throws Exception {
		sync();
		return texts(launch(MainChannelActivity.class, new Intent()));
	}

	@Test
	public void onWeekdaysTheTilesFollowTheWeekdaySort() throws Exception {
		today(Calendar.TUESDAY);
		List<String> texts = homeTiles();
		// On a weekday, the first channel's tile comes before the city-topic tile. The weekend
		// test expects the reverse.
		assertTrue(texts.toString(), texts.indexOf("吃喝玩乐") >= 0 && texts.indexOf("吃喝玩乐") < texts.indexOf("城市专题"));
	}

	@Test
	public void onWeekendsTheTilesFollowTheWeekendSort() throws Exception {
		today(Calendar.SATURDAY);
		List<String> texts = homeTiles();
		assertTrue(texts.toString(), texts.indexOf("城市专题") >= 0 && texts.indexOf("城市专题") < texts.indexOf("吃喝玩乐"));
	}

	// ---- helpers ----

	MainChannelActivity home() throws Exception {
		sync();
		return launch(MainChannelActivity.class, new Intent());
	}

	/** a view of the front page ("mainpage") or of the left menu ("menu") */
	static View in(MainChannelActivity home, String page, int id) {
		// The front page and the menu are fragments tagged "mainpage" and "menu", so their views
		// are found through the fragment manager.
		return home.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(id);
	}

	static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the next started screen is not of the expected class.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** taps the tile that shows the channel's name; it opens a screen of that class (null: an outside app) */
	static Intent tap(MainChannelActivity home, String name, Class<?> cls) {
		((View) find(home.getWindow().getDecorView(), name).getParent()).performClick();
		// With no class given, the intent is returned unchecked, as when the tile opens an outside
		// app.
		return cls == null ? shadowOf(home).getNextStartedActivity() : started(home, cls);
	}

	static View find(View v, String text) {
		// Depth-first search: the view itself if it is a TextView with exactly this text, else the
		// first match among its children in order, else null.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the first-use hint shown over the screens (GuildPage), or null */
	ImageView hint() {
		// The hint is added straight to the window manager, so it is searched there, and the first
		// ImageView found is taken.
		ShadowWindowManagerImpl wm = Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof ImageView) {
				return (ImageView) v;
			}
		}
		return null;
	}

	/** taps a dialog's button; the dialog answers through its handler */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The button's answer goes through a handler, so the main looper is idled before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the newest dialog the screen shows (a home left from an earlier test may still run its update check) */
	static AlertDialog dialog(Activity screen) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// Unwraps the dialog's context until it reaches this screen or a context that wraps
			// nothing.
			while (c instanceof ContextWrapper && c != screen) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// Later matches overwrite earlier ones, so the last shown dialog of this screen wins.
			found = c == screen ? (AlertDialog) d : found;
		}
		return found;
	}

	/** the url the dialog's web view shows */
	static String page(AlertDialog dialog) {
		return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
	}

	// ---- jobs ----

	@Test
	public void aPickedCityBecomesCurrentAndTheTilesFollowIt() throws Exception {
		MainChannelActivity home = home();
		assertEquals("郑州", ((TextView) in(home, "mainpage", R.id.titlebar_button_location_text)).getText());
		in(home, "mainpage", R.id.titlebar_button_location_text).performClick();
		View popup = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
		GridView cities = (GridView) popup.findViewById(R.id.gridView_citylist);
		// The cities fill in after the popup opens, hence the wait for 2 grid items.
		waitFor(() -> cities.getChildCount() == 2);
		assertEquals("洛阳", ((TextView) cities.getChildAt(1).findViewById(R.id.popwin_cityname)).getText());
		// Picking the second city makes it current, with id 2, and the tiles switch to that city's
		// channels.
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		assertEquals(2, CityDataService.getInstance(ctx).getCurrentCityInfo()._id);
		List<String> texts = texts(home);
		assertTrue(texts.toString(), texts.contains("洛阳") && texts.contains("洛阳牡丹") && !texts.contains("城市专题"));
		// A fresh home launch still shows the picked city, so the choice is stored.
		assertEquals("洛阳", ((TextView) in(launch(MainChannelActivity.class, new Intent()), "mainpage",
				R.id.titlebar_button_location_text)).getText());
	}

	@Test
	public void withNoCurrentCityAPickedCityBecomesCurrent() throws Exception {
		// Removing city 1 before the sync leaves only one city in the picker, at position 0.
		server.table("city").remove(server.find("city", "id", "1")); // the sync then keeps no current city
		MainChannelActivity home = home();
		in(home, "mainpage", R.id.titlebar_button_location_text).performClick();
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		GridView cities = (GridView) popup.getContentView().findViewById(R.id.gridView_citylist);
		waitFor(() -> cities.getChildCount() == 1);
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertEquals(2, CityDataService.getInstance(ctx).getCurrentCityInfo()._id);
		// The pick also closes the popup.
		assertTrue(texts(home).contains("洛阳牡丹") && !popup.isShowing());
	}

	@Test
	public void eachChannelTypeOpensItsScreen() throws Exception {
		MainChannelActivity home = home();
		// Each tile type passes a different extra: the channel id, the title, or a page url for
		// the web view.
		assertEquals("1", tap(home, "吃喝玩乐", AticleListActivity.class).getStringExtra("_id"));
		assertEquals("2", tap(home, "城市专题", AticleListActivity.class).getStringExtra("_id"));
		assertEquals("商场", tap(home, "商场", EshopGoodsListActivity.class).getStringExtra("_title"));
		assertEquals("微任务", tap(home, "微任务", TaskMainListActivity.class).getStringExtra("_title"));
		Intent web = tap(home, "活动页面", WebViewActivity.class);
		assertEquals(Def.mSystemUrl + "/showadvpage.php?lehuoid=100001", web.getStringExtra("_url"));
		assertEquals("活动页面", web.getStringExtra("_title"));
		Intent browser = tap(home, "官方网站", null);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Def.mSystemUrl + "/showadvpage.php?lehuoid=100002", browser.getDataString());
	}

	@Test
	public void onALaterLaunchHomeRecommendsAnArticleOnce() throws Exception {
		// A stored launch count of 2 lets home show its dialogs.
		Def.saveAppRuntimes(ctx, 2);
		AlertDialog dialog = dialog(home());
		assertEquals("推荐", shadowOf(dialog).getTitle());
		assertEquals(Def.mSystemUrl + "/showadvpage.php?lehuoid=100001", page(dialog));
		assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		// Once closed, the recommendation does not come back on the next launch.
		assertNull(dialog(launch(MainChannelActivity.class, new Intent())));
	}

	@Test
	public void aNewerAndroidVersionShowsTheUpgradeNotice() throws Exception {
		// Without the advshow config there is no recommendation, so a higher version_android on
		// the server shows the upgrade notice instead.
		server.table("config").remove(server.find("config", "name", "advshow"));
		server.find("config", "name", "version_android").put("value", "2");
		Def.saveAppRuntimes(ctx, 2);
		AlertDialog dialog = dialog(home());
		assertEquals("升级啦", shadowOf(dialog).getTitle());
		assertEquals(Def.mSystemUrl + "/showadvpage.php?lehuoid=100002", page(dialog));
		assertEquals("下次再说", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void theDialogsWaitForALaterLaunchAndTheRecommendationComesFirst() throws Exception {
		server.find("config", "name", "version_android").put("value", "2");
		// At a count of 1 neither dialog shows.
		Def.saveAppRuntimes(ctx, 1);
		assertNull(dialog(home()));
		Def.saveAppRuntimes(ctx, 2);
		// At a count of 2, the recommendation comes first and the upgrade notice waits for the
		// next launch.
		assertEquals("推荐", shadowOf(dialog(launch(MainChannelActivity.class, new Intent()))).getTitle());
		assertEquals("升级啦", shadowOf(dialog(launch(MainChannelActivity.class, new Intent()))).getTitle());
	}

	@Test
	public void aNewerUpdateOffersTheApkInTheBrowser() throws Exception {
		// value2 of the update config is raised so the check reads the descriptor file.
		server.find("config", "name", "update").put("value2", "2");
		// The descriptor's fields are split by <ika>: name, version, notes with escaped line
		// breaks, and the apk path with {root}. The message shows the notes with real line breaks,
		// and {root} becomes Def.mServerRoot in the browser url.
		server.find("file", "path", "soft/upinfo_weekendhd.txt").put("text",
				"weekend<ika>1.1<ika>修复问题\\n新增城市<ika>{root}/soft/weekend_1.1.apk<ika>end");
		MainChannelActivity home = home();
		home.mHandler.sendEmptyMessage(0); // what the check thread sends 3 s after the start
		waitFor(() -> dialog(home) != null);
		assertEquals("需要升级", shadowOf(dialog(home)).getTitle());
		assertEquals("新版本 1.1\n修复问题\n新增城市,\n你希望升级吗?", shadowOf(dialog(home)).getMessage());
		// The positive button opens the apk url in the browser rather than downloading it in the
		// app.
		press(dialog(home), DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Def.mServerRoot + "/soft/weekend_1.1.apk", browser.getDataString());
	}

	@Test
	public void aBrokenDescriptorOrTheSameVersionOffersNoUpdate() throws Exception {
		server.find("config", "name", "update").put("value2", "2");
		StubServer.Rec descriptor = server.find("file", "path", "soft/upinfo_weekendhd.txt");
		String same = descriptor.get("text");
		// A descriptor with only three fields and no apk path.
		descriptor.put("text", "weekend<ika>1.1<ika>没有下载地址");
		MainChannelActivity home = home();
		home.mHandler.sendEmptyMessage(0);
		// Waits until the first check has fetched the broken descriptor before the original text
		// is put back for the second check.
		waitFor(() -> server.mRequests.stream().anyMatch(r -> r.page.equals("upinfo_weekendhd.txt")));
		descriptor.put("text", same);
		home.mHandler.sendEmptyMessage(0);
		// The original descriptor yields no update dialog, only this toast.
		waitFor(() -> "您取消了升级新版本.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(dialog(home));
	}

	@Test
	public void firstUseHintsCoverHomeTheMenuAndTheArticleListUntilTapped() throws Exception {
		MainChannelActivity home = home();
		ImageView hint = hint();
		assertNotNull(hint);
		hint.performClick();
		// The hint goes away once tapped.
		waitFor(() -> hint() == null);
		in(home, "mainpage", R.id.titlebar_button_left).performClick();
		// Opening the left menu shows a hint of its own the first time.
		assertNotNull(hint());
		hint().performClick();
		waitFor(() -> hint() == null);
		MainChannelActivity again = launch(MainChannelActivity.class, new Intent());
		in(again, "mainpage", R.id.titlebar_button_left).performClick();
		// Once seen, the menu hint is not shown again on a new home.
		assertNull(hint());
		launch(AticleListActivity.class, new Intent().putExtra("_id", "1"));
		waitFor(() -> hint() != null); // once the list shows its first page
		hint().performClick();
		waitFor(() -> hint() == null);
	}

	@Test
	public void theMemberButtonOpensLoginOrMyPage() throws Exception {
		MainChannelActivity home = home();
		// With no login, the member button opens the login screen; after a login, it opens the
		// member's page.
		in(home, "mainpage", R.id.titlebar_button_right).performClick();
		started(home, MemberLoginActivity.class);
		login("zhangsan");
		in(home, "mainpage", R.id.titlebar_button_right).performClick();
		started(home, MemberMypageActivity.class);
	}

	@Test
	public void homeTracksTheLocation() throws Exception {
		// Cleared first, so only home's own location tracking can set it again from the location
		// client's values.
		Def.mLocData = null;
		LocationClient.sLatitude = 34.8;
		LocationClient.sLongitude = 113.7;
		home();
		waitFor(() -> Def.mLocData != null);
		assertEquals(34.8, Def.mLocData.latitude, 0);
		assertEquals(113.7, Def.mLocData.longitude, 0);
	}

	@Test
	public void leavingHomeDeletesTheImageCacheOnlyOver200MB() throws Exception {
		sync();
		File cache = new File(CommonDef.getCachePath());
		cache.mkdirs();
		// 150L << 20 is 150 MiB, under the 200 MB limit, so the cache must survive the first exit.
		new RandomAccessFile(new File(cache, "a"), "rw").setLength(150L << 20); // sparse: no real disk
		Robolectric.buildActivity(MainChannelActivity.class, new Intent()).setup().destroy();
		Thread.sleep(300); // the short thread onDestroy starts
		assertTrue(new File(cache, "a").exists());
		// 150 + 60 = 210 MiB crosses the limit, so the next exit deletes the whole cache
		// directory.
		new RandomAccessFile(new File(cache, "b"), "rw").setLength(60L << 20);
		Robolectric.buildActivity(MainChannelActivity.class, new Intent()).setup().destroy();
		waitFor(() -> !cache.exists());
	}

	@Test
	public void theLeftMenuOpensTheShopCategoriesSearchSettingsAndMessages() throws Exception {
		MainChannelActivity home = home();
		assertFalse(texts(home).contains("店铺检索"));
		in(home, "mainpage", R.id.titlebar_button_left).performClick();
		// The menu's content is not in the texts until the left button opens the menu.
		assertTrue(home.getSlidingMenu().isMenuShowing() && texts(home).contains("店铺检索"));
		GridView grid = (GridView) in(home, "menu", R.id.gridView_zhoubian);
		// Item 3 opens the shop list with from 1 and class 3.
		grid.performItemClick(null, 3, 3);
		Intent shops = started(home, ShopListActivity.class);
		assertEquals(1, shops.getIntExtra("from", 0));
		assertEquals(3, shops.getIntExtra("class", 0));
		// Item 1 opens nearby shops with from 2 and the current longitude.
		grid.performItemClick(null, 1, 1);
		Intent nearby = started(home, ShopListActivity.class);
		assertEquals(2, nearby.getIntExtra("from", 0));
		assertEquals(LocationClient.sLongitude, nearby.getDoubleExtra("location_lon", 0), 0);
		in(home, "menu", R.id.button_search).performClick();
		started(home, SearchAticleListActivity.class);
		in(home, "menu", R.id.titlebar_button_left).performClick();
		started(home, SettingActivity.class);
		in(home, "menu", R.id.titlebar_button_right).performClick();
		// The menu's right button starts a screen for a result, with request code 109.
		assertEquals(109, shadowOf(home).getNextStartedActivityForResult().requestCode);
	}

	/** a finger drags across the screen at half its height, from x0 to x1 */
	static void drag(View v, float x0, float x1) {
		// All events share down and event time t at half the view's height. x goes from x0 through
		// the midpoint to x1, where the finger lifts.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, x0 }, { MotionEvent.ACTION_MOVE, (x0 + x1) / 2 },
				{ MotionEvent.ACTION_MOVE, x1 }, { MotionEvent.ACTION_UP, x1 } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
		}
	}

	@Test
	public void aDragFromTheLeftEdgeOpensTheLeftMenu() throws Exception {
		MainChannelActivity home = home();
		View window = home.getWindow().getDecorView();
		// A drag that starts mid-screen must not open the menu.
		drag(window, window.getWidth() / 2f, window.getWidth() - 10f);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		// Starting 5 pixels from the left edge opens it.
		drag(window, 5, window.getWidth() / 2f);
		assertTrue(home.getSlidingMenu().isMenuShowing() && texts(home).contains("店铺检索"));
	}

	@Test
	public void nearbyBeforeALocationFixOnlySaysSo() throws Exception {
		MainChannelActivity home = home();
		// Cleared after home opens, so a location fix arriving during launch cannot fill it again
		// before the tap.
		Def.mLocData = null;
		in(home, "mainpage", R.id.titlebar_button_left).performClick();
		((GridView) in(home, "menu", R.id.gridView_zhoubian)).performItemClick(null, 1, 1);
		assertEquals("尚未获取到当前的坐标,请稍候......", ShadowToast.getTextOfLatestToast());
		// Without a location fix, nearby shows only the toast and starts no screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
