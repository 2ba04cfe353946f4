/*
 * Drives the user centre against the server's tables. Each test logs in as zhangsan and opens the
 * centre, either from the goods list's title bar or through person(). It then taps entries of the
 * centre's expandable list by group and child, and checks the toasts, the texts shown and the rows
 * left on the server. In group 0, child 0 is the one existing address and child 1 opens the add
 * dialog.
 */
package com.ixsara.weekend.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 76-78: the user centre's addresses and orders. */
public class EshopPersonTest extends EshopTestBase {
	@Test // job 78
	public void theUserCentreListsAddressesAndOrders() throws Exception {
		login("zhangsan");
		EshopGoodsListActivity list = launch(EshopGoodsListActivity.class, new Intent());
		list.findViewById(R.id.titlebar_button_location).performClick();
		EshopPersonActivity person = (EshopPersonActivity) next(list);
		// The paid order's status is the wait signal that the list has loaded, so every text
		// checked next is already present.
		waitText(person, "订单状态 : 已经支付,等待发货");
		assertTrue(texts(person).containsAll(Arrays.asList("收货地址", "张三", "郑州市金水路1号", "+ 点击添加新地址", "订单信息",
				"乐活T恤 红色M码 x1", "订单状态 : 是已下单,等待支付", "109.00元")));
		// Group 1, child 0 is the first order; its id 500003 must reach the detail screen as the
		// orderid extra.
		child(person, 1, 0);
		Intent open = shadowOf(person).getNextStartedActivity();
		assertEquals(EshopOrderInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("500003", open.getStringExtra("orderid"));
	}

	@Test // job 76, in the user centre
	public void anAddressNeedsNamePhoneAndAddress() throws Exception {
		login("zhangsan");
		EshopPersonActivity person = person();
		// Each row holds a name, a phone, an address and the expected toast; the first three leave
		// one field empty and are refused, and the last starts the upload.
		String[][] tries = { { "", "13900000003", "郑州市花园路2号", "收件人姓名不能为空" },
				{ "王五", "", "郑州市花园路2号", "收件人电话不能为空" }, { "王五", "13900000003", "", "收件人地址不能为空" },
				{ "王五", "13900000003", "郑州市花园路2号", "正在添加新地址,请稍候..." } };
		for (String[] t : tries) {
			// The add dialog is reopened on each try, because fillAddress fills the latest dialog
			// and presses its button.
			child(person, 0, 1);
			fillAddress(t[0], t[1], t[2]);
			assertEquals(t[3], toast());
		}
		waitText(person, "郑州市花园路2号");
		// Two rows: the address zhangsan already had, plus the one from the last try, so the
		// refused tries added nothing.
		assertEquals(2, server.table("address").stream().filter(l -> l.get("userid").equals("zhangsan")).count());
	}

	@Test // job 77
	public void deletingAnAddressRefreshesTheList() throws Exception {
		login("zhangsan");
		EshopPersonActivity person = person();
		child(person, 0, 0);
		assertEquals("菜单", title());
		// Entry 0 of the menu dialog is delete.
		pick(0);
		assertEquals("删除的之中,请稍候...", toast());
		waitFor(() -> !texts(person).contains("郑州市金水路1号"));
		assertNull(server.find("address", "id", "400001"));
	}

	@Test // find 16
	public void anAddressKeepsItsAmpersands() throws Exception {
		login("zhangsan");
		EshopPersonActivity person = person();
		child(person, 0, 1);
		fillAddress("王五&赵六", "13900000003", "郑州市花园路2号A&B座");
		waitText(person, "郑州市花园路2号A&B座");
		// The row is found by phone to check that the ampersand in the name reached the server
		// unchanged.
		assertEquals("王五&赵六", server.find("address", "phone", "13900000003").get("username"));
	}
}
