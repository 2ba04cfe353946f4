/*
 * Wraps the application's ContentResolver in one shared instance. A failed query, insert, update
 * or delete becomes a log line and a neutral result: null for query and insert, 0 for update and
 * delete.
 */
package com.ixsara.util.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixsara.util.IKALog;

// the app's tables through the ContentResolver
public class IProviderManager {
	public static final String TAG = "IProviderManager";
	private static IProviderManager mInstance = null;
	ContentResolver mResolver = null;

	public static synchronized IProviderManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IProviderManager();
		}
		// Refreshed on each call from the application context, so no activity is held.
		mInstance.mResolver = context.getApplicationContext().getContentResolver();
		return mInstance;
	}

	// sortOrder may end with a LIMIT clause
	public Cursor queryValues(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			// The caller owns the returned cursor and must close it; a null result can also come
			// from the resolver itself, so callers check for null either way.
			return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception ex) {
			IKALog.v(TAG, "query " + uri + ":" + ex.getMessage());
		}
		return null;
	}

	public Uri insertValues(Uri uri, ContentValues cv) {
		try {
			return mResolver.insert(uri, cv);
		} catch (Exception ex) {
			IKALog.v(TAG, "insert " + uri + ":" + ex.getMessage());
		}
		return null;
	}

	public int updateValues(Uri uri, ContentValues cv, String where, String[] whereArgs) {
		try {
			// Returns the number of rows changed.
			return mResolver.update(uri, cv, where, whereArgs);
		} catch (Exception ex) {
			IKALog.v(TAG, "update " + uri + ":" + ex.getMessage());
		}
		return 0;
	}

	public int deleteValues(Uri uri, String where, String[] whereArgs) {
		try {
			return mResolver.delete(uri, where, whereArgs);
		} catch (Exception ex) {
			IKALog.v(TAG, "delete " + uri + ":" + ex.getMessage());
		}
		return 0;
	}
}
