/*
 * Checks the place map screen through DetailMapActivity's map view. map lists the map centre and
 * then each overlay's point as longitude,latitude strings. One test reaches the map from a shop's
 * address row, and the other launches it with no point and with a point on a station.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

import java.util.List;
import java.util.Vector;

/** The map of a place: its marker and the two nearest metro stations (job 26). */
public class DetailMapTest extends AppTestBase {

	/** the map's centre and the points of its overlays, as "lon,lat" */
	static List<String> map(DetailMapActivity map) {
		List<String> points = new Vector<String>();
		GeoPoint centre = map.mMapView.getMapCenter();
		// The centre is held in integer millionths of a degree, so it is divided by 1e6 to compare
		// with the overlay points.
		points.add(centre.getLongitudeE6() / 1e6 + "," + centre.getLatitudeE6() / 1e6);
		for (Overlay o : map.mMapView.getOverlays()) {
			// Every overlay is read as a MyLocationOverlay, so the map may hold no other kind.
			LocationData at = ((MyLocationOverlay) o).getMyLocation();
			points.add(at.longitude + "," + at.latitude);
		}
		return points;
	}

	@Test
	public void job26AddressRowShowsTheShopAndTheTwoNearestStations() throws Exception {
		ShopIntroActivity shop = ShopIntroTest.shop("200001");
		ShopIntroTest.click(shop, R.id.TextView_location);
		DetailMapActivity map = (DetailMapActivity) next(shop);
		assertEquals("地图", texts(map).get(0));
		// centre; 郑州火车站, 二七广场; the shop
		assertEquals("[113.6631,34.7528, 113.66462,34.75195, 113.67688,34.75958, 113.6631,34.7528]", map(map).toString());
	}

	@Test
	public void withoutAPointTheDefaultOneAndAtAStationNoStationMarks() throws Exception {
		DetailMapActivity map = launch(DetailMapActivity.class, new Intent());
		// With no point given, the centre is the default point, rounded to millionths. The last
		// overlay still carries the point at full precision.
		assertEquals("[113.660409,34.753354, 113.66462,34.75195, 113.64734,34.76094, 113.660409450531,34.7533548564988]",
				map(map).toString());
		Intent station = new Intent().putExtra("location_lon", 113.67688).putExtra("location_lat", 34.75958);
		// A point on a station yields only the centre and one overlay point, with no separate
		// station marks.
		assertEquals("[113.67688,34.75958, 113.67688,34.75958]", map(launch(DetailMapActivity.class, station)).toString());
	}
}
