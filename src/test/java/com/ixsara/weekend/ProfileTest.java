/*
 * Checks the member and author profile page and the follow toggle against the local server's
 * tables. profile starts MemberPageActivity for a member id, and shown waits until the page is
 * ready. marker reads the follow marker's visibility, which the follow tests compare before and
 * after each tap on the title bar's right button. The follow tests also look up the server's
 * follow table directly, so each tap must leave a row there or remove it.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.weekend.login.MemberLoginActivity;
import com.ixsara.weekend.login.MemberPageActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import java.util.List;

import stubserver.StubServer;

/** Jobs 41 and 42: a member's or author's profile, and following them. */
public class ProfileTest extends ArticleTestBase {
	Activity profile(String memberid, String title) throws Exception {
		// The title is matched exactly, spaces included, so callers pass it padded the way the
		// page shows it.
		return shown(launch(MemberPageActivity.class, new Intent().putExtra("memberid", memberid)), title);
	}

	/** the profile once its view and its articles or comments show */
	static Activity shown(Activity p, String title) throws Exception {
		// Both conditions are needed: the title can be set before the list finishes loading, and
		// waiting on the row count keeps later asserts off an empty list.
		waitFor(() -> text(p, R.id.titlebar_text).equals(title) && ((ViewGroup) p.findViewById(R.id.recentthings)).getChildCount() > 0);
		return p;
	}

	static int marker(Activity p) {
		// Callers compare this with View.VISIBLE and View.GONE.
		return p.findViewById(R.id.imageView_tag_guanzhu).getVisibility();
	}

	@Test
	public void theAuthorBarShowsTheAuthorsCountsAndArticlesAndAMemberShowsTheirComments() throws Exception {
		// Copies the fields of comment 1 into a new record, points it at article 100020 and adds
		// it to the server's comment table.
		StubServer.Rec comment = new StubServer.Rec();
		comment.putAll(record("comment", "id", "1"));
		comment.put("articleid", "100020");
		server.table("comment").add(comment);
		AticleItemActivity a = open("_id", "100003");
		click(a, R.id.author_layout);
		// The author page is reached by tapping the author bar, so next(a) gives the activity that
		// tap started.
		Activity author = shown(next(a), " 作 者 ");
		assertEquals("乐活小编", text(author, R.id.textView_authorname));
		assertEquals("12", text(author, R.id.textView_count_guanzhu)); // articles
		assertEquals("1", text(author, R.id.textView_count_dashang)); // fans
		assertEquals("80", text(author, R.id.textView_count_score));
		assertEquals(10, ((ViewGroup) author.findViewById(R.id.recentthings)).getChildCount());
		// Row 1 is checked, with its title and its count text joined by a single space.
		View row = ((ViewGroup) author.findViewById(R.id.recentthings)).getChildAt(1);
		assertEquals("洛阳牡丹花会观赏指南 1", ((TextView) row.findViewById(R.id.textView_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_count111)).getText());
		Activity member = profile("zhangsan", " 会 员 ");
		List<String> texts = texts(member);
		assertTrue(texts.toString(), texts.contains("张三") && texts.contains("手冲很好喝") && texts.contains("二七广场新开三家咖啡馆"));
		assertEquals("1", text(member, R.id.textView_count_guanzhu)); // following
		assertEquals("1", text(member, R.id.textView_count_fans)); // favourites
		assertEquals("500", text(member, R.id.textView_count_score));
	}

	@Test
	public void aProfileWithoutAFaceStillListsTheArticlesOrComments() throws Exception {
		// Both members get an empty face URL, and their lists must still fill.
		record("member", "memberid", "xiaobian").put("faceurl", "");
		record("member", "memberid", "zhangsan").put("faceurl", "");
		assertEquals(10, ((ViewGroup) profile("xiaobian", " 作 者 ").findViewById(R.id.recentthings)).getChildCount());
		assertTrue(texts(profile("zhangsan", " 会 员 ")).contains("手冲很好喝"));
	}

	@Test
	public void aFollowerUnfollowsAndFollowsAgain() throws Exception {
		// The logged-in member already has a follow row for the author, so the marker starts out
		// visible.
		login("zhangsan");
		Activity p = profile("xiaobian", " 作 者 ");
		assertEquals(View.VISIBLE, marker(p));
		bar(p, "right");
		waitFor(() -> "取消关注成功".equals(toast()));
		assertEquals(View.GONE, marker(p));
		// After the first tap, no row matches both memberid and formember, so the lookup returns
		// null.
		assertNull(record("follow", "memberid", "zhangsan", "formember", "xiaobian"));
		bar(p, "right");
		waitFor(() -> "关注成功".equals(toast()));
		assertEquals(View.VISIBLE, marker(p));
		assertNotNull(record("follow", "memberid", "zhangsan", "formember", "xiaobian"));
	}

	@Test
	public void followingNeedsALoginAndIsRefusedForYourself() throws Exception {
		// Nobody is logged in here, so the tap starts the login screen instead of sending a
		// request.
		Activity p = profile("xiaobian", " 作 者 ");
		bar(p, "right");
		assertEquals(MemberLoginActivity.class.getName(), started(p));
		// Logging in as the member whose profile is shown makes the next tap a self-follow, which
		// the server refuses, and the marker stays GONE.
		login("xiaobian");
		bar(p, "right");
		waitFor(() -> "关注失败:不能关注自己".equals(toast()));
		assertEquals(View.GONE, marker(p));
	}
}
