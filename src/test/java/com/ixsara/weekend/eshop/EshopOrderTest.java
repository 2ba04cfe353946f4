/*
 * Tests for the order detail screen, paying through Alipay or WeChat, and confirming receipt,
 * checked against the stub server's dingdan records. The pay managers answer unpaid until told
 * otherwise with setAnswerPaid(true). A WeChat answer arrives as an intent started toward an
 * activity-alias, and weChat replays that intent on the alias's target class. paystate and paycop
 * on the server record show each step, and reported() tells whether the state update request was
 * sent.
 */
package com.ixsara.weekend.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.pay.AlipayManager;
import com.ammpay.MMpayManager;
import com.prilerex.weekend_entertainmentHD.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import stubserver.StubServer.Rec;

/** Jobs 79-82: an order's detail, paying it with Alipay or WeChat, confirming receipt. */
public class EshopOrderTest extends EshopTestBase {
	/** "付款", then a channel: 0 支付宝, 1 微信钱包 */
	static void pay(Activity order, int channel) {
		click(order, "付款");
		pick(channel);
		// Idling runs the work the choice posted to the main looper, so the payment call has
		// started when pay returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** WeChat's answer: the activity-alias it starts runs as its target activity, with that intent */
	@SuppressWarnings("unchecked")
	Activity weChat(Activity order) throws Exception {
		Intent answer = shadowOf(order).getNextStartedActivity();
		// The started component is an alias, and its ActivityInfo names the real activity class
		// that launch needs.
		String target = ctx.getPackageManager().getActivityInfo(answer.getComponent(), 0).targetActivity;
		return launch((Class<Activity>) Class.forName(target), answer);
	}

	Rec record(String orderid) {
		return server.find("dingdan", "id", orderid);
	}

	boolean reported() {
		// True once any recorded request went to the eshop_doorderstate page.
		return server.mRequests.stream().anyMatch(r -> r.page.equals("eshop_doorderstate"));
	}

	@Test // job 79
	public void anOrderShowsItsDetails() throws Exception {
		login("zhangsan");
		Activity order = order("500002").get();
		assertTrue(texts(order).containsAll(Arrays.asList("订单详情", "烩面礼盒 六盒装 x2", "116.00元", "已经支付,等待发货",
				"收件人姓名 : 张三", "收件人电话 : 13900000001", "收件人地址 : 郑州市金水路1号", "支付渠道 : 财付通",
				"订单支付号 : 张三的订单2026-11-18T08:00", "订单时间 : 2026-11-18T08:00", "备注留言 : 周末送到", "确认收货")));
	}

	@Test
	public void theButtonFollowsTheState() throws Exception {
		login("zhangsan");
		// An unpaid order's button opens the chooser with two channels.
		click(order("500003").get(), "付款");
		assertEquals("选择支付方式", title());
		assertEquals(Arrays.asList("支付宝", "微信钱包"),
				Arrays.asList(dialog().getListView().getAdapter().getItem(0), dialog().getListView().getAdapter().getItem(1)));
		Activity done = order("500001").get();
		assertTrue(texts(done).containsAll(Arrays.asList("已完成", "快递公司 : 顺丰速运", "快递号 : SF1000000001")));
		click(done, "完成");
		assertTrue(done.isFinishing());
	}

	@Test // job 80
	public void alipayPaysOnlyWhenItAnswersPaid() throws Exception {
		login("zhangsan");
		Activity order = order("500003").get();
		pay(order, 0);
		// The default Alipay answer is not paid, so the record keeps paystate "0" and no update is
		// reported.
		assertEquals("0", record("500003").get("paystate"));
		assertTrue(!reported() && texts(order).contains("是已下单,等待支付"));
		AlipayManager.setAnswerPaid(true);
		pay(order, 0);
		waitText(order, "已经支付,等待发货");
		assertTrue(texts(order).containsAll(Arrays.asList("支付渠道 : 支付宝", "订单支付号 : 张三的订单2026-11-20T09:30", "确认收货")));
		// A paid Alipay answer sets paystate to 1 and paycop to 0.
		assertEquals(Arrays.asList("1", "0"), Arrays.asList(record("500003").get("paystate"), record("500003").get("paycop")));
	}

	@Test // job 81
	public void weChatPaysThroughItsEntryActivity() throws Exception {
		login("zhangsan");
		ActivityController<EshopOrderInfoActivity> order = order("500003");
		pay(order.get(), 1);
		Activity wx = weChat(order.get());
		// The first WeChat answer is a cancel, shown in a dialog; closing it finishes the entry
		// activity and reports nothing.
		waitFor(() -> "微信支付反馈结果:用户取消支付".equals(message()));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(wx.isFinishing() && !reported());
		MMpayManager.setAnswerPaid(true);
		pay(order.get(), 1);
		weChat(order.get());
		waitFor(() -> "订单已支付成功".equals(message()));
		// Through WeChat, paycop becomes 1.
		assertEquals(Arrays.asList("1", "1"), Arrays.asList(record("500003").get("paystate"), record("500003").get("paycop")));
		// Pausing and resuming reloads the order, which then shows the paid state.
		order.pause().resume();
		waitText(order.get(), "已经支付,等待发货");
	}

	@Test
	public void aWeChatErrorShowsItsDialogAndReportsNothing() throws Exception {
		login("zhangsan");
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_COMM;
		resp.errStr = "timeout";
		Bundle extras = new Bundle();
		// The error response goes into a bundle the way WeChat passes it, and the entry activity
		// is launched with it directly.
		resp.toBundle(extras);
		launch(WXPayEntryActivity.class, new Intent().putExtras(extras));
		// The dialog ends with the response's errStr in brackets.
		waitFor(() -> "微信支付反馈结果:目前无法连接服务器,请稍后尝试(timeout)".equals(message()));
		assertTrue(!reported());
	}

	@Test // job 82
	public void confirmingReceiptCompletesAPaidOrder() throws Exception {
		login("zhangsan");
		Activity order = order("500002").get();
		click(order, "确认收货");
		waitText(order, "已完成");
		assertTrue(texts(order).containsAll(Arrays.asList("完成", "支付渠道 : 财付通")));
		// Confirming receipt sets paystate to 3 and keeps the paycop of 1.
		assertEquals(Arrays.asList("3", "1"), Arrays.asList(record("500002").get("paystate"), record("500002").get("paycop")));
	}

	@Test // find 15, and the pay number WeChat's answer reports
	public void weChatGetsTheWholeAmountInFen() throws Exception {
		login("zhangsan");
		record("500003").put("totalprice", "129.90");
		record("500003").put("buyername", "张三&李四");
		MMpayManager.setAnswerPaid(true);
		ActivityController<EshopOrderInfoActivity> order = order("500003");
		pay(order.get(), 1);
		// 129.90 is sent as 129.90 × 100 = 12990 fen, with no part of the amount lost.
		assertTrue(ShadowLog.getLogsForTag("MMpayManager").get(0).msg.contains(",12990,"));
		weChat(order.get());
		waitFor(() -> "订单已支付成功".equals(message()));
		// The pay number is made from the buyer name, kept with its '&', followed by the order
		// time.
		assertEquals("张三&李四的订单2026-11-20T09:30", record("500003").get("paynumber"));
	}

	@Test // find 29
	public void alipayReportsTheBuyersPayNumber() throws Exception {
		login("zhangsan");
		record("500003").put("buyername", "张三&李四");
		Activity order = order("500003").get();
		AlipayManager.setAnswerPaid(true);
		pay(order, 0);
		waitText(order, "已经支付,等待发货");
		// The Alipay path stores the same pay number, '&' included.
		assertEquals("张三&李四的订单2026-11-20T09:30", record("500003").get("paynumber"));
	}
}
