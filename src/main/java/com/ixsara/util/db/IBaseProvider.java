/*
 * Maps each ContentProvider call onto the SQLite database of mOpenHelper, using the first path
 * segment of the uri as the table name. mOpenHelper starts null and every query, insert, update
 * and delete uses it.
 */
package com.ixsara.util.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

// a provider over one SQLite database: the first path segment of an uri names its table
public abstract class IBaseProvider extends ContentProvider {
	protected String TAG = "IBaseProvider";
	protected SQLiteOpenHelper mOpenHelper = null;

	public String getSQL(String tableName, String columns) {
		// getSQL("t", "_id INTEGER PRIMARY KEY") gives "CREATE TABLE IF NOT EXISTS t (_id INTEGER
		// PRIMARY KEY)".
		return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ")";
	}

	protected String getTable(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No group-by or having; sortOrder is passed straight through.
		return mOpenHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(getTable(uri), null, values);
		// Appends the new row id to the given uri; a failed SQLite insert returns -1, so the uri
		// then ends in -1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri is reported as a directory type named after its table.
		return "vnd.android.cursor.dir/" + getTable(uri);
	}
}
