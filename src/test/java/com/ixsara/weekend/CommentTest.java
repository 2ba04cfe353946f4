/*
 * Runs the comment screens under Robolectric against the stub server: the list reached from an
 * article's comment count, posting a comment, paging, the list adapter on its own, and an article
 * without comments. comments launches the list for an article id. Posting goes through
 * AticleCommentActivity, launched by hand from the intent the list started. Its result code is
 * then passed back with receiveResult so the list reloads.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.weekend.adapter.CommentlistAdaper;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamodel.CommentInfo;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import java.util.Vector;

import stubserver.StubServer;

/** Jobs 36 and 37: an article's comments, and posting one. */
public class CommentTest extends ArticleTestBase {
	Activity comments(String articleid) throws Exception {
		// Launches the comment list directly, without going through the article screen.
		return launch(AticleCommentListActivity.class, new Intent().putExtra("_id", articleid));
	}

	@Test
	public void theCommentCountListsNickTextAndTimeNewestFirstAndATapOpensTheCommenter() throws Exception {
		AticleItemActivity a = open("_id", "100003");
		click(a, R.id.detail_commentcount);
		Activity c = next(a);
		ListView lv = list(c, R.id.commentlist_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Newest first: row 0 holds the later comment. Its time is the stored value formatted by
		// Def.Stringlong2time.
		assertEquals("李四", cell(lv, 0, R.id.TextView_name).getText().toString());
		assertEquals("周末去试试", cell(lv, 0, R.id.TextView_intros).getText().toString());
		assertEquals(Def.Stringlong2time("1796100000000"), cell(lv, 0, R.id.TextView_time).getText().toString());
		assertEquals("手冲很好喝", cell(lv, 1, R.id.TextView_intros).getText().toString());
		// Tapping row 1 opens the profile of that row's commenter.
		lv.performItemClick(null, 1, 1);
		assertEquals("zhangsan", shadowOf(c).getNextStartedActivity().getStringExtra("memberid"));
	}

	@Test
	public void aCommentNeedsALoginAndATextThenShowsInTheListOnReturn() throws Exception {
		Activity c = comments("100003");
		ListView lv = list(c, R.id.commentlist_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		click(c, R.id.button_comment);
		// Without a login, the comment button only starts the login screen.
		assertEquals(MemberLoginActivity.class.getName(), started(c));
		login("zhangsan");
		click(c, R.id.button_comment);
		Intent intent = shadowOf(c).getNextStartedActivity();
		Activity post = launch(AticleCommentActivity.class, intent);
		bar(post, "right");
		// An empty text is refused locally, and the post screen stays open.
		assertEquals("请填写评论内容", toast());
		type(post, R.id.editText_comment, "拿铁也不错");
		bar(post, "right");
		waitFor(() -> post.isFinishing());
		assertEquals("评论成功", toast());
		assertNotNull(record("comment", "articleid", "100003", "memberid", "zhangsan", "info", "拿铁也不错"));
		// Only the result code is passed back, and that is enough for the list to reload.
		shadowOf(c).receiveResult(intent, shadowOf(post).getResultCode(), null);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// The new comment shows at row 0, being the newest.
		assertEquals("拿铁也不错", cell(lv, 0, R.id.TextView_intros).getText().toString());
	}

	@Test
	public void theNextPageOfCommentsJoinsTheList() throws Exception {
		for (int i = 1; i <= 12; i++) {
			StubServer.Rec r = new StubServer.Rec();
			// Each new comment copies comment 1 and takes a time 1796000000 + i. That makes
			// comment 12 the newest and comment 1 the oldest.
			r.putAll(record("comment", "id", "1"));
			r.put("articleid", "100004");
			r.put("time", "" + (1796000000 + i));
			r.put("info", "评论" + i);
			server.table("comment").add(r);
		}
		Activity c = comments("100004");
		ListView lv = list(c, R.id.commentlist_listview);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		// Selecting the last of the first 10 rows fetches the remaining 2.
		lv.setSelection(9);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		// Listed newest first, the oldest, comment 1, lands in the last row, 11.
		assertEquals("评论1", cell(lv, 11, R.id.TextView_intros).getText().toString());
	}

	@Test
	public void aRowShowsTheCommentNowAtItsPlaceAfterTheListChanges() {
		Vector<CommentInfo> comments = new Vector<CommentInfo>();
		comments.add(new CommentInfo());
		comments.get(0).info = "手冲很好喝";
		CommentlistAdaper adapter = new CommentlistAdaper(ctx, comments);
		ListView lv = new ListView(ctx);
		// Both calls pass no convert view. The second row must therefore come from the vector's
		// current element 0, not from anything the first call left behind.
		adapter.getView(0, null, lv);
		comments.set(0, new CommentInfo());
		comments.get(0).info = "周末去试试";
		adapter.notifyDataSetChanged();
		assertEquals("周末去试试", ((TextView) adapter.getView(0, null, lv).findViewById(R.id.TextView_intros)).getText().toString());
	}

	@Test
	public void anArticleWithoutCommentsSaysSoOnce() throws Exception {
		Activity c = comments("100004");
		// Article 100004 has no comments in the stub data.
		waitFor(() -> "没有相关评论".equals(toast()));
		settle();
		// One request, so an empty reply is not asked for again.
		assertEquals(1, requests("getarticlecommentlist"));
		assertTrue(list(c, R.id.commentlist_listview).getAdapter().isEmpty());
	}
}
