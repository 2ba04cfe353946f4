/*
 * Tests for the shop's goods grid, a goods' detail screen and adding a goods to the cart, against
 * the stub server's goods and mart tables. The grid is filtered through a tag chosen from the
 * title's popup menu, and a tag without goods keeps the previous grid. The detail screen shows
 * prices per variant and a quantity held between 1 and a maximum. Adding to the cart needs a
 * login, then a confirm dialog, and the server refuses more than remains in stock.
 */
package com.ixsara.weekend.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixsara.weekend.eshop.adapter.GoodsListAdaper;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer.Rec;

/** Jobs 70-72: the goods grid, a goods' detail, adding it to the cart. */
public class EshopGoodsTest extends EshopTestBase {
	/** the shop front as the home tile of type 3 opens it */
	EshopGoodsListActivity goodsList() throws Exception {
		EshopGoodsListActivity list = launch(EshopGoodsListActivity.class,
				new Intent().putExtra("_url", "").putExtra("_title", "商场"));
		waitText(list, "烩面礼盒");
		return list;
	}

	/** taps the title, then a tag of its menu */
	static void chooseTag(EshopGoodsListActivity list, String tag) {
		list.findViewById(R.id.titlebar_text).performClick();
		// view finds the tag's entry by its text in the latest popup's content.
		view(shadowOf(list.getApplication()).getLatestPopupWindow().getContentView(), tag).performClick();
	}

	EshopGoodsIntroActivity intro() throws Exception {
		EshopGoodsIntroActivity intro = launch(EshopGoodsIntroActivity.class, new Intent().putExtra("goodsid", "200001"));
		waitText(intro, "红色M码");
		return intro;
	}

	static String count(EshopGoodsIntroActivity intro) {
		return ((TextView) intro.findViewById(R.id.goods_buycount)).getText().toString();
	}

	@Test // job 70
	public void theGridShowsTheGoodsOfTheChosenTag() throws Exception {
		EshopGoodsListActivity list = goodsList();
		assertTrue(texts(list).containsAll(Arrays.asList("全部商品", "乐活T恤", "¥99起", "¥58起")));
		chooseTag(list, "服装");
		// The filter applies after the server answers, so the test waits until the other goods are
		// gone.
		waitFor(() -> !texts(list).contains("烩面礼盒"));
		assertTrue(texts(list).containsAll(Arrays.asList("服装", "乐活T恤")));
		chooseTag(list, "全部商品");
		waitText(list, "烩面礼盒");
		assertTrue(texts(list).containsAll(Arrays.asList("全部商品", "乐活T恤")));
	}

	@Test
	public void aTagWithoutGoodsLeavesTheGridAsItWas() throws Exception {
		EshopGoodsListActivity list = goodsList();
		chooseTag(list, "数码");
		// A tag without goods gets a toast, and the grid keeps the goods it already showed.
		waitToast("无数据,请稍候尝试");
		assertTrue(texts(list).containsAll(Arrays.asList("乐活T恤", "烩面礼盒")));
	}

	@Test // job 71
	public void theDetailShowsPricesStockAndVariants() throws Exception {
		EshopGoodsListActivity list = goodsList();
		GridView grid = list.findViewById(R.id.zhoubian_listview);
		// Clicking grid position 0 opens that goods' detail screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		EshopGoodsIntroActivity intro = (EshopGoodsIntroActivity) next(list);
		waitText(intro, "红色M码");
		assertTrue(texts(intro).containsAll(Arrays.asList("乐活T恤", "99", "129", "邮费10元", "销量2笔", "剩余3件", "蓝色L码", "1")));
		WebView description = intro.findViewById(R.id.detail_webView);
		// The description is loaded as HTML through loadDataWithBaseURL, so its text is checked in
		// the loaded data.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("纯棉短袖,胸前印有周末乐活标志。"));
		click(intro, "蓝色L码");
		// Choosing the other variant replaces both price figures with that variant's own.
		assertTrue(texts(intro).containsAll(Arrays.asList("109", "139")));
		intro.findViewById(R.id.button_reduce).performClick();
		// Minus does nothing at 1, the lowest count.
		assertEquals("1", count(intro));
		intro.findViewById(R.id.button_plus).performClick();
		assertEquals("2", count(intro));
	}

	@Test // job 72
	public void addingToTheCartNeedsALoginAndStoresTheLine() throws Exception {
		EshopGoodsIntroActivity intro = intro();
		intro.findViewById(R.id.button_addcart).performClick();
		// Without a login, adding to the cart starts the login screen.
		assertEquals(MemberLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		login("zhangsan");
		click(intro, "蓝色L码");
		intro.findViewById(R.id.button_plus).performClick();
		intro.findViewById(R.id.button_addcart).performClick();
		// The variant costs 109, so 2 × 109 = 218, plus 10 freight gives 228.
		assertEquals("乐活T恤,蓝色L码,共2个,一共218.0元\n运费10元\n共计228.0元\n是否添加入购物车?", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		waitToast("商品已添加成功,请到购物车查看");
		// The chosen variant is stored on the cart line by its index, and the second one is index
		// 1.
		Rec line = server.find("mart", "priceindex", "1");
		assertEquals(Arrays.asList("zhangsan", "200001", "2"), Arrays.asList(line.get("userid"), line.get("goodsid"), line.get("goodscount")));
	}

	@Test
	public void theQuantityStopsAtTheStockAndTheServerRefusesMoreThanRemains() throws Exception {
		login("zhangsan");
		EshopGoodsIntroActivity intro = intro();
		for (int i = 0; i < 6; i++) {
			intro.findViewById(R.id.button_plus).performClick();
		}
		// Six taps from 1 would make 7, but the count stops at 5.
		assertEquals("5", count(intro));
		intro.findViewById(R.id.button_addcart).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		waitToast("库存不足");
		assertEquals("1", server.find("mart", "id", "300001").get("goodscount"));
	}

	@Test // find 33
	public void theGridRowsFollowTheirList() throws Exception {
		EshopGoodsListActivity list = goodsList();
		GridView grid = list.findViewById(R.id.zhoubian_listview);
		ListAdapter goods = grid.getAdapter();
		assertEquals("乐活T恤", ((TextView) goods.getView(0, null, grid).findViewById(R.id.item_title)).getText().toString());
		// Reversing the activity's own list and notifying makes row 0 show the other goods, so the
		// adapter reads that list.
		Collections.reverse(list.mMainInfo.mGoodsInfoList);
		((GoodsListAdaper) goods).notifyDataSetChanged();
		assertEquals("烩面礼盒", ((TextView) goods.getView(0, null, grid).findViewById(R.id.item_title)).getText().toString());
	}
}
