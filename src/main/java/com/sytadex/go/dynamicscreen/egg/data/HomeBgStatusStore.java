/*
 * Stores home background state as id-to-text rows in home_bg_table through HomeBgStatusTable,
 * which lives in the main database. Writers query for the id first, then update the row if it
 * exists and insert one if not, so each id keeps a single row. getAllStatus reads every row back
 * into a map keyed by id.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

/**
 * <br>[功能简述] 主题背景数据存储类
 *
 */
public class HomeBgStatusStore
{
	private StatusTableAccess table;
	private Context context;
	
	public HomeBgStatusStore(Context context) {
		// If the context is null, table stays null: getAllStatus returns an empty map, and each
		// write throws inside its try and is dropped.
		if (context != null) {
			this.context = context;
			table = new HomeBgStatusTable(this.context);
		}
	}

	// 写状态，整形
	public synchronized void setStatus(int statusId, int status)
	{
		try {
			// The number becomes decimal text, e.g. -2 is stored as "-2".
			String statusStr = String.valueOf(status);
			
			String[] projection = new String[] {"status_state"};
			String selection = "status_id" + "=?";
			String[] selectionArgs = new String[] {"" + statusId};
			Cursor cursor = table.query(projection, selection, selectionArgs);
			
			// The cursor only shows whether the id already has a row; its contents are never read.
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("status_state", statusStr);
				table.update(values, selection, selectionArgs);
			} else {
				ContentValues values = new ContentValues();
				values.put("status_id", statusId);
				values.put("status_state", statusStr);
				table.insert(values);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			
		}
	}
	
	// 写状态，字符串
	public synchronized void setStatus(int statusId, String status)
	{
		try {
			// A null status becomes the text "null" here, and that text is what gets stored.
			String statusStr = String.valueOf(status);
			
			String[] projection = new String[] {"status_state"};
			String selection = "status_id" + "=?";
			String[] selectionArgs = new String[] {"" + statusId};
			Cursor cursor = table.query(projection, selection, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("status_state", statusStr);
				table.update(values, selection, selectionArgs);
			} else {
				ContentValues values = new ContentValues();
				values.put("status_id", statusId);
				values.put("status_state", statusStr);
				table.insert(values);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 
	 * <br>[功能简述] 读出表中的所有状态，以status_id为键
	 * @return
	 */
	public HashMap<String, String> getAllStatus()
	{
		// The map holds one entry per row, e.g. rows (1, "a") and (2, "b") give "1" -> "a" and "2"
		// -> "b". If there are no rows or the read fails, the map is empty rather than null.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (table != null) {
			Cursor cursor = null;
			try {
				String[] projection = new String[] {"status_id", "status_state"};
				cursor = table.query(projection, null, null);
				if (cursor == null || cursor.getCount() <= 0) {
				} else { // >0
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						hashMap.put(cursor.getString(cursor.getColumnIndex("status_id")), 
								cursor.getString(cursor.getColumnIndex("status_state")));
						
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return hashMap;
	}
}
