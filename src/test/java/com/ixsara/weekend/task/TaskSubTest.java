package com.ixsara.weekend.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** A main task's sub-tasks, a sub-task's page and starting it. */
public class TaskSubTest extends TaskTestBase {

	@Test
	public void job85_aMainTaskListsItsSubTasks() throws Exception {
		TaskMainListActivity hub = hub();
		tap(list(hub, "mainpage"), 0);
		TaskSubListActivity sub = (TaskSubListActivity) next(hub);
		ListView list = (ListView) sub.findViewById(R.id.zhoubian_listview);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(texts(sub).toString(), texts(sub).containsAll(Arrays.asList("二七商圈探店", "美食问卷", "回答三个关于美食的问题", "2.0元", "+5分", "扫码签到")));
		// Row 3 opens sub-task 2004.
		tap(list, 3);
		Intent intro = shadowOf(sub).getNextStartedActivity();
		assertEquals(TasksubIntroActivity.class.getName() + "2004", intro.getComponent().getClassName() + intro.getStringExtra("subid"));
	}

	@Test
	public void aMainTaskWithoutSubTasksOrUnknownGivesTheCodesMessage() throws Exception {
		hub();
		launch(TaskSubListActivity.class, new Intent().putExtra("mainid", "1004"));
		waitFor(() -> "此任务目前没有可执行的差事".equals(toast()));
		launch(TaskSubListActivity.class, new Intent().putExtra("mainid", "1999"));
		assertEquals("暂无此数据", toast());
	}

	@Test
	public void job86_aSubTaskShowsItsRewardAndDescription() throws Exception {
		TasksubIntroActivity intro = intro("2001");
		assertTrue(texts(intro).toString(), texts(intro).containsAll(Arrays.asList("美食问卷", "2.0元", "+5分", "回答三个关于美食的问题")));
		WebView web = (WebView) intro.findViewById(R.id.detail_webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>说说您在二七商圈的美食体验。</p>"));
	}

	@Test
	public void job87_doItStartsTheTaskAndOpensTheQuestions() throws Exception {
		login("lisi");
		TasksubIntroActivity intro = intro("2001");
		click(intro, R.id.button_dowork);
		ChashiWorkActivity work = (ChashiWorkActivity) next(intro);
		assertEquals("任务已开始,请按要求完成", toast());
		// The intent carries the sub-task id and isdowork true.
		assertEquals("2001true", work.getIntent().getStringExtra("subid") + work.getIntent().getBooleanExtra("isdowork", false));
		// Starting stores state "1" with no answers yet.
		assertEquals("1", stored("lisi", "2001"));
	}

	@Test
	public void startIsRefusedLoggedOutWhenFullOrAlreadyStarted() throws Exception {
		TasksubIntroActivity intro = intro("2005");
		click(intro, R.id.button_dowork);
		// Logged out, the start opens the login screen instead.
		assertEquals(MemberLoginActivity.class.getName(), started(intro));
		login("lisi");
		click(intro, R.id.button_dowork);
		assertEquals("信息此任务名额已满", refusal());
		login("zhangsan");
		click(intro("2001"), R.id.button_dowork);
		assertEquals("信息您已经参加过此任务", refusal());
		// A refused start stores nothing for that member.
		assertEquals(null, stored("lisi", "2005"));
		intro = intro("2002");
		// With the server down, some refusal dialog still appears and no screen opens.
		server.stop();
		click(intro, R.id.button_dowork);
		refusal();
		assertEquals(null, shadowOf(intro).getNextStartedActivity());
	}

	String refusal() throws Exception {
		// The previous dialog is remembered so that an earlier refusal is not read again.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title and message joined, e.g. "信息" followed by the reason.
		return shadowOf(dialog).getTitle() + "" + shadowOf(dialog).getMessage();
	}
}
