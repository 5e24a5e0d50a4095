/*
 * Stores coin operations waiting to be sent in pending_request, one row per transaction_id, and
 * rebuilds them as TokenCoinOperation objects in the order they were stored.
 */
package com.evrotia.commerce.tokencoin.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.ga0.commerce.util.io.DataBaseHelper;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发送金币操作的持久化，按加入顺序读出。
 */
public class PendingRequestDao {

	public static List<TokenCoinOperation> queryAll(DataBaseHelper db) {
		List<TokenCoinOperation> list = new ArrayList<TokenCoinOperation>();
		// Ascending create_time gives insertion order; rows with equal create_time come back in no
		// defined order.
		Cursor cursor = db.query(DatabaseOpener.TABLE_PENDING_REQUEST, null, null, null, "create_time ASC");
		// A null cursor gives an empty list, never null.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				// Each value is read by column name and passed in the constructor's parameter
				// order: account, type, number, transaction id, description, effective time,
				// commodity id, time zone.
				list.add(new TokenCoinOperation(cursor.getString(cursor.getColumnIndex("user_account")),
						cursor.getInt(cursor.getColumnIndex("oper_type")),
						cursor.getInt(cursor.getColumnIndex("oper_num")),
						cursor.getString(cursor.getColumnIndex("transaction_id")),
						cursor.getString(cursor.getColumnIndex("description")),
						cursor.getInt(cursor.getColumnIndex("effective_time")),
						cursor.getString(cursor.getColumnIndex("commodity_id")),
						cursor.getInt(cursor.getColumnIndex("time_zone"))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static void insert(DataBaseHelper db, TokenCoinOperation operation) {
		ContentValues values = new ContentValues();
		values.put("transaction_id", operation.getTransactionId());
		values.put("user_account", operation.getUserAccount());
		values.put("oper_type", operation.getOperType());
		values.put("oper_num", operation.getOperNum());
		values.put("commodity_id", operation.getCommodityId());
		values.put("description", operation.getDescription());
		values.put("effective_time", operation.getEffectiveTime());
		values.put("time_zone", operation.getTimeZoneOffset());
		// create_time comes from the clock at insert time, not from the operation; queryAll sorts
		// by it.
		values.put("create_time", System.currentTimeMillis());
		// transaction_id is the primary key, so inserting the same operation twice violates it and
		// the first row stays.
		db.insert(DatabaseOpener.TABLE_PENDING_REQUEST, values);
	}

	public static void delete(DataBaseHelper db, String transactionId) {
		// An unknown transaction id deletes nothing.
		db.delete(DatabaseOpener.TABLE_PENDING_REQUEST, "transaction_id=?", new String[] { transactionId });
	}
}
