/*
 * Stores channel rows through IProviderManager at DataProvider.URI_CHANNELLIST and maps them to
 * ChannelInfo objects. A lazily created single instance keeps the application context for each
 * provider call. saveChannel writes columns by name, and both readers build objects with
 * createChannelInfo, which reads columns by position.
 */
package com.ixsara.weekend.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsara.util.db.IProviderManager;
import com.ixsara.weekend.database.DataProvider;
import com.ixsara.weekend.datamodel.ChannelInfo;

import java.util.Vector;

public class ChannelDataService {
	public static final String TAG = "ChannelDataService";
	private static ChannelDataService instance = null;

	/**
	 * Only the first call constructs the instance, so its context is the one kept.
	 */
	public static ChannelDataService getInstance(Context mcontext) {
		if (instance == null) {
			instance = new ChannelDataService(mcontext);
		}
		return instance;
	}

	Context context;

	public ChannelDataService(Context mcontext) {
		this.context = mcontext.getApplicationContext();
	}

	/**
	 * Returns the channel with this _id, or null when none matches or the query throws.
	 */
	public ChannelInfo getChannelInfo(String _id) {
		ChannelInfo ci = null;
		Cursor cursor = null;
		try {
			cursor = IProviderManager.getInstance(context).queryValues(
					DataProvider.URI_CHANNELLIST, null, "_id=?",
					new String[] { "" + _id }, "_id LIMIT 1");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				ci = createChannelInfo(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ci;
	}

	/**
	 * Returns the channels for city 0 plus the given city; for example, citycode 21 matches
	 * _cityid 0 or 21. isweekend picks _sort2 instead of _sort1 as the descending sort key, with
	 * ascending _id breaking ties. An exception yields the rows added so far.
	 */
	public Vector<ChannelInfo> getChannelList(int citycode, boolean isweekend) {
		Vector<ChannelInfo> vec = new Vector<ChannelInfo>();
		Cursor cursor = null;
		try {

			if (isweekend) {
				cursor = IProviderManager.getInstance(context).queryValues(
						DataProvider.URI_CHANNELLIST, null,
						"_cityid=? OR _cityid=?",
						new String[] { "0", "" + citycode }, "_sort2 DESC,_id");
			} else {
				cursor = IProviderManager.getInstance(context).queryValues(
						DataProvider.URI_CHANNELLIST, null,
						"_cityid=? OR _cityid=?",
						new String[] { "0", "" + citycode }, "_sort1 DESC,_id");
			}
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createChannelInfo(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return vec;
	}

	public void saveChannel(ChannelInfo ci) {
		ContentValues cv = new ContentValues();
		cv.put("_id", ci._id);
		cv.put("_name", ci._name);
		cv.put("_introimgurl", ci._introimgurl);
		cv.put("_url", ci._url);
		cv.put("_introtext", ci._introtext);
		cv.put("_cityid", ci._cityid);
		cv.put("_inside", ci._inside);
		cv.put("_selfintro", ci._selfintro);
		cv.put("_class", ci._class);
		cv.put("_isdisplay", ci._isdisplay);
		cv.put("_type", ci._type);
		cv.put("_operid", ci._operid);
		cv.put("_sort1", ci._sort1);
		cv.put("_sort2", ci._sort2);
		cv.put("_titlecolor", ci._titlecolor);

		IProviderManager.getInstance(context).insertValues(
				DataProvider.URI_CHANNELLIST, cv);
	}

	/**
	 * Column indexes must match the table's column order, so a new column means updating both this
	 * method and saveChannel.
	 */
	private ChannelInfo createChannelInfo(Cursor cursor) {
		ChannelInfo ci = new ChannelInfo();
		ci._id = cursor.getInt(0);
		ci._name = cursor.getString(1);
		ci._introimgurl = cursor.getString(2);
		ci._url = cursor.getString(3);
		ci._introtext = cursor.getString(4);
		ci._cityid = cursor.getInt(5);
		ci._inside = cursor.getInt(6);
		ci._selfintro = cursor.getString(7);
		ci._class = cursor.getInt(8);
		ci._isdisplay = cursor.getInt(9);
		ci._type = cursor.getInt(10);
		ci._operid = cursor.getString(11);
		ci._sort1 = cursor.getInt(12);
		ci._sort2 = cursor.getInt(13);
		ci._titlecolor = cursor.getInt(14);
		return ci;
	}

	/**
	 * Deletes every channel row across all cities.
	 */
	public void removeAllChannel() {
		IProviderManager.getInstance(context).deleteValues(
				DataProvider.URI_CHANNELLIST, null, null);
	}
}
