/*
 * Reads and writes on/off flags keyed by integer id through a StatusTableAccess backed by
 * config_table. Each flag is stored as the text "true" or "false" and returned as 1 or 0. Reading
 * falls back to per-id defaults when no row exists. Writing queries first and then inserts or
 * updates, so a second write for the same id updates the existing row instead of inserting.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 配置文件访问管理类
 */
public class ConfigManager {
    private Context context;
    private StatusTableAccess dataSource;

    /**
     * A null context leaves dataSource null. getConfigFlag then returns 0 for every id, and
     * setConfigFlag's query throws inside its try, so the write is dropped.
     */
    public ConfigManager(Context context) {
        if (context != null) {
            this.context = context;
            dataSource = new ConfigDbHelper(this.context);
        }
    }

    /**
     * 读取配置
     *
     * @param uID 配置Id
     * @return 1:true 0:false
     */
    public int getConfigFlag(int uID) {
        int flag = 0;
        if (dataSource != null) {
            String[] projection = { "config_state" };
            String selection = "config_id=?";
            String[] selectionArgs = new String[] { uID + "" };
            Cursor cursor = dataSource.query(projection, selection, selectionArgs);
            // A failed query (null cursor) is handled like a missing row, so query errors also
            // produce the defaults below.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                // 没有记录时的默认值
                switch (uID) {
                    case 1:
                        flag = 0;
                        break;
                    case 2:
                        flag = 1;
                        break;
                    case 3:
                        flag = 1;
                        break;
                    case 6:
                        flag = 0;
                        break;
                    case 8:
                        flag = 1;
                        break;
                    default:
                        break;
                }
            } else {
                flag = readFlag(cursor, uID);
            }
        }
        return flag;
    }

    /**
     * Returns 1 only when the first row's config_state equals "true"; any other text, a null value
     * or a thrown exception yields 0. The cursor is closed in finally, so the caller must not use
     * it afterwards.
     */
    private int readFlag(Cursor cursor, int uID) {
        int flag = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("config_state"));
                    if (name.equals("true")) {
                        flag = 1;
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return flag;
    }

    /**
     * 设置配置
     *
     * @param uID 配置Id
     * @param flag 1:true 其他:false
     */
    public synchronized void setConfigFlag(int uID, int flag) {
        // The method is synchronized on this instance, so the check-then-write below cannot
        // interleave with another call on the same manager. Flag 1 maps to "true"; any other
        // value, such as 0 or 2, maps to "false". Any exception, including one from the query, is
        // swallowed.
        try {
            String name;

            if (flag == 1) {
                name = "true";
            } else
                name = "false";
            String[] projection = { "config_id" };
            String selection = "config_id=?";
            String[] selectionArgs = new String[] { uID + "" };
            // Only existence matters here, so only config_id is projected. An empty or failed
            // query leads to an insert of both columns; otherwise only config_state is updated.
            Cursor cursor = dataSource.query(projection, selection, selectionArgs);
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("config_id", uID);
                values.put("config_state", name);
                dataSource.insert(values);
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                ContentValues valuesVal = new ContentValues();
                valuesVal.put("config_state", name);
                dataSource.update(valuesVal, "config_id=?", selectionArgs);
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
    }
}
