/*
 * Tests the payout profile page and the SMS-checked withdrawal. payout() opens
 * MemberSettingEXActivity and waits until the balance shows. A withdrawal runs in three steps: the
 * test reads the page's started-for-result intent, launches MemberSMSctivity with it and works
 * that page, then answer() returns its result code and intent so the payout page makes or skips
 * the withdrawal request. The right SMS code is read from the server's sms record. Request counts
 * prove that refused steps never reach the server.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.ixsara.weekend.login.MemberSMSctivity;
import com.ixsara.weekend.login.MemberSettingEXActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer.Rec;

/** Jobs 68 and 69: the payout profile, and a withdrawal checked by an SMS code. */
public class PayoutTest extends ArticleTestBase {
	/**
	 * The code check on the page shows this text alone. When the server refuses a code, "(验证码错误)"
	 * is appended.
	 */
	static final String WRONG_CODE = "您输入的验证码不正确,请检查后再输入";

	/** the payout page, once the member's profile is shown */
	static MemberSettingEXActivity payout(String money) throws Exception {
		MemberSettingEXActivity ex = launch(MemberSettingEXActivity.class, new Intent());
		waitFor(() -> text(ex, R.id.text_money).equals(money));
		return ex;
	}

	/** hands the closed SMS page's result back to the payout page */
	static void answer(Activity ex, ShadowActivity.IntentForResult check, Activity sms) {
		// Reusing the launch intent makes the result reach the matching request.
		shadowOf(ex).receiveResult(check.intent, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
	}

	@Test
	public void job68_theProfileAndBalanceLoadAndTheProfileIsSaved() throws Exception {
		login("xiaobian");
		MemberSettingEXActivity ex = payout("12.5元");
		// Five fields joined so one assert checks the loaded profile and payout state.
		assertEquals("xiaobian@example.com 王小编 13800000000 郑州市金水区 正常", text(ex, R.id.editText_payid) + " "
				+ text(ex, R.id.editText_realname) + " " + text(ex, R.id.editText_phone) + " "
				+ text(ex, R.id.editText_address) + " " + text(ex, R.id.text_moneystate));
		Spinner paytype = ex.findViewById(R.id.spinner_paytype);
		// The spinner starts on its first entry; choosing index 1 is stored as paytype "1".
		assertEquals("支付宝帐号", paytype.getSelectedItem());
		paytype.setSelection(1);
		type(ex, R.id.editText_payid, "wxb@tenpay.example");
		// An address with a space and & must be stored as typed, in reallocation.
		type(ex, R.id.editText_address, "郑州市金水区 花园路&1号");
		// On this page the button with this id saves the profile.
		click(ex, R.id.button_exitmember);
		waitFor(() -> "保存成功.".equals(toast()));
		Rec m = record("member", "memberid", "xiaobian");
		assertEquals("1 wxb@tenpay.example 郑州市金水区 花园路&1号 王小编",
				m.get("paytype") + " " + m.get("payid") + " " + m.get("reallocation") + " " + m.get("realname"));
	}

	@Test
	public void job69_theRightSmsCodeWithdrawsTheBalance() throws Exception {
		login("xiaobian");
		MemberSettingEXActivity ex = payout("12.5元");
		click(ex, R.id.button_getmoney);
		ShadowActivity.IntentForResult check = shadowOf(ex).getNextStartedActivityForResult();
		Activity sms = launch(MemberSMSctivity.class, check.intent);
		// The SMS page starts with the profile's phone number.
		assertEquals("13800000000", text(sms, R.id.editText_phone));
		click(sms, R.id.button_sendsms);
		// The sent toast shows at once; the server then records a code for this member and phone.
		assertEquals("验证码已发送请查收", toast());
		waitFor(() -> record("sms", "memberid", "xiaobian", "phone", "13800000000") != null);
		// "000" passes the page's checks but is refused by the server with the suffixed toast.
		type(sms, R.id.editText_sms, "000");
		click(sms, R.id.button_getmoney);
		waitFor(() -> (WRONG_CODE + "(验证码错误)").equals(toast()));
		type(sms, R.id.editText_sms, record("sms", "memberid", "xiaobian").get("code"));
		click(sms, R.id.button_getmoney);
		// The right code closes the SMS page; its result is then handed back.
		waitFor(() -> sms.isFinishing());
		answer(ex, check, sms);
		waitFor(() -> "申请成功.".equals(toast()));
		assertEquals("申请提款", text(ex, R.id.text_moneystate));
		// The withdrawal sets moneystate to "1", and the state text changes to match.
		assertEquals("1", record("member", "memberid", "xiaobian").get("moneystate"));
	}

	@Test
	public void theSmsPageRefusesABadPhoneAShortCodeAndASecondSendWithinAMinute() throws Exception {
		login("xiaobian");
		// The phone number is 10 digits, one short of 11.
		Activity sms = launch(MemberSMSctivity.class, new Intent().putExtra("phonenumber", "1380000000"));
		click(sms, R.id.button_sendsms);
		assertEquals("您输入的手机号不正确,请检查后再输入", toast());
		type(sms, R.id.editText_sms, "123456");
		click(sms, R.id.button_getmoney);
		// Withdrawing is refused for the phone too, even with a 6-digit code.
		assertEquals("您输入的手机号不正确,请检查后再输入", toast());
		type(sms, R.id.editText_phone, "13800000000");
		type(sms, R.id.editText_sms, "12");
		click(sms, R.id.button_getmoney);
		// A 2-digit code is refused on the page, without the server suffix.
		assertEquals(WRONG_CODE, toast());
		click(sms, R.id.button_sendsms);
		click(sms, R.id.button_sendsms);
		// Two sends in a row: the second, within a minute, is refused.
		assertEquals("已经向您的手机发送验证码,请稍等1分钟,未收到再发送", toast());
		settle();
		assertEquals(1, requests("smscheckphone"));
		// Exactly one code request was sent, and no check request.
		assertEquals(0, requests("smscheckpw"));
	}

	@Test
	public void noWithdrawalWhenTheCheckIsLeftOrWithoutABalance() throws Exception {
		login("zhangsan");
		MemberSettingEXActivity ex = payout("0.0元");
		click(ex, R.id.button_getmoney);
		ShadowActivity.IntentForResult check = shadowOf(ex).getNextStartedActivityForResult();
		Activity sms = launch(MemberSMSctivity.class, check.intent);
		// Leaving the SMS page with Back returns a result that makes no withdrawal request.
		sms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(ex, check, sms);
		settle();
		assertEquals(0, requests("task_dogetmoney"));
		// A new SMS page with the same intent, where a changed phone number gets its own code.
		Activity sms2 = launch(MemberSMSctivity.class, check.intent);
		type(sms2, R.id.editText_phone, "13900000000");
		click(sms2, R.id.button_sendsms);
		waitFor(() -> record("sms", "memberid", "zhangsan") != null);
		type(sms2, R.id.editText_sms, record("sms", "memberid", "zhangsan").get("code"));
		click(sms2, R.id.button_getmoney);
		waitFor(() -> sms2.isFinishing());
		answer(ex, check, sms2);
		// zhangsan has a 0.0 balance, so the server refuses; the state text and moneystate stay
		// unchanged.
		waitFor(() -> "申请失败.没有可提取的余额".equals(toast()));
		assertEquals("正常", text(ex, R.id.text_moneystate));
		assertEquals("0", record("member", "memberid", "zhangsan").get("moneystate"));
	}
}
