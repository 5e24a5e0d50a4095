/*
 * Gives the status stores one set of insert, query and update calls, whichever table class backs
 * them.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 
 * <br>[功能简述] 状态表的增、改、查抽象
 *
 */
public interface StatusTableAccess
{
	long insert(ContentValues values);
	
	Cursor query(String[] projection, String selection, String[] selectionArgs);
	
	int update(ContentValues values, String whereClause, String[] whereArgs);
}
