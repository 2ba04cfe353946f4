/*
 * Persists ShopInfo records in the provider table at DataProvider.URI_SHOPLIST through
 * IProviderManager and reads them back. One lazily created shared instance holds the application
 * context. Writing is split three ways: saveShopItem inserts every field including the favourite
 * flag, updateShopItem rewrites a row by _id without that flag, and favShopItem sets only the
 * flag. As a result, the flag survives refreshes of shop data. Reads fetch one row by id and map
 * it by column position, and removeAll empties the table.
 */
package com.ixsara.weekend.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsara.util.db.IProviderManager;
import com.ixsara.weekend.database.DataProvider;
import com.ixsara.weekend.datamodel.ShopInfo;

public class ShopDataService {
	public static final String TAG = "ShopDataService";

	private static ShopDataService instance = null;

	public static ShopDataService getInstance(Context mcontext) {
		if (instance == null) {
			instance = new ShopDataService(mcontext);
		}
		return instance;
	}

	Context context;
	public ShopDataService(Context mcontext) {
		context = mcontext.getApplicationContext();
	}

	// 插入一条新的商店记录
	public void saveShopItem(ShopInfo item) {
		// No lookup by _id comes first, so an existing id is not turned into an update here;
		// getSingleShopInfo followed by updateShopItem covers that case.
		ContentValues cv = new ContentValues();
		cv.put("_id", item.id);
		cv.put("_shopname", item.shopname);
		cv.put("_address", item.address);
		cv.put("_lon", item.lon);
		cv.put("_lat", item.lat);
		cv.put("_phonenumber", item.phonenumber);
		cv.put("_homepageurl", item.homepageurl);
		cv.put("_maintype", item.maintype);
		cv.put("_secondtype", item.secondtype);
		// The lehuo fields come in three parallel groups, with no suffix, 2 and 3, each holding a
		// flag, title, id, intro and small logo.
		cv.put("_islehuo", item.islehuo);
		cv.put("_lehuotitle", item.lehuotitle);
		cv.put("_lehuoid", item.lehuoid);
		cv.put("_weight", item.weight);
		cv.put("_score", item.score);
		cv.put("_logosmall", item.logosmall);
		cv.put("_logobig", item.logobig);
		cv.put("_avgprice", item.avgprice);
		cv.put("_shopintro", item.shopintro);
		cv.put("_shopshortintro", item.shopshortintro);
		cv.put("_shopfavo", item.shopfavo);
		cv.put("_styletype", item.styletype);
		cv.put("_lehuointro", item.lehuointro);
		cv.put("_islehuo2", item.islehuo2);
		cv.put("_lehuotitle2", item.lehuotitle2);
		cv.put("_lehuoid2", item.lehuoid2);
		cv.put("_lehuointro2", item.lehuointro2);	
		cv.put("_logosmall2", item.logosmall2);
		
		cv.put("_islehuo3", item.islehuo3);
		cv.put("_lehuotitle3", item.lehuotitle3);
		cv.put("_lehuoid3", item.lehuoid3);
		cv.put("_lehuointro3", item.lehuointro3);	
		cv.put("_logosmall3", item.logosmall3);
		
		cv.put("_titlecolor", item.titlecolor);
		cv.put("_tags", item.tags);
		// This is the only shop-data write that includes _fav; the update path leaves it out.
		cv.put("_fav", item.fav);
		IProviderManager.getInstance(context).insertValues(DataProvider.URI_SHOPLIST, cv);
	}

	// 按_id更新商店记录,不修改收藏标记
	public void updateShopItem(ShopInfo item) {

		ContentValues cv = new ContentValues();
		cv.put("_id", item.id);
		cv.put("_shopname", item.shopname);
		cv.put("_address", item.address);
		cv.put("_lon", item.lon);
		cv.put("_lat", item.lat);
		cv.put("_phonenumber", item.phonenumber);
		cv.put("_homepageurl", item.homepageurl);
		cv.put("_maintype", item.maintype);
		cv.put("_secondtype", item.secondtype);
		cv.put("_islehuo", item.islehuo);
		cv.put("_lehuotitle", item.lehuotitle);
		cv.put("_lehuoid", item.lehuoid);
		cv.put("_weight", item.weight);
		cv.put("_score", item.score);
		cv.put("_logosmall", item.logosmall);
		cv.put("_logobig", item.logobig);
		cv.put("_avgprice", item.avgprice);
		cv.put("_shopintro", item.shopintro);
		cv.put("_shopshortintro", item.shopshortintro);
		cv.put("_shopfavo", item.shopfavo);
		cv.put("_styletype", item.styletype);
		cv.put("_lehuointro", item.lehuointro);
		cv.put("_islehuo2", item.islehuo2);
		cv.put("_lehuotitle2", item.lehuotitle2);
		cv.put("_lehuoid2", item.lehuoid2);
		cv.put("_lehuointro2", item.lehuointro2);
		cv.put("_logosmall2", item.logosmall2);
		
		cv.put("_islehuo3", item.islehuo3);
		cv.put("_lehuotitle3", item.lehuotitle3);
		cv.put("_lehuoid3", item.lehuoid3);
		cv.put("_lehuointro3", item.lehuointro3);
		cv.put("_logosmall3", item.logosmall3);
		
		cv.put("_titlecolor", item.titlecolor);
		cv.put("_tags", item.tags);
		// Columns missing from these values, _fav among them, keep what is already stored in the
		// matched row.
		IProviderManager.getInstance(context).updateValues(DataProvider.URI_SHOPLIST, cv, "_id=?", new String[] { item.id });
	}

	public ShopInfo getSingleShopInfo(String id) {
		ShopInfo ci = null;
		Cursor cursor = null;
		try {
			// Prefixing with an empty string turns a null id into the text "null" rather than a
			// null bind argument, so the query then matches no ordinary row.
			cursor = IProviderManager.getInstance(context).queryValues(DataProvider.URI_SHOPLIST, null, "_id=?", new String[] { "" + id }, "_id LIMIT 1");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// 获取第一个
					cursor.moveToPosition(0);
					ci = createShopInfo(cursor);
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
	 * flag_current is stored unchanged into _fav for the row matching _id; no other column is
	 * touched, and an unknown id changes nothing.
	 */
	public void favShopItem(String _id,int flag_current) {
		ContentValues cvAllNew = new ContentValues();
		cvAllNew.put("_fav", flag_current);
		IProviderManager.getInstance(context).updateValues(DataProvider.URI_SHOPLIST, cvAllNew, "_id=?", new String[] { _id });
	}

	/**
	 * Columns are read by index, so positions 0 to 34 must match the table's column order. Here
	 * the small logos for groups 2 and 3 sit at 30 and 31, after the third group, not beside their
	 * groups as in the ContentValues. ContentValues are keyed by name, so their put order does not
	 * matter, but any change to the column order shifts every later field here.
	 */
	private ShopInfo createShopInfo(Cursor cursor) {
		ShopInfo ci = new ShopInfo();
		ci.id = cursor.getString(0);
		ci.shopname = cursor.getString(1);
		ci.address = cursor.getString(2);
		// Coordinates come back as doubles and the flags, counts and colour as ints, while
		// styletype, unlike the other type fields, is read as a string.
		ci.lon = cursor.getDouble(3);
		ci.lat = cursor.getDouble(4);
		ci.phonenumber = cursor.getString(5);
		ci.homepageurl = cursor.getString(6);
		ci.maintype = cursor.getInt(7);
		ci.secondtype = cursor.getInt(8);
		ci.islehuo = cursor.getInt(9);
		ci.lehuotitle = cursor.getString(10);
		ci.lehuoid = cursor.getString(11);
		ci.weight = cursor.getInt(12);
		ci.score = cursor.getInt(13);
		ci.logosmall = cursor.getString(14);
		ci.logobig = cursor.getString(15);
		ci.avgprice = cursor.getInt(16);
		ci.shopintro = cursor.getString(17);
		ci.shopshortintro = cursor.getString(18);
		ci.shopfavo = cursor.getInt(19);
		ci.styletype = cursor.getString(20);
		ci.lehuointro = cursor.getString(21);
		ci.islehuo2 = cursor.getInt(22);
		ci.lehuotitle2 = cursor.getString(23);
		ci.lehuoid2 = cursor.getString(24);
		ci.lehuointro2 = cursor.getString(25);
		
		ci.islehuo3 = cursor.getInt(26);
		ci.lehuotitle3 = cursor.getString(27);
		ci.lehuoid3 = cursor.getString(28);
		ci.lehuointro3 = cursor.getString(29);
		
		ci.logosmall2 = cursor.getString(30);
		ci.logosmall3 = cursor.getString(31);
	
		ci.titlecolor = cursor.getInt(32);
		ci.tags = cursor.getString(33);
		ci.fav = cursor.getInt(34);
		return ci;
	}

	public void removeAll() {
		// Null selection and arguments delete every row, favourite flags included.
		IProviderManager.getInstance(context).deleteValues(DataProvider.URI_SHOPLIST, null, null);
	}


}
