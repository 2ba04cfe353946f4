/*
 * Checks each row of SettingActivity by tapping it on a freshly launched page. The rows cover
 * clearing cached data, the mobile-data picture switch and its stored preference, the about
 * dialog, the version check with its upgrade WebView, sharing through the system chooser, and
 * unbinding share accounts. Some tests first change server data and call sync so that the page
 * reads the new values.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixsara.share.AuthLoginManager;
import com.ixsara.util.CommonDef;
import com.ixsara.weekend.datamanager.AticleDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.ShopDataService;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.ixsara.weekend.datamodel.ShopInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Jobs 50 to 55: the settings rows. */
public class SettingTest extends AppTestBase {
	Activity tapRow(int row) {
		// Each call launches a fresh page, so the page shows what is stored at that moment, not
		// the state of an earlier page.
		Activity page = launch(SettingActivity.class, new Intent());
		page.findViewById(row).performClick();
		return page;
	}

	@Test
	public void clearingTheCacheEmptiesTheLocalTablesAndTheCacheFolder() throws Exception {
		// Saves one article and one shop locally and creates a file in the cache folder, so the
		// clear has something to remove.
		AticleItemInfo article = new AticleItemInfo();
		article._id = "100001";
		AticleDataService.getInstance(ctx).saveRSSItem(article);
		ShopInfo shop = new ShopInfo();
		shop.id = "300001";
		ShopDataService.getInstance(ctx).saveShopItem(shop);
		File cached = new File(CommonDef.PATH_CACHE, "a.jpg");
		// The cache folder may not exist yet, so its parents are created before the file is
		// written.
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		tapRow(R.id.ll_button_1);
		waitFor(() -> "缓存已经删除完毕.".equals(ShadowToast.getTextOfLatestToast()));
		// The latest toast is the finishing one by now, so the in-progress toast is checked with
		// showedToast.
		assertTrue(ShadowToast.showedToast("清理中.请稍候......"));
		assertNull(AticleDataService.getInstance(ctx).getRSSItemInfo("100001"));
		assertNull(ShopDataService.getInstance(ctx).getSingleShopInfo("300001"));
		assertFalse(cached.exists());
	}

	static int switchIcon(Activity page) {
		// Returns the resource id the switch drawable was created from, to compare with switch_on
		// and switch_off.
		return shadowOf(((ImageView) page.findViewById(R.id.imageView_switch)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void thePicturesOnMobileDataSwitchFlipsAndIsKept() throws Exception {
		assertEquals(R.drawable.switch_on, switchIcon(launch(SettingActivity.class, new Intent())));
		Activity page = tapRow(R.id.ll_button_2);
		assertEquals("设置为非WIFI时不下载图片", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.switch_off, switchIcon(page));
		// Reads with a default of true, so a false result proves the tap wrote the key.
		assertFalse(ctx.getSharedPreferences("WEEKEND3", Context.MODE_PRIVATE).getBoolean("wifipic", true));
		// Picture downloads are recognised as any request whose page ends in .jpg.
		Callable<Boolean> pictureAsked = () -> server.mRequests.stream().anyMatch(r -> r.page.endsWith(".jpg"));
		sync();
		launch(MainChannelActivity.class, new Intent()); // the tiles' pictures, on mobile data
		// An absence of requests cannot be waited for, so the test sleeps for a fixed time and
		// then checks.
		Thread.sleep(500);
		assertFalse(pictureAsked.call());
		// Makes the active network connected Wi-Fi, after which the home screen must fetch
		// pictures even though the switch is off.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		launch(MainChannelActivity.class, new Intent());
		waitFor(pictureAsked);
		page = tapRow(R.id.ll_button_2);
		assertEquals("设置为非WIFI时下载图片", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.switch_on, switchIcon(page));
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		tapRow(R.id.ll_button_3);
		ShadowAlertDialog about = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("关于", about.getTitle());
		// The message starts with the app name, a CRLF and the version line.
		assertTrue(about.getMessage().toString(), about.getMessage().toString().startsWith("周末乐活\r\n版本号:1.0 (1)"));
	}

	AlertDialog upgradeDialog() throws Exception {
		// Raises the server's version_android value to 2, above the app's version code of 1, and
		// syncs so the app sees it.
		server.find("config", "name", "version_android").put("value", "2");
		sync();
		tapRow(R.id.ll_button_4);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void checkingForANewVersionShowsTheUpgradePageOnlyWhenNewer() throws Exception {
		// Without raising the version, the check only shows a toast and opens no dialog.
		sync();
		tapRow(R.id.ll_button_4);
		assertEquals("您的版本已为最新", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AlertDialog dialog = upgradeDialog();
		assertEquals("升级啦", shadowOf(dialog).getTitle());
		WebView web = (WebView) shadowOf(dialog).getView();
		assertEquals(Def.mSystemUrl + "/showadvpage.php?lehuoid=100002", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aPlainLinkInTheUpgradePageOpensANewBrowserPage() throws Exception {
		WebView web = (WebView) shadowOf(upgradeDialog()).getView();
		String link = Def.mSystemUrl + "/scorerules.php";
		// A true return means the WebView does not load the link itself; instead a WebViewActivity
		// is started with the URL and a title.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent next = shadowOf((Activity) web.getContext()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName() + link + "浏览页面",
				next.getComponent().getClassName() + next.getStringExtra("_url") + next.getStringExtra("_title"));
	}

	@Test
	public void recommendingSharesTheCodesTextThroughTheSystem() throws Exception {
		Intent chooser = shadowOf(tapRow(R.id.ll_button_5)).getNextStartedActivity();
		// The chooser wraps the actual send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + "分享内容", chooser.getAction() + chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我正在使用app #周末乐活#,很不错,推荐给你们使用.  http://www.weekend.example/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unbindingClearsTheStoredShareAccounts() throws Exception {
		// Stores one share account; after unbinding, the preference file must hold no keys at all.
		ctx.getSharedPreferences(AuthLoginManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sina", "{}").commit();
		tapRow(R.id.ll_button_6);
		assertEquals("您已注销分享绑定功能.", ShadowToast.getTextOfLatestToast());
		assertTrue(ctx.getSharedPreferences(AuthLoginManager.PREFS_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
