/*
 * Owns the new_foodandclean_status_table schema in the food-and-clean database and gives
 * FoodCleanStatusStore insert, query and update on it. Each call gets the connection through the
 * registered schema client, which opens or reopens the database as needed, then passes the table
 * name to the matching BaseDbHelper routine.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 吃喝拉撒游戏专用状态表
 * 
 */
public class FoodCleanStatusTable extends BaseDbHelper implements StatusTableAccess {
	
	private Context context;
	
	public FoodCleanStatusTable(Context context) {
		this.context = context;
	}
	
	/**
	 * This exact object is registered in FoodCleanDatabaseHelper's clients, and getDatabase throws
	 * for any other. status_id is an INTEGER primary key, so SQLite refuses a second row with the
	 * same id.
	 */
	static final FoodCleanDatabaseHelper.FoodCleanSchemaClient schema = new FoodCleanDatabaseHelper.FoodCleanSchemaClient() {
		
		@Override
		void create(SQLiteDatabase db) {
			db.execSQL("create table if not exists new_foodandclean_status_table" + " (" + "status_id" + " INTEGER primary key," //primary key 
																			+ "status_state" + " TEXT" + ")");
		}
	};

	@Override
	public long insert(ContentValues values)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return insertRow(db, "new_foodandclean_status_table", values);
	}
	
	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return queryRows(db, "new_foodandclean_status_table", projection, selection, selectionArgs);
	}

	@Override
	public int update(ContentValues values, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return updateRow(db, "new_foodandclean_status_table", values, whereClause, whereArgs);
	}

}
