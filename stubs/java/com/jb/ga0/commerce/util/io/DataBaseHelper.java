/* Working replacement for the maker's database helper: a real SQLiteOpenHelper. Subclasses create and upgrade their
 * tables in onCreate/onUpgrade; query/insert/update/delete run on the writable database. */
package com.jb.ga0.commerce.util.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getWritableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /** Row id of the new row, or -1 on failure. */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /** Number of rows changed. */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /** Number of rows deleted. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
