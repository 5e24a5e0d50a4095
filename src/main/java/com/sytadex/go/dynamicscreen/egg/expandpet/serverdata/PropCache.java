/*
 * Reads and updates prop rows through the provider's props URI and never opens the database
 * itself. Each query turns cursor rows into a map, a PropData list or a name and closes the cursor
 * in finally. Any exception is printed and swallowed, so a failed call yields an empty result,
 * null or false instead of throwing. setAvailable and setUnavailable write 1 or 0 to is_available,
 * and the two list queries select on those same values.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述: 道具缓存数据辅助类（props_table，与 ServerDataHelper 的物种部分对应）
 */
public class PropCache {

	/**
	 * 以图标地址的hashCode为键，记录道具是否可用
	 */
	public static void fillHashCodes(Context context, HashMap<Integer, Boolean> hashCodes) {
		// The caller's map is filled, not cleared: existing entries stay, rows with a null
		// icon_url are skipped, and when two URLs share a hashCode the later row wins.
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ServerDataCacheProvider.propsTableUri, null, null, null, null);
			// The count check keeps an empty result from being walked; an empty table leaves the
			// map unchanged.
			if (cursor != null && cursor.getCount() != 0) {
				int iconUrlColumn = cursor.getColumnIndex("icon_url");
				int isAvailableColumn = cursor.getColumnIndex("is_available");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String iconUrl = cursor.getString(iconUrlColumn);
					if (iconUrl != null) {
						// Only the value 1 counts as available; 0 or any other number stores
						// false.
						hashCodes.put(iconUrl.hashCode(), cursor.getInt(isAvailableColumn) == 1);
					}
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

	/**
	 * True only if at least one row with this code was updated.
	 */
	public static boolean setAvailable(Context context, int code) {
		return setAvailability(context, code, 1);
	}

	public static boolean setUnavailable(Context context, int code) {
		return setAvailability(context, code, 0);
	}

	/**
	 * Updates every row with this code, since code is not unique in the table; zero matches or an
	 * exception give false.
	 */
	private static boolean setAvailability(Context context, int code, int available) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put("is_available", available);
		try {
			int updateCount = context.getContentResolver().update(ServerDataCacheProvider.propsTableUri, values,
					"code=?", new String[] { String.valueOf(code) });
			success = updateCount > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 已下载图片、可以使用的道具
	 */
	public static List<PropData> getProps(Context context) {
		return queryProps(context, "1");
	}

	public static List<PropData> getUnavailableProps(Context context) {
		return queryProps(context, "0");
	}

	/**
	 * 是否至少有一个可用道具
	 */
	public static boolean isPropsAvailable(Context context) {
		// Builds the full list of available props just to test whether it is empty.
		return !getProps(context).isEmpty();
	}

	/**
	 * The prop's name, or null when the code is unknown.
	 */
	public static String getPropName(Context context, int code) {
		String name = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ServerDataCacheProvider.propsTableUri, null, "code=?",
					new String[] { String.valueOf(code) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				// If several rows share the code, the name comes from the first row the cursor
				// returns.
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	private static List<PropData> queryProps(Context context, String isAvailable) {
		List<PropData> props = new ArrayList<PropData>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ServerDataCacheProvider.propsTableUri, null, "is_available=?",
					new String[] { isAvailable }, null);
			if (cursor != null && cursor.getCount() != 0) {
				int codeColumn = cursor.getColumnIndex("code");
				int nameColumn = cursor.getColumnIndex("name");
				int iconUrlColumn = cursor.getColumnIndex("icon_url");
				int descriptionColumn = cursor.getColumnIndex("description");
				int tagColumn = cursor.getColumnIndex("tag");
				int typeColumn = cursor.getColumnIndex("type");
				int weightColumn = cursor.getColumnIndex("weight");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PropData prop = new PropData();
					// id mirrors code so both readers of PropData see the same value.
					prop.code = prop.id = cursor.getInt(codeColumn);
					prop.name = cursor.getString(nameColumn);
					prop.iconUrl = cursor.getString(iconUrlColumn);
					// Uses the same key as fillHashCodes for non-null URLs; a missing URL gets 0.
					prop.iconHash = prop.iconUrl != null ? prop.iconUrl.hashCode() : 0;
					prop.description = cursor.getString(descriptionColumn);
					prop.tag = cursor.getString(tagColumn);
					prop.type = cursor.getString(typeColumn);
					prop.weight = cursor.getInt(weightColumn);
					props.add(prop);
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
		// Empty on no rows or on any failure, never null.
		return props;
	}
}
