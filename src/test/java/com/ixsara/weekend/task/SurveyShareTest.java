/*
 * Checks sharing from a sub-task's page and from a survey, and the survey's page flow in its web
 * view. Share targets are read from the grid in the latest popup window. Target 5 starts a chooser
 * that wraps the share intent, and target 1 sends a request that WXAPIFactory records. A survey
 * answer is given by finding its link in the HTML last loaded into the web view and handing that
 * link to the view's client, as a tap would.
 */
package com.ixsara.weekend.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.ixsara.weekend.datamanager.Def;
import com.prilerex.weekend_entertainmentHDzz.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing a task, and the online survey of a main task. */
public class SurveyShareTest extends TaskTestBase {

	@Test
	public void job93_shareHandsTheTaskTitleAndLinkOn() throws Exception {
		TasksubIntroActivity intro = intro("2001");
		click(intro, R.id.titlebar_button_right);
		assertEquals(6, shareTargets().getAdapter().getCount());
		tap(shareTargets(), 5);
		Intent send = shadowOf(intro).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser's wrapped intent carries the task title as subject and ends its text with
		// the share page link.
		assertEquals("任务:美食问卷", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + Def.mSystemUrl + "/task_sharesubtaskpage.php?subid=2001"));
		WenjuanItemActivity survey = launch(WenjuanItemActivity.class,
				new Intent().putExtra("_wenjuanid", "wenjuan20261201").putExtra("_title", "地铁出行调查"));
		click(survey, R.id.titlebar_button_right);
		tap(shareTargets(), 1);
		// The request is read back as the last one the factory recorded.
		WXMediaMessage msg = ((SendMessageToWX.Req) WXAPIFactory.sLastReq).message;
		// Title and link are joined with a space only so both fit one assertion.
		assertEquals("任务:地铁出行调查 " + Def.mTaskShare + "?wenjuanid=wenjuan20261201", msg.title + " " + ((WXWebpageObject) msg.mediaObject).webpageUrl);
	}

	@Test
	public void job94_theSurveyPagesLeadToTheCloseButton() throws Exception {
		login("zhangsan");
		TaskMainListActivity hub = hub();
		tap(list(hub, "mainpage"), 2);
		WenjuanItemActivity survey = (WenjuanItemActivity) next(hub);
		WebView web = (WebView) survey.findViewById(R.id.detail_webView);
		View close = survey.findViewById(R.id.layout_dowork2);
		answer(web, "您平时多久乘坐一次地铁?", "每周");
		// After the first of the two pages the close button stays hidden.
		assertEquals(View.GONE, close.getVisibility());
		answer(web, "您最常去的地铁站是?", "紫荆山");
		waitFor(() -> page(web).contains("感谢您参与本次调查!") && close.getVisibility() == View.VISIBLE);
		// One row per answered page, each naming the member, the survey and the page.
		assertEquals("[{memberid=zhangsan, wenjuanid=wenjuan20261201, page=1, answer=1}, "
				+ "{memberid=zhangsan, wenjuanid=wenjuan20261201, page=2, answer=1}]", server.table("wenjuananswer").toString());
		click(survey, R.id.button_dowork2);
		assertTrue(survey.isFinishing());
	}

	@Test
	public void backGoesToThePreviousSurveyPageThenCloses() throws Exception {
		WenjuanItemActivity survey = launch(WenjuanItemActivity.class,
				new Intent().putExtra("_wenjuanid", "wenjuan20261201").putExtra("_title", "地铁出行调查"));
		WebView web = (WebView) survey.findViewById(R.id.detail_webView);
		answer(web, "您平时多久乘坐一次地铁?", "每天");
		waitFor(() -> page(web).contains("您最常去的地铁站是?"));
		// The first back returns to the previous page without closing; the second, on the first
		// page, closes the screen.
		survey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page(web).contains("您平时多久乘坐一次地铁?") && !survey.isFinishing());
		survey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(survey.isFinishing());
	}

	static GridView shareTargets() {
		return (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridView_citylist);
	}

	static String page(WebView web) {
		// Empty until the view has been given data, so the contains checks never meet null.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** waits for the page with the question, then taps the answer's link as the web view hands it to its client */
	static void answer(WebView web, String question, String answer) throws Exception {
		waitFor(() -> page(web).contains(question));
		// The answer text goes into the pattern as is, so it must hold no regex metacharacters;
		// the link is the href that ends right before the answer.
		Matcher link = Pattern.compile("href=\"([^\"]+)\">" + answer + "<").matcher(page(web));
		assertTrue(link.find());
		// Calling the client directly, instead of loading the URL, is what moves the survey to its
		// next page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
	}
}
