/*
 * Tests for the cart screen against the stub server's mart, address, dingdan and goods tables.
 * They cover listing lines and totals, deleting a line, and checking out through the note dialog
 * and the address list into an order. They also cover the refusals for an empty cart or a missing
 * answer, adding an address during checkout, values with '&' in them, and adapters that read their
 * activity's live lists. Dialogs, toasts and taps all go through EshopTestBase helpers (click,
 * press, pick, title, dialog, toast, waitToast, fillAddress).
 */
package com.ixsara.weekend.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.weekend.eshop.datamodel.AddressInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import java.util.Arrays;

import stubserver.StubServer.Rec;

/** Jobs 73-76: the cart, deleting a line, checking out, adding an address at checkout. */
public class EshopCartTest extends EshopTestBase {
	EshopMartListActivity fullCart() throws Exception {
		EshopMartListActivity cart = cart("zhangsan");
		// The button shows the line count, so seeing 2 means both cart lines have loaded.
		waitText(cart, "结算(2)");
		return cart;
	}

	/** "结算", no note: the address list */
	static void checkout(EshopMartListActivity cart, String button) throws Exception {
		click(cart, button);
		// Pressing the negative button in the note dialog goes on without a note, straight to the
		// address list.
		press(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> "选择地址".equals(title()));
	}

	@Test // job 73
	public void theCartShowsItsLinesAndTotals() throws Exception {
		login("zhangsan");
		EshopGoodsListActivity list = launch(EshopGoodsListActivity.class, new Intent());
		list.getWindow().getDecorView().findViewWithTag("titlebar_button_right").performClick();
		EshopMartListActivity cart = (EshopMartListActivity) next(list);
		waitText(cart, "结算(2)");
		// The goods sum is 99 × 1 + 58 × 2 = 215, and the total of 225 is 10 more.
		assertTrue(texts(cart).containsAll(Arrays.asList("乐活T恤 红色M码", "数量 : 1 单价 : 99 元", "99.0 元", "烩面礼盒 六盒装",
				"数量 : 2 单价 : 58 元", "116.0 元", "总计 : 225.0元", "商品金额 : 215.0元")));
		EshopMartListActivity empty = cart("lisi");
		waitToast("无数据,请下订单后再查看");
		// An empty cart gets a toast, a button without a count and totals of zero.
		assertTrue(texts(empty).containsAll(Arrays.asList("结算", "总计 : 0.00元", "商品金额 : 0.00元")));
	}

	@Test // job 74
	public void deletingALineReloadsTheCartWithoutIt() throws Exception {
		EshopMartListActivity cart = fullCart();
		ListView lines = cart.findViewById(R.id.zhoubian_listview);
		// getView builds row 0 from scratch, and its delete button sends the removal for that
		// line.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.imageButton_del).performClick();
		// The progress toast appears at once; the done toast and the reload to one line follow the
		// server's answer.
		assertEquals("删除乐活T恤 红色M码中,请稍候...", toast());
		waitToast("删除完毕");
		waitText(cart, "结算(1)");
		assertFalse(texts(cart).contains("乐活T恤 红色M码"));
		// The deleted line's record is gone from the server's mart table.
		assertNull(server.find("mart", "id", "300001"));
	}

	@Test // job 75
	public void checkoutTurnsTheCartIntoAnOrder() throws Exception {
		// The stored address gets a '#' so the order check below can show the location arrives
		// unchanged.
		server.find("address", "id", "400001").put("location", "郑州市金水路1号3#楼");
		EshopMartListActivity cart = fullCart();
		click(cart, "结算(2)");
		assertEquals("备注留言", title());
		((EditText) dialog().findViewById(R.id.editText_message)).setText("请下午送货");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "选择地址".equals(title()));
		pick(0);
		waitToast("订单已生成");
		// A generated order opens its detail screen and finishes the cart.
		EshopOrderInfoActivity order = (EshopOrderInfoActivity) next(cart);
		assertTrue(cart.isFinishing());
		waitText(order, "225.00元");
		// Three orders are seeded, so the order from this checkout is the record with id 500004.
		Rec o = server.find("dingdan", "id", "500004");
		assertEquals(Arrays.asList("zhangsan", "0", "张三", "郑州市金水路1号3#楼", "请下午送货"),
				Arrays.asList(o.get("userid"), o.get("paystate"), o.get("buyername"), o.get("location"), o.get("buyermessage")));
		// The buyer's cart lines are cleared, and goods 200001's sold count rises by its line's
		// one unit to 3.
		assertNull(server.find("mart", "userid", "zhangsan"));
		assertEquals("3", server.find("goods", "id", "200001").get("soldcount"));
	}

	@Test
	public void checkoutOfAnEmptyCartIsRefused() throws Exception {
		EshopMartListActivity cart = cart("lisi");
		waitToast("无数据,请下订单后再查看");
		checkout(cart, "结算");
		// Picking an address with an empty cart gets an error toast, the cart stays open, and the
		// dingdan table keeps its three records.
		pick(0);
		waitToast("订单数据有误,请稍后再试");
		assertFalse(cart.isFinishing());
		assertEquals(3, server.table("dingdan").size());
	}

	@Test // job 76, at checkout
	public void checkoutAddsANewAddressAndListsIt() throws Exception {
		EshopMartListActivity cart = fullCart();
		checkout(cart, "结算(2)");
		// With one saved address, position 1 of the list is the add-address entry.
		pick(1);
		assertEquals("添加新地址", title());
		fillAddress("王五", "", "郑州市花园路2号");
		// An empty phone is refused with a toast and the dialog closes, so checkout has to be
		// opened again before the second try.
		assertEquals("收件人电话不能为空", toast());
		checkout(cart, "结算(2)");
		pick(1);
		fillAddress("王五", "13900000003", "郑州市花园路2号3#楼");
		assertEquals("正在添加新地址,请稍候...", toast());
		// The added address goes in at position 1, after the existing one, and the list grows to 3
		// rows with the add entry.
		waitFor(() -> "选择地址".equals(title()) && dialog().getListView().getCount() == 3);
		assertEquals("郑州市花园路2号3#楼", ((AddressInfo) dialog().getListView().getAdapter().getItem(1)).location);
		assertEquals("王五", server.find("address", "phone", "13900000003").get("username"));
	}

	@Test // finds 14, 28
	public void aNewAddressAndTheNoteKeepTheirAmpersands() throws Exception {
		EshopMartListActivity cart = fullCart();
		click(cart, "结算(2)");
		((EditText) dialog().findViewById(R.id.editText_message)).setText("5点后送&先电话");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "选择地址".equals(title()));
		pick(1);
		fillAddress("王五&赵六", "13900000003", "郑州市花园路2号A&B座");
		waitFor(() -> "选择地址".equals(title()) && dialog().getListView().getCount() == 3);
		pick(1);
		waitToast("订单已生成");
		Rec o = server.find("dingdan", "id", "500004");
		// The name, location and note reach the server record unchanged, '&' included.
		assertEquals(Arrays.asList("王五&赵六", "郑州市花园路2号A&B座", "5点后送&先电话"),
				Arrays.asList(o.get("buyername"), o.get("location"), o.get("buyermessage")));
	}

	static String row(BaseAdapter adapter, ViewGroup parent, int id) {
		// Notifying before getView makes row 0 be built from the adapter's current data.
		adapter.notifyDataSetChanged();
		return ((TextView) adapter.getView(0, null, parent).findViewById(id)).getText().toString();
	}

	@Test // finds 17, 30
	public void theCartAndAddressRowsFollowTheirLists() throws Exception {
		EshopMartListActivity cart = fullCart();
		ListView lines = cart.findViewById(R.id.zhoubian_listview);
		assertEquals("乐活T恤 红色M码", row((BaseAdapter) lines.getAdapter(), lines, R.id.goods_name));
		// Removing from the activity's own list changes what row 0 shows, so the adapter reads
		// that list rather than a copy.
		cart.mMartGoodsInfo.remove(0);
		assertEquals("烩面礼盒 六盒装", row((BaseAdapter) lines.getAdapter(), lines, R.id.goods_name));
		checkout(cart, "结算(2)");
		ListView places = dialog().getListView();
		assertEquals("张三", row((BaseAdapter) places.getAdapter(), places, R.id.location_name));
		cart.mAddressInfoList.remove(0);
		// With no address left, row 0 is the add-address entry.
		assertEquals("+ 点击添加新地址", row((BaseAdapter) places.getAdapter(), places, R.id.location_name));
	}

	@Test
	public void aCheckoutThatGetsNoAnswerIsNoOrder() throws Exception {
		EshopMartListActivity cart = fullCart();
		checkout(cart, "结算(2)");
		// Stopping the server after the address list is shown leaves the order request without an
		// answer.
		server.stop();
		pick(0);
		waitToast("订单数据有误,请稍后再试");
		assertFalse(cart.isFinishing());
	}
}
