package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

/** Jobs 36 and 37: an article's comments, and posting one. */
public class CommentTest extends ArticleTestBase {
	Activity comments(String articleid) throws Exception {
		return launch(AticleCommentListActivity.class, new Intent().putExtra("_id", articleid));
	}

	@Test
	public void theCommentCountListsNickTextAndTimeNewestFirstAndATapOpensTheCommenter() throws Exception {
		AticleItemActivity a = open("_id", "100003");
		click(a, R.id.detail_commentcount);
		Activity c = next(a);
		ListView lv = list(c, R.id.commentlist_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("李四", cell(lv, 0, R.id.TextView_name).getText().toString());
		assertEquals("周末去试试", cell(lv, 0, R.id.TextView_intros).getText().toString());
		assertEquals(Def.Stringlong2time("1796100000000"), cell(lv, 0, R.id.TextView_time).getText().toString());
		assertEquals("手冲很好喝", cell(lv, 1, R.id.TextView_intros).getText().toString());
		lv.performItemClick(null, 1, 1);
		assertEquals("zhangsan", shadowOf(c).getNextStartedActivity().getStringExtra("memberid"));
	}

	@Test
	public void aCommentNeedsALoginAndATextThenShowsInTheListOnReturn() throws Exception {
		Activity c = comments("100003");
		ListView lv = list(c, R.id.commentlist_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		click(c, R.id.button_comment);
		assertEquals(MemberLoginActivity.class.getName(), started(c));
		login("zhangsan");
		click(c, R.id.button_comment);
		Intent intent = shadowOf(c).getNextStartedActivity();
		Activity post = launch(AticleCommentActivity.class, intent);
		bar(post, "right");
		assertEquals("请填写评论内容", toast());
		type(post, R.id.editText_comment, "拿铁也不错");
		bar(post, "right");
		waitFor(() -> post.isFinishing());
		assertEquals("评论成功", toast());
		assertNotNull(record("comment", "articleid", "100003", "memberid", "zhangsan", "info", "拿铁也不错"));
		shadowOf(c).receiveResult(intent, shadowOf(post).getResultCode(), null);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("拿铁也不错", cell(lv, 0, R.id.TextView_intros).getText().toString());
	}

	@Test
	public void anArticleWithoutCommentsSaysSoOnce() throws Exception {
		Activity c = comments("100004");
		waitFor(() -> "没有相关评论".equals(toast()));
		settle();
		assertEquals(1, requests("getarticlecommentlist"));
		assertTrue(list(c, R.id.commentlist_listview).getAdapter().isEmpty());
	}
}
