/*
 * Drives the member login and registration screens. Each test types into the fields and taps
 * buttons, then checks the toast, the member id Def keeps, the page started next and the server's
 * records. enter, form and signIn are the shared steps. signIn takes the intent a Weibo button
 * launched for a result and builds Auth2LoginActivity from it, then hands that activity's result
 * code and intent back to the login page. Auth2LoginActivity.sProfileJson is static and is set
 * before a sign-in to choose which profile comes back.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixsara.share.Auth2LoginActivity;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.ixsara.weekend.login.MemberMypageActivity;
import com.ixsara.weekend.login.MemberRegActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 56-58: logging in with a password or a Weibo account, and registering. */
public class MemberLoginTest extends ArticleTestBase {
	/**
	 * Weibo-style profile JSON whose name is filled in by String.format: with "" the sign-in must
	 * fail, and with "wangwu" it must log in an existing member.
	 */
	static final String SINA = "{\"name\":\"%s\",\"screen_name\":\"王五\",\"profile_image_url\":\"\",\"created_at\":\"Sat Jun 01 10:00:00 +0800 2013\"}";

	/**
	 * Opens a new login page on every call, fills account and password and taps login. The page is
	 * returned so a test can retype and retry on the same instance, as job56 does.
	 */
	static MemberLoginActivity enter(String memberid, String pw) {
		MemberLoginActivity login = launch(MemberLoginActivity.class, new Intent());
		type(login, R.id.editText_memberid_login, memberid);
		type(login, R.id.editText_memberpw_login, pw);
		click(login, R.id.button_login);
		return login;
	}

	/** taps a Weibo button; the sign-in stand-in answers as the system hands its result back */
	static void signIn(Activity login, int button) {
		click(login, button);
		// Reads the launch from Robolectric's queue of started-for-result intents, then reuses
		// that same intent in receiveResult so the result reaches the matching request.
		ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		// Only create() runs on the sign-in page, so the result code and intent passed back are
		// whatever it set during onCreate.
		Activity auth = Robolectric.buildActivity(Auth2LoginActivity.class, req.intent).create().get();
		shadowOf(login).receiveResult(req.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}

	/**
	 * Fills account, nickname, password and repeat, then submits. The fields keep their text, so a
	 * test can change one field and click again.
	 */
	static void form(Activity reg, String memberid, String nickname, String pw, String pw2) {
		type(reg, R.id.editText_reg_memberid, memberid);
		type(reg, R.id.editText_reg_nickname, nickname);
		type(reg, R.id.editText_reg_pw, pw);
		type(reg, R.id.editText_reg_pw2, pw2);
		click(reg, R.id.button_reg);
	}

	@Test
	public void job56_theRightPasswordLogsInAndOpensMyPage() throws Exception {
		MemberLoginActivity login = enter("zhangsan", "654321");
		// The first try uses a wrong password: the failure toast is awaited and Def must still
		// hold no member id.
		waitFor(() -> "登录失败:密码错误".equals(toast()));
		assertEquals("", Def.getMemberID(ctx));
		type(login, R.id.editText_memberid_login, "zhangsan "); // saved as sent: trimmed
		type(login, R.id.editText_memberpw_login, "123456");
		click(login, R.id.button_login);
		waitFor(() -> "登录成功".equals(toast()));
		// Stored without the trailing space that was typed.
		assertEquals("zhangsan", Def.getMemberID(ctx));
		assertEquals(MemberMypageActivity.class.getName(), started(login));
		// A successful login opens MemberMypageActivity and finishes the login page.
		assertTrue(login.isFinishing());
	}

	@Test
	public void anEmptyAccountOrAPasswordOutside3To16IsNotSent() throws Exception {
		// Each call breaks one rule: an empty account, a 2-character password, a 17-character
		// password. The toast is checked at once, with no waiting.
		enter("", "123456");
		assertEquals("账号不能为空,并且密码长度必须为3~16个字符范围内", toast());
		enter("zhangsan", "12");
		assertEquals("账号不能为空,并且密码长度必须为3~16个字符范围内", toast());
		enter("zhangsan", "12345678901234567");
		assertEquals("账号不能为空,并且密码长度必须为3~16个字符范围内", toast());
		settle();
		assertEquals(0, requests("member_login"));
	}

	@Test
	public void job57_aNewWeiboIdIsRegisteredAutomatically() throws Exception {
		MemberLoginActivity login = launch(MemberLoginActivity.class, new Intent());
		signIn(login, R.id.button_tencentlogin); // not signed in: nothing happens
		settle();
		// With no profile set, the Tencent tap sends no member_login request.
		assertEquals(0, requests("member_login"));
		// Tencent-shaped profile with data.name, data.nick, a head URL under Def.mBaseUrl, and
		// regtime.
		Auth2LoginActivity.sProfileJson = "{\"data\":{\"name\":\"zhaoliu\",\"nick\":\"赵六\",\"head\":\"" + Def.mBaseUrl
				+ "upload/face/zhaoliu\"},\"regtime\":1370052000}";
		signIn(login, R.id.button_tencentlogin);
		waitFor(() -> "首次登陆,请稍候....".equals(toast()));
		// The page that opens after the first-login toast is taken as the registration page; the
		// face-failure toast comes after it.
		Activity reg = next(login);
		// the Tencent face (head + "/100") is no picture the server has, so it is left for later
		waitFor(() -> "头像未正常读取..请稍后更新".equals(toast()));
		// The new member's record holds the nick as nickname and the regtime value, as a string,
		// as its password.
		assertEquals("1370052000", record("member", "memberid", "zhaoliu", "nickname", "赵六").get("pw"));
		assertEquals("zhaoliu", Def.getMemberID(ctx));
		assertEquals(MemberMypageActivity.class.getName(), started(reg));
	}

	@Test
	public void aKnownWeiboMemberLogsInAndAProfileWithoutANameFails() throws Exception {
		MemberLoginActivity login = launch(MemberLoginActivity.class, new Intent());
		Auth2LoginActivity.sProfileJson = String.format(SINA, "");
		// A profile with an empty name gives the authentication-failed toast. The same page then
		// signs in with a named profile.
		signIn(login, R.id.button_sinalogin);
		waitFor(() -> "第三方认证失败.请尝试注册使用本客户端".equals(toast()));
		Auth2LoginActivity.sProfileJson = String.format(SINA, "wangwu");
		signIn(login, R.id.button_sinalogin);
		waitFor(() -> "登录成功".equals(toast()));
		assertEquals("wangwu", Def.getMemberID(ctx));
		assertEquals(MemberMypageActivity.class.getName(), started(login));
	}

	@Test
	public void job58_aNewIdRegistersAndATakenOneIsRefused() throws Exception {
		MemberLoginActivity login = launch(MemberLoginActivity.class, new Intent());
		// The new-registration link finishes the login page before the registration page is taken
		// from it.
		click(login, R.id.textView_newreg);
		assertTrue(login.isFinishing());
		Activity reg = next(login);
		// "zhangsan" is already registered, so this submit is refused. Only the account is then
		// changed and the form resent.
		form(reg, "zhangsan", "周末新人", "abcdef", "abcdef");
		waitFor(() -> "注册失败:已经有同名的用户".equals(toast()));
		type(reg, R.id.editText_reg_memberid, "xinren");
		click(reg, R.id.button_reg);
		waitFor(() -> "注册成功".equals(toast()));
		// Registration stores the password as typed and logs the new member in.
		assertEquals("abcdef", record("member", "memberid", "xinren", "nickname", "周末新人").get("pw"));
		assertEquals("xinren", Def.getMemberID(ctx));
		assertEquals(MemberMypageActivity.class.getName(), started(reg));
	}

	@Test
	public void anAccountAndPasswordWithQueryCharactersRegisterAndLogInAsTyped() throws Exception {
		Activity reg = launch(MemberRegActivity.class, new Intent());
		// The & and + must come through unchanged to the stored record, to the nickname on my
		// page, and to a later login.
		form(reg, "xin&ren", "周末+新人", "ab&c+d", "ab&c+d");
		waitFor(() -> "注册成功".equals(toast()));
		assertEquals("ab&c+d", record("member", "memberid", "xin&ren", "nickname", "周末+新人").get("pw"));
		Activity my = next(reg);
		waitFor(() -> text(my, R.id.textView_membername).equals("周末+新人"));
		enter("xin&ren", "ab&c+d");
		waitFor(() -> "登录成功".equals(toast()));
	}

	@Test
	public void registrationChecksTheFormInTheCodesOrder() throws Exception {
		Activity reg = launch(MemberRegActivity.class, new Intent());
		// Each row holds account, nickname, password, repeat and expected toast. Every row passes
		// the checks before the one it targets. The second row's "ab"/"cd" mismatch is never
		// reached because the empty nickname is reported first. The third row's nickname is 21
		// characters, one over 20. The fifth row's password is 17 characters, and the last row's
		// "abc"/"abd" pass the length check but differ.
		String[][] forms = { { "", "", "ab", "cd", "用户帐号不能为空" },
				{ "xinren", "", "ab", "cd", "用户昵称不能为空,长度也不能超过20个字符" },
				{ "xinren", "一二三四五六七八九十一二三四五六七八九十一", "abc", "abc", "用户昵称不能为空,长度也不能超过20个字符" },
				{ "xinren", "新人", "ab", "cd", "密码长度必须大于2小于16" },
				{ "xinren", "新人", "12345678901234567", "12345678901234567", "密码长度必须大于2小于16" },
				{ "xinren", "新人", "abc", "abd", "两次输入的密码必须一致" } };
		for (String[] f : forms) {
			form(reg, f[0], f[1], f[2], f[3]);
			assertEquals(f[4], toast());
		}
		settle();
		// None of the six rows may reach the server.
		assertEquals(0, requests("member_reg"));
	}
}
