/*
 * Checks the push pipeline: the splash starts PushNotiServicezz, and its PushNotiThread polls the
 * server, stores messages through PushDataService and broadcasts the count of messages valid
 * today. That broadcast drives the notification, and the notification opens the inbox page. poll
 * runs a single poll directly and returns the broadcast it caused. lastPoll reads the request log,
 * so tests can check which pushid each poll sent. push adds server rows dated relative to today,
 * so the day-window counting can be tested.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.PushDataService;
import com.ixsara.weekend.service.PushNotiReceiver;
import com.ixsara.weekend.service.PushNotiServicezz;
import com.ixsara.weekend.service.PushNotiThread;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import stubserver.StubServer;

/** Jobs 5, 44, 45 and 46: the push service, its poll, the notification and the inbox. */
public class PushTest extends AppTestBase {
	/**
	 * The Vector keeps the order of the broadcasts, so an index taken earlier still points at the
	 * same broadcast later.
	 */
	List<Intent> pushBroadcasts() {
		List<Intent> list = new Vector<Intent>();
		for (Intent i : shadowOf((Application) ctx).getBroadcastIntents()) {
			if (PushNotiReceiver.PUSHNOTI_ACTION_OK.equals(i.getAction())) {
				list.add(i);
			}
		}
		return list;
	}

	/** runs the thread's poll once, as its loop does, and waits for its broadcast */
	Intent poll() throws Exception {
		// The count is taken first, so waiting works even when earlier polls left broadcasts in
		// the record; get(before) is then the first new one.
		int before = pushBroadcasts().size();
		new PushNotiThread(ctx).getNetInfo();
		waitFor(() -> pushBroadcasts().size() > before);
		return pushBroadcasts().get(before);
	}

	StubServer.Req lastPoll() {
		StubServer.Req last = null;
		for (StubServer.Req r : server.mRequests) {
			// Keeps overwriting, so the result is the latest getpushmessage request, or null if
			// there was none.
			last = "getpushmessage".equals(r.page) ? r : last;
		}
		return last;
	}

	static long pollThreads() {
		// Counts live PushNotiThread instances across the whole JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PushNotiThread && t.isAlive()).count();
	}

	@Test
	public void theSplashStartsThePushServiceWhichPollsInOneThread() throws Exception {
		launch(SlashActivity.class, new Intent());
		waitFor(() -> shadowOf((Application) ctx).peekNextStartedService() != null);
		Intent start = shadowOf((Application) ctx).getNextStartedService();
		assertEquals(PushNotiServicezz.class.getName(), start.getComponent().getClassName());
		// Two start commands are sent on purpose; the next line expects them to share a single
		// poll thread.
		ServiceController<PushNotiServicezz> service = Robolectric.buildService(PushNotiServicezz.class, start).create()
				.startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, pollThreads());
		assertTrue(shadowOf((Application) ctx).hasReceiverForIntent(new Intent(PushNotiReceiver.PUSHNOTI_ACTION_OK)));
		waitFor(() -> pushBroadcasts().size() == 1);
		service.destroy();
		// Destroying the service must end the thread; this waits because the thread ends
		// asynchronously.
		waitFor(() -> pollThreads() == 0);
	}

	@Test
	public void aRunningServiceIsNotStartedAgain() throws Exception {
		// Makes the ActivityManager shadow report the push service as already running.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(ctx, PushNotiServicezz.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
		launch(SlashActivity.class, new Intent());
		// the splash's thread asks for the sync, then checks the service at once
		waitFor(() -> server.mRequests.size() > 0);
		// By the time the sync request has been seen, the service check has run, so an empty
		// started-service queue means the splash did not start it.
		assertNull(shadowOf((Application) ctx).peekNextStartedService());
	}

	@Test
	public void thePollSavesNewMessagesAndCountsThoseValidToday() throws Exception {
		// The first poll sends pushid 0, saves all five server rows and counts four of them as
		// valid today.
		assertEquals(4, poll().getIntExtra("num", 0));
		assertEquals("0", lastPoll().get("pushid"));
		assertEquals(5, PushDataService.getInstance(ctx).loadPushMessageInfoItemList().size());
		assertEquals("已经结束", PushDataService.getInstance(ctx).getPushMessageInfo("200003")._desc);
	}

	StubServer.Rec push(String id, int fromDay, int toDay) {
		// Dates are offset from today by whole days; for example, (1, 9) runs from tomorrow to
		// nine days ahead.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, fromDay);
		to.add(Calendar.DAY_OF_MONTH, toDay);
		StubServer.Rec r = new StubServer.Rec();
		for (String k : new String[] { "id", "title", "shortdesc", "desc", "link", "daytime" }) {
			// Every text field except id is left empty.
			r.put(k, k.equals("id") ? id : "");
		}
		r.put("startdate", f.format(from.getTime()));
		r.put("enddate", f.format(to.getTime()));
		server.table("push").add(r);
		return r;
	}

	@Test
	public void theNextPollGetsOnlyNewerMessagesAndCountsTodayInclusive() throws Exception {
		poll();
		// Today-only counts, because both ends are inclusive; the future row and the ended row do
		// not, so the expected num is 1.
		push("200006", 0, 0);
		push("200007", 1, 9);
		push("200008", -9, -1);
		assertEquals(1, poll().getIntExtra("num", 0));
		// The second poll sends the highest id saved so far, 200005, so it only gets newer rows; 5
		// saved plus 3 new makes 8.
		assertEquals("200005", lastPoll().get("pushid"));
		assertEquals(8, PushDataService.getInstance(ctx).loadPushMessageInfoItemList().size());
	}

	@Test
	public void theServicesPollGivesANotificationThatOpensTheInbox() throws Exception {
		// Creating the service without a start command is enough for its poll to post notification
		// 1.
		ServiceController<PushNotiServicezz> service = Robolectric.buildService(PushNotiServicezz.class).create();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("您有4条推送信息", shadowOf(n).getContentTitle());
		// The saved intent of the content PendingIntent shows which screen a tap would open.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushMessageActivity.class.getName(), tap.getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void noCountNoNotification() throws Exception {
		// A broadcast with no num extra must not post a notification.
		new PushNotiReceiver(ctx).onReceive(ctx, new Intent(PushNotiReceiver.PUSHNOTI_ACTION_OK));
		assertNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
	}

	/** taps the inbox row with that title and gives the screen it asks for */
	static Intent tap(Activity page, String title) {
		shadowOf((ListView) page.findViewById(R.id.zhoubian_listview)).clickFirstItemContainingText(title);
		// Reading the next started activity removes it from the queue, so each tap returns only
		// its own intent.
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void theInboxListsTheNewestFirstAndFollowsEachLink() throws Exception {
		poll();
		Activity page = launch(PushMessageActivity.class, new Intent());
		List<String> texts = texts(page);
		// Newest first: the rows' texts must appear in this index order.
		assertTrue(texts.toString(), texts.indexOf("客服电话") < texts.indexOf("有问题请来电")
				&& texts.indexOf("有问题请来电") < texts.indexOf("本周末音乐节"));
		Intent article = tap(page, "本周末音乐节"), shop = tap(page, "新店开业"), map = tap(page, "往年花会");
		Intent web = tap(page, "乐币规则"), tel = tap(page, "客服电话");
		assertEquals(AticleItemActivity.class.getName() + "100001", article.getComponent().getClassName() + article.getStringExtra("_lehuoid"));
		assertEquals(ShopIntroActivity.class.getName() + "200001", shop.getComponent().getClassName() + shop.getStringExtra("shopid"));
		// The map link carries longitude then latitude as double extras, joined here as "lon,lat".
		assertEquals(DetailMapActivity.class.getName() + "112.454,34.6197", map.getComponent().getClassName()
				+ map.getDoubleExtra("location_lon", 0) + "," + map.getDoubleExtra("location_lat", 0));
		assertEquals(WebViewActivity.class.getName() + Def.mSystemUrl + "/scorerules.php", web.getComponent().getClassName() + web.getStringExtra("_url"));
		// A phone link becomes an ACTION_VIEW intent with a tel: URI.
		assertEquals(Intent.ACTION_VIEW + "tel:037112345678", tel.getAction() + tel.getDataString());
		// With no calling activity set, back starts SlashActivity and finishes the inbox.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SlashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void openedFromHomeBackJustCloses() throws Exception {
		Activity page = launch(PushMessageActivity.class, new Intent());
		// Once a calling activity is set, back must only finish the page without starting
		// anything.
		shadowOf(page).setCallingActivity(new ComponentName(ctx, MainChannelActivity.class));
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}
}
