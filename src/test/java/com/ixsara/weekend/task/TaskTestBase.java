package com.ixsara.weekend.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.prilerex.weekend_entertainmentHDzz.R;

import com.ixsara.weekend.AppTestBase;
import com.ixsara.weekend.task.datamanager.TaskDef;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer.Rec;

/** The task screens: resets the task lists the app keeps in static fields, and drives the common steps. */
public abstract class TaskTestBase extends AppTestBase {

	/**
	 * The lists live in static fields, so without this a test would see what an earlier one
	 * loaded.
	 */
	@Before
	public void resetTaskLists() {
		TaskDef.maintaskllist = null;
		TaskDef.subtaskllist = null;
		TaskDef.chashillist = null;
		TaskDef.subtaskdoinglist = null;
		TaskDef.tmpbitmapFile = null;
	}

	/** the task hub as the home tile opens it, once its main tasks are shown */
	TaskMainListActivity hub() throws Exception {
		TaskMainListActivity hub = launch(TaskMainListActivity.class,
				new Intent().putExtra("_url", "http://").putExtra("_title", "微任务"));
		waitFor(() -> list(hub, "mainpage").getAdapter() != null);
		return hub;
	}

	/** a sub-task's page, opened with the extra its caller puts, once the sub-task is shown */
	TasksubIntroActivity intro(String subid) throws Exception {
		TasksubIntroActivity intro = launch(TasksubIntroActivity.class, new Intent().putExtra("subid", subid));
		// "读取中..." is the placeholder shown until the sub-task has loaded.
		waitFor(() -> !texts(intro).contains("读取中..."));
		return intro;
	}

	/** the logged-in member starts the sub-task: its questions, ready to answer */
	ChashiWorkActivity work(String subid) throws Exception {
		TasksubIntroActivity intro = intro(subid);
		click(intro, R.id.button_dowork);
		ChashiWorkActivity work = (ChashiWorkActivity) next(intro);
		waitFor(() -> pager(work).getAdapter() != null);
		return work;
	}

	static ViewPager pager(ChashiWorkActivity work) {
		return (ViewPager) work.findViewById(R.id.chashilist_viewpager);
	}

	/** waits for the dialog that ends a submitted task and checks its words */
	static AlertDialog finished(String msg) throws Exception {
		// Matches on the title, so an earlier refusal or other dialog does not count.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "完成任务".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(msg, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** what the member's task holds on the server: its state, then the submitted answers */
	String stored(String memberid, String subid) {
		for (Rec r : server.table("membertask")) {
			if (r.get("memberid").equals(memberid) && r.get("subid").equals(subid)) {
				// The state followed by the result, e.g. "1" after starting and "2<root>..." after
				// a submit.
				return r.get("memberstate") + r.get("result");
			}
		}
		// null when the member never started that sub-task.
		return null;
	}

	static ListView list(TaskMainListActivity hub, String fragment) {
		// Both fragments use the same list id, so the fragment tag picks which one.
		return (ListView) hub.getSupportFragmentManager().findFragmentByTag(fragment).getView()
				.findViewById(R.id.zhoubian_listview);
	}

	static void tap(AdapterView<?> list, int position) {
		// The item view is null and the position doubles as the id.
		list.performItemClick(null, position, position);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void click(View root, String tag) {
		// Throws NullPointerException when no view has that tag.
		root.findViewWithTag(tag).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** the class name of the next screen the activity started */
	static String started(Activity activity) {
		// Takes the intent off the queue, so a second call sees the next one. Throws when nothing
		// was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
