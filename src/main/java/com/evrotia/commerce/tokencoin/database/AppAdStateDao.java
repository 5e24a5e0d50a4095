/*
 * Reads and writes one row per package in app_ad_record through the shared DatabaseOpener
 * instance. state and flag are written independently, so setting one never clears the other.
 */
package com.evrotia.commerce.tokencoin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jb.ga0.commerce.util.io.DataBaseHelper;

/**
 * 已处理过的推荐应用的记录：state 在激活超时时写入，flag 在激活或卸载时写入。
 * 有记录的应用不再出现在推荐列表中（卸载后也不会）。
 */
public class AppAdStateDao {
	private DataBaseHelper db;

	public AppAdStateDao(Context context) {
		db = DatabaseOpener.getInstance(context);
	}

	public String getAppState(String packageName) {
		ContentValues row = findByPackage(packageName);
		return row != null ? row.getAsString("state") : null;
	}

	public void updateAppState(String packageName, String state) {
		save(packageName, "state", state);
	}

	public void updateFlag(String packageName, String flag) {
		save(packageName, "flag", flag);
	}

	/**
	 * 该应用的记录，没有时为null
	 */
	public ContentValues findByPackage(String packageName) {
		Cursor cursor = db.query(DatabaseOpener.TABLE_APP_AD_RECORD, null, "package_name=?",
				new String[] { packageName }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result returns null, just as a null cursor does.
			if (!cursor.moveToFirst()) {
				return null;
			}
			ContentValues row = new ContentValues();
			row.put("package_name", cursor.getString(cursor.getColumnIndex("package_name")));
			row.put("state", cursor.getString(cursor.getColumnIndex("state")));
			row.put("flag", cursor.getString(cursor.getColumnIndex("flag")));
			return row;
		} finally {
			cursor.close();
		}
	}

	private void save(String packageName, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Updates first. If no row matched (count 0), inserts a row holding only package_name and
		// this column, leaving the other column null; for example, updateFlag on an unknown
		// package creates a row whose state is null.
		if (db.update(DatabaseOpener.TABLE_APP_AD_RECORD, values, "package_name=?",
				new String[] { packageName }) <= 0) {
			values.put("package_name", packageName);
			db.insert(DatabaseOpener.TABLE_APP_AD_RECORD, values);
		}
	}
}
