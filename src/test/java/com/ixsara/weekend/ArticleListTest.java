/*
 * Runs the article list screens under Robolectric against the stub server: a channel's list, a
 * seminar list opened from its header row, the channel's authors and one author's articles, and
 * search. channel syncs and waits for a first page of ten rows. The tests read rows through title
 * and cell, fetch the next page by selecting the last row, and refresh with pull, which feeds a
 * finger gesture into the pull-to-refresh view. Several tests change the server's tables between
 * requests to show that a refresh fetches again. The search tests count requests to show that an
 * empty result is asked for only once.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixsara.weekend.datamanager.AticleDataService;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import stubserver.StubServer;

/** Jobs 30, 38, 39, 40 and 43: the article lists of a channel, a seminar, an author and a search. */
public class ArticleListTest extends ArticleTestBase {
	/**
	 * Returns only once the first page of 10 rows is in the adapter, so callers can read rows at
	 * once.
	 */
	AticleListActivity channel(String id) throws Exception {
		sync();
		AticleListActivity a = launch(AticleListActivity.class, new Intent().putExtra("_id", id));
		waitFor(() -> list(a, R.id.listview_aticlelist).getAdapter().getCount() == 10);
		return a;
	}

	/** a finger pulls the list down from its top and lets go */
	static void pull(View v) {
		// All four events share down and event time t, with x fixed at 50. y moves 10, 200, 400
		// and the finger lifts at 400, a 390-pixel pull down from near the top of the list.
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
		}
	}

	@Test
	public void aChannelListsTenArticlesPinnedFirstRefreshesPagesAndDimsWhatWasRead() throws Exception {
		AticleListActivity a = channel("1");
		ListView lv = list(a, R.id.listview_aticlelist);
		// The pinned article leads the list even though it is the oldest of the channel.
		assertEquals("周末音乐节在市民广场开唱", title(lv, 0)); // pinned, though the oldest
		assertEquals("郑州夜市专题", title(lv, 1));
		// Copies article 100014 so the new row belongs to the same channel, with a new id and
		// title.
		StubServer.Rec fresh = new StubServer.Rec();
		fresh.putAll(record("article", "id", "100014"));
		fresh.put("id", "100030");
		fresh.put("title", "新开的火锅店");
		server.table("article").add(fresh);
		pull(a.findViewById(R.id.listview_aticlelist));
		// After the refresh the new article sits at row 1, just under the pinned one.
		waitFor(() -> title(lv, 1).equals("新开的火锅店"));
		// Selecting row 9, the last of the first page, makes the list ask for the next page: 10 +
		// 5 = 15 rows.
		lv.setSelection(9);
		waitFor(() -> lv.getAdapter().getCount() == 15);
		assertEquals("二七广场新开三家咖啡馆", title(lv, 14));
		// Opening row 3 marks it read. Its title turns to 0xffdddddd, while the unread row 4 keeps
		// 0xff8d8e8e.
		lv.performItemClick(null, 3, 3);
		assertEquals(AticleItemActivity.class.getName(), started(a));
		assertEquals(0xffdddddd, cell(lv, 3, R.id.item_titletext).getCurrentTextColor());
		assertEquals(0xff8d8e8e, cell(lv, 4, R.id.item_titletext).getCurrentTextColor());
	}

	@Test
	public void aSeminarHeaderListsTheSeminarsArticles() throws Exception {
		AticleListActivity a = channel("1");
		// Row 1 of the channel is the seminar's header row, so clicking it opens the seminar's own
		// list.
		list(a, R.id.listview_aticlelist).performItemClick(null, 1, 1);
		Activity seminar = next(a);
		ListView lv = list(seminar, R.id.listview_aticlelist);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("夜市专题", text(seminar, R.id.titlebar_text));
		assertEquals("夜市逛吃攻略", title(lv, 0));
		assertEquals("夜市里的烤串", title(lv, 2));
	}

	@Test
	public void aSeminarWithoutHeaderOrArticlesOpensEmptyAndItsRefreshEnds() throws Exception {
		// No seminar has id 100099, so the screen keeps its default title.
		Activity lost = launch(AticleSeminarListActivity.class, new Intent().putExtra("_id", "100099"));
		assertEquals("文章列表", text(lost, R.id.titlebar_text));
		AticleListActivity a = channel("1");
		// Removes the seminar's type-0 rows after the channel has loaded, so the header row is
		// still there to open an empty seminar.
		server.table("article").removeIf(r -> r.get("seminar").equals("夜市专题") && r.get("aticletype").equals("0"));
		list(a, R.id.listview_aticlelist).performItemClick(null, 1, 1);
		Activity seminar = next(a);
		pull(seminar.findViewById(R.id.listview_aticlelist));
		// The refresh shows its loading text and must take it down again even though the reply is
		// empty.
		assertTrue(texts(seminar).contains("加载中..."));
		waitFor(() -> !texts(seminar).contains("加载中..."));
		assertEquals(0, list(seminar, R.id.listview_aticlelist).getAdapter().getCount());
	}

	@Test
	public void theAuthorIconListsTheChannelsAuthorsAndPlusFollowsOne() throws Exception {
		login("lisi");
		AticleListActivity a = channel("1");
		// The title bar's right button opens the channel's authors.
		bar(a, "right");
		Activity authors = next(a);
		ListView lv = list(authors, R.id.zhoubian_listview);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("乐活小编", cell(lv, 0, R.id.member_name).getText().toString());
		// The row shows the author's latest article, along with the article and follower counts.
		assertEquals("夜市里的烤串", title(lv, 0)); // the latest
		assertEquals("文章12", cell(lv, 0, R.id.item_count11).getText().toString());
		assertEquals("粉丝1", cell(lv, 0, R.id.item_count22).getText().toString());
		lv.performItemClick(null, 0, 0);
		Activity articles = next(authors);
		// On the author's article list, the right button follows that author, and a follow record
		// appears on the server.
		bar(articles, "right");
		assertEquals("已关注", toast());
		waitFor(() -> record("follow", "memberid", "lisi", "formember", "xiaobian") != null);
	}

	@Test
	public void anAuthorsArticlesArePagedAndTheTitleOpensTheProfile() throws Exception {
		Activity a = launch(AticleListbyAuthorActivity.class,
				new Intent().putExtra("_memberid", "xiaobian").putExtra("_membername", "乐活小编"));
		ListView lv = list(a, R.id.listview_aticlelist);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("乐活小编", text(a, R.id.titlebar_text));
		// As in the channel, the pinned article comes first.
		assertEquals("周末音乐节在市民广场开唱", title(lv, 0)); // pinned
		assertEquals("洛阳牡丹花会观赏指南", title(lv, 1));
		lv.setSelection(9);
		// The author's second page adds the last 2 of 12 articles.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		click(a, R.id.titlebar_text);
		// Tapping the title opens the author's profile, passing the author's memberid.
		assertEquals("xiaobian", shadowOf(a).getNextStartedActivity().getStringExtra("memberid"));
	}

	@Test
	public void searchNeedsAKeyAndListsTheTitlesWithIt() throws Exception {
		Activity a = launch(SearchAticleListActivity.class, new Intent());
		click(a, R.id.button_search);
		// An empty key is refused before any request.
		assertEquals("搜索不能为空", toast());
		type(a, R.id.editText_searchinfo, "咖啡");
		click(a, R.id.button_search);
		ListView lv = list(a, R.id.datalist_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("一家藏在巷子里的咖啡馆", title(lv, 0));
		assertEquals("二七广场新开三家咖啡馆", title(lv, 1));
		// Search results are also stored in the local data service.
		assertNotNull(AticleDataService.getInstance(ctx).getRSSItemInfo("100010"));
		// Row 1 is the last of two, so selecting it asks for the next page.
		lv.setSelection(1);
		waitFor(() -> requests("search") == 2); // the next page
		type(a, R.id.editText_searchinfo, "火星");
		click(a, R.id.button_search);
		waitFor(() -> "无搜索结果".equals(toast())); // a new search starts from page 0
	}

	@Test
	public void aNewSearchFirstClearsTheShownResults() throws Exception {
		Activity a = launch(SearchAticleListActivity.class, new Intent());
		type(a, R.id.editText_searchinfo, "咖啡");
		click(a, R.id.button_search);
		ListView lv = list(a, R.id.datalist_listview);
		// Waits for drawn rows rather than adapter items, because the next assertion is about what
		// stays on screen.
		waitFor(() -> lv.getChildCount() == 2);
		type(a, R.id.editText_searchinfo, "火星");
		click(a, R.id.button_search);
		waitFor(() -> "无搜索结果".equals(toast()));
		assertEquals(0, lv.getChildCount()); // no row of the last search stays on screen
	}

	@Test
	public void aSearchWithoutResultsSaysSoOnce() throws Exception {
		Activity a = launch(SearchAticleListActivity.class, new Intent());
		type(a, R.id.editText_searchinfo, "火星");
		click(a, R.id.button_search);
		waitFor(() -> "无搜索结果".equals(toast()));
		settle();
		// Only one request, so an empty result neither retries nor asks for a next page.
		assertEquals(1, requests("search"));
		assertTrue(list(a, R.id.datalist_listview).getAdapter().isEmpty());
	}
}
