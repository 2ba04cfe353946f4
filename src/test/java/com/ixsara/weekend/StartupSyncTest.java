package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;

import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.ChannelDataService;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.ChannelInfo;
import com.ixsara.weekend.datamodel.ConfigInfo;

import org.junit.Test;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 2: the start-up sync stores configs, cities and channels. */
public class StartupSyncTest extends AppTestBase {
	void sync() throws Exception {
		final AtomicInteger done = new AtomicInteger();
		NetLoader.getDefault(ctx).loadUrl(Def.mUrlReglogin + "?" + Def.createLoginUrl(ctx), null, new MakeHttpHead(ctx),
				new TextBaseParser() {
					@Override
					public void parsetTextData(String url, String data, String tag, boolean isNetData) {
						DataProviderManager.getInstance(ctx).explainLoginResponse(data);
						done.incrementAndGet();
					}
				}, "netconfig", false);
		waitFor(() -> done.get() == 1);
	}

	@Test
	public void syncStoresConfigsCitiesAndChannels() throws Exception {
		sync();
		assertEquals("upload/cover/c1.jpg", ConfigDataService.getInstance(ctx).loadConfig("cover")._path);
		assertEquals(2, CityDataService.getInstance(ctx).loadCityList().size());
		assertEquals(1, CityDataService.getInstance(ctx).getCurrentCityInfo()._id);
		Vector<ChannelInfo> channels = ChannelDataService.getInstance(ctx).getChannelList(1, false);
		assertEquals(6, channels.size()); // city 1 and all cities, not city 2's
		assertEquals("吃喝玩乐", channels.elementAt(0)._name); // weekdays: sort1 descending
	}

	@Test
	public void aChangedConfigPathResetsItsUsedFlag() throws Exception {
		sync();
		for (String name : new String[] { "guide", "advshow" }) {
			ConfigInfo ci = ConfigDataService.getInstance(ctx).loadConfig(name);
			ci._used = "1";
			ConfigDataService.getInstance(ctx).updateConfig(ci);
		}
		server.find("config", "name", "guide").put("path", "upload/guide/new.jpg");
		sync();
		assertEquals("0", ConfigDataService.getInstance(ctx).loadConfig("guide")._used);
		assertEquals("1", ConfigDataService.getInstance(ctx).loadConfig("advshow")._used);
	}
}
