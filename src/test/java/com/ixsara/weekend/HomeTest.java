package com.ixsara.weekend;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Home: the channel tiles of the current city. */
public class HomeTest extends AppTestBase {
	final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	/** makes today the given day of the week, by a time zone that far ahead */
	static void today(int dayOfWeek) {
		int now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
		TimeZone.setDefault(new SimpleTimeZone((dayOfWeek - now + 7) % 7 * 86400000, "test"));
	}

	List<String> homeTiles() throws Exception {
		sync();
		return texts(launch(MainChannelActivity.class, new Intent()));
	}

	@Test
	public void onWeekdaysTheTilesFollowTheWeekdaySort() throws Exception {
		today(Calendar.TUESDAY);
		List<String> texts = homeTiles();
		assertTrue(texts.toString(), texts.indexOf("吃喝玩乐") >= 0 && texts.indexOf("吃喝玩乐") < texts.indexOf("城市专题"));
	}

	@Test
	public void onWeekendsTheTilesFollowTheWeekendSort() throws Exception {
		today(Calendar.SATURDAY);
		List<String> texts = homeTiles();
		assertTrue(texts.toString(), texts.indexOf("城市专题") >= 0 && texts.indexOf("城市专题") < texts.indexOf("吃喝玩乐"));
	}
}
