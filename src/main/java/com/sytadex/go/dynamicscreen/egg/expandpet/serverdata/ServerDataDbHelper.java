/*
 * Creates the SQLite schema for cached server data, namely props, species and evolution-path
 * tables. It also wraps query, insert, delete and update so that each call fetches the readable or
 * writable database from the helper. SQLiteOpenHelper opens the database lazily and keeps it open,
 * so the first call bears the opening and, if needed, onCreate.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类描述: 服务端数据缓存数据库（道具、物种、进化路线三张表）
 * <br>ServerDataCacheProvider is its only user; the database file lies in the context's database
 * folder.
 */
public class ServerDataDbHelper extends SQLiteOpenHelper {

	public ServerDataDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes creation harmless when a table is already there; code carries no
		// unique constraint, so duplicate codes can be stored.
		db.execSQL("create table if not exists props_table (_id INTEGER primary key autoincrement, code INTEGER,"
				+ " name TEXT, icon_url TEXT, description TEXT, tag TEXT, type TEXT, weight INTEGER, is_available INTEGER)");
		db.execSQL("create table if not exists species_table (_id INTEGER primary key autoincrement, code INTEGER,"
				+ " name TEXT, icon_url TEXT, attribute TEXT, description TEXT, tag TEXT, source_url TEXT,"
				+ " is_available INTEGER, is_source_available INTEGER, is_new INTEGER)");
		db.execSQL("create table if not exists evolution_path (_id INTEGER primary key autoincrement, route_id INTEGER,"
				+ " from_id INTEGER, prop_one_id INTEGER, prop_two_id INTEGER, to_id INTEGER)");
	}

	/**
	 * Version 1 is the only schema so far.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		// The returned cursor belongs to the caller, who must close it.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 on failure; with a null column hack, empty values insert
		// no row.
		return getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String selection, String[] selectionArgs) {
		// A null selection deletes every row; the result is the number of rows removed.
		return getWritableDatabase().delete(table, selection, selectionArgs);
	}

	public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
		// Returns how many rows changed, which PropCache turns into its success flag.
		return getWritableDatabase().update(table, values, selection, selectionArgs);
	}
}
