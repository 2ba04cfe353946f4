/*
 * Checks ShopListActivity in its three modes, chosen by the from extra: category lists, lists near
 * a location, and lists around a metro station. The lists are reached from the home screen's
 * category grid or launched directly. Tests read the server's request log through asked, which
 * turns each getshopliststyle call into its sorted parameters. The paging and fallback rules are
 * checked through that log: which page and styletype were asked for, and how many times.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.ShopDataService;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TreeMap;

import stubserver.StubServer;

/** The shop lists: by category, near me, around a metro station (jobs 21-23); on a screen tall enough for all the rows with their pictures. */
@Config(qualifiers = "h800dp")
public class ShopListTest extends AppTestBase {

	/** taps an item of the home screen's left-menu category grid */
	static Activity tap(Activity home, int position) {
		((GridView) home.findViewById(R.id.gridView_zhoubian)).performItemClick(null, position, position);
		// Returns the home activity, so next(tap(...)) gives the screen the tap started.
		return home;
	}

	static Activity home() {
		return launch(MainChannelActivity.class, new Intent());
	}

	/** waits until the list shows this many shops */
	static List<String> shown(Activity list, int count) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.zhoubian_listview);
		// The adapter is filled asynchronously, so this waits for the exact count before reading
		// texts.
		waitFor(() -> view.getAdapter().getCount() == count);
		return texts(list);
	}

	static Intent from(int from) {
		return new Intent().putExtra("from", from);
	}

	/** the requests for one server page, as "param=value" lists */
	String asked(String page) {
		StringBuilder sb = new StringBuilder();
		for (StubServer.Req r : server.mRequests) {
			if (r.page.equals(page)) {
				// The TreeMap sorts the parameters, giving stable text such as "{page=0,
				// styletype=0};" for each request.
				sb.append(new TreeMap<String, String>(r.params)).append(';');
			}
		}
		return sb.toString();
	}

	@Test
	public void job21CategoryListsItsShopsPagedAndSavesThem() throws Exception {
		Activity list = next(tap(home(), 0));
		// Six shops arrive across two pages, asked for as page 0 and then page 1.
		List<String> texts = shown(list, 6);
		assertTrue(texts.toString(), texts.contains("美食") && texts.contains("老城烩面馆"));
		assertTrue(asked("getshopliststyle").startsWith("{page=0, styletype=0};{page=1, styletype=0};"));
		assertEquals("黄河南路茶餐厅", ShopDataService.getInstance(ctx).getSingleShopInfo("200006").shopname);
	}

	@Test
	public void job22NearbyListsTheShopsNearTheFixNearestFirst() throws Exception {
		Activity list = next(tap(home(), 1));
		// Five shops are listed nearest first, and the far seafood shop is left out.
		List<String> texts = shown(list, 5);
		assertTrue(texts.toString(), texts.contains("附近") && texts.indexOf("老城烩面馆") < texts.indexOf("德化街小笼包"));
		assertTrue(texts.toString(), texts.indexOf("碧沙岗KTV") < texts.indexOf("二七咖啡馆"));
		assertTrue(texts.toString(), !texts.contains("会展中心海鲜坊"));
	}

	@Test
	public void job23StationListsTheShopsAroundIt() throws Exception {
		// Mode 0 with a stationid lists the shops around that station, headed by the station
		// title.
		ShopListActivity list = launch(ShopListActivity.class, from(0).putExtra("stationid", 7));
		List<String> texts = shown(list, 2);
		assertEquals("黄河南路周边", texts.get(0));
		assertTrue(texts.toString(), texts.indexOf("黄河南路茶餐厅") < texts.indexOf("会展中心海鲜坊"));
	}

	@Test
	public void nearbyWithoutAFixOrANetworkAsksNothingAndWithNothingNearShowsTheFirstCategory() throws Exception {
		Activity home = home();
		// With no location fix, the nearby tap shows a toast and starts nothing.
		Def.mLocData = null;
		tap(home, 1);
		assertEquals("尚未获取到当前的坐标,请稍候......", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		// Mode 2 at a spot with no shops nearby falls back to category 0, announced by a toast.
		Intent far = from(2).putExtra("location_lon", 112.45).putExtra("location_lat", 34.62);
		List<String> texts = shown(launch(ShopListActivity.class, far), 6);
		assertEquals("没有找到附近的店铺.为您显示推荐店铺", ShadowToast.getTextOfLatestToast());
		assertTrue(texts.toString(), texts.contains("老城烩面馆") && asked("getshopliststyle").startsWith("{page=0, styletype=0}"));
		// With no active network, the list shows the offline toast and no styletype=2 request is
		// made.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch(ShopListActivity.class, from(1).putExtra("class", 2));
		assertEquals("您的网络暂无连接,无法获得实时数据.", ShadowToast.getTextOfLatestToast());
		assertTrue(!asked("getshopliststyle").contains("styletype=2"));
	}

	@Test
	public void withNoShopsNearbyNorRecommendedTheListAsksOnce() throws Exception {
		// With an empty shop table, the category 0 fallback is asked for once; the idle loop gives
		// any repeat a chance to appear.
		server.table("shop").clear();
		launch(ShopListActivity.class, from(2).putExtra("location_lon", 113.66).putExtra("location_lat", 34.75));
		waitFor(() -> asked("getshopliststyle").length() > 0);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("{page=0, styletype=0};", asked("getshopliststyle"));
	}

	@Test
	public void aNextPageMissedOfflineOrByAFailedRequestIsAskedOnTheNextScroll() throws Exception {
		// not laid out, so only the test scrolls to the end
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, from(1)).create().start().resume().get();
		ListView view = (ListView) list.findViewById(R.id.zhoubian_listview);
		waitFor(() -> view.getAdapter().getCount() == 5);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// Offline, a scroll to the end (first 0, visible 5, total 5) only shows the toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.osl.onScroll(view, 0, 5, 5);
		assertEquals("您的网络暂无连接,无法获得实时数据.", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(on);
		// With the server stopped, the page request fails and isloadNextPage drops back to false.
		server.stop();
		list.osl.onScroll(view, 0, 5, 5);
		waitFor(() -> !list.isloadNextPage);
		// Restarts the server at its new root and re-inits the addresses, so the next scroll asks
		// for page 1 again; the request to the stopped server is not logged, so the log holds only
		// page 0 and page 1.
		Def.mServerRoot = server.start();
		Def.initIP();
		list.osl.onScroll(view, 0, 5, 5);
		shown(list, 6);
		assertEquals("{page=0, styletype=0};{page=1, styletype=0};", asked("getshopliststyle"));
	}
}
