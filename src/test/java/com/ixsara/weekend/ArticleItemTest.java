/*
 * Drives the article screen under Robolectric against the stub server. Each test opens an
 * AticleItemActivity, presses its buttons, waits for the server round trip with waitFor or settle,
 * then checks the screen, the toasts, the started intents and the server's tables through record
 * and requests. Robolectric does not launch an activity that another one starts. So the tip tests
 * launch DashangActivity by hand from the intent the article screen started, and pass its result
 * back with receiveResult. share opens the share popup and clicks one of its grid items, and one
 * test walks every target in turn.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixsara.weekend.datamanager.AticleDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 31 to 35: read an article; favourite, like, tip and share it. */
public class ArticleItemTest extends ArticleTestBase {
	@Test
	public void aLehuoLinkOpensTheArticleWithItsCountsAuthorAndBodyAndMarksItRead() throws Exception {
		// Opened by the _lehuoid extra rather than _id. The title checked here is the one the _id
		// tests see for 100003.
		AticleItemActivity a = open("_lehuoid", "100003");
		List<String> texts = texts(a);
		assertTrue(texts.toString(), texts.contains("二七广场新开三家咖啡馆") && texts.contains("2026-12-03"));
		assertTrue(texts.toString(), texts.contains("乐活小编") && texts.contains("带你玩遍郑州"));
		// The comment, like and tip counts start at 2, 2 and 5. The like test expects 3 after one
		// like, and the tip test expects 25 after a tip of 20, starting from these values.
		assertEquals("2", text(a, R.id.detail_commentcount));
		assertEquals("2", text(a, R.id.button_dianzan));
		assertEquals("5", text(a, R.id.button_diandashang));
		// The html handed to the web view wraps the article body with a viewport meta tag.
		assertTrue(page(a).contains("<meta name=\"viewport\"") && page(a).contains("手冲和甜点都不错"));
		// Opening the article counts one click for it in the local data service.
		assertEquals(1, AticleDataService.getInstance(ctx).getRSSItemInfo("100003").click);
	}

	@Test
	public void anArticleTheServerLacksIsAskedForOnceAndItsCommentButtonsWait() throws Exception {
		// Launched directly rather than through open, because open waits for a page that never
		// arrives for an id the server lacks.
		AticleItemActivity a = launch(AticleItemActivity.class, new Intent().putExtra("_id", "100099"));
		// Both comment buttons are pressed before the empty reply arrives, and neither may start a
		// screen.
		click(a, R.id.llayoutbutton1);
		click(a, R.id.detail_commentcount);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The first settle lets the empty reply arrive, and the second leaves room for a retry, so
		// exactly one request proves the article is asked for once.
		waitFor(() -> requests("getarticlepage") > 0);
		settle(); // the empty reply
		settle(); // and time for a second request, were it sent
		assertEquals(1, requests("getarticlepage"));
	}

	@Test
	public void theFavouriteButtonAsksForALoginThenFavourites() throws Exception {
		AticleItemActivity a = open("_id", "100003");
		// With no member logged in, the first press only starts the login screen.
		click(a, R.id.llayoutbutton3);
		assertEquals(MemberLoginActivity.class.getName(), started(a));
		login("lisi");
		click(a, R.id.llayoutbutton3);
		waitFor(() -> "收藏成功".equals(toast()));
		ImageView icon = a.findViewById(R.id.llayoutbutton3_image);
		// A successful favourite swaps the icon's drawable, checked by the resource it was created
		// from.
		assertEquals(R.drawable.detailpage_icon_favo2, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(record("favo", "memberid", "lisi", "articleid", "100003") != null);
	}

	@Test
	public void eachLikeRaisesTheCountOnTheButton() throws Exception {
		login("lisi");
		AticleItemActivity a = open("_id", "100003");
		click(a, R.id.button_dianzan);
		// Each like waits for its own reply, so the count goes 2, 3, 4 one step at a time.
		waitFor(() -> text(a, R.id.button_dianzan).equals("3"));
		click(a, R.id.button_dianzan);
		waitFor(() -> text(a, R.id.button_dianzan).equals("4"));
		// By the end the server's zan table holds 4 rows for the article, the number the button
		// shows.
		assertEquals(4, server.table("zan").stream().filter(z -> z.get("articleid").equals("100003")).count());
	}

	@Test
	public void aTipWithinTheBalanceMovesLeCoinsAndShowsTheNewCount() throws Exception {
		login("zhangsan");
		AticleItemActivity a = open("_id", "100003");
		click(a, R.id.button_diandashang);
		// The tip screen is not started by Robolectric, so its intent is taken here and launched
		// by hand.
		Intent intent = shadowOf(a).getNextStartedActivity();
		Activity d = launch(DashangActivity.class, intent);
		// The balance of 500 is loaded from the server before any amount is typed.
		waitFor(() -> text(d, R.id.textView_memberscore).equals("500"));
		click(d, R.id.button_memberdashang);
		// An empty amount counts as 0 and is refused locally.
		assertEquals("打赏数字不能为0", toast());
		// 501 is one over the balance of 500 and is refused locally too.
		type(d, R.id.editText_memberdashang, "501");
		click(d, R.id.button_memberdashang);
		assertEquals("打赏数字不能超过乐币数目", toast());
		type(d, R.id.editText_memberdashang, "20");
		click(d, R.id.button_memberdashang);
		waitFor(() -> d.isFinishing());
		assertEquals("打赏成功", toast());
		// Hands the tip screen's result code and intent back to the article screen, which then
		// reloads its tip count.
		shadowOf(a).receiveResult(intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// The count grows by the amount tipped, not by one: 5 + 20 = 25.
		waitFor(() -> text(a, R.id.button_diandashang).equals("25"));
		// 500 - 20 = 480 is left on the tipper, and the author's record reads 100 afterwards.
		assertEquals("480", record("member", "memberid", "zhangsan").get("score"));
		assertEquals("100", record("member", "memberid", "xiaobian").get("score"));
	}

	/** picks target i of the share popup */
	static void share(Activity a, int i) {
		// The popup's grid reuses the gridView_citylist id and is found through the application's
		// latest popup window.
		click(a, R.id.llayoutbutton2);
		GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView_citylist);
		// The position and the id are both i, so the target chosen depends only on the index.
		grid.performItemClick(null, i, i);
	}

	@Test
	public void eachShareTargetGetsTheTitleLinkAndImage() throws Exception {
		AticleItemActivity a = open("_id", "100003");
		// Every target must carry this article link.
		String link = Def.mSystemUrl + "/getmetrolehuoartcle.php?lehuoid=100003";
		for (int i : new int[] { 1, 2 }) {
			share(a, i);
			// Targets 1 and 2 send no intent. They leave a request in WXAPIFactory.sLastReq, and
			// the scene tells them apart.
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sLastReq;
			assertEquals(i == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals("二七广场新开三家咖啡馆", req.message.title);
			// Only the tail of the web page url is pinned to the article link.
			assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith(link));
		}
		for (int i : new int[] { 0, 3 }) {
			share(a, i);
			// Targets 0 and 3 start a browser intent. Its data is decoded first because the link
			// and image path are embedded in it encoded.
			String uri = Uri.decode(shadowOf(a).getNextStartedActivity().getDataString());
			assertTrue(uri, uri.contains(i == 0 ? "weibo.com" : "qq.com") && uri.contains(link) && uri.contains("upload/a/100003.jpg"));
		}
		share(a, 4);
		Intent mail = shadowOf(a).getNextStartedActivity();
		// Target 4 is a mail: ACTION_SENDTO with the article title as subject.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("二七广场新开三家咖啡馆", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		share(a, 5);
		// Target 5 starts an intent that wraps the real one in EXTRA_INTENT, and the text lives in
		// the inner intent.
		Intent system = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(system.getStringExtra(Intent.EXTRA_TEXT).startsWith("二七广场新开三家咖啡馆,这篇文章不错"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(link) && system.getStringExtra(Intent.EXTRA_TEXT).contains(link));
	}

	@Test
	public void anAuthorCanNeitherLikeNorTipTheirOwnArticle() throws Exception {
		// The member who wrote article 100003 is logged in here.
		login("xiaobian");
		AticleItemActivity a = open("_id", "100003");
		click(a, R.id.button_dianzan);
		assertEquals("不能赞自己的文章", toast());
		click(a, R.id.button_diandashang);
		assertEquals("不能打赏自己的文章", toast());
		// Both refusals happen on the device: no tip screen starts, and no like request reaches
		// the server.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, requests("member_dozan"));
	}

	@Test
	public void theServerRefusesATipBeyondTheBalanceAndARepeatedFavourite() throws Exception {
		login("lisi");
		// Article 100001 is used here, so the favourite made in another test does not matter.
		AticleItemActivity a = open("_id", "100001");
		click(a, R.id.llayoutbutton3);
		waitFor(() -> "收藏成功".equals(toast()));
		click(a, R.id.llayoutbutton3);
		// The second favourite reaches the server, which refuses it as a duplicate.
		waitFor(() -> "收藏失败:已经收藏过了".equals(toast()));
		click(a, R.id.button_diandashang);
		Activity d = next(a);
		waitFor(() -> text(d, R.id.textView_memberscore).equals("20"));
		// The balance drops on the server after the screen has shown 20. The client check of 10
		// against 20 passes, and only the server can refuse it.
		record("member", "memberid", "lisi").put("score", "5"); // spent meanwhile
		type(d, R.id.editText_memberdashang, "10");
		click(d, R.id.button_memberdashang);
		waitFor(() -> requests("member_dodashang") == 1);
		// Gives the refusal time to arrive. The screen must stay open and neither record may
		// change, so the article's tip count stays empty.
		settle();
		assertFalse(d.isFinishing());
		assertEquals("5", record("member", "memberid", "lisi").get("score"));
		assertEquals("", record("article", "id", "100001").get("dashangcount"));
	}
}
