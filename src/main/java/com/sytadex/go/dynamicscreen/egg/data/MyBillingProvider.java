/*
 * Follows the same pattern as the footplate provider, but over SKU ids. query returns one row
 * whose columns are skuIds, reading each value from the shared preferences file under the id plus
 * "_key". insert writes back any SKU values it is given. delete and update return 0 and getType
 * returns null without acting.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class MyBillingProvider extends ContentProvider {

    private final String prefsName = "com.sytadex.go.dynamicscreen.egg.bilingdate";
    public static final Uri billingUri = Uri
            .parse("content://com.sytadex.go.dynamicscreen.egg.db.billingprovider");
    public static final String skuIds[] = new String[] { "sku_glod_10000", "sku_glod_25000",
            "sku_glod_40000", "sku_glod_55000" };

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SharedPreferences sp = getContext().getApplicationContext().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        // As in the other provider, the first SKU has a different default from the rest; the
        // others default to the encrypted form of "null". The row is sized from skuIds, so it
        // matches the cursor's columns.
        Object[] keyObjects = new Object[skuIds.length];
        keyObjects[0] = sp.getString(skuIds[0] + "_key", "");

        for (int i = 1; i < skuIds.length; i++) {
            keyObjects[i] = sp.getString(skuIds[i] + "_key", XorCipher.encrypt("null", "qettretyyudfg"));
        }

        return buildCursor(keyObjects);
    }

    private MatrixCursor buildCursor(Object[] keyObjects) {
        // 构建查询数据游标
        MatrixCursor cursor = new MatrixCursor(skuIds);
        // 添加数据
        cursor.addRow(keyObjects);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Context context = getContext().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor et = sp.edit();
        // Values for keys outside skuIds are ignored. Each present value must be a String, or the
        // cast throws. commit completes before null is returned.
        for (String key : skuIds) {
            if (values.get(key) != null) {
                et.putString(key + "_key", (String) values.get(key));
            }
        }
        et.commit();

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
