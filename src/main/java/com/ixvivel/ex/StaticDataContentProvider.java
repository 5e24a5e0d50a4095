/*
 * Exposes one SQLite table through a ContentProvider for the single "data" path under its
 * authority, mapping every operation to DataBaseHelper.TABLE_STATISTICS. Each operation resolves
 * the URI with the shared static matcher and delegates to the helper created in onCreate. Unknown
 * URIs and exceptions give null or 0. Queries are throttled: after one returns rows, further
 * queries within ten seconds get null.
 */
package com.ixvivel.ex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.sytadex.go.gostaticsdk.database.DataBaseHelper;

public class StaticDataContentProvider extends ContentProvider {

	/**
	 * Built once in the static block. NO_MATCH is -1, so any URI other than "data" falls through
	 * the switches and leaves the table name null.
	 */
	private static UriMatcher uriMatcher;

	private DataBaseHelper dbHelper;

	public static Uri contentUri = new Uri.Builder().scheme(
			"content").authority("com.sytadex.go.dynamicscreen.egg.staticsdkprovider").appendPath("data").build();

	private static final int DATA = 1;
	static {
		uriMatcher = new UriMatcher(-1);
		uriMatcher.addURI("com.sytadex.go.dynamicscreen.egg.staticsdkprovider","data",DATA);
	}

	/**
	 * Time in milliseconds of the last query that returned at least one row; zero means there has
	 * been none yet.
	 */
	private volatile long lastQueryTime = 0;

	/**
	 * Zero-length array used only as a monitor, so the throttle check and the timestamp update
	 * happen together across binder threads.
	 */
	private byte[] lock = new byte[0];

	@Override
	public boolean onCreate() {
		dbHelper = new DataBaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		synchronized (lock) {
			// 10秒内已查询到数据则不再返回
			if (lastQueryTime != 0) {
				// Example: rows returned at t=1000 ms, so a call at t=9000 gives 8000 < 10000 and
				// returns null, while a call at t=11000 runs the query.
				if (System.currentTimeMillis() - lastQueryTime < 10000) {
					return null;
				}
			}
			String tableName = null;
			switch (uriMatcher.match(uri)) {
			case DATA:
				tableName = DataBaseHelper.TABLE_STATISTICS;
				break;
			}
			if (tableName != null) {
				try {
					cursor = dbHelper.query(tableName, projection, selection, selectionArgs, sortOrder);
					// Null or empty results do not start the ten-second window, so callers can
					// keep polling until data appears.
					if (cursor != null && cursor.getCount() > 0) {
						lastQueryTime = System.currentTimeMillis();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.google.note";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case DATA:
			tableName = DataBaseHelper.TABLE_STATISTICS;
			break;
		}
		if (tableName != null) {
			try {
				long ret = dbHelper.insert(tableName, values);
				// A positive row id counts as success, and the request URI itself is returned with
				// no id appended.
				if (ret > 0) {
					result = uri;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case DATA:
			tableName = DataBaseHelper.TABLE_STATISTICS;
			break;
		}
		if (tableName != null) {
			try {
				result = dbHelper.delete(tableName, selection, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case DATA:
			tableName = DataBaseHelper.TABLE_STATISTICS;
			break;
		}
		if (tableName != null) {
			try {
				result = dbHelper.update(tableName, values, selection, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
