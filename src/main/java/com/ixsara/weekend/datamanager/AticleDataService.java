/*
 * Reads and writes article rows through IProviderManager at DataProvider.URI_ARTICLELIST,
 * converting between AticleItemInfo objects and ContentValues or Cursor rows. A single instance,
 * created lazily by getInstance, holds the application context that each call passes to
 * IProviderManager.getInstance. Writers build ContentValues keyed by column name, while every
 * reader passes its cursor to createRSSItemInfo, which reads columns by position. The paged
 * loaders share one shape: a where clause, rows with ontop set first, then descending _id, and a
 * LIMIT appended to the sort string.
 */
package com.ixsara.weekend.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsara.util.db.IProviderManager;
import com.ixsara.weekend.database.DataProvider;
import com.ixsara.weekend.datamodel.AticleItemInfo;

import java.util.Vector;

public class AticleDataService {
	public static final String TAG = "AticleDataService";

	private static AticleDataService instance = null;

	/**
	 * Only the first call constructs the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static AticleDataService getInstance(Context mcontext) {
		if (instance == null) {
			instance = new AticleDataService(mcontext);
		}
		return instance;
	}

	Context context;

	public AticleDataService(Context mcontext) {
		// Keeping the application context means the long-lived instance holds no reference to the
		// component that was passed in.
		this.context = mcontext.getApplicationContext();
	}

	/**
	 * Inserts one article, writing all 30 columns, including the four user counters exactly as
	 * they stand on the item.
	 */
	public void saveRSSItem(AticleItemInfo item) {
		ContentValues cv = new ContentValues();

		cv.put("_id", item._id);
		cv.put("_channelid", item._channelid);
		cv.put("_type", item._type);
		cv.put("_title", item._title);
		cv.put("_link", item._link);
		cv.put("_description", item._description);
		cv.put("_category", item._category);
		cv.put("_pubdate", item._pubdate);
		cv.put("_guid", item._guid);
		cv.put("_from", item._from);
		cv.put("_key", item._key);
		cv.put("ontop", item.ontop);
		cv.put("onrun", item.onrun);
		cv.put("_titlecolor", item._titlecolor);
		cv.put("_introimgurl", item._introimgurl);
		cv.put("_fav", item._fav);
		cv.put("_click", item.click);
		cv.put("_comment", item.comment);
		cv.put("_shared", item.shared);
		cv.put("_aticletype", item._aticletype);
		cv.put("_seminar", item._seminar);
		cv.put("_enable", item._enable);
		cv.put("_authorid", item._authorid);
		cv.put("_authorname", item._authorname);
		cv.put("_authorfaceurl", item._authorfaceurl);
		cv.put("_commentcount", item._commentcount);
		cv.put("_goodcount", item._goodcount);
		cv.put("_authoridintro", item._authoridintro);
		cv.put("_authortags", item._authortags);
		cv.put("_dashangcount", item._dashangcount);

		IProviderManager.getInstance(context).insertValues(
				DataProvider.URI_ARTICLELIST, cv);
	}

	/**
	 * Rewrites the row whose _id matches item._id. Most columns are always overwritten, including
	 * _commentcount, _goodcount and _dashangcount, which have no guard.
	 */
	public void updateRSSItem(AticleItemInfo item) {
		ContentValues cv = new ContentValues();

		cv.put("_id", item._id);
		cv.put("_channelid", item._channelid);
		cv.put("_type", item._type);
		cv.put("_title", item._title);
		cv.put("_link", item._link);
		cv.put("_description", item._description);
		cv.put("_category", item._category);
		cv.put("_pubdate", item._pubdate);
		cv.put("_guid", item._guid);
		cv.put("_from", item._from);
		cv.put("_key", item._key);
		cv.put("ontop", item.ontop);
		cv.put("onrun", item.onrun);
		cv.put("_titlecolor", item._titlecolor);
		cv.put("_introimgurl", item._introimgurl);
		// Only overwrite the user counters when the new item carries a value
		if (item._fav > 0) {
			cv.put("_fav", item._fav);
		}
		if (item.click > 0) {
			cv.put("_click", item.click);
		}
		if (item.comment > 0) {
			cv.put("_comment", item.comment);
		}
		if (item.shared > 0) {
			cv.put("_shared", item.shared);
		}
		cv.put("_aticletype", item._aticletype);
		cv.put("_seminar", item._seminar);
		cv.put("_enable", item._enable);
		cv.put("_authorid", item._authorid);
		cv.put("_authorname", item._authorname);
		cv.put("_authorfaceurl", item._authorfaceurl);
		cv.put("_commentcount", item._commentcount);
		cv.put("_goodcount", item._goodcount);
		cv.put("_authoridintro", item._authoridintro);
		cv.put("_authortags", item._authortags);
		cv.put("_dashangcount", item._dashangcount);

		// Nothing in this method inserts, so an _id with no stored row is not added.
		IProviderManager.getInstance(context).updateValues(
				DataProvider.URI_ARTICLELIST, cv, "_id=?",
				new String[] { item._id });
	}

	// 读文章列表
	public Vector<AticleItemInfo> loadRSSItemList(String channelid, int start,
			int limit) {
		// Returns one page of a channel's articles. On any exception it returns whatever rows were
		// added before the failure, possibly none.
		Vector<AticleItemInfo> vec = new Vector<AticleItemInfo>();
		Cursor cursor = null;
		try {
			// The LIMIT rides on the sort string in SQLite's offset,count form: start 20 and limit
			// 10 yield the 21st to 30th rows of the ordering. The "" + channelid concatenation
			// turns a null id into the text "null".
			cursor = IProviderManager.getInstance(context).queryValues(
					DataProvider.URI_ARTICLELIST,
					null,
					"_channelid=?",
					new String[] { "" + channelid },
					"ontop DESC,_id DESC LIMIT " + start + "," + limit);
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					// Moving by index visits each row once, from position 0 to getCount()-1.
					cursor.moveToPosition(i);
					vec.add(createRSSItemInfo(cursor));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return vec;
	}

	public Vector<AticleItemInfo> loadRSSItemListChannelMain(String channelid,
			int start, int limit) {
		// Same paging as loadRSSItemList, narrowed to rows with _aticletype '1', or with
		// _aticletype '0' and an empty _seminar. A type 0 row with a non-empty _seminar is left
		// out, while a type 1 row is included whatever its _seminar.
		Vector<AticleItemInfo> vec = new Vector<AticleItemInfo>();
		Cursor cursor = null;
		try {
			cursor = IProviderManager
					.getInstance(context)
					.queryValues(
							DataProvider.URI_ARTICLELIST,
							null,
							"_channelid=? AND  ((_seminar='' AND  `_aticletype`='0')OR `_aticletype`='1') ",
							new String[] { "" + channelid },
							"ontop DESC,_id DESC LIMIT " + start + "," + limit);
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createRSSItemInfo(cursor));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return vec;
	}

	public Vector<AticleItemInfo> loadRSSItemListByAuthor(String author,
			int start, int limit) {
		// Pages by _authorid instead of channel, across all channels, with the same ordering and
		// LIMIT form.
		Vector<AticleItemInfo> vec = new Vector<AticleItemInfo>();
		Cursor cursor = null;
		try {

			cursor = IProviderManager
					.getInstance(context)
					.queryValues(
							DataProvider.URI_ARTICLELIST,
							null,
							"_authorid=?",
							new String[] { "" + author },
							"ontop DESC,_id DESC LIMIT " + start + "," + limit);
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createRSSItemInfo(cursor));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return vec;
	}

	public Vector<AticleItemInfo> loadRSSItemListBySeminar(String seminar,
			int start, int limit) {
		// Pages through type 0 articles whose _seminar equals the argument. These are the rows the
		// channel-main query leaves out when _seminar is not empty.
		Vector<AticleItemInfo> vec = new Vector<AticleItemInfo>();
		Cursor cursor = null;
		try {
			cursor = IProviderManager
					.getInstance(context)
					.queryValues(DataProvider.URI_ARTICLELIST,
							null,
							"_seminar=? AND _aticletype=?",
							new String[] { "" + seminar, "0" },
							"ontop DESC,_id DESC LIMIT " + start + ","
									+ limit);
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createRSSItemInfo(cursor));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return vec;
	}

	public Vector<AticleItemInfo> loadFavRSSItemList() {
		// Returns every row with _fav 1, unpaged and ordered by _id alone, so ontop has no effect
		// here. Rows with any other _fav value, such as 0, are excluded.
		Vector<AticleItemInfo> vec = new Vector<AticleItemInfo>();
		Cursor cursor = null;
		try {
			cursor = IProviderManager.getInstance(context).queryValues(
					DataProvider.URI_ARTICLELIST, null, "_fav=?",
					new String[] { "1" }, "_id DESC");
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					vec.add(createRSSItemInfo(cursor));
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

	public AticleItemInfo getRSSItemInfo(String _id) {
		// Looks up one article by _id and returns null when no row matches or the query throws.
		AticleItemInfo ci = null;
		Cursor cursor = null;
		try {
			cursor = IProviderManager.getInstance(context)
					.queryValues(DataProvider.URI_ARTICLELIST,
							null,
							"_id=?",
							new String[] { "" + _id },
							"_id LIMIT 1");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				ci = createRSSItemInfo(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ci;
	}

	// 设置收藏状态
	public void favRSSItem(String _id, int flag_current) {
		// Sets _fav to flag_current on the matching row; loadFavRSSItemList picks the row up only
		// when the flag is 1.
		ContentValues cv = new ContentValues();
		cv.put("_fav", flag_current);
		IProviderManager.getInstance(context).updateValues(
				DataProvider.URI_ARTICLELIST,
				cv,
				"_id=?",
				new String[] { _id });
	}
	
	/**
	 * Stores count as the new _click value rather than adding to it. Counts of zero or below are
	 * written as 0, so -3 stores 0 and 5 stores 5.
	 */
	public void clickRSSItem(String aticleid,int count){
		ContentValues cv = new ContentValues();
		if(count > 0){
			cv.put("_click", count);
		}else{
			cv.put("_click", 0);
		}
		IProviderManager.getInstance(context).updateValues(
				DataProvider.URI_ARTICLELIST,
				cv,
				"_id=?",
				new String[] { aticleid });
	}

	/**
	 * Clears the ontop flag on every row of the given channel whose ontop is '1', so that
	 * channel's page ordering then rests on _id alone.
	 */
	public void updateAllRSSItemTop(String channelid) {
		ContentValues cv = new ContentValues();
		cv.put("ontop", 0);
		IProviderManager.getInstance(context).updateValues(
				DataProvider.URI_ARTICLELIST,
				cv,
				"ontop=? AND _channelid=?",
				new String[] { "1", channelid });
	}

	/**
	 * Reads by column position, so the indexes follow the table's column order, not the order of
	 * the put calls above. For example, _fav is read at 18 after the three counters, although
	 * saveRSSItem puts it before them. Adding or moving a column means renumbering these reads.
	 */
	private AticleItemInfo createRSSItemInfo(Cursor cursor) {
		AticleItemInfo ci = new AticleItemInfo();
		ci._id = cursor.getString(0);
		ci._channelid = cursor.getInt(1);
		ci._type = cursor.getInt(2);
		ci._title = cursor.getString(3);
		ci._link = cursor.getString(4);
		ci._description = cursor.getString(5);
		ci._category = cursor.getString(6);
		ci._pubdate = cursor.getString(7);
		ci._guid = cursor.getString(8);
		ci._from = cursor.getString(9);
		ci._key = cursor.getString(10);
		ci.ontop = cursor.getString(11);
		ci.onrun = cursor.getString(12);
		ci._titlecolor = cursor.getInt(13);
		ci._introimgurl = cursor.getString(14);
		ci.click = cursor.getInt(15);
		ci.comment = cursor.getInt(16);
		ci.shared = cursor.getInt(17);
		ci._fav = cursor.getInt(18);
		ci._aticletype = cursor.getInt(19);
		ci._seminar = cursor.getString(20);
		ci._enable = cursor.getInt(21);
		ci._authorid = cursor.getString(22);
		ci._authorname = cursor.getString(23);
		ci._authorfaceurl = cursor.getString(24);
		ci._commentcount = cursor.getInt(25);
		ci._goodcount = cursor.getInt(26);
		ci._authoridintro = cursor.getString(27);
		ci._authortags = cursor.getString(28);
		ci._dashangcount = cursor.getInt(29);
		return ci;
	}
	
	/**
	 * Deletes every article row, favourites included, since there is no where clause.
	 */
	public void removeAll(){
		IProviderManager.getInstance(context).deleteValues(
				DataProvider.URI_ARTICLELIST,
				null,
				null);
		
	}
}
