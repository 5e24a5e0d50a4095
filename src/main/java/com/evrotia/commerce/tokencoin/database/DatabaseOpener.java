/*
 * Opens tokencoin.db through one process-wide instance and creates its three tables, which the
 * DAOs and TokenCoinProvider reach through the table-name constants here.
 */
package com.evrotia.commerce.tokencoin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jb.ga0.commerce.util.io.DataBaseHelper;

/**
 * 金币SDK的数据库：待发送的金币操作、应用推荐状态及其记录。
 */
public class DatabaseOpener extends DataBaseHelper {
	private static final String DB_NAME = "tokencoin.db";
	private static final int DB_VERSION = 1;

	static final String TABLE_PENDING_REQUEST = "pending_request";
	static final String TABLE_APP_AD_STATE = "app_ad_state";
	static final String TABLE_APP_AD_RECORD = "app_ad_record";

	private static DatabaseOpener instance;

	private DatabaseOpener(Context context) {
		super(context, DB_NAME, DB_VERSION);
	}

	public static synchronized DatabaseOpener getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's, so the singleton never holds
			// an Activity alive.
			instance = new DatabaseOpener(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_PENDING_REQUEST + " (transaction_id TEXT PRIMARY KEY, user_account TEXT, "
				+ "oper_type INTEGER, oper_num INTEGER, commodity_id TEXT, description TEXT, effective_time INTEGER, "
				+ "time_zone INTEGER, create_time INTEGER)");
		// package_name is UNIQUE, so a second insert for the same package violates the constraint;
		// changes to an existing state must go through update by package_name.
		db.execSQL("CREATE TABLE " + TABLE_APP_AD_STATE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "package_name TEXT UNIQUE, status INTEGER, priority INTEGER, amount INTEGER, type INTEGER, "
				+ "update_time INTEGER, retry_count INTEGER)");
		// Keyed by package_name: at most one record per package.
		db.execSQL("CREATE TABLE " + TABLE_APP_AD_RECORD + " (package_name TEXT PRIMARY KEY, state TEXT, flag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
