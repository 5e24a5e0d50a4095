package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.sytadex.go.dynamicscreen.egg.tool.ExceptionLogger;

/**
 * 提供对数据库操作的基本功能，供各继承类快速实现表操作
 */
public abstract class BaseDbHelper {

    /**
     * Shared across calls and queryRows resets its table each time, so one helper must not run
     * queries from two threads at once.
     */
    private SQLiteQueryBuilder queryBuilder;

    public BaseDbHelper() {
        queryBuilder = new SQLiteQueryBuilder();
    }

    /**
     * 添加一行数据
     *
     * @param db 操作的SQLiteDatabas对象
     * @param tableName 操作的表名
     * @param values 要添加的数据
     * @return long 数据所属ID，出错时返回0
     */
    protected long insertRow(SQLiteDatabase db, String tableName, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure without throwing, so callers can see -1 as
        // well as 0 for a failed insert.
        long rowId = 0;
        try {
            rowId = db.insert(tableName, null, values);
        } catch (Exception e) {
            ExceptionLogger.logException("BaseDBHelper", e);
            rowId = 0;
        }
        return rowId;
    }

    /**
     * 对表进行查询操作
     *
     * @param db 操作的SQLiteDatabas对象
     * @param tableName 操作的表名
     * @param projectionIn 待查询的字段
     * @param selection 查询条件
     * @param selectionArgs 查询条件的参数
     * @return Cursor 查询结果，出错时返回null
     */
    protected Cursor queryRows(SQLiteDatabase db, String tableName, String[] projectionIn, String selection,
                               String[] selectionArgs) {
        queryBuilder.setTables(tableName);
        Cursor cursor = null;
        try {
            // Only SQLException and IllegalStateException become null; other runtime exceptions
            // reach the caller. The caller owns a returned cursor and must close it.
            cursor = queryBuilder.query(db, projectionIn, selection, selectionArgs, null, null, null, null);
        } catch (SQLException e) {
            ExceptionLogger.logException("BaseDBHelper", e);
            cursor = null;
        } catch (IllegalStateException e) {
            ExceptionLogger.logException("BaseDBHelper", e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * 更新表数据
     *
     * @param db 操作的SQLiteDatabas对象
     * @param tableName 操作的表名
     * @param values 待更新的数据
     * @param selection 更新条件
     * @param selectionArgs 更新条件的参数
     * @return int 执行更新后，返回受影响的数据数量。出错时返回0
     */
    protected int updateRow(SQLiteDatabase db, String tableName, ContentValues values, String selection,
                            String[] selectionArgs) {
        int rowCount = 0;
        try {
            // 0 means either that no row matched or that the update failed; the two cannot be told
            // apart here.
            rowCount = db.update(tableName, values, selection, selectionArgs);
        } catch (Exception e) {
            ExceptionLogger.logException("BaseDBHelper", e);
            rowCount = 0;
        }
        return rowCount;
    }

}
