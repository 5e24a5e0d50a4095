/*
 * Reads and writes pet state as text in pet_status_table through PetStatusTable, and can scramble
 * the values with XorCipher. Whether values are scrambled depends on the flag_has_encrypt_status
 * preference in EggPreferences. isEncrypted rereads that preference on every call, so reads and
 * writes follow its latest value. Every typed setStatus turns its value into text and passes it to
 * writeStatus, which updates the id's row if it exists and inserts one if not.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;

/**
 * 宠物数据存储类
 *
 */
public class PetStatusStore
{
	private StatusTableAccess table;
	private Context context;
	
	/**
	 * This field caches the preference. Nothing reads the field directly; isEncrypted refreshes it
	 * before returning.
	 */
	private boolean encrypted;
	public boolean isEncrypted() {
		EggPreferences pref = new EggPreferences(GameHelper.getContext());
		encrypted = pref.getBoolean("flag_has_encrypt_status", false);
		return encrypted;
	}
	/**
	 * Changing the flag does not rewrite stored rows. readStatus decodes each row using the flag
	 * as it stands at read time.
	 */
	public void setEncrypted(boolean encrypted) {
		EggPreferences pref = new EggPreferences(GameHelper.getContext());
		pref.putBoolean("flag_has_encrypt_status", encrypted);
		this.encrypted = encrypted;
	}
	
	public PetStatusStore(Context context) {
		if (context != null) {
			this.context = context;
			table = new PetStatusTable(this.context);
			EggPreferences pref = new EggPreferences(GameHelper.getContext());
			this.encrypted = pref.getBoolean("flag_has_encrypt_status", false);
		}
	}
	
	// 读状态
	public String getStatus(int statusId)
	{
		// Returns "0" when there is no table, no row for the id, or the read fails. An exception
		// from the query itself is outside the try and reaches the caller.
		String result = "0";
		if (table != null) {
			String[] projection = new String[] {"status_state"};
			String selection = "status_id" + "=?";
			String[] selectionArgs = new String[] {"" + statusId};
			Cursor cursor = table.query(projection, selection, selectionArgs);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) {
					cursor.close();
				}
				result = "0";
			} else { // >0
				try {
					result = readStatus(cursor, statusId);
				} catch (Exception e) {
					
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return result;
	}

	private String readStatus(Cursor cursor, int statusId)
	{
		String result = "0";
		// status_id is the primary key, so the cursor holds at most one row. If its value is null,
		// or decoding returns null, continue moves to moveToNext, the loop ends, and "0" is kept.
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToFirst()) {
					do {
						int statusStateColumn = cursor.getColumnIndex("status_state");
						
						String statusState = cursor.getString(statusStateColumn);
						if (isEncrypted()) {
							String de = XorCipher.decrypt(statusState, "PLACEHOLDER_STATUS_KEY");
							statusState = de;
						}
						
						if (statusState == null) { // 某条状态没有数据，继续读下一条
							continue;
						} else {
							result = statusState;

							break;
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}
	
	// 写状态, 整型
		public synchronized void setStatus(int statusId, int status)
		{
			// Example: 5 is stored as "5", 2.5f as "2.5" and 10L as "10", all before any
			// encryption.
			writeStatus(statusId, String.valueOf(status));
		}
		
		// 写状态，浮点型
		public synchronized void setStatus(int statusId, float status)
		{
			writeStatus(statusId, String.valueOf(status));
		}
		// 写状态，长整型
		public synchronized void setStatus(int statusId, long status)
		{
			writeStatus(statusId, String.valueOf(status));
		}
		// 写状态，字符串
		public synchronized void setStatus(int statusId, String status)
		{
			writeStatus(statusId, status);
		}

	private void writeStatus(int statusId, String status)
	{
		Cursor cursor = null;
		try {
			String statusStr = status;
			// Encoding happens before the lookup, so update and insert both store the encoded
			// text. If encrypt returns null, status_state is written as SQL NULL, and readStatus
			// later reads that row as "0".
			if (isEncrypted()) {
				String en = XorCipher.encrypt(statusStr, "PLACEHOLDER_STATUS_KEY");
				statusStr = en;
			}
			
			String[] projection = new String[] {"status_state"};
			String selection = "status_id" + "=?";
			String[] selectionArgs = new String[] {"" + statusId};
			cursor = table.query(projection, selection, selectionArgs);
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
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	
}
