/*
 * A content provider over one SQLite database whose seven tables are described in DataField. Each
 * table is exposed at a content URI built from the authority and its table name. onCreate installs
 * a DatabaseHelper as the open helper; it creates all tables for a new database and, on a version
 * increase, drops and recreates them.
 */
package com.ixsara.weekend.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixsara.util.IKALog;
import com.ixsara.util.db.IBaseProvider;

public class DataProvider extends IBaseProvider {

	public static final String DATABASENAME = "weekend3.db";
	public static final String AUTHORITY = "com.ixsara.weekend3zz.dataprovider";
	/**
	 * Raising this number sends an existing database through onUpgrade, which wipes all stored
	 * rows.
	 */
	public static final int ver = 34;	
	
	public static final Uri URI_SHOPLIST = Uri.parse("content://" + AUTHORITY+ "/"+DataField.table_shoplist);
	public static final Uri URI_PUSHLIST = Uri.parse("content://" + AUTHORITY+ "/"+DataField.table_pushlist);
	public static final Uri URI_CONFIGLIST = Uri.parse("content://" + AUTHORITY+ "/"+DataField.table_configlist);
	public static final Uri URI_CITYLIST = Uri.parse("content://" + AUTHORITY+ "/"+DataField.table_citylist);
	public static final Uri URI_CHANNELLIST = Uri.parse("content://" + AUTHORITY+ "/"+DataField.table_channellist);
	public static final Uri URI_ARTICLELIST = Uri.parse("content://" + AUTHORITY+ "/"+DataField.table_articlelist);
	public static final Uri URI_COMMENT = Uri.parse("content://" + AUTHORITY+ "/"+DataField.table_comment);
	
	@Override
	public boolean onCreate() {
		// TAG and mOpenHelper are fields inherited from IBaseProvider. Returning true reports that
		// the provider loaded.
		TAG = getClass().getSimpleName();
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	public class DatabaseHelper extends SQLiteOpenHelper {
		Context mContext = null;

		DatabaseHelper(Context context) {
			super(context, DATABASENAME, null, ver);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Called by SQLiteOpenHelper when the database is new, and from onUpgrade after the
			// drops. Statements run in the order listed, one per table.
			String[] table = {
					getSQL(DataField.table_shoplist,
							DataField.table_shoplist_info),
					getSQL(DataField.table_pushlist,
							DataField.table_pushlist_info),
					getSQL(DataField.table_configlist,
							DataField.table_configlist_info),
					getSQL(DataField.table_citylist,
							DataField.table_citylist_info),
					getSQL(DataField.table_channellist,
							DataField.table_channellist_info),
					getSQL(DataField.table_articlelist,
							DataField.table_articlelist_info),
					getSQL(DataField.table_comment,
							DataField.table_comment_info),
			};
			for (int i = 0; i < table.length; i++) {
				IKALog.v(TAG, "onCreate_SQL=" + table[i]);
				db.execSQL(table[i]);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion!=ver)
			{
				// Example: a version 33 database opened with ver 34 loses all seven tables, which
				// onCreate then rebuilds empty.
				if (oldVersion < ver) {
					// drop all tables before recreating them
					String[] table = {
							"DROP TABLE IF EXISTS "+DataField.table_shoplist,
							"DROP TABLE IF EXISTS "+DataField.table_pushlist,
							"DROP TABLE IF EXISTS "+DataField.table_configlist,
							"DROP TABLE IF EXISTS "+DataField.table_citylist,
							"DROP TABLE IF EXISTS "+DataField.table_channellist,
							"DROP TABLE IF EXISTS "+DataField.table_articlelist,
							"DROP TABLE IF EXISTS "+DataField.table_comment,
					};
	
					for (int i = 0; i < table.length; i++) {
						db.execSQL(table[i]);
					}
				}
				onCreate(db);
			}
		}

	}

}
