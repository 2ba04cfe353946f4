/*
 * Tests my page with its counters, buttons and recent comments, the following and fans lists, and
 * the favourites page, working through the list views and dialogs. name() and cell() read a view
 * in a list row. unfavourite() long-presses a row and taps the second item of the dialog titled
 * "收藏菜单". Server records checked after each removal show that the change reached the stub server,
 * not just the adapter.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.login.MemberFansActivity;
import com.ixsara.weekend.login.MemberMypageActivity;
import com.ixsara.weekend.login.MemberPageActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 59-63: my page, its counters and buttons, the following and fans lists, the favourites. */
public class MyPageTest extends ArticleTestBase {
	/**
	 * Launches a new my page on every call.
	 */
	static Activity myPage() {
		return launch(MemberMypageActivity.class, new Intent());
	}

	static String name(ListView list, int row) {
		return cell(list, row, R.id.TextView_name).getText().toString();
	}

	/** long-presses a favourite and picks "取消收藏" in the menu */
	static void unfavourite(ListView list, int row) {
		// The long-click listener is called directly, with a null view and the row as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("收藏菜单", shadowOf(menu).getTitle().toString());
		// Item 1 is the second menu entry, the one this test uses to remove the favourite.
		shadowOf(menu).clickOnItem(1);
	}

	@Test
	public void job59_myPageShowsTheCountsAndRecentComments() throws Exception {
		login("zhangsan");
		Activity my = ProfileTest.shown(myPage(), " 会 员 ");
		assertEquals("张三", text(my, R.id.textView_membername));
		// The four counters are following, fans, dashang and score; for zhangsan they are 1, 1, 0
		// and 500.
		assertEquals("1 1 0 500", text(my, R.id.textView_count_guanzhu) + " " + text(my, R.id.textView_count_fans) + " "
				+ text(my, R.id.textView_count_dashang) + " " + text(my, R.id.textView_count_score));
		assertEquals("手冲很好喝", text(my, R.id.TextView_intros));
		assertEquals("二七广场新开三家咖啡馆", text(my, R.id.textView_aticletitle));
		((ViewGroup) my.findViewById(R.id.recentthings)).getChildAt(0).performClick();
		Intent article = shadowOf(my).getNextStartedActivity();
		// Tapping the first recent item opens that article, with its id passed as "_id".
		assertEquals(AticleItemActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("100003", article.getStringExtra("_id"));
	}

	@Test
	public void myPageWithoutAFaceStillShowsTheRecentComments() throws Exception {
		login("zhangsan");
		// The face URL is emptied before the page loads; the recent comment must still appear.
		record("member", "memberid", "zhangsan").put("faceurl", "");
		assertEquals("手冲很好喝", text(ProfileTest.shown(myPage(), " 会 员 "), R.id.TextView_intros));
	}

	@Test
	public void job60_theLeCoinRulesOpenInTheWebPage() throws Exception {
		login("zhangsan");
		Activity my = myPage();
		click(my, R.id.button_misson2);
		Activity web = next(my);
		// The web page receives its address in "_url", built from Def.mSystemUrl.
		assertEquals(Def.mSystemUrl + "/scorerules.php", web.getIntent().getStringExtra("_url"));
		assertEquals("乐币规则", text(web, R.id.titlebar_text));
	}

	@Test
	public void job61_theMallIsNotOpenYet() throws Exception {
		login("zhangsan");
		Activity my = myPage();
		click(my, R.id.button_misson1);
		// The mall button only shows a toast.
		assertEquals("乐活商城装修中...", toast());
	}

	@Test
	public void job62_theFollowingCounterListsTheFollowedAndATapOpensTheirProfile() throws Exception {
		login("zhangsan");
		Activity my = myPage();
		click(my, R.id.textView_count_guanzhu);
		Activity fans = next(my);
		assertEquals(" 关 注 ", text(fans, R.id.titlebar_text));
		ListView list = fans.findViewById(R.id.fanslist_listview);
		waitFor(() -> list.getAdapter() != null);
		// Name, fans count and article count of the first row, joined with spaces.
		assertEquals("乐活小编 粉丝 1 文章 12", name(list, 0) + " " + cell(list, 0, R.id.TextView_fanscount).getText() + " "
				+ cell(list, 0, R.id.TextView_articlecount).getText());
		// A second list, xiaobian's fans, loads after the first. The first list must still hold
		// its one row, so the two lists share no rows.
		ListView other = launch(MemberFansActivity.class, new Intent().putExtra("memberid", "xiaobian").putExtra("type", "1"))
				.findViewById(R.id.fanslist_listview);
		waitFor(() -> other.getAdapter() != null); // another list keeps its own rows
		assertEquals(1, list.getAdapter().getCount());
		// A row tap opens MemberPageActivity with that member's id.
		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(fans).getNextStartedActivity();
		assertEquals(MemberPageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("xiaobian", profile.getStringExtra("memberid"));
	}

	@Test
	public void theFansListShowsTheFollowersAndAnEmptyListSaysSo() throws Exception {
		// Type "1" shows the fans title; xiaobian's single fan is zhangsan.
		Activity fans = launch(MemberFansActivity.class, new Intent().putExtra("memberid", "xiaobian").putExtra("type", "1"));
		assertEquals(" 粉 丝 ", text(fans, R.id.titlebar_text));
		ListView list = fans.findViewById(R.id.fanslist_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("张三", name(list, 0));
		assertEquals(1, list.getAdapter().getCount());
		// lisi with type "0" has no rows, which gives the no-data toast.
		launch(MemberFansActivity.class, new Intent().putExtra("memberid", "lisi").putExtra("type", "0"));
		waitFor(() -> "没有数据".equals(toast()));
	}

	@Test
	public void job63_favouriteShopsAndArticlesAreListedOpenedAndUnfavourited() throws Exception {
		login("lisi");
		Activity my = myPage();
		click(my, R.id.llbox_2);
		Activity favo = next(my);
		ListView shops = favo.findViewById(R.id.zhoubian_favo1);
		// lisi has two favourite shops; a row tap passes the shop id as "shopid".
		waitFor(() -> shops.getAdapter().getCount() == 2);
		shops.performItemClick(null, 0, 0);
		assertEquals("200001", shadowOf(favo).getNextStartedActivity().getStringExtra("shopid"));
		assertEquals("老城烩面馆", cell(shops, 0, R.id.shopchild_intro).getText().toString());
		unfavourite(shops, 0);
		// The adapter drops the row at once, and the remaining first row is the other shop.
		assertEquals(1, shops.getAdapter().getCount());
		assertEquals("绿城广场影城", cell(shops, 0, R.id.shopchild_intro).getText().toString()); // not the removed row
		// The server removes only the chosen favourite; 200007 stays.
		waitFor(() -> record("favoshop", "memberid", "lisi", "shopid", "200001") == null);
		assertNotNull(record("favoshop", "memberid", "lisi", "shopid", "200007"));
		// The article tab shows the second list, zhoubian_favo2, which is unfavourited the same
		// way.
		click(favo, R.id.button_favoarticle);
		ListView articles = favo.findViewById(R.id.zhoubian_favo2);
		waitFor(() -> articles.getAdapter().getCount() == 2);
		assertEquals("周末带娃去哪儿:郑州亲子乐园", title(articles, 0));
		unfavourite(articles, 0);
		assertEquals(1, articles.getAdapter().getCount());
		assertEquals("如意湖畔骑行路线", title(articles, 0));
		waitFor(() -> record("favo", "memberid", "lisi", "articleid", "100004") == null);
		assertNotNull(record("favo", "memberid", "lisi", "articleid", "100006"));
	}
}
