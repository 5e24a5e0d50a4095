/*
 * Stand-in for the maker's statistics SDK (not the real SDK), with a real SQLite database: the table where
 * StatisticsManager records uploads (sent nowhere), also served by the app's StaticDataContentProvider.
 */
package com.sytadex.go.gostaticsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    /** Columns: _id, funid (module or protocol), opttype, data (the uploaded line), options, time (ms). */
    public static final String TABLE_STATISTICS = "statistics";

    private static final String DB_NAME = "gostaticsdk.db";
    private static final int DB_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_STATISTICS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "funid INTEGER, opttype INTEGER, data TEXT, options TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS);
        onCreate(db);
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The new row's id, or -1 on failure. */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        return getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }
}
