/*
 * Owns the home_bg_table schema in the main database and gives HomeBgStatusStore insert, query and
 * update on it. Each call gets the shared connection through the registered schema client and
 * passes the table name to the matching BaseDbHelper routine.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Home背景存储类
 * 
 */
public class HomeBgStatusTable extends BaseDbHelper implements StatusTableAccess
{
	private Context context;
	
	public HomeBgStatusTable(Context context) {
		this.context = context;
	}
	
	/**
	 * Listed in MainDatabaseHelper's clients and also called directly by its upgrade from version
	 * 1. The if not exists clause lets it run on a file that already has the table.
	 */
	static final MainDatabaseHelper.SchemaClient schema = new MainDatabaseHelper.SchemaClient() {
		
		@Override
		void create(SQLiteDatabase db) {
			db.execSQL("create table if not exists home_bg_table" + " (" + "status_id" + " INTEGER primary key," //primary key 
																			+ "status_state" + " TEXT" + ")");
		}
	};

	@Override
	public long insert(ContentValues values)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return insertRow(db, "home_bg_table", values);
	}
	
	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return queryRows(db, "home_bg_table", projection, selection, selectionArgs);
	}

	@Override
	public int update(ContentValues values, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return updateRow(db, "home_bg_table", values, whereClause, whereArgs);
	}
	
}
