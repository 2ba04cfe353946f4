/*
 * Tests for the announcements screen and for WebViewActivity, the in-app browser. The
 * announcements must show the seeded cast configs after a sync. The browser must load its URL,
 * swap the bar text for the page title, hide its progress bar and destroy the WebView on close.
 * Each link scheme must open its own screen, and a maintask link must fetch the task list first
 * when it is empty. Robolectric's WebView loads no pages, so the tests fetch the HTML themselves
 * and call the WebView's title and page-finished callbacks by hand.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.task.TaskSubListActivity;
import com.ixsara.weekend.task.WenjuanItemActivity;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import java.net.URL;
import java.util.List;

import stubserver.StubServer;

/** Jobs 47, 48 and 49: the announcements, the in-app browser and the links inside its pages. */
public class WebPagesTest extends AppTestBase {
	@Test
	public void theAnnouncementsListTheCastConfigsWithTheirDates() throws Exception {
		// An extra cast record is added to the server's config table whose date, read from its
		// path, must not be listed, while the seeded announcements are.
		StubServer.Rec cast = new StubServer.Rec();
		cast.put("name", "cast3");
		cast.put("path", "20261209");
		cast.put("value", "x");
		server.table("config").add(cast);
		sync();
		List<String> texts = texts(launch(BoardcastActivity.class, new Intent()));
		assertTrue(texts.toString(), texts.contains("公告") && texts.contains("2026年12月01日")
				&& texts.contains("周末活动预告") && texts.contains("本周末市民广场有音乐节。") && texts.contains("新店开业"));
		assertFalse(texts.toString(), texts.contains("2026年12月09日"));
	}

	WebViewActivity browse(String url) {
		// The _url extra is the page to load and _title is the bar text shown until the page
		// reports its own title.
		return launch(WebViewActivity.class, new Intent().putExtra("_url", url).putExtra("_title", "浏览页面"));
	}

	@Test
	public void thePageLoadsFromTheServerAndItsTitleReplacesTheBarText() throws Exception {
		WebViewActivity page = browse(Def.mSystemUrl + "/scorerules.php");
		assertTrue(texts(page).contains("浏览页面"));
		WebView web = page.findViewById(R.id.webView1);
		// The shadow records the URL passed to loadUrl, and the stub server answers it over real
		// HTTP.
		String url = shadowOf(web).getLastLoadedUrl();
		// what the WebView does: fetch the page, report its title, finish
		String html = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		// (?s) lets '.' cross newlines, so the whole document reduces to the text between the
		// title tags; "<head><title>T</title></head>" gives "T".
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(texts(page).toString(), texts(page).contains("乐币规则") && !texts(page).contains("浏览页面"));
		// Once the page is finished, the progress bar is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.progressBar1).getVisibility());
		page.findViewById(R.id.titlebar_button_left).performClick();
		// The left title-bar button destroys the WebView and then finishes the activity.
		assertTrue(shadowOf(web).wasDestroyCalled() && page.isFinishing());
	}

	@Test
	public void eachLinkSchemeInAPageOpensItsScreen() throws Exception {
		WebViewActivity page = browse(Def.mSystemUrl + "/scorerules.php");
		WebView web = page.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each pair holds a link and what it must start: an app activity by class name, or
		// ACTION_VIEW for links that go to outside apps.
		String[][] links = { { "lehuo://100001", AticleItemActivity.class.getName() }, { "shop://200001", ShopIntroActivity.class.getName() },
				{ "location://113.66,34.75", DetailMapActivity.class.getName() }, { "wenjuan://500001", WenjuanItemActivity.class.getName() },
				{ "mailto:a@example.com", Intent.ACTION_VIEW }, { "geo:34.75,113.66", Intent.ACTION_VIEW }, { "tel:0371", Intent.ACTION_VIEW },
				{ "http://item.taobao.com/1", Intent.ACTION_VIEW }, { Def.mBaseUrl + "app.apk", Intent.ACTION_VIEW } };
		for (String[] link : links) {
			// Returning true means the activity handles the link itself instead of letting the
			// WebView load it.
			assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
			Intent next = shadowOf(page).getNextStartedActivity();
			// The link is the failure message, and an intent with an explicit component is
			// compared by class name, otherwise by action.
			assertEquals(link[0], link[1], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
		}
		// An ordinary page on the system URL is left to the WebView and starts nothing.
		assertFalse(client.shouldOverrideUrlLoading(web, Def.mSystemUrl + "/scorerules.php"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aMainTaskLinkLoadsTheTaskListFirstWhenItIsEmpty() throws Exception {
		// Clearing the static task list forces the browser to request it before it can resolve the
		// link.
		TaskDef.maintaskllist = null;
		WebViewActivity page = browse(Def.mSystemUrl + "/scorerules.php");
		WebView web = page.findViewById(R.id.webView1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "maintask://600001");
		// The start follows the request's answer, so the test polls with peek, which leaves the
		// intent in place for the next line.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(TaskSubListActivity.class.getName() + "600001", next.getComponent().getClassName() + next.getStringExtra("mainid"));
		// The first request the stub server saw went to the main task list page.
		assertEquals(Def.mTaskGetmainlist, Def.mSystemUrl + "/" + server.mRequests.get(0).page + ".php");
	}
}
