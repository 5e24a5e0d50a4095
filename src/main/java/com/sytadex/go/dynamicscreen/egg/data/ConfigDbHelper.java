/*
 * Stores integer-keyed text states in config_table by forwarding each StatusTableAccess call to
 * the matching BaseDbHelper helper. Each call fetches the database from the schema client using
 * the held context. Errors therefore come back as the helpers' fallbacks: zero ids or counts and
 * null cursors.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 配置文件表访问类
 */
public class ConfigDbHelper extends BaseDbHelper implements StatusTableAccess {
    /**
     * The create step uses "if not exists", so running it against a database that already has
     * config_table leaves the table and its rows untouched.
     */
    static final MainDatabaseHelper.SchemaClient configTableSchema = new MainDatabaseHelper.SchemaClient() {

        @Override
        void create(SQLiteDatabase sqliteDatabase) {
            sqliteDatabase
                    .execSQL("create table if not exists config_table (config_id INTEGER primary key," + "config_state TEXT)");
        }

    };

    private Context context;

    public ConfigDbHelper(Context context) {
        this.context = context;
    }

    @Override
    public long insert(ContentValues ct) {
        return insertRow(configTableSchema.getDatabase(context), "config_table", ct);
    }

    @Override
    public Cursor query(String[] projectionIn, String selection, String[] selectionArgs) {
        return queryRows(configTableSchema.getDatabase(context), "config_table", projectionIn, selection, selectionArgs);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return updateRow(configTableSchema.getDatabase(context), "config_table", values, selection, selectionArgs);
    }

}
