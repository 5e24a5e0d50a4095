/*
 * Owns the pet_status_table schema in the main database and gives PetStatusStore insert, query and
 * update on it. Each call gets the shared connection through the registered schema client and
 * passes the table name to the matching BaseDbHelper routine.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Pet状态存储类
 * 
 */
public class PetStatusTable extends BaseDbHelper implements StatusTableAccess
{
	private Context context;
	
	public PetStatusTable(Context context) {
		this.context = context;
	}
	
	/**
	 * Registered in MainDatabaseHelper's clients; getDatabase throws for any object not in that
	 * set. The integer primary key keeps one row per status_id.
	 */
	static final MainDatabaseHelper.SchemaClient schema = new MainDatabaseHelper.SchemaClient() {
		
		@Override
		void create(SQLiteDatabase db) {
			db.execSQL("create table if not exists pet_status_table" + " (" + "status_id" + " INTEGER primary key," //primary key 
																			+ "status_state" + " TEXT" + ")");
		}
	};

	@Override
	public long insert(ContentValues values)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return insertRow(db, "pet_status_table", values);
	}
	
	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return queryRows(db, "pet_status_table", projection, selection, selectionArgs);
	}

	@Override
	public int update(ContentValues values, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = schema.getDatabase(context);
		return updateRow(db, "pet_status_table", values, whereClause, whereArgs);
	}
	
}
