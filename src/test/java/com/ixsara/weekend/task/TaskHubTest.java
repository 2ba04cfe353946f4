/*
 * Drives the task hub's two fragments, tagged mainpage and menu, and checks what each row or
 * button starts. Rows are tapped by position, and each started intent is checked for its target
 * class and extras. A logged-out visitor is sent to the login screen and sends no request for the
 * doing list.
 */
package com.ixsara.weekend.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The task hub: the main tasks, and the member's sub-tasks in the right drawer; on a screen tall enough for all the rows with their pictures. */
@Config(qualifiers = "h800dp")
public class TaskHubTest extends TaskTestBase {

	@Test
	public void job83_mainTasksShowRewardsAndOpenByKind() throws Exception {
		login("zhangsan");
		TaskMainListActivity hub = hub();
		assertTrue(texts(hub).toString(), texts(hub).containsAll(Arrays.asList("二七商圈探店", "5.0元", "+10分", "周末音乐节")));
		ListView list = list(hub, "mainpage");
		tap(list, 3);
		// Row 3 has no activity, so tapping it only shows this toast.
		assertEquals("此任务暂无活动,请稍后尝试", toast());
		tap(list, 0);
		// Row 0 opens its sub-task list, row 1 the intro of main task 1002, and row 2 the survey
		// by its id.
		assertEquals(TaskSubListActivity.class.getName(), started(hub));
		tap(list, 1);
		Intent intro = shadowOf(hub).getNextStartedActivity();
		assertEquals(TasksubIntroActivity.class.getName() + "1002", intro.getComponent().getClassName() + intro.getStringExtra("mainid"));
		tap(list, 2);
		Intent survey = shadowOf(hub).getNextStartedActivity();
		assertEquals("wenjuan20261201", survey.getStringExtra("_wenjuanid"));
	}

	@Test
	public void job84_rightDrawerListsMySubTasksWithTheirState() throws Exception {
		login("zhangsan");
		TaskMainListActivity hub = hub();
		waitFor(() -> list(hub, "menu").getAdapter() != null);
		// The title bar button is found by tag on the main page fragment's view; tapping it opens
		// the drawer.
		click(hub.getSupportFragmentManager().findFragmentByTag("mainpage").getView(), "titlebar_button_right");
		waitFor(() -> texts(hub).containsAll(Arrays.asList("美食问卷", "开始", "咖啡馆体验报告", "审核通过")));
		// Row 1 of the drawer is sub-task 2005.
		tap(list(hub, "menu"), 1);
		Intent intro = shadowOf(hub).getNextStartedActivity();
		assertEquals(TasksubIntroActivity.class.getName() + "2005", intro.getComponent().getClassName() + intro.getStringExtra("subid"));
	}

	@Test
	public void loggedOutTheSurveyAndThePayoutButtonAskForALogin() throws Exception {
		TaskMainListActivity hub = hub();
		tap(list(hub, "mainpage"), 2);
		assertEquals(MemberLoginActivity.class.getName(), started(hub));
		// The payout button sits in the menu fragment's view.
		hub.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.button_dowork).performClick();
		assertEquals("您尚未登录,请登陆后再使用此功能.", toast());
		// Without a login the doing list is never requested.
		assertTrue(server.mRequests.stream().noneMatch(r -> r.page.equals("task_getdoinglist")));
	}
}
