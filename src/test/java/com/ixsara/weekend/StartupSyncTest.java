package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;

import com.ixsara.weekend.datamanager.ChannelDataService;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamodel.ChannelInfo;
import com.ixsara.weekend.datamodel.ConfigInfo;

import org.junit.Test;

import java.util.Vector;

/** Job 2: the start-up sync stores configs, cities and channels. */
public class StartupSyncTest extends AppTestBase {
	@Test
	public void syncStoresConfigsCitiesAndChannels() throws Exception {
		sync();
		assertEquals("upload/cover/c1.jpg", ConfigDataService.getInstance(ctx).loadConfig("cover")._path);
		assertEquals(2, CityDataService.getInstance(ctx).loadCityList().size());
		// With no city chosen, the current city comes back as the one with id 1.
		assertEquals(1, CityDataService.getInstance(ctx).getCurrentCityInfo()._id);
		Vector<ChannelInfo> channels = ChannelDataService.getInstance(ctx).getChannelList(1, false);
		assertEquals(6, channels.size()); // city 1 and all cities, not city 2's
		assertEquals("吃喝玩乐", channels.elementAt(0)._name); // weekdays: sort1 descending
		assertEquals("城市专题", ChannelDataService.getInstance(ctx).getChannelList(1, true).elementAt(0)._name);
	}

	@Test
	public void aChangedConfigPathResetsItsUsedFlag() throws Exception {
		addGuide();
		sync();
		// Both configs are first marked used, so that after the re-sync only the one whose path
		// changed can drop back to "0".
		for (String name : new String[] { "guide", "advshow" }) {
			ConfigInfo ci = ConfigDataService.getInstance(ctx).loadConfig(name);
			ci._used = "1";
			ConfigDataService.getInstance(ctx).updateConfig(ci);
		}
		server.find("config", "name", "guide").put("path", "upload/guide/new.jpg");
		sync();
		// The guide's path changed, so its flag resets, while advshow's path is unchanged and it
		// keeps "1".
		assertEquals("0", ConfigDataService.getInstance(ctx).loadConfig("guide")._used);
		assertEquals("1", ConfigDataService.getInstance(ctx).loadConfig("advshow")._used);
	}
}
