package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 1 and 4: the splash syncs, then opens the guide or home; offline it stops. */
public class SplashTest extends AppTestBase {
	@Test
	public void theSplashSyncsThenOpensHomeWithTheCitysChannels() throws Exception {
		Activity slash = launch(SlashActivity.class, new Intent());
		Activity home = next(slash);
		assertEquals(MainChannelActivity.class, home.getClass());
		assertTrue(slash.isFinishing());
		List<String> texts = texts(home);
		assertTrue(texts.toString(), texts.contains("吃喝玩乐") && texts.contains("官方网站"));
		assertTrue(!texts.contains("洛阳牡丹"));
	}

	@Test
	public void withAGuideTheSplashOpensTheGuideFirst() throws Exception {
		addGuide();
		Activity slash = launch(SlashActivity.class, new Intent());
		assertEquals(GuideActivity.class, next(slash).getClass());
	}

	@Test
	public void offlineTheSplashSaysSoAndCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity slash = launch(SlashActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("暂未联网"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> slash.isFinishing());
		assertEquals(0, server.mRequests.size());
	}
}
