/*
 * Stores and reads push notifications in the provider table at DataProvider.URI_PUSHLIST through
 * IProviderManager, mapping the ten PushMessageInfo fields to columns and back. Callers share one
 * lazily created instance that holds the application context. Saving is an upsert: a lookup by _id
 * decides between insert and update. Each read opens a cursor, converts rows with
 * createPushMessageInfo and closes it; on an exception it prints the trace and returns what was
 * gathered so far.
 */
package com.ixsara.weekend.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsara.util.db.IProviderManager;
import com.ixsara.weekend.database.DataProvider;
import com.ixsara.weekend.datamodel.PushMessageInfo;

import java.util.Vector;

public class PushDataService {
	public static final String TAG = "PushDataService";

	private static PushDataService instance = null;

	public static PushDataService getInstance(Context mcontext) {
		if (instance == null) {
			instance = new PushDataService(mcontext);
		}
		return instance;
	}

	Context context;
	public PushDataService(Context mcontext) {
		// Keeping the application context rather than the caller's stops the static instance from
		// holding on to an activity.
		context = mcontext.getApplicationContext();
	}

	// 保存PushMessageInfo,如果存在则更新数据
	public void savePushMessageInfoItem(PushMessageInfo item) {
		PushMessageInfo pmi = null;

		if (item != null) {
			// A null result means no row has this _id, which also covers a failed query whose
			// exception was swallowed inside getPushMessageInfo.
			pmi = getPushMessageInfo(item._id);
			if (pmi == null) {
				// 插入一条新记录
				ContentValues cv = new ContentValues();
				cv.put("_id", item._id);
				cv.put("_title", item._title);
				cv.put("_shortdesc", item._shortdesc);
				cv.put("_desc", item._desc);
				cv.put("_link", item._link);
				cv.put("_daytime", item._daytime);
				cv.put("_startdate", item._startdate);
				cv.put("_enddate", item._enddate);
				cv.put("_isread", item._isread);
				cv.put("_type", item._type);
				IProviderManager.getInstance(context).insertValues(DataProvider.URI_PUSHLIST, cv);
			}else{
				// 更新记录
				updatePushMessageInfoItem(item);
			}
		}
	}

	// 按_id更新一条PushMessageInfo记录
	public void updatePushMessageInfoItem(PushMessageInfo item) {

		ContentValues cv = new ContentValues();
		cv.put("_id", item._id);
		cv.put("_title", item._title);
		cv.put("_desc", item._desc);
		cv.put("_shortdesc", item._shortdesc);
		cv.put("_link", item._link);
		cv.put("_daytime", item._daytime);
		cv.put("_startdate", item._startdate);
		cv.put("_enddate", item._enddate);
		cv.put("_isread", item._isread);
		cv.put("_type", item._type);
		// The _id selection limits the change to that one row; if no row matches, nothing is
		// written.
		IProviderManager.getInstance(context).updateValues(DataProvider.URI_PUSHLIST, cv, "_id=?", new String[] { item._id });
	}

	// 标记通知为已读
	public void updateReadPushMessage(String id) {
		ContentValues cv = new ContentValues();
		// Only the read flag changes: 1 marks a message read, and getUnreadCount counts the rows
		// whose flag is 0.
		cv.put("_isread", 1);
		IProviderManager.getInstance(context).updateValues(DataProvider.URI_PUSHLIST, cv, "_id=?", new String[] { id });
	}

	// 获取最新的30条数据
	public Vector<PushMessageInfo> loadPushMessageInfoItemList() {
		Vector<PushMessageInfo> vec = new Vector<PushMessageInfo>();
		Cursor cursor = null;
		try {
			// The LIMIT is carried in the sort-order argument, so at most 30 rows come back,
			// highest _id first; an empty table gives an empty vector.
			cursor = IProviderManager.getInstance(context).queryValues(DataProvider.URI_PUSHLIST, null, null, null, "_id DESC LIMIT 30");
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createPushMessageInfo(cursor));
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

	// 获取未读推送个数
	public int getUnreadCount() {
		Vector<PushMessageInfo> vec = new Vector<PushMessageInfo>();
		Cursor cursor = null;
		try {
			// The result is the number of rows with _isread equal to "0"; after a query error it
			// is 0 or the count of rows read before the error.
			cursor = IProviderManager.getInstance(context).queryValues(DataProvider.URI_PUSHLIST, null, "_isread=?", new String[] { "0" }, "_id DESC");
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createPushMessageInfo(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return vec.size();
	}

	public PushMessageInfo getPushMessageInfo(String _id) {
		PushMessageInfo ci = null;
		Cursor cursor = null;
		try {
			// Only the first match is used, so with duplicate _ids one of them is returned and the
			// rest are ignored.
			cursor = IProviderManager.getInstance(context).queryValues(DataProvider.URI_PUSHLIST, null, "_id=?", new String[] { "" + _id }, "_id LIMIT 1");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// 获取第一个
					cursor.moveToPosition(0);
					ci = createPushMessageInfo(cursor);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ci;
	}

	public PushMessageInfo getNewestPushMessageInfo() {
		PushMessageInfo ci = null;
		Cursor cursor = null;
		try {
			// Descending _id with LIMIT 1 yields the row with the highest _id, or null when the
			// table is empty.
			cursor = IProviderManager.getInstance(context).queryValues(DataProvider.URI_PUSHLIST, null, null,
					null, "_id DESC LIMIT 1");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// 获取第一个
					cursor.moveToPosition(0);
					ci = createPushMessageInfo(cursor);
				}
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
	 * Columns are read by position, so indices 0 to 9 must follow the table's column order, with
	 * the read flag and type read as ints.
	 */
	private PushMessageInfo createPushMessageInfo(Cursor cursor) {
		PushMessageInfo ci = new PushMessageInfo();

		ci._id = cursor.getString(0);
		ci._title = cursor.getString(1);
		ci._shortdesc = cursor.getString(2);
		ci._desc = cursor.getString(3);
		ci._link = cursor.getString(4);
		ci._daytime = cursor.getString(5);
		ci._startdate = cursor.getString(6);
		ci._enddate = cursor.getString(7);
		ci._isread = cursor.getInt(8);
		ci._type = cursor.getInt(9);
		return ci;
	}
}
